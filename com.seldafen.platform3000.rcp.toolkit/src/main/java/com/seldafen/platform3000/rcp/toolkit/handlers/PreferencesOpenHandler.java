/*
 * Command handler that opens a CustomPreferenceDialog over the workbench's preference manager, or
 * only shows a warning when the client is offline.
 */
package com.seldafen.platform3000.rcp.toolkit.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.CustomPreferenceDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PreferencesOpenHandler extends AbstractHandler {
	
	/**
	 * Taken from the active workbench window on the first execute; later calls keep using that
	 * window's shell.
	 */
	private IWorkbenchWindow window;
	
	/**
	 * @throws ExecutionException if the command wasn't executed successfully.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		if(Platform5000UI.getDefault().isOffline()) {
			
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Zmiana ustawień nie jest możliwa w trybie awaryjnym.");
			return null;
			
		}
		
		if (window == null) window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		// The workbench-wide preference manager supplies the page tree, so the dialog shows the
		// pages registered with the workbench.
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		
		CustomPreferenceDialog pd = new CustomPreferenceDialog(window.getShell(), pm);
		
		pd.open();
		
		return null;
	}

}
