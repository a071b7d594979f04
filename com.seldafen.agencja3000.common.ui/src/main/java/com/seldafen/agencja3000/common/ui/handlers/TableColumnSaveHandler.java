/*
 * Saves the column layout of the active part when it implements IListViewPart and tells the user
 * whether saving succeeded. Other active parts are ignored without a message.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.toolkit.forms.IListViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Zapisanie ustawień.
 */
public class TableColumnSaveHandler extends AbstractHandler {

public final String COMMAND_ID = "com.seldafen.agencja3000.list.columnsave";

public Object execute(ExecutionEvent event) throws ExecutionException {
	IWorkbenchPart part =  HandlerUtil.getActivePart(event);			
	if(part instanceof IListViewPart){
		IListViewPart view = (IListViewPart)part;
		// Any exception from storing is caught, shown in an error dialog and printed, so a failed
		// save does not escape the command.
		try {
			view.storeListState();
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Sukces", "Układ kolumn został zapisany");
		}
		catch (Exception e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Nie udało się zapisać układu kolumn");
			e.printStackTrace();
		}
	}
	return null;
}
}
