/*
 * Provides an import wizard with a single settings page. On finish it checks the import
 * permission, the agency's Oferty.net login and the done flag left by a previous import. It then
 * copies the checkbox states into an ImportOfertyNetJob and schedules it. Returning false at any
 * check keeps the wizard open.
 */
package com.seldafen.platform3000.importer.oferty.net;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportOfertyNetWizard extends Wizard implements IImportWizard {

	private ImportOfertyNetSettingsPage settingsPage;

	public ImportOfertyNetWizard() {
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/import_title.png"));
	}

	@Override
	public boolean performFinish() {
		if (Platform5000UI.can(ActivityList.IMPORT_PROPERTIES, null) == false) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnień", "Brak uprawnień do importu ofert!");
			return false;
		}

		String login = Platform5000UI.getDefault().getAgencyData().getOfertynetLogin();
		if (login == null || "".equals(login.trim())) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Błąd",
					"Brak wpisanego loginu do serwisu Oferty.net!\nSkontaktuj się ze swoim opiekunem handlowym.");
			return false;
		}

		// The job writes "true" here at the end of a successful run; any other value, including
		// null, skips the confirmation.
		String importDone = Platform5000UI.getDefault().getAgencyPreferenceStore().getString("import.ofertynet.done");
		if (importDone != null && "true".equals(importDone)) {
			boolean res = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Potwierdź import",
					"Import ofert z Oferty.net był już wykonany dla tej agencji.\nCzy jesteś pewien, że chcesz go wykonać ponownie?");
			if (res == false) {
				return false;
			}
		}

		ImportOfertyNetJob job = new ImportOfertyNetJob();
		// settingsPage is created in init, so performFinish depends on init having run first.
		job.setOverwriteProperties(settingsPage.overwritePropertiesBtn.getSelection());
		job.setImportPhotos(settingsPage.importPhotosBtn.getSelection());
		job.setOverwritePhotos(settingsPage.overwritePhotosBtn.getSelection());
		// schedule() returns at once; the wizard closes and the job reports its own outcome
		// through dialogs and its status.
		job.schedule();
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The page is created here rather than in the constructor; the workbench calls init before
		// the wizard is shown.
		settingsPage = new ImportOfertyNetSettingsPage();
		addPage(settingsPage);
		setNeedsProgressMonitor(true);
	}

}
