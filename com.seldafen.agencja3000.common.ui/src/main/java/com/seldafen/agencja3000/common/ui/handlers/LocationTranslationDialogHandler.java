/*
 * Opens the location translation dialog unless the program runs in offline mode, in which case a
 * warning is shown instead.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.LocationTranslationDialog;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class LocationTranslationDialogHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					"Program pracuje w trybie awaryjnym", "Sprawdzenie translacji lokalizacji nie jest możliwe w trybie awaryjnym.");
			return null;
		}

		// asyncExec lets execute return before the dialog opens. The dialog's parent is the shell
		// that is active when the runnable runs, not when the command fired.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				LocationTranslationDialog locationTranslationDialog = new LocationTranslationDialog(
						Display.getDefault().getActiveShell());
				locationTranslationDialog.open();
			}
		});

    	return null;
	}
}
