/*
 * Opens the dialog for checking dictionary translations. When the client is offline it shows a
 * warning instead and stops.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.DictionaryTranslationDialog;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/** 
 * Dialog with tool to check dictionary translations
 * 
 */
public class DictionaryTranslationDialogHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		if(Platform5000UI.getDefault().isOffline()){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Sprawdzenie translacji wartości słownikowych nie jest możliwe w trybie awaryjnym.");
			return null;
		}
		// asyncExec queues the dialog on the UI thread, so execute returns before the dialog
		// opens. The parent shell is looked up only when the queued code runs.
		Display.getDefault().asyncExec(new Runnable(){
			
			public void run(){
				
				new DictionaryTranslationDialog(Display.getDefault().getActiveShell()).open();
			}
		});
		return null;
	}

}
