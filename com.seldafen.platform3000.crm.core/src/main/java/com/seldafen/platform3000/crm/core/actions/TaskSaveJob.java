/*
 * Saves either one edited task or a list of tasks through the CRM task DAO in a background user
 * job, then refreshes the task list. Before each save it reads the stored copy to see whether the
 * complete percent changed. That flag and the constructor used decide between refreshing only the
 * saved rows and reloading the whole list. The first save failure is returned as an error status
 * after the refresh is posted.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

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

public class TaskSaveJob extends Job {
	
	private List<CrmTask> crmTasks = new ArrayList<CrmTask>();
	/**
	 * Set true only by the single-task constructor; the list constructor sets it false, so list
	 * saves always reload the whole list.
	 */
	private boolean editMode = false;
	
	public TaskSaveJob(CrmTask crmTask) {
		super("Zapisanie danych zadania");
		setName("Zapisanie danych zadania");		
		setPriority(Job.INTERACTIVE);
		setUser(true);
		
		editMode = true;
		crmTasks.add(crmTask);
	}
	
	public TaskSaveJob(List<CrmTask> crmTasks) {
		super("Zapisanie danych zadań");
		setName("Zapisanie danych zadań");		
		setPriority(Job.INTERACTIVE);
		setUser(true);
		
		editMode = false;
		this.crmTasks = crmTasks;
	}
	
  protected IStatus run(IProgressMonitor monitor) {
  	if (crmTasks==null || crmTasks.size()==0) return Status.CANCEL_STATUS;
  	if (monitor.isCanceled()) return Status.CANCEL_STATUS;
  	
  	boolean completePercentModified = false;
  	int id = 0;
  	PlatformDataException saveError = null;

		monitor.beginTask("Zapisanie danych zadania", crmTasks.size());
		
		// zapis
		for (int i=0; i<crmTasks.size() && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Zapisanie danych zadania " + (i+1) + " z " +crmTasks.size());
			try {
				// The stored copy is read before put so the comparison sees the old value. A
				// failed read is swallowed and counts as no change for that task.
				CrmTask old = Platform5000UI.getDefault().getCrmTaskDAO().getById(crmTasks.get(i).getId(), true);
				if (old.getCompletePercent()!=crmTasks.get(i).getCompletePercent()) completePercentModified = true;
			} catch (PlatformDataException e) {}
			try {				
				id = Platform5000UI.getDefault().getCrmTaskDAO().put(crmTasks.get(i));
				// The id returned by put is written back onto the task object held in the list.
				crmTasks.get(i).setId(id);
			} catch (PlatformDataException e) {
				// A failed save is printed and recorded. The list is still refreshed, and the job returns an error status.
				e.printStackTrace();
				if (saveError == null) saveError = e;
			}
			monitor.worked(1);
		}		
		
		monitor.setTaskName("Odświeżenie listy zadań");
		Runnable runnable = null;
		
		// Example: saving one task whose percent stays at 40 refreshes just its row. Changing it
		// from 40 to 100, or saving a list of two tasks, takes the full list refresh instead.
		if (!completePercentModified && editMode) {
	  	runnable = new Runnable() { 
				public void run() { 
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	 				IViewReference ivr = page.findViewReference("com.seldafen.agencja3000.crm.task.list");
	 				
	 				if (ivr != null && ivr.getView(false) instanceof ListViewPart) {
	 					TaskListView tlv = (TaskListView)ivr.getView(false);
	 					for (int i=0; i<crmTasks.size(); i++) {
	 						tlv.getViewer().refresh(crmTasks.get(i));
	 					}
	 				}
				} 
			};
		}
		else {
			runnable = new Runnable() { 
				public void run() { 
					RefreshListHandler.refresh("com.seldafen.agencja3000.crm.task.list");
				} 
			};
		}		
		
		Display.getDefault().asyncExec(runnable);
		
		monitor.done();
		if (saveError != null) {
			return new Status(IStatus.ERROR, TaskSaveJob.class.getName(), "Błąd zapisu danych zadania", saveError);
		}
		return Status.OK_STATUS;
	}

}
