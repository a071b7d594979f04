package com.seldafen.platform3000.rcp.toolkit.dialogs;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;

/**
 * Okno ustawień programu nad stronami menedżera ustawień (zwykle workbencha), z polskim tytułem
 * i bez przycisku pomocy. Ostatnio wybraną stronę pamięta PreferenceDialog.
 */
public class CustomPreferenceDialog extends PreferenceDialog {

	public CustomPreferenceDialog(Shell parentShell, PreferenceManager manager) {
		super(parentShell, manager);
		setHelpAvailable(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Ustawienia");
	}
}
