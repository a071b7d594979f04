/*
 * Offers an action that opens the new-request wizard in a dialog on the active shell. It is
 * enabled at construction only when the client is online.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.wizards.NewRequestWizard;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class RequestCreateAction extends Action implements Runnable {

	protected final Log log = LogFactory.getLog(getClass());
	
	public RequestCreateAction() {
		super();
		// The same string is used as the id and as the action definition id, which links the
		// action to the command with that id.
		setId("agencja3000.new");
		setText("Dodaj");
		setToolTipText("Dodaj nowego poszukuj\u0105cego");
		setDescription("Dodaj nowego poszukuj\u0105cego");
		
		setActionDefinitionId("agencja3000.new");
		
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/request_add.png"));
		// zablokuj jak jest tryb offline
		setEnabled(!Platform5000UI.getDefault().isOffline());
	}
	
	public void run() {
		try {
			// open() blocks until the wizard closes. Only PlatformDataException is caught and
			// printed; other exceptions reach the caller.
			WizardDialog wd = new WizardDialog(Display.getDefault().getActiveShell(), new NewRequestWizard());
			wd.open();
			
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}

	}

}
