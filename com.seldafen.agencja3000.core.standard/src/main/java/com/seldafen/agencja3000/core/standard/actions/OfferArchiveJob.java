/*
 * Background job that moves a batch of properties or requests into the archive, restores them, or
 * only updates their archive reminder, then refreshes the matching list. The view's type picks the
 * DAO: a PropertyListView means properties, a RequestListView means requests. Callers set
 * archived, reason, alarm and onlyAlarm before scheduling, because run reads these fields on the
 * job's thread. Items are reloaded, lock-checked, changed and saved one at a time, and the first
 * exception stops the whole batch.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class OfferArchiveJob extends Job {
	private OfferListView view = null;
	private Offer[] offers = null;
	/**
	 * True archives, false restores; ignored when onlyAlarm is set.
	 */
	private Boolean archived = false;
	private Date alarm = null;
	private String reason = null;
	/**
	 * When true, only the reminder date and the modification stamp change; the archived flag,
	 * reason and archiver stay as they were.
	 */
	private Boolean onlyAlarm = false; 
	
	public OfferArchiveJob(OfferListView view, Offer[] offers) {
		super("Aktualizacja archiwum");
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.view = view;
		this.offers = offers;
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		// A null or empty batch is cancelled at once, so no refresh is requested.
		if(offers == null || offers.length == 0) return Status.CANCEL_STATUS;
		if(monitor.isCanceled()) return Status.CANCEL_STATUS;
		
		if(getOnlyAlarm())
			monitor.beginTask("Aktualizacja przypomnienia dla archiwalnych " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"), offers.length);
		else
			monitor.beginTask((archived ? "Przenoszenie do" : "Przywracanie z") + " archiwum " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"), offers.length);
		
		// Cancelling stops the loop before the next item; items saved so far stay saved and the
		// list is still refreshed.
		for(int i = 0; i < offers.length && !monitor.isCanceled(); i ++) {
			if(getOnlyAlarm())
				monitor.setTaskName("Aktualizacja przypomnienia dla " + ((view instanceof PropertyListView) ? "oferty" : "poszukującego") + " " + (i + 1) + " z " + offers.length);
			else
				monitor.setTaskName((archived ? "Przenoszenie do" : "Przywracanie z") + " archiwum " + ((view instanceof PropertyListView) ? "oferty" : "poszukującego") + " " + (i + 1) + " z " + offers.length);
			try {
				if(view instanceof PropertyListView) {
					// The record is reloaded by id instead of using the list's copy, so the
					// changes are applied to the freshly loaded data.
					Property property = Platform5000UI.getDefault().getPropertyDAO().getById(offers[i].getId(), true);
					// Both the property and its customer must pass the lock manager's check;
					// otherwise the item is skipped without a message and still counts as worked.
					if(Platform5000UI.getDefault().getLockManager().canPut(property) && Platform5000UI.getDefault().getLockManager().canPut(property.getCustomer())) {
						if(getOnlyAlarm()) {
							property.setArchivedAlarm(getAlarm());
							property.setArchivedModifyBy(Platform5000UI.getSession().getAgentData());
							property.setArchivedModifyDate(new Date());
						} else {
							property.setArchived(archived);
							property.setArchivedBy(Platform5000UI.getSession().getAgentData());
							property.setArchivedDate(new Date());
							property.setArchivedAlarm(getAlarm());
							property.setArchivedReason(getReason());
							// A full archive or restore clears the modification stamp, which only
							// reminder-only updates set.
							property.setArchivedModifyBy(null);
							property.setArchivedModifyDate(null);
						}
						Platform5000UI.getDefault().getPropertyDAO().put(property);
						// The saved entity replaces the element of the array passed in, so that
						// array ends up holding the updated objects.
						offers[i] = property;
					}
				} else if(view instanceof RequestListView) {
					Request request = Platform5000UI.getDefault().getRequestDAO().getById(offers[i].getId(), true);
					if(Platform5000UI.getDefault().getLockManager().canPut(request) && Platform5000UI.getDefault().getLockManager().canPut(request.getCustomer())) {
						if(getOnlyAlarm()) {
							request.setArchivedAlarm(getAlarm());
							request.setArchivedModifyBy(Platform5000UI.getSession().getAgentData());
							request.setArchivedModifyDate(new Date());
						} else {
							request.setArchived(archived);
							request.setArchivedBy(Platform5000UI.getSession().getAgentData());
							request.setArchivedDate(new Date());
							request.setArchivedAlarm(getAlarm());
							request.setArchivedReason(getReason());
							request.setArchivedModifyBy(null);
							request.setArchivedModifyDate(null);
						}
						Platform5000UI.getDefault().getRequestDAO().put(request);
						offers[i] = request;
					}
				}
			} catch(PlatformDataException e) {
				e.printStackTrace();
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd archiwum", e.getMessage());
					}
				});
				return Status.CANCEL_STATUS;
			} catch(Exception e) {
				e.printStackTrace();
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd archiwum", e.toString());
					}
				});
				return Status.CANCEL_STATUS;
			}			
			monitor.worked(1);
		}
		
		monitor.setTaskName("Odświeżenie listy " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"));
		Runnable runnable = new Runnable() {
			public void run() {
				RefreshListHandler.refresh((view instanceof PropertyListView) ? "com.seldafen.agencja3000.property.list" : "com.seldafen.agencja3000.request.list");
			}
		};
		// asyncExec lets the job finish without waiting for the list refresh.
		Display.getDefault().asyncExec(runnable);
		
		monitor.done();
		
		return Status.OK_STATUS;
	}
	
	private Date getAlarm() {
		return alarm;
	}

	public void setAlarm(Date alarm) {
		this.alarm = alarm;
	}

	private String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public Boolean getArchived() {
		return archived;
	}

	public void setArchived(Boolean archived) {
		this.archived = archived;
	}
	
	private Boolean getOnlyAlarm() {
		return onlyAlarm;
	}

	public void setOnlyAlarm(Boolean onlyAlarm) {
		this.onlyAlarm = onlyAlarm;
	}
}
