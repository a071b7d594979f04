package com.seldafen.agencja3000.dashboard.views.parts;

import com.seldafen.agencja3000.dashboard.views.DashboardView;

import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the parts shown in the dashboard view, contributed through the extension point
 * "com.seldafen.agencja3000.dashboardPart" (DashboardPartRegistry sets id, label and group). The
 * view binds itself with setView, then calls createClient; it positions each part through
 * setClientLayoutData and getClient, and forwards its own activation, opening and closing.
 */
public abstract class AbstractDashboardPart {

	private String id;
	private String label;
	private String group;
	private DashboardView view;

	/**
	 * Builds the part's controls in the dashboard body.
	 */
	public abstract void createClient(Composite parent);

	/**
	 * Applies the dashboard's form layout to the part's outer control.
	 */
	public abstract void setClientLayoutData(FormData fd);

	/**
	 * The outer control that the dashboard positions.
	 */
	public abstract Composite getClient();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public DashboardView getView() {
		return view;
	}

	public void setView(DashboardView view) {
		this.view = view;
	}

	/**
	 * Whether the part shows its content; an expanded part may be stretched to the row height.
	 * Parts that cannot collapse are always expanded.
	 */
	public boolean isExpanded() {
		return true;
	}

	/**
	 * Hook: the dashboard view was activated. Nothing to do by default.
	 */
	public void onViewActivated() {
	}

	/**
	 * Hook: the dashboard view was deactivated. Nothing to do by default.
	 */
	public void onViewDeactivated() {
	}

	/**
	 * Hook: the dashboard view was opened. Nothing to do by default.
	 */
	public void onViewOpened() {
	}

	/**
	 * Hook: the dashboard view was closed. Nothing to do by default.
	 */
	public void onViewClosed() {
	}

	/**
	 * Disposes the part's control (if the subclass has not done so) and forgets the view.
	 */
	public void dispose() {
		Composite client = getClient();
		if (client != null && !client.isDisposed()) {
			client.dispose();
		}
		view = null;
	}
}
