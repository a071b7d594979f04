/*
 * Opens a task for editing, and is enabled only for saved tasks the user may modify.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskEditAction extends TaskOpenAction {
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * The implicit super() first applies the open action's settings. The calls here then replace
	 * the id, labels and icon, and clear the read-only flag.
	 */
	public TaskEditAction() {
		setId("agencja3000.crm.task.edit");
		setReadOnly(false);
		setText("Edytuj zadanie");
		setToolTipText("Edytuj wybrane zadanie");
		setDescription("Edytuj wybrane zadanie");
		setActionDefinitionId("agencja3000.edit");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/edit.png"));
	}

	public void setCrmTask(CrmTask crmTask) {
		super.setCrmTask(crmTask);
		// An id of 0 or less marks an unsaved task, so the action stays disabled for it.
		setEnabled(crmTask != null && crmTask.getId() > 0
				&& (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_MODIFY, crmTask) ||
					CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_MODIFY, crmTask))
					&& !Platform5000UI.getDefault().isOffline());
	}

}
