/*
 * Toggles the visibility of the view registered under the event list id.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.core.standard.actions.ShowHiddeViewAction;

public class ShowHiddeEventList extends ShowHiddeViewAction {
	public ShowHiddeEventList() {
		super("com.seldafen.agencja3000.crm.event.list");
	}
}
