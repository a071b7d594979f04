/*
 * Deletes a user group chosen in the group list view. execute checks the AGENCY_ADMIN_PANEL
 * permission, takes the first selected element of the active UserGroupListView, asks for
 * confirmation and hands the Group to the static open method. open calls the agency admin
 * manager's removeGroup and, on a true result, refreshes the group list view found by id on the
 * active page. A false result and a PlatformException both end in the same error dialog.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.UserGroupListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Group;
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
 * Handler usuwania grupy
 *
 */
public class UserGroupDeleteHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The permission check runs first, so a user without AGENCY_ADMIN_PANEL sees only this
		// error and never reaches the selection or the confirmation.
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		IWorkbenchPart wbp = HandlerUtil.getActivePart(event);
		// For any other active part the command does nothing and returns null.
		if(wbp instanceof UserGroupListView){
			UserGroupListView view = (UserGroupListView)wbp;
			ISelection selection = view.getSite().getSelectionProvider().getSelection();
			if(selection instanceof IStructuredSelection){
				// Only the first selected element is deleted, and only when it is a Group.
				// Declining the confirmation leaves everything unchanged.
				if(((IStructuredSelection)selection).getFirstElement() instanceof Group){
					if(MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
							"Usuwanie grupy", "Czy napewno usunąć grupę użytkownika?")){
						open((Group)((IStructuredSelection)selection).getFirstElement());
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * This method asks for no confirmation and checks no permission. Callers are expected to do
	 * both first.
	 */
	public static void open(Group group){
		try {
			// A false return shows the error dialog and skips the refresh.
			if(Platform5000UI.getDefault().getAgencyAdminManager().removeGroup(group)){
				// The view is looked up by id, not taken from the active part. When it is not open
				// on the active page, the refresh is skipped.
				IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.usergrouplist");
				if(viewPart != null){
					UserGroupListView groupListView = (UserGroupListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.usergrouplist");
					groupListView.refresh(false);
				}
			}else{
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Błąd usuwania grupy", "Nie udało się usunąć grupy użytkownika!");
			}
		} catch (PlatformException e) {
			// The trace is printed, then the user gets the same message as for a false return, so
			// the dialog does not tell the two cases apart.
			e.printStackTrace();
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd usuwania grupy", "Nie udało się usunąć grupy użytkownika!");
		}
	}

}
