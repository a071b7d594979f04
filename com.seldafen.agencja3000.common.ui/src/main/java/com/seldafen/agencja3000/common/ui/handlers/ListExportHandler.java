/*
 * Exports the data of the active list view to Excel through ExcelExport.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.rcp.toolkit.ExcelExport;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ListExportHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
			// Parts that are not a ListViewPart are ignored. Any exception from the export is only
			// printed, and the user sees no message.
			if (activePart instanceof ListViewPart) {
				ListViewPart viewPart = (ListViewPart)activePart;
				new ExcelExport(viewPart.getViewer().exportData()).run();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
