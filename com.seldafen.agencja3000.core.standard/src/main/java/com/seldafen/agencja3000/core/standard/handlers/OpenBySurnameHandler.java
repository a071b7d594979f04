/*
 * Opens the customer selection dialog, deferred with asyncExec and parented on the shell captured
 * at construction.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.core.standard.dialogs.SelectCustomerDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Obsluga otwierania klienta wg. nazwiska
 */
public class OpenBySurnameHandler extends AbstractHandler {

	public static String ID = "agencja3000.openBySurname";

	private Shell shell;

	public OpenBySurnameHandler() {
		// The shell is taken once, when the handler is created, not on each execute, and dispose
		// clears it.
		shell = Display.getDefault().getActiveShell();
	}

	public void dispose() {
		shell = null;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				openCustomerSelection();
			}
		});
		return null;

	}

	protected void openCustomerSelection() {
		SelectCustomerDialog dialog = new SelectCustomerDialog(shell);
		dialog.open();
	}

}
