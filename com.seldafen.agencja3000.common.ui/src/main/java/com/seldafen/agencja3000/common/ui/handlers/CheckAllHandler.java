/*
 * Checks every row of the active list view when the active part is a ListViewPart, and ignores
 * other parts.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler zaznaczenia/odznaczania pozycji listy
 *
 */
public class CheckAllHandler extends AbstractHandler implements IHandler  {
	/**
	 * Command id kept as an instance field, so it is reachable only through a handler instance.
	 */
	public final String ID = "com.seldafen.agencja3000.list.checkall";
	boolean reload = false;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// getActivePartChecked throws when there is no active part. The catch prints the error
			// and the command returns null.
			IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
			if (part instanceof ListViewPart) {
				((ListViewPart)part).getViewer().setAllChecked(true);
			}
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}

}
