/*
 * Opens the export search dialog for users with the AGENCY_ADMIN_PANEL permission; others get an
 * error dialog.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.ExportSearchDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ExportSearchHandler extends AbstractHandler {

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

	/**
	 * Static so other code can open the dialog directly. It does not check the permission itself,
	 * and the dialog's return code is ignored, so any effect of the search lives in the dialog.
	 */
	public static void open() {
		ExportSearchDialog dialog = new ExportSearchDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell());
		dialog.open();
	}
}
