/*
 * Runs once the workbench window is open. It fills in and locally saves offer-state colours, then
 * restores the offer-type selection saved in user preferences, falling back to a fixed or default
 * selection. It then executes the showview command and attaches a part listener and a
 * post-selection listener to the active page. Finally it starts the investment manager sync on a
 * separate thread so the caller is not held up.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.agencja3000.common.ui.events.LockCleanerListener;
import com.seldafen.agencja3000.common.ui.events.SelectionHistoryListener;
import com.seldafen.agencja3000.common.ui.preferences.OfferStatePreferencesManager;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.ImageAgencyDAO;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class AfterWindowOpen implements IRunnableWithProgress {
	@SuppressWarnings("deprecation")
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {		
		monitor.setTaskName("Konfiguracja obsługi zdarzeń");
		
		monitor.setTaskName("Sprawdzanie statusów ofert");
		OfferStatePreferencesManager.getDefault().fillEmptyColors();
		OfferStatePreferencesManager.getDefault().saveColorsLocally();
		monitor.setTaskName("Ustawienie typu ofert");
		Platform5000UI.getDefault().getOfferTypes();
		try {
			boolean set = false;
			IPreferenceStore preferenceStore = Platform5000UI.getDefault().getUserPreferenceStore();
			// A stored subtype above zero means a selection was saved. The first offer type with
			// that subtype is chosen, and salerent "rent" selects rent while any other value
			// selects sale. For example, seltype 3 with "rent" gives OfferTypeSelection(type,
			// false, true).
			if(preferenceStore!=null && preferenceStore.getInt("com.seldafen.rcp.offertype.selection.type")>0) {
				int seltype = preferenceStore.getInt("com.seldafen.rcp.offertype.selection.type");
				List<OfferType> types = Platform5000UI.getDefault().getOfferTypes();
				String salerent = preferenceStore.getString("com.seldafen.rcp.offertype.selection.salerent");
				for(OfferType type: types) {
					if(type.getSubType()==seltype) {
						boolean rent = "rent".equals(salerent);
						Platform5000UI.getDefault().setOfferSelection(new OfferTypeSelection(type, !rent, rent));
						set = true;
						break;
					}
				}
			}
			// Used when nothing was saved or no offer type matched the saved subtype.
			if(!set) {
				OfferType t = new OfferType(1, 1);
				Platform5000UI.getDefault().setOfferSelection(new OfferTypeSelection(t, true, false));					
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any exception in restoring, including a later failure in the fallback, resets to the
			// platform's default selection.
			Platform5000UI.getDefault().setOfferSelection(Platform5000UI.getDefault().getDefaultSelection());
		}		
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		try {
			Command command = commandService.getCommand("com.seldafen.agencja3000.showview");
			// Runs the handler directly with an empty event; a missing command or handler throws,
			// and that is only printed.
			command.getHandler().execute(new ExecutionEvent());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		commandService.refreshElements("com.seldafen.agencja3000.showview", null);

		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(new LockCleanerListener());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPostSelectionListener(new SelectionHistoryListener());
		//Start loading investment manager
		new Thread(new Runnable(){
		  public void run() {
			  try {				  
				// sync(false) runs off the calling thread, and a PlatformException from it is
				// printed, not reported to the user.
				Platform5000UI.getDefault().getInvestmentManager().sync(false);			  
			  } catch(PlatformException pe) {
				  pe.printStackTrace();
			  }
		  }
		}).start();
		new ImageAgencyDAO();
	}
}
