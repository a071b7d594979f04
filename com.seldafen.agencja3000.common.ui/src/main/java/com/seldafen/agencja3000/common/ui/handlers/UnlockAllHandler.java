/*
 * Ends every lock through the agency admin manager, then reloads the lock list view. The
 * admin-panel activity check runs before the active part is inspected, so a user without that
 * right gets an error whatever view has focus. The action goes ahead only when the active part is
 * the lock list view and the user confirms.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.LockListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler obsługi odblokowania wsyzstkich blokad
 *
 */
public class UnlockAllHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		IWorkbenchPart wbp = HandlerUtil.getActivePart(event);
		if(wbp instanceof LockListView){
			// Cancelling the confirmation returns before any server call or refresh.
			if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
					"Usunięcie wszystkich blokad", "Czy napewno usunąć wszystkie blokady?")){
				return null;
			}
			
			// A PlatformException is printed and reported to the user. The list view below is still refreshed, so it
			// shows whatever locks the server still holds.
			try {
				Platform5000UI.getDefault().getAgencyAdminManager().endAllLocks();
			} catch (PlatformException e) {
				e.printStackTrace();
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Błąd", "Nie udało się usunąć wszystkich blokad");
			}
			
			// The view is looked up again by id rather than reusing the active part, and is
			// refreshed with true. No refresh happens when no view with that id is open on the
			// active page.
			IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.agencja3000.admin.locklist");
			if(viewPart != null){
				LockListView lockListView = (LockListView)viewPart.getSite().getPage().findView("com.seldafen.agencja3000.admin.locklist");
				lockListView.refresh(true);
			}
		}
		
		return null;
	}

}
