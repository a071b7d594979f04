/*
 * Command handler that opens the send-properties wizard for the properties currently selected in
 * the views, or warns the user instead when the client runs in offline (emergency) mode.
 */
package com.seldafen.platform3000.export.pro.handlers;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.export.core.wizards.InteractiveWizardDialog;
import com.seldafen.platform3000.export.core.wizards.SendPropertiesWizard;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SendHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		if(Platform5000UI.getDefault().isOffline()) {
			// The warning is queued on the UI thread with asyncExec, so execute returns before the
			// dialog is shown.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),
											  "Tryb awaryjny",
											  "Wysyłanie ofert w trybie awaryjnym nie jest możliwe!");
				}
			});
		} else {
			// The wizard gets the properties the selector reports at the moment the command runs.
			SendPropertiesWizard wizard = new SendPropertiesWizard(ViewsDataSelector.getDefault().getProperties());
			InteractiveWizardDialog dialog = new InteractiveWizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.open(); 
		}
		
		// Both branches return null because the handler produces no result value.
		return null;
	}
}
