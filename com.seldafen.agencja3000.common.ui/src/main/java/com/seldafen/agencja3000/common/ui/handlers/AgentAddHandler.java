/*
 * Opens the agent edit dialog on a new, empty Agent once the admin panel permission is confirmed.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.AgentEditDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Handler dodawania nowego agenta
 *
 */
public class AgentAddHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		// A freshly built Agent goes to the same dialog that edits existing agents.
		open(new Agent());
		
		return null;
	}
	
	/**
	 * Static entry point shared with callers that hold an Agent. It performs no permission check.
	 */
	public static void open(Agent agent) {
		new AgentEditDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), agent).open();
	}
}
