/*
 * Asks for numbers in OpenByIdDialog and schedules an OpenByIdJob for properties, requests or
 * customers. The kind is preselected from whichever view has focus. All the dialog work is
 * deferred with asyncExec, so execute returns at once.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.views.ViewsHelper;
import com.seldafen.agencja3000.core.standard.actions.OpenByIdJob;
import com.seldafen.agencja3000.core.standard.dialogs.OpenByIdDialog;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Obsluga szybkiego otwarcia wybranego elementu po numerze.
 */
public class OpenByIdHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				boolean property = false;
				boolean request = false;
				boolean customer = false;
				// A focused request list or editor preselects requests, and a customer list or
				// editor preselects customers. Anything else falls back to properties.
				if (ViewsHelper.getDefault().isViewFocused("com.seldafen.agencja3000.request.list")
						|| ViewsHelper.getDefault().isViewFocused("com.seldafen.agencja3000.request.edit")) {
					request = true;
				} else if (ViewsHelper.getDefault().isViewFocused("com.seldafen.agencja3000.customer.list")
						|| ViewsHelper.getDefault().isViewFocused("com.seldafen.agencja3000.customer.edit")) {
					customer = true;
				} else {
					property = true;
				}
				OpenByIdDialog dialog = new OpenByIdDialog(Display.getDefault().getActiveShell());
				dialog.setProperty(property);
				dialog.setRequest(request);
				dialog.setCustomer(customer);
				dialog.create();
				if (dialog.open() == Window.OK) {
					// Null or empty input ends the command without a job.
					if (dialog.getSecondaryIds() == null || "".equals(dialog.getSecondaryIds())) {
						return;
					}
					OpenByIdJob job = null;
					// The kind is read back from the dialog after it closes, in the order
					// property, request, customer. The first true flag wins, and no true flag
					// means no job.
					if (dialog.isProperty()) {
						job = new OpenByIdJob(Property.class, dialog.getSecondaryIds());
					} else if (dialog.isRequest()) {
						job = new OpenByIdJob(Request.class, dialog.getSecondaryIds());
					} else if (dialog.isCustomer()) {
						job = new OpenByIdJob(Customer.class, dialog.getSecondaryIds());
					}
					if (job != null) {
						job.schedule();
					}

				}

			}
		});
		return null;
	}
}
