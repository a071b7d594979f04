/*
 * Sends a notification about the held tasks to their agents through the DAO after the user
 * confirms. run posts the confirmation to the UI thread with asyncExec. On confirm it schedules a
 * user-visible job that makes one notifyAgents call and then shows a success message back on the
 * UI thread. The task list is read again inside the job, so a later setTasks call changes which
 * tasks are sent.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class TaskNotifyAction extends Action implements Runnable{

	private List<CrmTask> tasks;

	public TaskNotifyAction() {
		setId("agencja3000.task.notify");
		setText("Powiadomienie wykonawców o zadaniu");
		setDescription("Powiadomienie wykonawców o zadaniu");
		setActionDefinitionId("agencja3000.crm.task.notify");
	}

	public void run() {
		// Nothing is posted for a null or empty list. The job repeats this check because the list
		// may change before it runs.
		if (getTasks() == null || getTasks().size() == 0) {
			return;
		}
		
		// asyncExec returns at once, so run does not wait for the dialog or the job.
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
						"Powiadomienie wykonawców o zadaniu",
						"Zostanie wysłane powiadomienie o zadaniu do wykonawców. Powiadomienie zostanie przesłane w formie wiadomości elektronicznej z możliwością dodania terminu zadania do prywatnego kalendarza (dotyczy programów pocztowych z wbudowanym kalendarzem m.in. Microsoft Outlook, Novell Evolution, Mozilla Thunderbird).\n\nCzy chcesz wysłać powiadomienie?")){
					return;
				}
				Job notoficationJob = new Job("Powiadamianie wykonawców o zadaniu") {
					
					public IStatus run(IProgressMonitor monitor) {
						
						if (getTasks() == null || getTasks().size() == 0) {
							return Status.CANCEL_STATUS;
						}
						
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						
						// IProgressMonitor.UNKNOWN shows indeterminate progress for the single DAO
						// call.
						monitor.beginTask("Powiadamianie wykonawców o zadaniu", IProgressMonitor.UNKNOWN);
						try
						{
							// All tasks go in one array and one call, so a failure reports the
							// batch as a whole, not per task.
							Platform5000UI.getDefault().getCrmTaskDAO().notifyAgents(getTasks().toArray(new CrmTask[getTasks().size()]));
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// On failure the job ends with an ERROR status, which is reported to the
							// user. The success message appears only after notifyAgents returns.
							return new Status(IStatus.ERROR, TaskNotifyAction.this.getId(),
									"Nie udało się wysłać powiadomienia o zadaniu do wykonawców.", e);
						}
						
						// syncExec keeps the job running until the user closes the message dialog.
						Display.getDefault().syncExec(new Runnable() {
							
							public void run() {
								MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Powiadomienie wysłane", "Powiadomienie o zadaniu zostało wysłane do wykonawców.");
							}
						});
						
						monitor.done();
						return Status.OK_STATUS;
					}
					
				};
				// setUser(true) shows the job's progress to the user rather than running it
				// silently.
				notoficationJob.setUser(true);
				notoficationJob.setPriority(Job.INTERACTIVE);
				notoficationJob.schedule();
			}
		});
		
		
	}

	private List<CrmTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<CrmTask> tasks) {
		this.tasks = tasks;
	}

}
