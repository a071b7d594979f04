/*
 * Sets a chosen completion percentage on a batch of tasks in a user-visible background job. Tasks
 * already at the target are skipped. The rest are checked for modify or let-modify permission and
 * changed in memory, then all changed tasks are saved in one DAO put call. Afterwards, on the UI
 * thread, the task list is refreshed and refused or failed tasks are shown in one error dialog.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.crm.core.utils.TaskTitle;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class TaskMarkJob extends Job {

	private CrmTask[] tasks;

	private int completePercent;

	public TaskMarkJob(CrmTask[] tasks) {
		super("Zmiana stanu ukończenia zadania");
		setName("Zmiana stanu ukończenia zadania");
		setPriority(INTERACTIVE);
		setUser(true);
		this.tasks = tasks;
	}

	protected IStatus run(IProgressMonitor monitor) {
		if (tasks == null || tasks.length == 0) {// brak zadań do zmiany
			return Status.CANCEL_STATUS;
		}

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		List<CrmTask> toSave = new ArrayList<CrmTask>();

		final List<String> errorList = new ArrayList<String>();

		monitor.beginTask("Zmiana stanu ukończenia zadania", tasks.length);
		for (int i = 0; i < tasks.length && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Zmiana stanu ukończenia zadania " + (i + 1) + " z " + tasks.length);
			// A task already at the target is neither changed, saved nor reported.
			if (tasks[i].getCompletePercent() == getCompletePercent())
				continue;
			try {
				if(CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_MODIFY, tasks[i]))
				{
					// The task object is changed before saving, so a failed or cancelled save
					// leaves it changed in memory.
					tasks[i].setCompletePercent(getCompletePercent());
					toSave.add(tasks[i]);					
				}
				else if(CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_MODIFY, tasks[i]))
				{
					tasks[i].setCompletePercent(getCompletePercent());
					toSave.add(tasks[i]);					
				}
				else
				{
					errorList.add(new TaskTitle(tasks[i]).toString()+" - Brak uprawnień do edycji");
				}

			} catch (Exception e) {
				errorList.add(new TaskTitle(tasks[i]).toString()+" - "+e.getMessage());
				e.printStackTrace();
			}
			monitor.worked(1);
		}

		// A cancel during the loop returns before the save, so none of the changes are stored.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		monitor.setTaskName("Zapisywanie stanu ukończenia zadania");
		try {
			// One call saves the whole batch, and it runs even when toSave is empty.
			Platform5000UI.getDefault().getCrmTaskDAO().put(toSave.toArray(new CrmTask[toSave.size()]));
		} catch (Exception e) {
			// A batch failure is charged to every queued task, each with the same exception
			// message.
			for (CrmTask t : toSave) {
				errorList.add(new TaskTitle(t).toString()+" - "+e.getMessage());
			}
			e.printStackTrace();
		}

		monitor.setTaskName("Odświeżenie listy zadań");
		Runnable runnable = new Runnable() {
			public void run() {

				RefreshListHandler.refresh("com.seldafen.agencja3000.crm.task.list");
				if (errorList != null && errorList.size() > 0) {
					try {
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						d.setDialogTitle("Zmiana stanu ukończenia zadania");
						d.setDescription(errorList.size()
								+ " "
								+ Plural.get(errorList.size(), "zadanie nie zostało zmodyfikowane", "zadania nie zostały zmodyfikowane",
										"zadań nie zostało zmodyfikowanych") + ".");
						d.setErrors(errorList);
						d.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// Example: three tasks already at 100 that are marked finished give an empty toSave and no
		// errors, so no refresh or dialog happens.
		if ((toSave != null && toSave.size() > 0) || errorList.size() > 0) {
			Display.getDefault().syncExec(runnable);
		}

		monitor.done();
		return Status.OK_STATUS;
	}

	private int getCompletePercent() {
		return completePercent;
	}

	/**
	 * Clamps the value to 0..100, so 150 becomes 100 and -5 becomes 0. If this is never called,
	 * the target is 0.
	 */
	public void setCompletePercent(int percent) {
		if (percent > 100)
			percent = 100;
		if (percent < 0)
			percent = 0;
		this.completePercent = percent;
	}

}
