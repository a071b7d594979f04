/*
 * Sets one priority type on an array of tasks in a background user job and saves each task through
 * the CRM task DAO. It then refreshes those tasks' rows in the task list view. The loop reports
 * one unit of progress per task and stops early if the monitor is cancelled. Only the first save
 * failure becomes the returned error status; later failures are printed but not reported.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.CrmTaskPriorityType;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class TaskPriorityJob extends Job {
	
	private TaskListView view;
	private CrmTaskPriorityType type;
	private CrmTask[] tasks;
	
	public TaskPriorityJob(TaskListView view, CrmTask[] tasks, CrmTaskPriorityType type) {
		super("Zmiana priorytetu zadania");
		setName("Zmiana priorytetu zadania");		
		setPriority(Job.INTERACTIVE);
		setUser(true);
		
		this.view = view;
		this.tasks = tasks;
		this.type = type;
	}
	
  protected IStatus run(IProgressMonitor monitor) {
  	// A null or empty array returns cancel before beginTask, so no progress is shown and no
  	// refresh is posted.
  	if (tasks==null || tasks.length==0) return Status.CANCEL_STATUS;
  	if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		monitor.beginTask("Zmiana priorytetu zadań", tasks.length);
		
		// zapis
		IStatus result = Status.OK_STATUS;
		// With three tasks the monitor's total is 3 and each pass adds 1. A cancel after the
		// second task leaves the third unsaved and unchanged in memory, but it is still refreshed.
		for (int i=0; i<tasks.length && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Zmiana priorytetu zadania " + (i+1) + " z " + tasks.length);
			// A failed save restores the old priority in memory. The loop goes on and the job returns an error.
			CrmTaskPriorityType oldType = tasks[i].getPriority();
			try {
				tasks[i].setPriority(type);
				Platform5000UI.getDefault().getCrmTaskDAO().put(tasks[i]);
			} catch (PlatformDataException e) {
				e.printStackTrace();
				tasks[i].setPriority(oldType);
				if (result.isOK()) result = new Status(IStatus.ERROR, TaskPriorityJob.class.getName(), "Nie udało się zapisać priorytetu zadania", e);
			}
			monitor.worked(1);
		}		
		
		monitor.setTaskName("Odświeżenie listy zadań");
		// The viewer may only be touched on the UI thread, so the refresh is posted with
		// asyncExec. The job returns without waiting for it.
		final Runnable runnable = new Runnable() { 
			public void run() { 
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
 				IViewReference ivr = page.findViewReference("com.seldafen.agencja3000.crm.task.list");
 				
 				// The view is looked up by its id when the refresh runs, not taken from the view
 				// field, so nothing is refreshed if the task list is closed by then.
 				if (ivr != null && ivr.getView(false) instanceof ListViewPart) {
 					ListViewPart lvp = (ListViewPart)ivr.getView(false);
 					for (int i=0; i<tasks.length; i++) {
 						((TaskListView)lvp).getViewer().refresh(tasks[i]);
 					}
 				}
			} 
		};
		Display.getDefault().asyncExec(runnable);
		
		monitor.done();
		return result;
	}

}
