/*
 * Ends the single lock selected in the lock list view. After the admin-panel permission check, the
 * handler reads the view's current selection and takes its first element only if it is a lock
 * entry. It then asks for confirmation, calls the admin manager to end that lock, and refreshes
 * the lock list view. Any other part, selection type or element makes the handler do nothing.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.LockListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.LockInfo;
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
 * Handler obsługi odblokowania elementu
 *
 */
public class UnlockHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())){
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd", "Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		
		IWorkbenchPart wbp = HandlerUtil.getActivePart(event);
		if(wbp instanceof LockListView){
			LockListView view = (LockListView)wbp;
			ISelection selection = view.getSite().getSelectionProvider().getSelection();
			if(selection instanceof IStructuredSelection){
				// Only the first element counts, so with several rows selected just the first lock
				// is ended. The confirmation is asked only after the element type has been
				// checked.
				if(((IStructuredSelection)selection).getFirstElement() instanceof LockInfo){
					if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
							"Usunięcie blokady", "Czy napewno usunąć blokadę?")){
						return null;
					}
					LockInfo item = (LockInfo)((IStructuredSelection)selection).getFirstElement();
					// A failed endLock is reported to the user. The view is refreshed either way.
					try {
						Platform5000UI.getDefault().getAgencyAdminManager().endLock(item);
					} catch (PlatformException e) {
						e.printStackTrace();
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								"Błąd", "Nie udało się usunąć blokady");
					}
					
					
					// The refresh goes through the view registered under this id on the active
					// page. When that view is not open there, no refresh happens.
					IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.agencja3000.admin.locklist");
					if(viewPart != null){
						LockListView lockListView = (LockListView)viewPart.getSite().getPage().findView("com.seldafen.agencja3000.admin.locklist");
						lockListView.refresh(true);
					}
				}
			}
		}
		return null;
	}

}
