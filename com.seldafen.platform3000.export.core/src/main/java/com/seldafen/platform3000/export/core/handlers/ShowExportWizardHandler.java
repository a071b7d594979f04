/*
 * Command handler that opens the workbench's standard export wizard in the active window, unless
 * the client reports offline mode, in which case it only shows a warning dialog.
 */
package com.seldafen.platform3000.export.core.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ExportResourcesAction;

public class ShowExportWizardHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The offline check comes first so the wizard never opens in that mode; the handler
		// returns null on both paths.
		if (Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
					"Eksport nie jest możliwy w trybie awaryjnym.");
			return null;
		}
		ExportResourcesAction exportAction = new ExportResourcesAction(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow());
		exportAction.run();
		return null;
	}

}
