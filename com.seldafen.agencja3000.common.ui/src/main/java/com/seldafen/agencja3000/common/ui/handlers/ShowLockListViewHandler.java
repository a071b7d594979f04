/*
 * Handles a command that opens the lock list view in the active workbench page. It refuses to run
 * in offline (emergency) mode and when the current agent lacks the AGENCY_ADMIN_PANEL activity,
 * showing a dialog in each case. The offline check comes first, so an offline user without rights
 * sees only the offline warning.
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
 *  Wyświetlenie listy blokad.
 */
public class ShowLockListViewHandler extends AbstractHandler {

public Object execute(ExecutionEvent event) throws ExecutionException {
	if(Platform5000UI.getDefault().isOffline() == true) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Lista blokad nie działa w trybie awaryjnym.");
		return null;
	}
	if(Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData()) == false) {
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
		return null;				
	}
	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();					
	try {
		// A PartInitException from opening the view is only printed; the handler still returns
		// null and the user sees no message.
		window.getActivePage().showView("com.seldafen.agencja3000.admin.locklist");
	} catch (PartInitException e) {
		e.printStackTrace();
	}
	return null;
}
}
