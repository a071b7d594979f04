/*
 * Opens the user group list view for agents with the AGENCY_ADMIN_PANEL activity. It stops with a
 * warning when the program runs offline and with an error when the permission is missing.
 * Otherwise it shows the view in the active page.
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
 * Wyświetlenie listy grup użytkowników.
 */
public class ShowUserGroupListViewHandler extends AbstractHandler {

public Object execute(ExecutionEvent event) throws ExecutionException {
	if(Platform5000UI.getDefault().isOffline() == true) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Lista grup nie działa w trybie awaryjnym.");
		return null;
	}
	if(Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData()) == false) {
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
		return null;				
	}
	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();					
	try {
		// Only a PartInitException is caught and printed; the command still completes with null.
		window.getActivePage().showView("com.seldafen.platform3000.admin.usergrouplist");
	} catch (PartInitException e) {
		e.printStackTrace();
	}
	return null;
}
}
