/*
 * Opens the user activity log view in response to a command, after two guards: offline mode shows
 * a warning and stops, then a missing AGENCY_ADMIN_PANEL permission shows an error and stops. Only
 * when both pass is the view shown in the active page of the active workbench window.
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

/**
 * Wyświetlenie listy aktywności użytkowników.
 */
public class ShowLogActivityListViewHandler extends AbstractHandler {

public Object execute(ExecutionEvent event) throws ExecutionException {
	if (Platform5000UI.getDefault().isOffline()){
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
				"Program pracuje w trybie awaryjnym", "Lista aktywności użytkowników nie działa w trybie awaryjnym.");
		return null;
	}
	if(Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData()) == false) {
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
		return null;				
	}
	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();					
	try {
		// This view id is under the platform3000 namespace, not agencja3000, and must match the id
		// the view is registered with. A failure to open it is only printed.
		window.getActivePage().showView("com.seldafen.platform3000.admin.logactivitylist");
	} catch (PartInitException e) {
		e.printStackTrace();
	}
	return null;
}
}
