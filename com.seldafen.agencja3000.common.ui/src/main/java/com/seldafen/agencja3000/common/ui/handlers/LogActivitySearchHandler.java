/*
 * Opens the activity log search dialog with the agency's agent list, after the AGENCY_ADMIN_PANEL
 * permission check in execute.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.LogActivitySearchDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class LogActivitySearchHandler extends AbstractHandler {

	/**
	 * Static cache of the agent list, shared by all instances and loaded on the first open. Later
	 * opens reuse it without asking the manager again.
	 */
	private static List<Agent> agents = null;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// uprawnienia
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),
					"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		open();
		return null;
	}

	public static void open() {

		if (agents==null) {
			try {
				agents = Platform5000UI.getDefault().getAgencyAdminManager().getAgentList();
			} catch (PlatformException e) {
				// On failure the cache stays null, so the dialog gets null and the next open tries
				// the load again.
				e.printStackTrace();
			}
		}
		
		LogActivitySearchDialog dialog = new LogActivitySearchDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				agents);
		dialog.open();
	}
}
