/*
 * Creates a new CRM task and opens it for editing, both as a regular action and as a workbench
 * window action delegate. The task starts with normal priority, the current time as creation date
 * and the logged-in agent as creator and sole assigned agent. Editing and any saving are handed to
 * a TaskEditAction. The delegate entry point run(IAction) simply calls run().
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.CrmTaskPriorityTypeList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Create task
 * 
 * 
 */
public class TaskCreateAction extends CrmTaskAction implements Runnable, IWorkbenchWindowActionDelegate {
	/**
	 * Stored by init() when the action is used as a workbench window delegate.
	 */
	private IWorkbenchWindow window;

	public TaskCreateAction() {
		super();
		setId("agencja3000.crm.task.new");
		setText("Dodaj");
		setToolTipText("Dodaj nowe zadanie");
		setDescription("Dodaj nowe zadanie");
		setActionDefinitionId("agencja3000.new");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/task_add.png")); //$NON-NLS-1$
		// Enablement is computed once here: the user must be allowed to add tasks and the client
		// must be online.
		setEnabled(CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_ADD, null) && !Platform5000UI.getDefault().isOffline());
	}

	public void run() {
		CrmTask ct = new CrmTask();
		ct.setPriority(CrmTaskPriorityTypeList.CRM_PRIORITY_NORMAL);
		ct.setCreatedDate(new Date());
		ct.setCreatedBy(Platform5000UI.getSession().getAgentData());
		// The assignee list starts with just the current agent.
		List<Agent> agents = new ArrayList<Agent>();
		agents.add(Platform5000UI.getSession().getAgentData());
		ct.setAgents(agents);

		// A fresh TaskEditAction is built per call and runs directly on the new, unsaved task.
		TaskEditAction a = new TaskEditAction();
		a.setCrmTask(ct);
		a.run();
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		this.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
