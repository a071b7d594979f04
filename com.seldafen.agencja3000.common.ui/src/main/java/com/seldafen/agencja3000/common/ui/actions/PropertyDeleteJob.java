/*
 * A background job that deletes the given properties one by one and records one text line per
 * failure instead of stopping. For each item it reloads the record with a lock, checks the delete
 * permission again and asks the lock manager whether removal is allowed before the DAO removes it.
 * Afterwards it may remove unassigned customers, depending on an agency preference. Then, on the
 * UI thread, it closes the edit views for the ids, refreshes the property list and shows the
 * collected errors. The progress monitor counts one unit per property.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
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

public class PropertyDeleteJob extends Job {
	
	private Property [] properties;
	/**
	 * A new list is created on each run. The UI runnable at the end of run() reads it.
	 */
	private List<String> errorList;
	
	public PropertyDeleteJob(Property [] properties) {
		super("Usu\u0144 oferty");
		setName("Usu\u0144 oferty");		
		// INTERACTIVE priority together with setUser(true) marks this as a job the user started,
		// so the workbench shows its progress to the user.
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.properties = properties;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		if (properties == null || properties.length == 0)
			return Status.CANCEL_STATUS;
		
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		
		monitor.beginTask("Usuwanie ofert", properties.length);
		Property p = null;
		errorList = new ArrayList<String>();
		int j = properties.length;
		// The loop also stops when the user cancels. Items it has not reached are neither deleted
		// nor listed as errors, yet the job still refreshes the views and returns OK.
		for (int i = 0; i<j && ! monitor.isCanceled(); i++) {
			monitor.setTaskName("Usuwanie oferty " + (i + 1) + " z " + j);
			try {
				// u\u017Cywamy wersji z lockiem ka\u017Cdej oferty przed usuni\u0119ciem
				p = Platform5000UI.getDefault().getPropertyDAO().getById(properties[i].getId(), true /* lock */);
				if (p == null) {
					errorList.add(new OfferTitle(properties[i]).toString() + " - Brak danych w bazie danych");
				}
				else if (Platform5000UI.can(ActivityList.PROPERTY_DELETE, p)) {
					
					if (Platform5000UI.getDefault().getLockManager().canRemove(p)) {
						Platform5000UI.getDefault().getPropertyDAO().remove(p.getId());
					}
					else {
						String lockedBy = null;
						try {
							lockedBy = Platform5000UI.getDefault().getLockManager().getLockedBy(p);
						}
						catch (PlatformDataException e) {
							e.printStackTrace();
						}
						// A null or empty name, which is also the case when the lookup above
						// threw, falls back to the generic message about another agent.
						if (lockedBy != null && ! "".equals(lockedBy)) {
							errorList.add(new OfferTitle(p).toString() + " - Zablokowana przez " + lockedBy);
						}
						else {
							errorList.add(new OfferTitle(p).toString() + " - Zablokowana przez innego agenta");
						}
					}
				}
				else {
					errorList.add(new OfferTitle(properties[i]).toString() + " - Brak uprawnie\u0144 do usuwania");
				}
			}
			catch (Exception e) {
				// Any failure for one item becomes an entry holding the exception message, and the
				// loop goes on with the next item.
				errorList.add(new OfferTitle(properties[i]).toString() + " - " + e.getMessage());
				e.printStackTrace();
			}
			monitor.worked(1);
		}
		
		// usu\u0144 kontrahent\u00F3w bez przypisania do agenta
		boolean autoRemoveCustomers = Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("customer.unassigned.delete");
		// Cleanup runs only when the preference is on and a session with agent data exists. It
		// runs even if some deletions failed or the loop was cancelled.
		if (autoRemoveCustomers 
				&& Platform5000UI.getSession() != null
				&& Platform5000UI.getSession().getAgentData() != null) 
		{
			try {
				monitor.setTaskName("Usuwanie nieprzypisanych kontrahent\u00F3w");
				Platform5000UI.getDefault().getCustomerDAO().removeFreeCustomer();
			}
			catch (PlatformException e) {
				e.printStackTrace();
			}
		}
		monitor.setTaskName("Od\u015bwie\u017cenie listy ofert");
		
		// Workbench pages and dialogs need the UI thread. syncExec blocks the job thread until
		// that work ends, so monitor.done() follows the view updates.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();				
				// zamknij ewentualnie otwarte okno edycji
				for (int i = 0, j = properties.length; i<j; i++) {
					// The edit view's secondary id is the property id as a string, which matches
					// how PropertyOpenAction opens the view. Every passed id is looked up,
					// including ids that failed to delete.
					IViewReference vpr = page.findViewReference("com.seldafen.agencja3000.property.edit", "" + properties[i].getId());
					page.hideView(vpr);
				}
				// od\u015bwie\u017c list\u0119
				PropertyListView listView = (PropertyListView)page.findView("com.seldafen.agencja3000.property.list");
				if (listView != null)
					listView.refresh(false);
				
				if (errorList != null && errorList.size() > 0) {
					try {
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						d.setDialogTitle("Usuwanie zako\u0144czone");
						// The description gives the failure count followed by a count-dependent
						// wording from Plural.get.
						d.setDescription("" + errorList.size() + " " + Plural.get(errorList.size(), "oferta nie zosta\u0142a usuni\u0119ta", "oferty nie zosta\u0142y usuni\u0119te", "ofert nie zosta\u0142o usuni\u0119tych") + ".");
						d.setErrors(errorList);
						d.open();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
		});
		
		monitor.done();
		return Status.OK_STATUS;
	}

}
