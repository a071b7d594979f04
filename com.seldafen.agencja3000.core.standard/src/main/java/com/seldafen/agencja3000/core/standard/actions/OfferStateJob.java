/*
 * Background job that sets one offer state on a batch of properties or requests, chosen by the
 * view's type, and reports the items it could not change. It runs in two phases: each item is
 * reloaded, checked for edit permission and locks, and collected if its state really changes; then
 * all collected items are saved in one DAO call. Per-item problems are gathered as text lines
 * instead of stopping the batch, and a single UI-thread step at the end refreshes the list and
 * shows them in one dialog.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class OfferStateJob extends Job {
	private OfferListView view = null;
	private Offer[] offers = null;
	/**
	 * Target state; null clears the state.
	 */
	private DictionaryValue value = null;
	
	public OfferStateJob(OfferListView view, Offer[] offers, DictionaryValue value) {
		super("Zmiana statusu oferty");
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.view = view;
		this.offers = offers;
		this.value = value;
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		if(offers == null || offers.length == 0) return Status.CANCEL_STATUS;
		if(monitor.isCanceled()) return Status.CANCEL_STATUS;
		
		Property property = null;
		// Items whose state actually changes; they are saved together after the loop.
		List<Property> properties = new ArrayList<Property>();
		Request request = null;
		List<Request> requests = new ArrayList<Request>();

		// One line per item that was not changed, shown together at the end.
		List<String> errorList = new ArrayList<String>();

		// The total is one unit per item plus one for the batch save, so three offers give four
		// units.
		monitor.beginTask("Zmiana statusu " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"), offers.length + 1);
		
		for(int i = 0; i < offers.length && !monitor.isCanceled(); i ++) {
			monitor.setTaskName("Zmiana statusu " + ((view instanceof PropertyListView) ? "oferty" : "poszukującego") + " " + (i + 1) + " z " + offers.length);
			
			if(view instanceof PropertyListView) {
				try {
					property = Platform5000UI.getDefault().getPropertyDAO().getById(offers[i].getId(), true);
					if(Platform5000UI.can(ActivityList.PROPERTY_MODIFY, property)) {
						if(Platform5000UI.getDefault().getLockManager().canPut(property) && Platform5000UI.getDefault().getLockManager().canPut(property.getCustomer())) {
							// The item is collected only when its state differs from the target:
							// null to a value, a value to null, or two unequal values; if both are
							// null, or both are the same value, it is left out and nothing is
							// saved for it.
							if((property.getOfferState() != null && value == null) || (property.getOfferState() == null && value != null) || (property.getOfferState() != null && value != null && !value.equals(property.getOfferState()))) {
								property.setOfferState(value);
								properties.add(property);
							}
						} else {
							// When the item is locked, the job asks who holds the lock; if that
							// lookup fails or returns null or an empty name, a generic message is
							// used instead.
							String lockedBy = null;
							try {
								lockedBy = Platform5000UI.getDefault().getLockManager().getLockedBy(property);
							} catch (PlatformDataException e) {
								e.printStackTrace();
							}
							if(lockedBy != null && !"".equals(lockedBy))
								errorList.add(new OfferTitle(property).toString() + " - Zablokowana przez " + lockedBy);
							else
								errorList.add(new OfferTitle(property).toString() + " - Zablokowana przez innego agenta");
						}
					} else {
						// Missing edit permission is recorded as an error and the item is left
						// unchanged.
						errorList.add(new OfferTitle(property).toString() + " - Brak uprawnień do edycji");
					}
				} catch (Exception e) {
					// Any other failure, such as a failed load, is recorded with a title built
					// from the list's own copy of the item.
					errorList.add(new OfferTitle(offers[i]).toString() + " - " + e.getMessage());
					e.printStackTrace();
				}
			} else if(view instanceof RequestListView) {
				try {
					request = Platform5000UI.getDefault().getRequestDAO().getById(offers[i].getId(), true);
					if(Platform5000UI.can(ActivityList.REQUEST_MODIFY, request)) {
						if(Platform5000UI.getDefault().getLockManager().canPut(request) && Platform5000UI.getDefault().getLockManager().canPut(request.getCustomer())) {
							if((request.getOfferState() != null && value == null) || (request.getOfferState() == null && value != null) || (request.getOfferState() != null && value != null && !value.equals(request.getOfferState()))) {
								request.setOfferState(value);
								requests.add(request);
							}
						} else {
							String lockedBy = null;
							try {
								lockedBy = Platform5000UI.getDefault().getLockManager().getLockedBy(request);
							} catch (PlatformDataException e) {
								e.printStackTrace();
							}
							if(lockedBy != null && !"".equals(lockedBy))
								errorList.add(new OfferTitle(request).toString() + " - Zablokowane przez " + lockedBy);
							else
								errorList.add(new OfferTitle(request).toString() + " - Zablokowane przez innego agenta");
						}
					} else {
						errorList.add(new OfferTitle(request).toString() + " - Brak uprawnień do edycji");
					}
				} catch (Exception e) {
					errorList.add(new OfferTitle(offers[i]).toString() + " - " + e.getMessage());
					e.printStackTrace();
				}				
			}
			
			monitor.worked(1);
		}
			
		// Cancelling during the loop returns before anything is saved, so no item changes.
		if(monitor.isCanceled()) return Status.CANCEL_STATUS;

		monitor.setTaskName("Zapisywanie statusu " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"));
		try {
			// All collected items go to the DAO in one put call; if it throws, an error dialog is
			// shown, the job is cancelled and no refresh runs.
			if(view instanceof PropertyListView && properties != null && properties.size() > 0)
				Platform5000UI.getDefault().getPropertyDAO().put(properties.toArray(new Property[properties.size()]));
			else if(view instanceof RequestListView && requests != null && requests.size() > 0)
				Platform5000UI.getDefault().getRequestDAO().put(requests.toArray(new Request[requests.size()]));
		} catch (Exception e) {
			e.printStackTrace();
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd zmiany statusu", e.getMessage());
				}
			});
			return Status.CANCEL_STATUS;
		}
		monitor.worked(1);
		
		monitor.setTaskName("Odświeżenie listy " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"));
		Runnable runnable = new Runnable() {
			public void run() {
				// The list is refreshed only when something was saved.
				if(view instanceof PropertyListView && properties != null && properties.size() > 0)
					RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
				else if(view instanceof RequestListView && requests != null && requests.size() > 0)
					RefreshListHandler.refresh("com.seldafen.agencja3000.request.list");
				
				if(errorList != null && errorList.size() > 0) {
					try {
						ErrorDisplayDialog dialog = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						dialog.setDialogTitle("Zmiana statusu " + ((view instanceof PropertyListView) ? "ofert" : "poszukujących"));
						if(view instanceof PropertyListView)
							dialog.setDescription(errorList.size() + " " + Plural.get(errorList.size(), "oferta nie została zmodyfikowana", "oferty nie zostały zmodyfikowane", "ofert nie zostało zmodyfikowanych") + ".");
						else if(view instanceof RequestListView)
							dialog.setDescription(errorList.size() + " " + Plural.get(errorList.size(), "poszukujący nie został zmodyfikowany", "poszukujący nie zostali zmodyfikowani", "poszukujących nie zostało zmodyfikowanych") + ".");
						dialog.setErrors(errorList);
						dialog.open();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		// syncExec runs only when there is something to refresh or report, and it blocks until the
		// runnable returns, so monitor.done follows the dialog step.
		if(!((properties == null || properties.size() == 0) && (requests == null || requests.size() == 0) && errorList.size() == 0))
			Display.getDefault().syncExec(runnable);
		
		monitor.done();
		
		return Status.OK_STATUS;
	}
}
