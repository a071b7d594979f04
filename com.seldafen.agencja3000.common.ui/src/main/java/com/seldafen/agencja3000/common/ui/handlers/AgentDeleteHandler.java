/*
 * Deletes the agent selected in the agent list view after an explicit confirmation. execute checks
 * the admin panel permission and reads the selection. open does the work: it removes the agent,
 * reports the result and queues a refresh of the list. It then tries to remove the agent's login
 * account if nothing else uses it.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.AgentListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.LoginAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler usuwania agenta
 *
 */
public class AgentDeleteHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		// The command acts only when the active part is the agent list. With any other part it
		// silently does nothing.
		IWorkbenchPart part = HandlerUtil.getActivePart(event);

		if (part instanceof AgentListView) {
			AgentListView agentList = (AgentListView) part;
			ISelection selection = agentList.getSite().getSelectionProvider().getSelection();
			if (selection instanceof IStructuredSelection) {
				// Only the first element of a multiple selection is deleted.
				if ( ((IStructuredSelection)selection).getFirstElement() instanceof Agent) {
					open((Agent)((IStructuredSelection)selection).getFirstElement());
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Can be called directly with any agent. It performs no permission check of its own.
	 */
	public static void open(Agent agent) {
		boolean confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Potwierdzenie", "Czy napewno usunąć agenta : " + agent.toString());		
		if (confirmed) {
			// The login account is read before removal so it can still be cleaned up once the
			// agent is gone.
			LoginAccount loginAccount = agent.getLoginAccount();
			try {
				if (Platform5000UI.getDefault().getAgencyAdminManager().removeAgent(agent)) {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information", "Agent został usunięty");
					// The refresh is queued with asyncExec and runs on the UI thread after the
					// modal information dialog has closed.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.userlist");
							if (part != null) {
								((AgentListView)part.getSite().getPage().findView("com.seldafen.platform3000.admin.userlist")).refresh(false);
							}
						}
					});
				} else {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information", "Nie udało się usunąć agenta");
				}
			} catch (PlatformException e) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information", "Nie udało się usunąć agenta: " + e.getMessage());
				e.printStackTrace();
			}
			// This second step runs whether removal succeeded, returned false or threw. The
			// account is deleted only when isLoginAccountFree reports it unused, and errors are
			// only printed.
			try {
				if (Platform5000UI.getDefault().getAgencyAdminManager().isLoginAccountFree(loginAccount)) {
					Platform5000UI.getDefault().getAgencyAdminManager().removeLoginAccount(loginAccount);
				}
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}
	}
	
}
