/*
 * Background job that removes an array of customers one by one and then, on the UI thread, hides
 * their open edit views, refreshes the customer list and reports failures. Each customer is
 * reloaded and checked for delete permission and for locked related offers or seekers before
 * removal; a failed check or an exception adds a line to errorList instead of stopping the loop.
 * Once the loop has run the job returns OK status, even if every deletion failed.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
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

public class CustomerDeleteJob extends Job {
	
	private Customer customers[];
	/**
	 * Rebuilt on each run; holds one line per customer that was not removed.
	 */
	private List<String> errorList;
	
	public CustomerDeleteJob(final Customer[] customers) {
		super("Usuń kontrahentów");
		this.setName("Usuń kontrahentów");
		// INTERACTIVE priority and setUser(true) make the platform show the job's progress to the
		// user.
		this.setPriority(Job.INTERACTIVE);
		this.setUser(true);
		this.customers = customers;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if ((customers == null)||(customers.length == 0))
			return Status.CANCEL_STATUS;
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		monitor.beginTask("Usuwanie kontrahentów", customers.length);
		Customer c = null;
		this.errorList = new ArrayList<String>();
		int j = customers.length;
		// Cancellation is checked before each customer, so a cancel keeps earlier removals and
		// skips the rest.
		for(int i = 0; (i < j) && (!monitor.isCanceled()); i++) {
			monitor.setTaskName("Usuwanie kontrahenta "+(i+1)+" z "+(j));
			try {
				// Pobierz pełne dane kontrahenta
				c = Platform5000UI.getDefault().getCustomerDAO().getById(
						customers[i].getId(), Boolean.TRUE);
				if (c == null) {
					// The customer was not found by id, so the message uses the object passed in.
					this.errorList.add(customers[i].toString()+" - Brak danych w bazie danych");
				} else if (Platform5000UI.can(ActivityList.CUSTOMER_DELETE, c)) {
					// sprawdź, czy powiązane oferty i poszukujący
					// nie są zablokowane
					if (Platform5000UI.getDefault().getLockManager()
							.canRemove(c)) {
						// Removal uses the id from the array; the reloaded c serves only the
						// checks and messages.
						Platform5000UI.getDefault().getCustomerDAO()
							.remove(customers[i].getId());
					} else {
						this.errorList.add(c.toString()+" - Zablokowane powiązane oferty i/lub poszukujący");
					}
				} else {
					this.errorList.add(c.toString()+" - Brak uprawnień do usuwania");					
				}
			} catch(Exception e) {
				this.errorList.add(customers[i].toString()+" - "+e.getMessage());
				e.printStackTrace();
			}
			// One unit per customer, failed or not, matches the total given to beginTask.
			monitor.worked(1);
		}
		monitor.setTaskName("Odświeżenie listy kontrahentów");
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				// Ukrycie otwartych widoków kontrahentów
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		        int j = customers.length;
		        for(int i = 0; i < j; i++) {
		        	// Edit views are opened with the customer id as secondary id, so this finds
		        	// that customer's view; it runs for every customer in the array, removed or
		        	// not.
		        	IViewReference vpr = page.findViewReference("com.seldafen.agencja3000.customer.edit", String.valueOf(customers[i].getId()));
		        	page.hideView(vpr);
		        }
				// odświeżenie listy
		        CustomerListView listView = (CustomerListView) page.findView("com.seldafen.agencja3000.customer.list");
		        if (listView != null)
		        	listView.refresh(false);
				if (errorList != null)
					if (errorList.size() > 0) {
						try {
							ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
							d.setDialogTitle("Usuwanie zakończone");
							d.setDescription(errorList.size()+" "+Plural.get(errorList.size(), "kontrahent nie został usunięty", 
									"kontrahentów nie zostało usuniętych", "kontrahentów nie zostało usuniętych")+".");
							d.setErrors(errorList);
							d.open();
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
			}
			
		});
		monitor.done();
		return Status.OK_STATUS;
	}

}
