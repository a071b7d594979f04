/*
 * Clears the filter of the activity log list view and reloads it, for users with the
 * AGENCY_ADMIN_PANEL permission. Without the permission an error dialog is shown.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.LogActivityListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class LogActivityClearFiltrHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// uprawnienia
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),
					"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		// Nothing happens when the log list view is not open in the active page. clearFilter must
		// come before refresh(true) so the reload no longer applies the old filter.
		IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.logactivitylist");
		if (viewPart!=null) {
			((LogActivityListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.logactivitylist")).clearFilter();
			((LogActivityListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.logactivitylist")).refresh(true);
		}
		return null;
	}
}
