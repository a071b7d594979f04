/*
 * Lets a user with the AGENCY_ADMIN_PANEL permission create an export account. execute runs the
 * permission check and then calls open, which shows the add dialog on a new ExportAccount. On OK,
 * an account marked active is saved as inactive when isLimitExceeded reports the active-account
 * limit reached, and a warning follows. After a successful save the export account list view, if
 * open, is reloaded.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.ExportAccountAddDialog;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ExportAccountAddHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// uprawnienia
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),
					"Błąd","Brak uprawnień do edycji panelu administracyjnego");
			return null;
		}
		open();
		return null;
	}

	public static void open() {
		ExportAccountAddDialog addDialog = new ExportAccountAddDialog(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				new ExportAccount());
		if (addDialog.open() == Dialog.OK) {

			try {
				// isLimitExceeded runs only for accounts marked active, so an inactive account
				// skips the server count.
				ExportAccount newEntity = addDialog.getAccount();

				// sprawdzenie aktywności
				boolean limitExceeded = newEntity.isActive() && isLimitExceeded();

				// jeżeli jesteśmy powyżej limitu - dodajemy jako nieaktywny
				if (limitExceeded) {
					newEntity.setActive(false);
				}

				Platform5000UI.getDefault().getAgencyAdminManager().putExportAccount(newEntity);

				// informacja o przekroczeniu limitu
				if (limitExceeded) {
					// Queued with asyncExec, so the warning appears after the list refresh below
					// has run.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							String verboseMessage = "Przekroczyłeś limit " + Platform5000UI.getDefault().getAgencyData().getExportAccountLimit()
									+ " aktywnych kont eksportowych. Konto zostało dodane jako nieaktywne. Prosimy o kontakt ze swoim opiekunem handlowym";
							// The attendant's name is appended only when the attendant, its name
							// and its surname are all non-null.
							if (Platform5000UI.getDefault().getAgencyData().getAttendant()!=null
									&& Platform5000UI.getDefault().getAgencyData().getAttendant().getName()!=null
									&& Platform5000UI.getDefault().getAgencyData().getAttendant().getSurname()!=null)
								verboseMessage += ": "+Platform5000UI.getDefault().getAgencyData().getAttendant().getName()+" "+Platform5000UI.getDefault().getAgencyData().getAttendant().getSurname();

							MessageDialog.openWarning(Display.getDefault().getActiveShell(),
									"Przekroczyłeś limit aktywnych kont eksportowych!", verboseMessage);
						}
					});
				}

				IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.exportaccountlist");
				if (viewPart!=null)
					((ExportAccountListView)viewPart.getSite().getPage().findView("com.seldafen.platform3000.admin.exportaccountlist")).refresh(true);
			} catch (PlatformException e) {
            	// A failure in the count or the save ends here, so the list view is not refreshed.
            	new ErrorMessage("Błąd zapisywania konta: "+e.getMessage(), e).showAssync();
			}
		}
	}

	/**
	 * @return - true, jeżeli limit aktywnych kont jest przekroczony
	 * @throws PlatformException
	 */
	public static boolean isLimitExceeded() throws PlatformException {
		// A PlatformException from the count propagates to open, which reports it.
		int activeContInSystem = Platform5000UI.getDefault().getAgencyAdminManager()
				.getExportAccountCount(0, 0, true, null, null);
		// The limit applies only when isLightInstalled or isStandardInstalled is true; with
		// neither, the result is false. Example: limit 5 and 5 active accounts gives 5 >= 5, true;
		// with 4 active it is false.
		if (
				(Platform5000UI.getDefault().isLightInstalled()&&activeContInSystem>=Platform5000UI.getDefault().getAgencyData().getExportAccountLimit())
				|| (Platform5000UI.getDefault().isStandardInstalled()&&activeContInSystem>=Platform5000UI.getDefault().getAgencyData().getExportAccountLimit())
				)
			return true;
		else
			return false;
	}
}
