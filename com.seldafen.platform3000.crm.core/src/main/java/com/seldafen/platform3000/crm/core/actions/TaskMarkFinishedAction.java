/*
 * Sets a held list of tasks to a target completion percentage, 100 here, by scheduling a
 * TaskMarkJob. Subclasses change the target and the labels.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.model.CrmTask;

import java.util.List;

import org.eclipse.jface.action.Action;

public class TaskMarkFinishedAction extends Action implements Runnable {

	private List<CrmTask> tasks;

	public TaskMarkFinishedAction() {
		// init is overridable and runs from the constructor, so a subclass's init runs before that
		// subclass's own field initializers.
		init();
	}

	protected void init() {
		setId("agencja3000.task.finished");
		setText("Oznacz jako zakończone");
		setDescription("Oznacz zadanie jako zakończone");
		setActionDefinitionId("agencja3000.crm.task.edit");
	}

	protected int getCompletePercent() {
		return 100;
	}

	public void run() {
		if (getTasks() == null || getTasks().size() == 0) {
			return;
		}
		TaskMarkJob job = new TaskMarkJob(getTasks().toArray(new CrmTask[getTasks().size()]));
		job.setCompletePercent(getCompletePercent());
		job.schedule();
	}

	private List<CrmTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<CrmTask> tasks) {
		this.tasks = tasks;
	}

}
