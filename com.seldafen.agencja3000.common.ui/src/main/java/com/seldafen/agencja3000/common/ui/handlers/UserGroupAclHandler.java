/*
 * Opens the access-rights dialog for the group selected in the user group list view, after the
 * admin-panel permission check. execute only resolves the first selected element to a group and
 * hands it to the static open, which can also be called directly with a group. Accepting the
 * dialog clears the client's cached activity checks, so later permission tests are evaluated
 * afresh.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.UserGroupAclDialog;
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
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Obsługa uprawnieeń grup
 * 
 */
public class UserGroupAclHandler extends AbstractHandler {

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
				// Nothing is opened when the active part is not the group list, the selection is
				// not structured, or its first element is not a group.
				if(((IStructuredSelection)selection).getFirstElement() instanceof Group){
					open((Group)((IStructuredSelection)selection).getFirstElement());
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The permission check lives only in execute, so code that calls this method directly does not
	 * go through it.
	 */
	public static void open(Group group){
		UserGroupAclDialog dialog = new UserGroupAclDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), group);
		if(dialog.open() == Window.OK){//po zatwierdzeniu wyczyszczenie cache sparwdzania uprawnień
			Platform5000UI.clearCacheActivities();
		}
	}

}
