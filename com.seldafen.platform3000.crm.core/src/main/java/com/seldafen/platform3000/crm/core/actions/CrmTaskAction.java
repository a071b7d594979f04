/*
 * Holds one CrmTask for a JFace action. The one-argument constructor stores it through setCrmTask,
 * so any subclass override of that setter runs at construction too.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.model.CrmTask;

import org.eclipse.jface.action.Action;

public class CrmTaskAction extends Action {

	private CrmTask crmTask = null;
	
	public CrmTaskAction() {
		super();
	}
	
	public CrmTaskAction(CrmTask crmTask) {
		super();
		setCrmTask(crmTask);
	}

	/**
	 * @return the crmTask
	 */
	public CrmTask getCrmTask() {
		return crmTask;
	}

	/**
	 * @param crmTask the crmTask to set
	 */
	public void setCrmTask(CrmTask crmTask) {
		this.crmTask = crmTask;
	}

}
