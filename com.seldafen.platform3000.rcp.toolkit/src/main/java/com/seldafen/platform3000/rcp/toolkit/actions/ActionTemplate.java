package com.seldafen.platform3000.rcp.toolkit.actions;

import org.eclipse.jface.action.Action;

/**
 * An action read from an extension together with the menu group it belongs to.
 */
public class ActionTemplate {

	private Action action;

	private String group;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * An entry without a group sorts as the empty group.
	 */
	public String getGroup() {
		return group != null ? group : "";
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
