/*
 * Opens the workbench help view for a command, then records a "help" entry in the client's usage
 * statistics; any failure in either step is printed and ignored.
 */
package com.seldafen.platform3000.help.core.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ShowHelpHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		// Queued for the UI thread, so execute returns at once and the usage entry below is
		// written before help appears.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				try {
					IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
					helpSystem.displayHelp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		try {
			// Counted even when showing help later fails.
			Platform5000UI.getDefault().getUsageStatsDAO().put("help");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
