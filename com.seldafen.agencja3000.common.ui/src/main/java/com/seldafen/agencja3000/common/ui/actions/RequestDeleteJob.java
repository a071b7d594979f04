/*
 * Deletes a batch of requests in a background job, then updates the UI. The loop re-reads each
 * request from the DAO and checks delete permission and lock state. It then either removes the
 * request or adds a reason line to errorList. Afterwards a syncExec runnable on the UI thread does
 * three things: it closes the edit view of every request in the array, refreshes the request list
 * view, and shows the collected failures in one dialog. errorList is created anew in each run and
 * read by that runnable.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.platform3000.model.ActivityList;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class RequestDeleteJob extends Job {

	/**
	 * Read both by the delete loop and by the UI runnable, which closes edit views for every
	 * entry, including ones that failed or were skipped.
	 */
	private Request[] requests = null;
	private List<String> errorList = null;
	
	public RequestDeleteJob(Request[] requests) {
		super("Usuń oferty");
		setName("Usuń oferty");
		// INTERACTIVE priority and setUser(true) make the platform treat this as a user-initiated
		// job that runs ahead of background work and shows progress to the user.
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.requests = requests;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// A null or empty array ends the job at once, without refreshing views or showing a
		// dialog.
		if (this.requests == null || this.requests.length == 0) return Status.CANCEL_STATUS;	
		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		// Total work equals the request count; every iteration reports one unit at the end,
		// whether the deletion succeeded or not.
		monitor.beginTask("Usuwanie poszukujących", this.requests.length);
		Request r = null;
		
		errorList = new ArrayList<String>();
		int j = requests.length;
		// Cancelling stops the loop, but the UI refresh below still runs and closes the edit views
		// for all requests, including the ones not processed.
		for (int i = 0; i < j && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Usuwanie poszukującego "+(i+1)+" z "+j);
			try {
				// The record is fetched again by id, so the permission and lock checks use the
				// stored data rather than the copy passed in.
				r = Platform5000UI.getDefault().getRequestDAO().getById(requests[i].getId(), true);
				if (r == null) {
					errorList.add(new OfferTitle(requests[i]).toString()+" - Brak danych w bazie danych");
				} else if (Platform5000UI.can(ActivityList.REQUEST_DELETE, r)) {
					if (!Platform5000UI.getDefault().getLockManager().canRemove(r)) {
						String lockedBy = null;
						try {
							// If looking up the lock holder fails, lockedBy stays null and the
							// generic "locked by another agent" message is used.
							lockedBy = Platform5000UI.getDefault().getLockManager().getLockedBy(r);
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
						if (lockedBy == null || "".equals(lockedBy))
							errorList.add(new OfferTitle(r).toString()+" - Zablokowane przez innego agenta");
						else 
							errorList.add(new OfferTitle(r).toString()+" - Zablokowane przez "+lockedBy);

					} else {
						Platform5000UI.getDefault().getRequestDAO().remove(r.getId());
					}
				}
				else
					errorList.add(new OfferTitle(requests[i]).toString()+" - Brak uprawnień do usuwania");
			} catch (Exception e) {
				// Any failure is recorded with its message and the loop goes on; with three
				// requests where the second throws, the first and third are still processed.
				errorList.add(new OfferTitle(requests[i]).toString()+" - "+e.getMessage());
				e.printStackTrace();
			}
			monitor.worked(1);
		}
		
		monitor.setTaskName("Odświeżenie listy poszukujących");
		// syncExec blocks this job thread until the runnable returns, so monitor.done() runs only
		// after the UI work.
		Display.getDefault().syncExec( new Runnable() {

			@Override
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

				for (int i = 0, j = requests.length; i < j; i++) {
					// Edit views are opened with the request id as their secondary id, so this
					// finds the view belonging to each request.
					IViewReference vpr = page.findViewReference("com.seldafen.agencja3000.request.edit", requests[i].getId()+"");
					page.hideView(vpr);
				}
				RequestListView listView = (RequestListView)page.findView("com.seldafen.agencja3000.request.list");
				if (listView != null) listView.refresh(false);

				if (errorList != null && errorList.size()>0) {
					try {
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						d.setDialogTitle("Usuwanie zakończone");
						// The failure count is followed by a phrase that Plural.get picks from
						// three grammatical forms according to that count.
						d.setDescription(errorList.size()+" "+Plural.get(errorList.size(), "poszukujący nie został usunięty", "poszukujący nie zostali usunięci", "poszukujących nie zostało usuniętych")+".");
						d.setErrors(errorList);
						d.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});		
		monitor.done();
		// OK is returned even after cancellation or failed deletions; failures reach the user only
		// through the dialog.
		return Status.OK_STATUS;
	}
}
