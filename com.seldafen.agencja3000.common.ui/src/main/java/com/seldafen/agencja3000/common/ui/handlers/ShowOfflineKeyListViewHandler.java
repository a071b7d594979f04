/*
 * Opens the offline key list view for agents allowed into the admin panel. Offline mode and a
 * missing AGENCY_ADMIN_PANEL activity each end the command with a dialog before any view is
 * opened.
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

public class ShowOfflineKeyListViewHandler extends AbstractHandler {

public Object execute(ExecutionEvent event) throws ExecutionException {
	if(Platform5000UI.getDefault().isOffline() == true) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Lista kluczy offline nie działa w trybie awaryjnym.");
		return null;
	}
	if(Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData()) == false){
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
		return null;				
	}
	// Here the window lookup sits inside the try, but only PartInitException is caught. Any other
	// failure from the lookup or from showView still propagates out of execute.
	try {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();					
		window.getActivePage().showView("com.seldafen.agencja3000.admin.offlinekey");
	} catch (PartInitException ex) {
		ex.printStackTrace();
	}
	return null;
}
}
