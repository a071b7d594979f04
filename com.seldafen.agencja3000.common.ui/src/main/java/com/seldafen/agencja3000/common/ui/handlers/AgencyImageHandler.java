/*
 * Opens the dialog that edits the agency's logo and watermark. The command is refused with a
 * warning in offline mode and with an error when the agent lacks the admin panel permission.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.AgencyImageDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Handler zmiany ustawień biura (logo, watermark etc.)
 *
 */
public class AgencyImageHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The offline check runs before the permission check, so an offline user sees only the
		// offline warning.
		if (Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Zmiana loga i znaku wodnego nie działa w trybie awaryjnym.");
			return null;
		}
		
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		// syncExec runs the dialog on the UI thread and waits until it closes.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				new AgencyImageDialog(Display.getDefault().getActiveShell()).open();
			}
		});

		return null;
	}
}
