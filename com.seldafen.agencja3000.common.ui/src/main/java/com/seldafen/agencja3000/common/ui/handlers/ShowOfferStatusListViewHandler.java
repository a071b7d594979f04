/*
 * Opens the view with the status of current offers in the active workbench page. The command stops
 * with a warning in offline mode and with an error when the agent lacks the AGENCY_ADMIN_PANEL
 * activity. In both cases it returns null without touching the workbench.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShowOfferStatusListViewHandler extends AbstractHandler {

public Object execute(ExecutionEvent event) throws ExecutionException {
	if (Platform5000UI.getDefault().isOffline()) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
				"Program pracuje w trybie awaryjnym", "Statusy aktualnych ofert nie są dostępne w trybie awaryjnym.");
		return null;
	}
	// The offer status list is gated by the same admin panel activity as the other admin lists,
	// not by a permission of its own.
	if(Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData()) == false) {
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
		return null;				
	}
	
	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();					
	try {
		window.getActivePage().showView("com.seldafen.platform3000.admin.offerstatuslist");
	} catch (PartInitException e) {
		e.printStackTrace();
	}
	return null;
}
}
