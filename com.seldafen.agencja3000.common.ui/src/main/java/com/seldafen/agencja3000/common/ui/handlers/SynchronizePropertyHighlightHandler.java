/*
 * Synchronises property highlights with Oferty.net after the user confirms. It runs only online
 * and for agents with the AGENCY_ADMIN_PANEL activity. It then cancels every open property edit
 * view, calls the property DAO to synchronise, refreshes the property list, records a usage
 * statistic and reports the outcome in an information dialog. A PlatformException from the
 * synchronisation is shown to the user as a warning.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Synchronizacja wyróżnień Oferty.net.
 * 
 */
public class SynchronizePropertyHighlightHandler extends AbstractHandler {

public Object execute(ExecutionEvent event) throws ExecutionException {
	if(Platform5000UI.getDefault().isOffline() == true) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
				"Program pracuje w trybie awaryjnym", "Synchronizacja ofert nie jest możliwa w trybie awaryjnym.");
		return null;				
	}
	if(Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData()) == false) {
		MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
		return null;				
	}
	boolean result = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Synchronizacja", 
			"Przed rozpoczęciem synchronizacji wymagane jest zamknięcie wszystkich okien z ofertami.\nCzy napewno przeprowadzić synchronizację wyróżnień z Oferty.net?");
	if(result){
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Open edit views are cancelled first because the confirmation text requires all property
		// windows to be closed before synchronising. getView(true) restores a view that was not
		// yet created, so it can be cancelled too.
		for(IViewReference ref : window.getActivePage().getViewReferences()){
			if(ref.getId().equals("com.seldafen.agencja3000.property.edit")){
				PropertyEditForm view = (PropertyEditForm)ref.getView(true);
				if(view != null) {
					view.doCancel();
				}
			}
		}
		try {
			List<Property> highlightList = Platform5000UI.getDefault().getPropertyDAO().syncHightlightWithOfertyNet();

			// The refresh goes through syncExec so the list refresh runs on the UI thread and
			// finishes before the result dialog appears.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
				}});
			
			try {
				Platform5000UI.getDefault().getUsageStatsDAO().put("property_highlight_synchronize");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// An empty list, or one whose first element equals the no-packages message, reports
			// that there are no highlight packages. Otherwise the success message is shown.
			if ((highlightList.size() == 0) || 
					(highlightList.size() > 0 && highlightList.get(0) != null && highlightList.get(0).equals("Brak pakietów wyróżnionych."))) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Synchronizacja wyróżnień", "Brak pakietów wyróżnionych.");
			} else if (highlightList.size() > 0) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Synchronizacja wyróżnień", 
				                              "Stan wyróżnień został zsynchronizowany ze stanem Oferty.net.");
			}
		}
		catch (PlatformException e) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Synchronizacja wyróżnień", e.getMessage());
		}
	}
	return null;
}

}
