/*
 * Offers an action that opens the new-property wizard in a dialog on the active shell. The action
 * is enabled at construction only when the client is not offline, and nothing in this class
 * recomputes that state afterwards.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.wizards.NewPropertyWizard;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class PropertyCreateAction extends Action implements Runnable {

	protected final Log log = LogFactory.getLog(getClass());
	
	public PropertyCreateAction() {
		super();
		// The same string is used as the id and as the action definition id, which links the
		// action to the command with that id.
		setId("agencja3000.new");
		setText("Dodaj");
		setToolTipText("Dodaj now\u0105 ofert\u0119");
		setDescription("Dodaj now\u0105 ofert\u0119");
		
		setActionDefinitionId("agencja3000.new");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/house_add.png"));
		
		// zablokuj jak jest tryb offline
		setEnabled(!Platform5000UI.getDefault().isOffline());
	}

	public void run() {
		try {
			// open() blocks until the wizard closes. Any failure, including a
			// PlatformDataException while the wizard is built, is only printed.
			WizardDialog wd = new WizardDialog(Display.getDefault().getActiveShell(), new NewPropertyWizard());
			wd.open();		
	
		} catch (PlatformDataException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
