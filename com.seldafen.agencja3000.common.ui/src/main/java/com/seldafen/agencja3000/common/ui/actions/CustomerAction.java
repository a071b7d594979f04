/*
 * Base action bound to one Customer: it keeps the active workbench window found at construction
 * and ties enablement to whether a customer is set. Subclasses override init for their labels and
 * setCustomer for extra enablement checks, and may call the message helpers from any thread.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CustomerAction extends Action implements Runnable {
	
	private IWorkbenchWindow window;
	private Customer customer = null;
		
	/**
	 * init runs before setEnabled here, and a subclass override of init runs before that
	 * subclass's own field initializers.
	 */
	public CustomerAction() {
		super();
		init();
		this.setEnabled(false);
	}

	public CustomerAction(Customer customer) {
		super();
		this.customer = customer;
		init();
		this.setEnabled(this.customer != null);
	}

	protected void init() {
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/customer.png"));
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
		this.setEnabled(customer != null);
	}
	
	public void showMessage(String msg) {
		final String message = msg;
		Runnable r = new Runnable() {
			public void run() {
				MessageDialog.openInformation(
						getWindow().getShell(),
						"Informacja",
						message);
			}
		};
		// syncExec blocks the caller until the dialog is closed, so these helpers also work from
		// worker threads such as the progress runnable of CustomerOpenAction.
		Display.getDefault().syncExec(r);		
	}
	
	public void showErrorMessage(String msg) {
		final String message = msg;
		Runnable r = new Runnable() {
			public void run() {
				MessageDialog.openError(
						getWindow().getShell(),
						"Błąd",
						message);
			}
		};
		Display.getDefault().syncExec(r);		
	}

}
