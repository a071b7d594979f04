/*
 * Opens the department edit dialog for a new, empty department. Only agents allowed to use the
 * agency admin panel get this far; the check uses the agent data held by the client, and any other
 * agent gets an error dialog instead.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.DepartmentEditDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Add department
 * 
 *
 */
public class DepartmentAddHandler extends AbstractHandler{

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		AgencyDepartment agencyDepartment = new AgencyDepartment();
		agencyDepartment.setId(0);
		open(agencyDepartment);
		return null;
	}
	
	/**
	 * Static, so a department can be handed to the dialog without a handler instance. The dialog's
	 * parent is the active shell of the workbench display.
	 */
	public static void open(AgencyDepartment agencyDepartment){
        DepartmentEditDialog dialog = new DepartmentEditDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),agencyDepartment);
        dialog.open();
	}
	

}
