/*
 * Opens the offline data export wizard in a dialog unless the program already runs in offline
 * mode, where generating the data file is refused with a warning. Unlike the list handlers, it
 * checks no admin permission.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.OfflineExportWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ShowOfflineWizardHandler extends AbstractHandler {

/**
 * Workbench window captured on the first execute and reused by every later execute of this handler
 * instance.
 */
private IWorkbenchWindow window;

public Object execute(ExecutionEvent event) throws ExecutionException {
	if(Platform5000UI.getDefault().isOffline() == true) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(),
				"Program pracuje w trybie awaryjnym", 
				"Generowanie pliku z danymi nie jest możliwe w trybie awaryjnym.");
		return null;
	}
	if (window == null) {
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
	OfflineExportWizard w = new OfflineExportWizard();
	w.init(window.getWorkbench(), null);
	new WizardDialog(Display.getDefault().getActiveShell(), w).open();
	return null;
}
}
