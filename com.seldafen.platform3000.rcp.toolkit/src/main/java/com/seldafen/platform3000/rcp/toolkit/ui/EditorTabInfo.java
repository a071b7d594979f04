package com.seldafen.platform3000.rcp.toolkit.ui;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import org.eclipse.swt.graphics.Image;

/**
 * Registration data for an editor tab: id, label, group, icon and a prototype tab.
 */
public class EditorTabInfo {
	private String id;
	private String label;
	private String group;
	private Image icon;
	private IEditorTab tab;
	/**
	 * Group and icon start null.
	 */
	private boolean ifExistsOnly = false;

	public EditorTabInfo(String id, String label, IEditorTab tab) {
		this.id = id;
		this.label = label;
		this.tab = tab;
	}

	/**
	 * @return the icon
	 */
	public Image getIcon() {
		return icon;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Each call creates a new instance of the stored tab's class and never returns the stored tab
	 * itself. Without an accessible no-argument constructor the result is null.
	 */
	public IEditorTab getTab() {
		try {
			return tab.getClass().newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * @return the ifExistsOnly
	 */
	public boolean isIfExistsOnly() {
		return ifExistsOnly;
	}

	/**
	 * @param ifExistsOnly
	 *            the ifExistsOnly to set
	 */
	public void setIfExistsOnly(boolean ifExistsOnly) {
		this.ifExistsOnly = ifExistsOnly;
	}

	/**
	 * @param icon
	 *            the icon to set
	 */
	public void setIcon(Image icon) {
		this.icon = icon;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
