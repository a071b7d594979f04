/*
 * A workbench view that hands its content and focus to an IEditorTab given at construction.
 * createPartControl has the tab build its controls into the parent together with the owning
 * IEditorView, and setFocus forwards to the tab.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class TabViewPart extends ViewPart {

	private IEditorTab tab;
	private IEditorView view;

	public TabViewPart(IEditorView view, IEditorTab tab) {
		this.view = view;
		this.tab = tab;
	}

	@Override
	public void createPartControl(Composite parent) {
		tab.createTabControl(view, parent);
	}

	@Override
	public void setFocus() {
		tab.setFocus();
	}

	public IEditorTab getTab() {
		return tab;
	}

}
