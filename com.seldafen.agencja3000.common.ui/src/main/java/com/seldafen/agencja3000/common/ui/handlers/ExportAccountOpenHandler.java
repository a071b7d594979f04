/*
 * Opens the selected export account in an edit dialog and saves the edited account when the user
 * accepts. execute checks the AGENCY_ADMIN_PANEL permission, takes the first element of the
 * selection in the active ExportAccountListView and passes it to open. open runs the dialog, saves
 * through the agency admin manager and refreshes the list view.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.ExportAccountEditDialog;
import com.seldafen.agencja3000.common.ui.views.ExportAccountListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportAccountOpenHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// uprawnienia
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),
					"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}

		// Nothing happens unless the command was run from an ExportAccountListView whose first
		// selected element is an ExportAccount; an empty or different selection is ignored.
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if (activePart instanceof ExportAccountListView) {
			ExportAccountListView viewPart = (ExportAccountListView)activePart;
			ISelection selection = viewPart.getSite().getSelectionProvider().getSelection();

			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structSelection = (IStructuredSelection)selection;
				if (structSelection.getFirstElement() instanceof ExportAccount) {
					ExportAccount entity = (ExportAccount)structSelection.getFirstElement();
					open(entity);
				}
			}
		}

		return null;
	}

	public static void open(ExportAccount entity) {
		ExportAccountEditDialog editDialog = new ExportAccountEditDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				entity);
		if (editDialog.open() == Dialog.OK) {
			try {

				// The dialog's account is saved rather than the passed entity; a PlatformException
				// is reported asynchronously and the method goes on.
				Platform5000UI.getDefault().getAgencyAdminManager().putExportAccount(editDialog.getAccount());

            } catch (PlatformException e) {
            	new ErrorMessage("Błąd zapisywania konta: "+e.getMessage(), e).showAssync();
            }

			// After OK the list view is reloaded whether or not the save succeeded, and only if it
			// is open in the active page.
			IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.exportaccountlist");
			if (viewPart!=null)
				((ExportAccountListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.exportaccountlist")).refresh(true);
		}
	}
}
