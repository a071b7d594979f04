/*
 * Permission check for CRM tasks that handles the two "let" activities itself and passes every
 * other activity straight to Platform5000UI.can.
 */
package com.seldafen.platform3000.crm.core.utils;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

public final class CrmTaskActivityAdapter {

	public static boolean can(Activity activity, CrmTask crmTask){
		if (activity.equals(ActivityList.CRM_TASK_LET_READ)){
			// True only when all of these hold: the agent lacks the plain read right on this task,
			// it is a let task, the session agent takes part in it but is not its owner, and the
			// let-read right is granted when checked with no task.
			if (!Platform5000UI.can(ActivityList.CRM_TASK_READ, crmTask) && crmTask.isLetTask() && crmTask.isAgentInTask( Platform5000UI.getSession().getAgentData()) && !crmTask.getOwner().equals(Platform5000UI.getSession().getAgentData()) && Platform5000UI.can(ActivityList.CRM_TASK_LET_READ, null)){
				return true;
			} else {
				return false;
			}
		} else if (activity.equals(ActivityList.CRM_TASK_LET_MODIFY)){
			// Same rule as the let-read branch, with the modify rights in place of the read
			// rights.
			if (!Platform5000UI.can(ActivityList.CRM_TASK_MODIFY, crmTask) && crmTask.isLetTask() && crmTask.isAgentInTask( Platform5000UI.getSession().getAgentData()) && !crmTask.getOwner().equals(Platform5000UI.getSession().getAgentData()) && Platform5000UI.can(ActivityList.CRM_TASK_LET_MODIFY, null)){
				return true;
			} else {
				return false;
			}
		} else {
			return Platform5000UI.can(activity, crmTask);
		}
	}
	
}
