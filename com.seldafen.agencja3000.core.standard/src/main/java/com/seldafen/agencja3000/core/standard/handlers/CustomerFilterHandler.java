/*
 * Opens the customer search dialog for the active customer list view, starting from the list's
 * current filter. On OK it stores the edited filter back on the list and refreshes the customer
 * list by its view id. Any other active part, or a cancelled dialog, leaves everything unchanged.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.agencja3000.core.standard.dialogs.CustomerSearchDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CustomerFilterHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part != null && part instanceof CustomerListView) {
			CustomerListView list = (CustomerListView)part;
			
			CustomerSearchDialog d = new CustomerSearchDialog(
					Display.getDefault().getActiveShell());
			d.setFilter(list.getFilter());
			
			if (d.open() == Dialog.OK) {
				list.setFilter(d.getFilter());
				// The refresh targets the view by id rather than by the part object, so this
				// string must be the id under which the customer list view is known.
				RefreshListHandler.refresh("com.seldafen.agencja3000.customer.list");
			}
		}
		return null;
	}

}
