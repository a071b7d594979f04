/*
 * Command handler that, unless the client is offline, records a usage statistic and asks for a new
 * password in a dialog. On OK it stores the password for the session agent's login account and
 * shows either a success message or the PlatformException message.
 */
package com.seldafen.platform3000.rcp.toolkit.handlers;

import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ChangeAgentPasswordDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ChangeAgentPasswordHandler extends AbstractHandler {
	
	/**
	 * Taken from the active workbench window on the first execute and reused on later calls.
	 */
	private IWorkbenchWindow window;
	
	/**
	 * @throws ExecutionException if the command wasn't executed successfully.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// In offline mode only a warning is shown and nothing else runs.
		if(Platform5000UI.getDefault().isOffline()) {
			
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Zmiana hasła nie jest możliwa w trybie awaryjnym.");
			return null;
			
		}
		
		if (window == null) window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		// The statistic is recorded before the dialog opens, so a cancelled dialog still counts.
		registerUsageStats();
		
		ChangeAgentPasswordDialog d = new ChangeAgentPasswordDialog(window.getShell());
		
		if(d.open() == Dialog.OK) {
			
			try {
				
				Platform5000UI.getDefault().getAgencyAdminManager().putLoginAccount(Platform5000UI.getSession().getAgentData().getLoginAccount(), d.getPass());
				
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Zmiana hasła", "Hasło zostało zmienione!");
				
			} catch(PlatformException e) {
				
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana hasła", e.getMessage());
				
			}
			
		}
		
		return null;
	}
	
	/**
	 * Any exception is only printed, so a failing statistics write never blocks the password
	 * change.
	 */
	private void registerUsageStats() {
		
		try {
			
			Platform5000UI.getDefault().getUsageStatsDAO().put("password_change");
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
		
	}

}
