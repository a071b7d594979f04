/*
 * Reloads an event tab part's list inside a background job shown in a progress dialog. The job
 * hands the actual refresh to the UI thread and waits for it to finish before reporting done. The
 * force flag given at construction is passed straight through to the view's refresh.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Refresh event tab list
 * 
 * 
 */
public class RefreshEventTabList extends Action {
	private EventMainTabPart view;

	/**
	 * Used as the progress monitor's task label when the job starts, so a change must be made
	 * before the job runs.
	 */
	private String taskName = "Odświeżanie listy zdarzeń";

	private boolean force;

	public RefreshEventTabList(EventMainTabPart view, boolean force) {
		super("Odśwież listy wybranego zdarzenia", AS_PUSH_BUTTON);
		setId("agencja3000.crm.refresh");
		setActionDefinitionId("agencja3000.crm.event.refresh");
		setText("Odśwież");
		setToolTipText("Odśwież listę zdarzeń");
		setDescription("Odśwież listę zdarzeń");
		this.view = view;
		this.force = force;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void run() {
		Job refresh = new Job("Odświeżanie") {
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask(getTaskName(), IProgressMonitor.UNKNOWN);
				// syncExec keeps the job open until the view has refreshed, so the progress dialog
				// stays up for the whole reload.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						view.refresh(force);
					}
				});
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		refresh.setPriority(Job.LONG);
		// The job is attached to the progress dialog before it is scheduled.
		PlatformUI.getWorkbench().getProgressService().showInDialog(
				Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}
}
