/*
 * Background user job that sets a batch of events to done and saves each one through the event
 * DAO, one progress unit per event. It then asks the UI thread to refresh the event list. A cancel
 * stops the loop before the next event, and events already saved stay done.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class EventMarkJob extends Job {
	private CrmEvent[] events;

	/**
	 * 
	 * @param events
	 */
	public EventMarkJob(CrmEvent[] events) {
		super("Zmiana stanu ukończenia zdarzenia");
		setName("Zmiana stanu ukończenia zdarzenia");
		// INTERACTIVE priority and setUser(true) mark this as a job the user started, so the
		// platform shows its progress.
		setPriority(Job.INTERACTIVE);
		setUser(true);
		// przekazuje do joba zdarzenia
		this.events = events;
	}

	/**
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {
		// A null or empty batch returns cancel status before the monitor is started.
		if (events == null || events.length == 0) return Status.CANCEL_STATUS;
		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		// konfiguruje progress monitor
		monitor.beginTask("Zmiana stanu ukończenia zdarzeń",
				events.length);

		// The result keeps only the last failure. For example, failures at events 2 and 4 of 5
		// leave a status naming event 4.
		IStatus result = Status.OK_STATUS;
		for (int i = 0; i < events.length && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Zmiana stanu ukończenia zdarzenia " + (i + 1) + " z " + events.length);
			
			// zaznaczam
			try {
				events[i].setDone(true);
				Platform5000UI.getDefault().getCrmEventDAO()
							  .put(events[i]);
			} catch (PlatformDataException e) {
				// A failed save is printed and the loop goes on. The event is marked not done
				// again, and the job returns an error status.
				e.printStackTrace();
				events[i].setDone(false);
				result = new Status(IStatus.ERROR, EventMarkJob.class.getName(),
						"Nie udało się zapisać zdarzenia " + (i + 1) + " z " + events.length, e);
			}
			// krok
			monitor.worked(1);
		}
		// odswiezam liste zdarzen
		monitor.setTaskName("Odświeżenie listy zdarzeń");
		// The refresh is queued on the UI thread with asyncExec, since the job runs off it. It is
		// queued even when saves failed or the job was cancelled.
		Runnable runnable = new Runnable() {
			public void run() {
				RefreshListHandler.refresh("com.seldafen.agencja3000.crm.event.list");
			}
		};
		Display.getDefault().asyncExec(runnable);
		
		monitor.done();
		return result;
	}
}
