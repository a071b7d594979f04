/*
 * Drives a one-page wizard that, on Finish, checks the offline permission, asks the server to
 * build a backup, and waits for the downloaded file. A listener registered after the request
 * reports success or failure in a dialog and then removes itself. The wizard does not download the
 * file; it only reacts to BackupFileDownloaded.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IOfflineManager;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.events.BackupFileDownloaded;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Kreator od tworzenia pliku offline
 */
public class OfflineExportWizard extends Wizard implements IExportWizard {

	private IOfflineManager offlineManager;
	/**
	 * Kept in a field so the anonymous listener can remove itself through getEventListener().
	 */
	private IPlatformEventListener eventListener;

	public OfflineExportWizard() {
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/export_title.png"));
	}

	public IPlatformEventListener getEventListener() {
		return eventListener;
	}

	@Override
	public boolean performFinish() {

		// Either of the two offline activities grants permission to the current session's agent.
		if (Platform5000UI.can(ActivityList.WORK_OFFLINE, Platform5000UI.getSession().getAgentData())
				|| Platform5000UI.can(ActivityList.WORK_OFFLINE_WITH_ID, Platform5000UI.getSession().getAgentData())) {
			offlineManager = (IOfflineManager) Platform5000UI.getDefault().getRemoteInterface(IOfflineManager.class,
					"offlineManagerService");
			offlineManager.createOfflineBackup();

			eventListener = new IPlatformEventListener() {

				@Override
				public void onPlatformEvent(PlatformEvent event) {
					if (event instanceof BackupFileDownloaded) {
						// Only events whose source is a File are handled; any other event leaves
						// the listener registered.
						if (event.getSource() instanceof File) {
							File f = (File) event.getSource();
							// A missing or zero-length file counts as a failed download.
							if (f.exists() && f.length()>0) {
								// asyncExec queues the dialog onto the SWT UI thread, so this
								// listener can be called from any thread.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										MessageDialog.openInformation(Display.getDefault().getActiveShell(),
												"Plik awaryjny", "Plik z danymi do trybu awaryjnego został pobrany z serwera!");
									}
								});
							} else {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										MessageDialog.openError(Display.getDefault().getActiveShell(),
												"Plik awaryjny", "Nie udało się pobrać pliku z danymi do trybu awaryjnego!");
									}
								});
							}							
							Platform5000UI.getDefault().removePlatformEventListener(getEventListener());
						}
					}
				}
			};

			Platform5000UI.getDefault().addPlatformEventListener(getEventListener());
			
			// Returning true closes the wizard right away; the result dialog appears later.
			return true;
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnień",
					"Nie masz uprawnień do generowania pliku z danymi do trybu awaryjnego.");
			// Returning false keeps the wizard open after the warning.
			return false;
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		addPage(new InitBackupPage("Backup"));
	}

}
