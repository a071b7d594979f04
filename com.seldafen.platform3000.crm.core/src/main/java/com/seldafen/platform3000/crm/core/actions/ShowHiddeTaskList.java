/*
 * Toggles the visibility of the view registered under the task list id.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.core.standard.actions.ShowHiddeViewAction;

public class ShowHiddeTaskList extends ShowHiddeViewAction {
	public ShowHiddeTaskList() {
		super("com.seldafen.agencja3000.crm.task.list");
	}
}
