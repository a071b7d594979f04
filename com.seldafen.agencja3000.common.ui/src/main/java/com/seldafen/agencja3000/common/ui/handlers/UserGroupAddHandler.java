/*
 * Creates a new user group by opening the group dialog with no group, after the admin-panel
 * permission check, and then refreshes the group list view. execute only checks the permission and
 * calls the static open, which needs no particular active part or selection.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.UserGroupDialog;
import com.seldafen.agencja3000.common.ui.views.UserGroupListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler dodawania grupy
 *
 */
public class UserGroupAddHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		open();
		
		return null;
	}
	
	public static void open(){
		// Passing a null group is what tells this apart from the edit handler, which hands the
		// selected group to the same dialog class.
		UserGroupDialog dialog = new UserGroupDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), null);
		// The group list is refreshed only on OK, and only if the view with this id is
		// open.
		if(dialog.open() == Window.OK){
			IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.usergrouplist");
			if(viewPart != null){
				UserGroupListView groupListView = (UserGroupListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.usergrouplist");
				// The refresh argument is false here, whereas the lock handlers pass true.
				groupListView.refresh(false);
			}
		}
	}

}
