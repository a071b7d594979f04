/*
 * Deletes a batch of tasks in a user-visible background job, with one DAO call per task. It then
 * switches to the UI thread to close each deleted task's edit view, refresh the task list and
 * report failures. Each task's delete permission is checked again before removal. Tasks that are
 * refused, or whose removal throws, become text lines in errorList and are shown together in one
 * dialog, and the job still returns OK.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.crm.core.utils.TaskTitle;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.exceptions.PlatformException;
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
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class TaskDeleteJob extends Job {

	private CrmTask[] tasks;

	private List<String> errorList;

	public TaskDeleteJob(CrmTask[] tasks) {
		super("Usuń zadania");
		setName("Usuń zadania");
		setPriority(INTERACTIVE);
		setUser(true);
		this.tasks = tasks;
	}

	protected IStatus run(IProgressMonitor monitor) {
		if (tasks == null || tasks.length == 0) {// brak zadań do usunięcia
			return Status.CANCEL_STATUS;
		}

		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		// The work total equals the task count, and each loop pass adds one unit whether the task
		// was deleted, refused or failed.
		monitor.beginTask("Usuwanie zadań", tasks.length);
		errorList = new ArrayList<String>();
		final List<CrmTask> removed = new ArrayList<CrmTask>();
		int j = tasks.length;
		// A cancel stops the loop between tasks. Tasks not yet reached are neither deleted nor
		// listed as errors, but the refresh below still runs.
		for (int i = 0; i < j && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Usuwanie zadania " + (i + 1) + " z " + j);
			if(CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_DELETE, tasks[i]))
			{
				try {
					// removed collects only tasks whose DAO call returned, so only their edit
					// views are closed.
					Platform5000UI.getDefault().getCrmTaskDAO().remove(tasks[i]);
					removed.add(tasks[i]);
				} catch (PlatformException e) {
					e.printStackTrace();
					errorList.add(new TaskTitle(tasks[i]).toString()+" - Błąd podczas usuwania");
				}
			}
			else
			{
				errorList.add(new TaskTitle(tasks[i]).toString()+" - Brak uprawnień do usuwania");
			}
			monitor.worked(1);
		}
		monitor.setTaskName("Odświeżenie listy zadań");
		// syncExec makes the job wait until the UI work returns, so monitor.done runs after it.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Zamykanie otwartych zadań
				int j = removed.size();
				for (int i = 0; i < j; i++) {
					// zamknięcie widoku edycji zadania, jeśli jest otwarty
					IViewReference vpr = page.findViewReference("com.seldafen.agencja3000.crm.task.edit", removed.get(i).getId() + "");
					page.hideView(vpr);
				}
				// Odświeżanie listy zadań
				TaskListView sl = (TaskListView) page.findView("com.seldafen.agencja3000.crm.task.list");
				sl.refresh(false);
				if (errorList != null && errorList.size() > 0) {
					try {
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						d.setDialogTitle("Usuwanie zakończone");
						d.setDescription(errorList.size()
								+ " "
								+ Plural.get(errorList.size(), "zadanie nie zostało usunięte", "zadania nie zostały usunięte",
										"zadań nie zostało usuniętych") + ".");
						d.setErrors(errorList);
						d.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		monitor.done();
		return Status.OK_STATUS;
	}

}
