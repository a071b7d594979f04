/*
 * Opens a CustomerHistoryDialog for the customers tied to the active part: the single customer of
 * a customer edit form, or the selected customers of the customer list view. It refuses in offline
 * mode.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.editors.CustomerEditForm;
import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.agencja3000.core.pro.dialogs.CustomerHistoryDialog;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CustomerHistoryHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {

    if (Platform5000UI.getDefault().isOffline()) {

      MessageDialog.openWarning(
          Display.getDefault().getActiveShell(),
          "Program pracuje w trybie awaryjnym",
          "Wyświetlenie historii zmian nie jest możliwe w trybie awaryjnym.");

      return null;
    }

    List<Customer> customers = new ArrayList<Customer>();

    // The active part is cast to a view, and its site id decides which concrete class it is cast
    // to next; any other id leaves the list empty.
    IViewPart part = (IViewPart) HandlerUtil.getActivePart(event);

    if ("com.seldafen.agencja3000.customer.edit".equals(part.getSite().getId()))
      customers.add(((CustomerEditForm) part).getCustomer());
    else if ("com.seldafen.agencja3000.customer.list".equals(part.getSite().getId()))
      customers.addAll(((CustomerListView) part).getSelected());

    // With no customer found, the command ends quietly without a dialog.
    if (customers == null || customers.size() == 0)
      return null;

    CustomerHistoryDialog dialog = new CustomerHistoryDialog(Display.getDefault().getActiveShell());
    dialog.setCustomers(customers);
    dialog.open();

    return null;

  }

}
