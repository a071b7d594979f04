/*
 * Deletes the department selected in the department list view after the user confirms. execute
 * checks the admin panel right, then takes the first selected element of the active
 * DepartmentListView and passes it to open. open removes the department from the agency data held
 * by the client and saves the whole agency through the admin manager. On success it refreshes the
 * department list view later on the UI thread. On a failed save it puts the department back at its
 * old position.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.DepartmentListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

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
 * Delete department
 * 
 *
 */
public class DepartmentDeleteHandler extends AbstractHandler {
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		// Nothing happens unless the command runs from the department list view and its first
		// selected element is a department. Any other selected elements are ignored.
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
	 * Delete department
	 * 
	 * @param agencyDepartment
	 *            department to be deleted
	 */
	public static void open(final AgencyDepartment agencyDepartment) {

		// Nothing is changed when the user does not confirm.
		boolean confirmed = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Potwierdzenie", "Czy napewno usunąć filie : "+agencyDepartment.getName());

			if (confirmed) {
				List<AgencyDepartment> departments = Platform5000UI.getDefault().getAgencyData().getDepartments();
				// Index and instance are captured before removal so a failed save can reinsert
				// that object at that index of the departments list, e.g. index 2 puts it back as
				// the third entry. indexOf uses equals, so the stored instance may not be the
				// selected one. A department not in the list gives -1 and is never reinserted.
				int index = departments.indexOf(agencyDepartment);
				AgencyDepartment stored = index >= 0 ? departments.get(index) : null;
				boolean saved = false;
				try {
					// The department is removed from the locally held agency data before the whole
					// agency is saved with putAgency. A result above zero counts as success. On a
					// zero result or an exception the department is put back in its place.
					Platform5000UI.getDefault().getAgencyData().remove(agencyDepartment);
					if (Platform5000UI.getDefault().getAgencyAdminManager()
							.putAgency(Platform5000UI.getDefault().getAgencyData()) > 0) {
						saved = true;

						MessageDialog.openInformation(Display
								.getDefault().getActiveShell(),
								"Information", "Filia została usunięta");
						// The refresh runs later on the UI thread, after the information dialog is
						// closed. If the view with this id is not open in the active page, no
						// refresh is done.
						Display.getDefault().asyncExec(new Runnable(){
							
							public void run() {
								IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
									.findView("com.seldafen.platform3000.admin.departmentlist");
								if(viewPart!=null){
									DepartmentListView partView = (DepartmentListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.departmentlist");
									partView.refresh(false);
								}
							}
						});
					} else {
						MessageDialog.openInformation(Display
								.getDefault().getActiveShell(),
								"Information", "Nie udało się usunąć fili");
					}

				} catch (PlatformException e) {
					MessageDialog.openInformation(Display
							.getDefault().getActiveShell(),
							"Information", "Nie udało się usunąć fili: "+e.getMessage());
					e.printStackTrace();
				} finally {
					// saved becomes true only after putAgency returns above zero. So the
					// department is reinserted on a zero or negative result, on a
					// PlatformException, and also when another runtime exception passes through
					// before it propagates.
					if (!saved && stored != null) {
						departments.add(index, stored);
					}
				}
			}
		}
}
