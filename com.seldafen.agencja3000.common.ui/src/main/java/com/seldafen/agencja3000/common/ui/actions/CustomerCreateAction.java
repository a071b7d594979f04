/*
 * Action that opens the new-customer wizard in a dialog, passing on an optional default e-mail and
 * whether the wizard should open an editor afterwards.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.wizards.NewCustomerWizard;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class CustomerCreateAction extends Action {
	
	private String defaultEmail;
	private boolean openEditor = true;
	
	public CustomerCreateAction() {
		super();
		this.setId("agencja3000.new");
		this.setText("Dodaj");
		this.setToolTipText("Dodaj nowego kontrahenta");
		this.setDescription("Dodaj nowego kontrahenta");
		this.setActionDefinitionId("agencja3000.new");
	    this.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/customer_add.png"));
	    // Enablement is fixed when the action is built: it stays disabled if the client was
	    // offline then, and nothing here checks it again.
	    this.setEnabled(!Platform5000UI.getDefault().isOffline());
	}
	
	public void setDefaultEmail(String email) {
		defaultEmail = email;
	}
	
	public void setOpenEditor(boolean openEditor) {
		this.openEditor = openEditor;
	}
	
	@Override
    public void run() {
    	try {
    		NewCustomerWizard w = new NewCustomerWizard();
    		w.setDefaultEmail(this.defaultEmail);
    		w.setOpenEditor(openEditor);
    		// open blocks until the wizard dialog closes; a PlatformDataException raised anywhere
    		// in this block is only printed to standard error.
    		new WizardDialog(
    				Display.getDefault().getActiveShell(),
    				w).open();
    	} catch(PlatformDataException e) {
    		e.printStackTrace();
    	}
    }

}
