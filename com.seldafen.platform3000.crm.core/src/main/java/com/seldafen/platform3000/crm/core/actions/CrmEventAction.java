/*
 * Holds one CrmEvent for a JFace action. The one-argument constructor stores it through
 * setCrmEvent, so a subclass override of that setter also runs at construction.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.model.CrmEvent;

import org.eclipse.jface.action.Action;

public class CrmEventAction extends Action {

	private CrmEvent crmEvent = null;
	
	public CrmEventAction() {
		super();
	}
	
	public CrmEventAction(CrmEvent crmEvent) {
		super();
		setCrmEvent(crmEvent);
	}

	/**
	 * @return the CrmEvent
	 */
	public CrmEvent getCrmEvent() {
		return crmEvent;
	}

	/**
	 * @param crmEvent the crmEvent to set
	 */
	public void setCrmEvent(CrmEvent crmEvent) {
		this.crmEvent = crmEvent;
	}

}
