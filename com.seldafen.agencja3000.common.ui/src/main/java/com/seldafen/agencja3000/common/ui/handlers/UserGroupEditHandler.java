/*
 * Edits the group selected in the user group list view. After the admin-panel permission check,
 * execute takes the first element of the view's structured selection and, if it is a group, passes
 * it to the static open. open shows the group dialog for that group and, on OK, refreshes the
 * group list view it finds by id. The add handler uses the same dialog class, but with null
 * instead of a group.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.UserGroupDialog;
import com.seldafen.agencja3000.common.ui.views.UserGroupListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler edycji grupy
 *
 */
public class UserGroupEditHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		IWorkbenchPart wbp = HandlerUtil.getActivePart(event);
		if(wbp instanceof UserGroupListView){
			UserGroupListView view = (UserGroupListView)wbp;
			ISelection selection = view.getSite().getSelectionProvider().getSelection();
			if(selection instanceof IStructuredSelection){
				// With several rows selected only the first group is edited. Any other selection
				// leaves the handler silent, with no error shown.
				if(((IStructuredSelection)selection).getFirstElement() instanceof Group){
					open((Group)((IStructuredSelection)selection).getFirstElement());
				}
			}
		}
		
		return null;
	}
	
	/**
	 * This can be called directly with a group. The permission check happens only in execute, not
	 * here.
	 */
	public static void open(Group group){
		UserGroupDialog dialog = new UserGroupDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), group);
		// The group list view is refreshed only on OK and only when it is open on the
		// active page.
		if(dialog.open() == Window.OK){
			IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.usergrouplist");
			if(viewPart != null){
				UserGroupListView groupListView = (UserGroupListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.usergrouplist");
				groupListView.refresh(false);
			}
		}
	}

}
