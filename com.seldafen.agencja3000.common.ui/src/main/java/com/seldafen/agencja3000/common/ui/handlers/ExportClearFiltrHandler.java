/*
 * Clears the filter of the export list view and reloads it, for users with the AGENCY_ADMIN_PANEL
 * permission. Without the permission an error dialog is shown and nothing changes.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ExportListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ExportClearFiltrHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// uprawnienia
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),
					"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		// When the view is not open in the active page nothing is done. The filter is cleared
		// before refresh(true) so the reload runs without the old filter.
		IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.exportlist");
		if (viewPart!=null) {
			((ExportListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.exportlist")).clearFilter();
			((ExportListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.exportlist")).refresh(true);
		}
		return null;
	}
}
