/*
 * Command handler that opens the workbench import wizard for the active window, or shows a warning
 * dialog instead when the client reports offline mode.
 */
package com.seldafen.platform3000.importer.core.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ImportResourcesAction;

public class ShowImportWizardHandler extends AbstractHandler implements IHandler {

	public ShowImportWizardHandler() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The offline check must come first: in that mode the import is refused and execute
		// returns null without creating the action.
		if (Platform5000UI.getDefault().isOffline()){
			
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					"Program pracuje w trybie awaryjnym",
					"Import nie jest mo\u017cliwy w trybie awaryjnym.");
			return null;
		}
		// Wraps the active workbench window in the standard import action and runs it at once.
		ImportResourcesAction importAction = new ImportResourcesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		importAction.run();
		
		return null;
	}

}
