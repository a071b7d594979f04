/*
 * Stand-in for org.eclipse.update.ui.UpdateManagerUI (the Eclipse 3.x Update Manager), which no registry
 * serves for a current platform: there is no update site, so the installer only tells the user so.
 * Written from what the callers in this repository use.
 */
package org.eclipse.update.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class UpdateManagerUI {

	private UpdateManagerUI() {
	}

	/**
	 * @param shell the parent of the message; may be null
	 */
	public static void openInstaller(Shell shell) {
		MessageDialog.openInformation(shell, "Aktualizacja programu",
				"Brak serwera aktualizacji: aktualizacje nie są dostępne.");
	}

}
