/*
 * Restores objects marked deleted in a background job. run checks each property, request or
 * customer in turn and calls the matching DAO restore. It collects a message for each object it
 * refuses or that throws, so one bad object does not stop the rest. Afterwards, on the UI thread,
 * it refreshes the deleted-objects view and shows the collected messages in one dialog.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.utils.CustomerTitle;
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

public class RestoreDeletedJob extends Job {
	
	/**
	 * Objects from the selection. Types other than Property, Request and Customer are skipped
	 * without any message.
	 */
	private List<Object> objects;
	/**
	 * Rebuilt at the start of each run and read afterwards by the UI runnable.
	 */
	private List<String>  errorList;
	
	public RestoreDeletedJob(List<Object> objects) {
		super("Przywracanie usuni\u0119tych obiekt\u00f3w");
		setPriority(Job.INTERACTIVE);
		setUser(true);
		this.objects = objects;
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		if(this.objects == null || this.objects.size() == 0) { return Status.CANCEL_STATUS; }
		if (monitor.isCanceled()) { return Status.CANCEL_STATUS; }
		
		// One work unit per object, plus one more for the closing refresh.
		monitor.beginTask("Przywracanie obiekt\u00f3w", this.objects.size()+1);
		Property property = null;
		Request request = null;
		Customer customer = null; 
		this.errorList = new ArrayList<String>();
		// Cancelling stops the loop between objects, yet the refresh and error dialog still run
		// for the objects already handled.
		for (int i=0, j=this.objects.size(); i <  j && !monitor.isCanceled(); i++) {
			monitor.setTaskName("Przywracanie obiektu " + (i+1) + " z " + j);
			try {
				if(this.objects.get(i) instanceof Property) {
					property = (Property)this.objects.get(i);
					// A property is restored only if it is deleted, was deleted by the current
					// agent, is readable by that agent and is marked restorable. Failing any of
					// these checks adds a no-permission message instead of restoring.
					if(!property.isDeleted() || !Platform5000UI.getSession().getAgentData().equals(property.getDeletedBy()) || !Platform5000UI.can(ActivityList.PROPERTY_READ, property) || !property.isRestorable()) { 
						errorList.add(new OfferTitle(property).toString() + " - Brak uprawnie\u0144 do przywr\u00f3cenia");
					} else 
						Platform5000UI.getDefault().getPropertyDAO().restore(property.getId());
				} else if(this.objects.get(i) instanceof Request) {
					request = (Request)this.objects.get(i);
					// Requests get the same checks as properties, without the restorable flag.
					if(!request.isDeleted() || !Platform5000UI.getSession().getAgentData().equals(request.getDeletedBy()) || !Platform5000UI.can(ActivityList.REQUEST_READ, request)) {
						errorList.add(new OfferTitle(request).toString() + " - Brak uprawnie\u0144 do przywr\u00f3cenia");
					} else 	
						Platform5000UI.getDefault().getRequestDAO().restore(request.getId());
				} else if(this.objects.get(i) instanceof Customer) {
					customer = (Customer)this.objects.get(i);
					// Customers get the same checks as requests, using CUSTOMER_READ.
					if(!customer.isDeleted() || !Platform5000UI.getSession().getAgentData().equals(customer.getDeletedBy()) || !Platform5000UI.can(ActivityList.CUSTOMER_READ, customer)) {
						this.errorList.add(new CustomerTitle(customer).toString() + " - Brak uprawnie\u0144 do przywr\u00f3cenia");
					} else 	
						Platform5000UI.getDefault().getCustomerDAO().restore(customer.getId());
				}
			} catch (Exception e) {
				// Offers are labelled with OfferTitle and customers with CustomerTitle, followed
				// by the exception message. Other objects add no entry.
				if(this.objects.get(i) instanceof Offer)
					this.errorList.add(new OfferTitle((Offer)this.objects.get(i)).toString() + " - " + e.getMessage());
				else if(this.objects.get(i) instanceof Customer)
					this.errorList.add(new CustomerTitle((Customer)this.objects.get(i)).toString() + " - " + e.getMessage());
				e.printStackTrace();
			}
			monitor.worked(1);
		}
		
		monitor.setTaskName("Od\u015bwie\u017cenie listy usuni\u0119tych obiekt\u00f3w");
		// syncExec keeps the job running until the refresh is done and the dialog is closed.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				RefreshListHandler.refresh("com.seldafen.agencja3000.deletedobjects.preview.view");
				if(errorList != null && errorList.size() > 0) {
					try {
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						d.setDialogTitle("Przywracanie zako\u0144czone");
						d.setDescription(errorList.size() + " " + Plural.get(errorList.size(), "obiekt nie zosta\u0142 przywr\u00f3cony", "obiekty nie zosta\u0142y przywr\u00f3cone", "obiekt\u00f3w nie zosta\u0142o przywr\u00f3conych") + ".");
						d.setErrors(errorList);
						d.open();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		monitor.done();
		
		// OK is returned even when some objects were not restored, since the dialog reports them.
		return Status.OK_STATUS;
	}

}
