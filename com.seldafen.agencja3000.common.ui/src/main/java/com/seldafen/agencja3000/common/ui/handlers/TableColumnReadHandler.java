/*
 * Restores the saved column layout of the active part when that part implements IListViewPart. For
 * any other active part the command does nothing.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.toolkit.forms.IListViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Przywrócenie ustawień listy.
 */
public class TableColumnReadHandler extends AbstractHandler {

public final String COMMAND_ID = "com.seldafen.agencja3000.list.columnread";

public Object execute(ExecutionEvent event) throws ExecutionException {
	IWorkbenchPart part =  HandlerUtil.getActivePart(event);
	if(part instanceof IListViewPart){
		IListViewPart view = (IListViewPart)part;
		// Any exception from restoring propagates to the caller, unlike in the save handler.
		view.restoreListState();
	}
	return null;
}
}
