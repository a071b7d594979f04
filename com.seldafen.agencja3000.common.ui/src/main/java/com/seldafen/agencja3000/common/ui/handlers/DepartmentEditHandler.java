/*
 * Opens the department edit dialog for the department selected in the department list view, for
 * agents allowed to use the agency admin panel only. execute reads the selection through the view
 * site's selection provider and hands its first element to the static open. Any caller holding a
 * department can use open as well.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.DepartmentEditDialog;
import com.seldafen.agencja3000.common.ui.views.DepartmentListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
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
 * Edit department
 * 
 *
 */
public class DepartmentEditHandler extends AbstractHandler{

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The right is checked before the selection is read, so a refused agent gets the error
		// dialog even when nothing is selected.
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		// Running the command from any other part, with an empty selection, or with a first
		// element that is not a department does nothing.
		if(part instanceof DepartmentListView){
			DepartmentListView departmentList = (DepartmentListView)part;
			ISelection selection = departmentList.getSite().getSelectionProvider().getSelection();
			if(selection instanceof IStructuredSelection){
				if(((IStructuredSelection)selection).getFirstElement() instanceof AgencyDepartment){
					open((AgencyDepartment)((IStructuredSelection)selection).getFirstElement());
				}
			}
		}
		return null;
	}
	/**
	 * Edit department
	 * 
	 * @param agencyDepartment
	 *            department to be edited
	 */
	public static void open(AgencyDepartment agencyDepartment) {
        // The selected instance is passed to the dialog as it is; whether edits reach the list
        // depends on the dialog.
        DepartmentEditDialog dialog = new DepartmentEditDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),agencyDepartment);
        dialog.open();
	}
}
