/*
 * Command handler that opens the Eclipse Update Manager installer on the active shell, or only
 * shows a warning when the client is offline.
 */
package com.seldafen.platform3000.rcp.toolkit.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.update.ui.UpdateManagerUI;

public class InstallUpdateHandler extends AbstractHandler {
	
	/**
	 * @throws ExecutionException if the command wasn't executed successfully.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		if(Platform5000UI.getDefault().isOffline()) {
			
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Uaktualnienie programu nie jest możliwe w trybie awaryjnym.");
			return null;
			
		}
		
		// Reached only when online; the installer is parented to the currently active shell, not
		// to a stored window.
		UpdateManagerUI.openInstaller(Display.getDefault().getActiveShell());
		
		return null;
	}

}
