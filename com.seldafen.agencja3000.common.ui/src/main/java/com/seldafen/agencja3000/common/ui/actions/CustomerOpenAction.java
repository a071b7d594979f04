/*
 * Action that shows a customer's data in the customer edit view, read-only by default. run hands
 * itself to the workbench progress service, whose busy cursor runs run(IProgressMonitor) off the
 * UI thread; that method loads the full customer if needed, checks read permission and opens the
 * view in a syncExec block. setData lets generic open handling pass in the customer.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.editors.CustomerEditForm;
import com.seldafen.agencja3000.common.ui.registry.LastOpenedHistory;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IOpenAction;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CustomerOpenAction extends CustomerAction implements
		IOpenAction, IRunnableWithProgress {
	
	public static final String ID = "agencja3000.open";
	
	/**
	 * Read by the UI block when the view opens; CustomerEditAction sets it to false.
	 */
	private boolean readOnly = true;
	
	public CustomerOpenAction() {
		super();
	}

	public CustomerOpenAction(Customer customer) {
		super(customer);
	}
	
	/**
	 * Called from the CustomerAction constructor, before readOnly is initialised, so it must not
	 * depend on that field.
	 */
	@Override
	protected void init() {
		super.init();
		this.setId(ID);
		this.setActionDefinitionId(ID);
		this.setText("Otwórz kontrahenta");
		this.setToolTipText("Pokaż dane kontrahenta");
		this.setDescription("Pokaż dane kontrahenta");
	    this.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/customer.png"));
	}

	@Override
    public void run() {
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(this);
		} catch(InvocationTargetException e) {
			e.printStackTrace();
			// The exception wraps what run(IProgressMonitor) threw, and its target is shown to the
			// user.
			showErrorMessage("Błąd otwierania kontrahenta: "+e.getTargetException()+"!");
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
   }
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
	    monitor.beginTask("Otwieranie danych kontrahenta", IProgressMonitor.UNKNOWN);
	    ICustomerDAO dao = Platform5000UI.getDefault().getCustomerDAO();
	    // With no customer there is nothing to open, so the method returns silently.
	    if (getCustomer() == null)
	    	return;
	    // Pobierz pełne dane kontrahenta
	    if (!getCustomer().isFullLoaded())
	    		try {
	    			// setCustomer also recomputes enablement. If loading fails, the message is
	    			// shown and the partial customer is used; a missing customer is not opened.
	    			Customer fullCustomer = dao.getById(getCustomer().getId());
	    			if (fullCustomer == null) {
	    				showErrorMessage("Wybrany kontrahent nie został odnaleziony!");
	    				return;
	    			}
	    			setCustomer(fullCustomer);
	    		} catch(PlatformException e) {
	    			showErrorMessage("Błąd otwierania kontrahenta: "+e.getMessage());
	    		}
	    // The permission check uses the customer as it stands, which may still be the partial one
	    // if loading failed.
	    if (!Platform5000UI.can(ActivityList.CUSTOMER_READ, getCustomer())) {
	    	new ErrorMessage("Brak uprawnień do odczytu kontrahenta!").showAssync();
	    	return;
	    }
		Display.getDefault().syncExec(new Runnable() {
            public void run() {
                try {
                	CustomerEditForm part = (CustomerEditForm) getWindow().getActivePage()
                	.showView("com.seldafen.agencja3000.customer.edit", String.valueOf(getCustomer().getId()), IWorkbenchPage.VIEW_CREATE);
                	part.setCustomer(getCustomer());
                	part.setReadOnly(isReadOnly());
                	getWindow().getActivePage().activate(part);
            		// Added to the recent-items history only after the view opened without
            		// PartInitException.
            		LastOpenedHistory.getInstance().add(getCustomer());                	
                } catch(PartInitException e) {
                	showErrorMessage("Błąd otwierania kontrahenta!");
                }
            }
        });
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
    public void setData(Object object) {
        // Anything other than a Customer, null included, is ignored and leaves the current
        // customer and enablement unchanged.
        if (!(object instanceof Customer)) {
            return;
        }
        setCustomer((Customer) object);
    }

}
