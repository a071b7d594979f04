/*
 * Opens the search dialog for agent activity after checking the admin panel permission.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.AgentActivitySearchDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Handler wyszukiwania akcji agenta
 * 
 */
public class AgentActivitySearchHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		open();

		return null;
	}

	/**
	 * Public and static so other code can open the same dialog. This path skips the permission
	 * check done in execute.
	 */
	public static void open() {
		new AgentActivitySearchDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()).open();
	}
}
