/*
 * Builds the single information page of the backup wizard: one wrapping label that explains the
 * emergency copy and shows when the copy file was last written.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.rcp.preferences.DatePreference;

import java.io.File;
import java.util.Date;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Strona inicjująca tworzenie kopii zapasowej
 */
class InitBackupPage extends WizardPage {
	protected InitBackupPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));

		/* informacja */
		Label label = new Label(client, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Uses the same path the downloader writes to, so the time shown is the last-modified time
		// of the copy file for the current agent.
		File resque = OfflineFileManager.getFile();
		String msg = null;
		if (resque.exists()) {
			msg = "Kopia awaryjna była ostatnio generowana: " + DatePreference.getDefault().getDateAndTime(new Date(resque.lastModified()));
		} else {
			msg = "Aktualnie plik ten nie istnieje.";
		}

		label.setText("Polecenie to generuje kopię awaryjną danych, aby umożliwić odczyt danych w przypadku braku połączenia z serwerem programu.\n"
				+ "Uwaga, operacja ta może potrwać kilka minut, zostaniesz poinformowany o jej zakończeniu.\n\n" + msg + "\n\n"
				+ "Jeżeli chcesz wygenerować kopię danych umożliwiającą pracę w trybie awaryjnym kliknij \"Zakończ\".\n"
				+ "Jeżeli chcesz anulować operację kliknij \"Anuluj\".");

		// JFace needs the page control set before the page is shown; the title and empty
		// description are set afterwards.
		setControl(client);

		setTitle("Utworzenie pliku z danymi do trybu awaryjnego");
		setDescription("");
	}
}
