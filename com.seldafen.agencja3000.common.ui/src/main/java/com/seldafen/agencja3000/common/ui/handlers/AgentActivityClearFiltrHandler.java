/*
 * Clears the filter of the agent activity list view and reloads it, for agents with admin panel
 * rights. If that view is not open in the active page, the command does nothing.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.AgentActivityListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler czyszczenia filtrów w liście akcji wykonanych przez agenta
 * 
 */
public class AgentActivityClearFiltrHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {		
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		// The view is found by its id, not by the active part, so the command works even when
		// another part has focus.
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.activityagentlist");
		// The view is looked up again through its own site and cast to AgentActivityListView. The
		// id must keep mapping to that class, or the cast fails.
		if (part != null) {
			((AgentActivityListView) part.getSite().getPage().findView("com.seldafen.platform3000.admin.activityagentlist")).clearFilter();
			((AgentActivityListView) part.getSite().getPage().findView("com.seldafen.platform3000.admin.activityagentlist")).refresh(true);
		}
		
		return null;
	}

}
