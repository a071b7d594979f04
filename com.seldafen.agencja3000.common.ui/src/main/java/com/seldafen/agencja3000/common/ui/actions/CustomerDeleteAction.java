/*
 * Action that deletes every customer selected in the customer list view after a confirmation
 * dialog, handing the removal to a CustomerDeleteJob so the UI thread is not held. Its enablement
 * follows the single customer passed to setCustomer, while run works on the list view's selection
 * instead.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CustomerDeleteAction extends CustomerAction implements Runnable {
	
	public static final String ID = "agencja3000.delete";
	protected final Log log = LogFactory.getLog(getClass());
	
	public CustomerDeleteAction() {
		super();
		this.setEnabled(false);
		this.setText("Usuń kontrahenta");
		this.setToolTipText("Usunięcie danych kontrahenta");
		this.setDescription("Usunięcie danych kontrahenta");
	    this.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/delete.png"));
	    this.setId(ID);
	    this.setActionDefinitionId(ID);
	}

	@Override
    public void run() {
		log.debug("Usunięcie kontrahenta(ów)?");
		Customer[] customers = null;
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	IViewPart vp = page.findView("com.seldafen.agencja3000.customer.list");
		// If the list view is not open, customers stays null and run returns without asking
		// anything.
		if (vp instanceof CustomerListView) {
			CustomerListView customerList = (CustomerListView) vp;

			customers = customerList.getSelected().toArray(
					new Customer[customerList.getSelected().size()]);
		}		
		boolean remove = true;
		if ((customers == null)||(customers.length == 0))
			return;
		// Plural.get chooses among the three wordings by the count, so one customer reads as the
		// chosen customer with its secondary id in brackets, while five read as five selected
		// customers.
		remove = MessageDialog.openConfirm(
				Display.getDefault().getActiveShell(), 
				"Usuń",
				"Usunięcie "+
				Plural.get(customers.length, "kontrahenta", "kontrahentów", "kontrahentów")+
				" jest jednoznaczne z usunięciem wszystkich należących do "+
				Plural.get(customers.length, "niego", "nich", "nich")+
				" ofert i poszukujących (również archiwalnych).\n\n"+
				"Jesteś pewien, że chcesz usunąć "+
	            Plural.get(customers.length,
	            "wybranego kontrahenta"+(customers[0] != null ? (" ("+customers[0].getSecondaryId()+")") : ""),
	            customers.length+" zaznaczonych kontrahentów",
	            customers.length+" zaznaczonych kontrahentów")+
				" ?");
	
		if (remove) {
			CustomerDeleteJob job = new CustomerDeleteJob(customers);
			// schedule returns at once; removal, view cleanup and error reporting all happen in
			// the job.
			job.schedule();
		}
	}
	
	@Override
	public void setCustomer(Customer customer) {
		super.setCustomer(customer);
		// This replaces the non-null check from the superclass: enabled only with CUSTOMER_DELETE
		// permission for this customer and while online. The job checks permission again for each
		// selected customer.
		this.setEnabled(Platform5000UI.can(ActivityList.CUSTOMER_DELETE, 
				customer)&&!Platform5000UI.getDefault().isOffline());
	}

}
