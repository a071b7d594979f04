/*
 * Saves one CRM event through the DAO on a background job and then refreshes whichever view asked
 * for the save. Before writing, it reads the stored copy so it can tell whether the done flag
 * changed. An unchanged flag leads to a light refresh of the view. A changed flag, or no stored
 * copy, leads to a full reload of the tab list or of the event list view. The refresh is posted to
 * the UI thread once the save succeeds.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.crm.core.views.EventListView;
import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Event save job
 * 
 * 
 */
public class EventSaveJob extends Job {
	private EventMainTabPart view;

	private EventListView listView;

	private CrmEvent crmEvent;

	public EventSaveJob(EventMainTabPart view, CrmEvent crmEvent) {
		super("Zapisanie danych zdarzenia");
		setName("Zapisanie danych zdarzenia");
		// Interactive priority and user=true make the save a user-visible job that is favoured
		// over background work.
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.view = view;
		this.crmEvent = crmEvent;
	}

	public EventSaveJob(EventListView listView, CrmEvent crmEvent) {
		super("Zapisanie danych zdarzenia");
		setName("Zapisanie danych zdarzenia");
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.listView = listView;
		this.crmEvent = crmEvent;
	}

	public EventSaveJob(CrmEvent crmEvent) {
		super("Zapisanie danych zdarzenia");
		setName("Zapisanie danych zdarzenia");
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.crmEvent = crmEvent;
	}

	protected IStatus run(IProgressMonitor monitor) {
		CrmEvent old = null;
		// A null event cancels the job before any task is begun on the monitor.
		if (crmEvent == null) {
			return Status.CANCEL_STATUS;
		}
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		monitor.beginTask("Zapisanie danych zdarzenia", 1);
		monitor.setTaskName("Zapisanie danych zdarzenia");
		// On a data error the trace is printed and the job returns an error status without
		// refreshing the views.
		try {
			// The stored version must be read before put(), otherwise its done flag would already
			// equal the new one.
			old = Platform5000UI.getDefault().getCrmEventDAO().getById(crmEvent.getId(), true);
			Platform5000UI.getDefault().getCrmEventDAO().put(crmEvent);
		} catch (PlatformDataException e) {
			e.printStackTrace();
			monitor.done();
			return new Status(IStatus.ERROR, getClass().getName(), "Błąd zapisu danych zdarzenia", e);
		}
		monitor.worked(1);
		monitor.setTaskName("Odświeżenie listy zdarzeń");
		Runnable runnable = null;
		// Example: marking an event done makes the flags differ, so the full reload branch runs;
		// editing only the description takes the light refresh branch.
		if (old != null && old.isDone() == crmEvent.isDone()) {
			runnable = new Runnable() {
				public void run() {
					if (getView() != null) {
						getView().refresh(false);
					}
					else if (getListView() != null) {
						getListView().refresh(false);
					}
				}
			};
		}
		else {
			runnable = new Runnable() {
				public void run() {
					if (getView() != null) {
						// The tab part is reloaded through a forced-off RefreshEventTabList job,
						// which shows its own progress dialog.
						new RefreshEventTabList(view, false).run();
					}
					else if (getListView() != null) {
						RefreshListHandler.refresh("com.seldafen.agencja3000.crm.event.list");
					}
				}
			};
		}
		// Views are touched only on the UI thread; the job reports OK without waiting for the
		// refresh to finish.
		Display.getDefault().asyncExec(runnable);
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * @return the listView
	 */
	public EventListView getListView() {
		return listView;
	}

	/**
	 * @return the view
	 */
	public EventMainTabPart getView() {
		return view;
	}
}
