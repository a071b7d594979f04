/*
 * Logs out the agents checked in the logged-in agents view after the admin panel permission check
 * and a confirmation. The list is refreshed afterwards.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.AgentLoggedListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler wylogowywania agenta
 * 
 */
public class AgentLogoutHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		
		if (part instanceof AgentLoggedListView) {		
			AgentLoggedListView agentList = (AgentLoggedListView) part;			
			
			// Uses the checked boxes, not the row selection, so highlighted but unchecked rows are
			// ignored.
			List<Agent> agents = agentList.getChecked();
			// A null or empty list shows a warning and stops before any confirmation is asked.
			if (agents == null || agents.size() == 0) {
				MessageDialog.openWarning(part.getSite().getShell(), "Nie zaznaczyłeś agenta", "Nie zaznaczyłeś agenta, którego chcesz wylogować.");
				return null;	
			} else {				
				
				boolean confirmed = MessageDialog.openConfirm(part.getSite().getShell(), "Potwierdzenie", "Czy na pewno wylogować zaznaczonych użytkowników?");				
				if (confirmed) {
					try {
						// A failure here is printed and shown to the user as an error message.
						Platform5000UI.getDefault().getAgencyAdminManager().logoutAgents(agents);
					} catch (PlatformException e) {
						e.printStackTrace();
						MessageDialog.openError(part.getSite().getShell(), "Błąd", "Nie udało się wylogować zaznaczonych agentów.");
					}		
				}
				// The list is refreshed whether the user confirmed, cancelled or the logout
				// failed.
				agentList.refresh(true);
				
				return null;
			}
		}
		
		// Reached only when the active part is not the logged-in agents view, and then nothing
		// happens.
		return null;
	}		
	

}
