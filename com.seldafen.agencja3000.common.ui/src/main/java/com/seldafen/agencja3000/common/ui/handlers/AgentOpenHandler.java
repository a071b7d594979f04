/*
 * Opens the edit dialog for the agent selected in the agent list view once the admin panel
 * permission is confirmed.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.AgentEditDialog;
import com.seldafen.agencja3000.common.ui.views.AgentListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler otwierania edytora danych agenta
 * 
 */
public class AgentOpenHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		// The active part comes from the event. Only an AgentListView is handled, and other parts
		// are ignored.
		IWorkbenchPart part = HandlerUtil.getActivePart(event);

		if (part instanceof AgentListView) {
			AgentListView agentList = (AgentListView) part;
			ISelection selection = agentList.getSite().getSelectionProvider().getSelection();
			if (selection instanceof IStructuredSelection) {				
				// Only the first selected element is opened, and only if it is an Agent. An empty
				// selection has no first element and is skipped.
				if (((IStructuredSelection)selection).getFirstElement() instanceof Agent) {					
					open((Agent)((IStructuredSelection)selection).getFirstElement());
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Static entry point so other code can open an agent directly. It performs no permission
	 * check.
	 */
	public static void open(Agent agent) {
		new AgentEditDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), agent).open();
	}
	
}
