package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;

/**
 * First-run wizard: asks for the application server address (ServerSelectPage) and stores it in
 * the given preference store, together with the ';'-separated history of used addresses.
 */
public class FirstRunWizard extends Wizard {

	private static final String SERVER_NAME = "com.seldafen.rcp.serwername";
	private static final String SERVER_HISTORY = "com.seldafen.rcp.serwername_history";
	/**
	 * The history keeps at most this many addresses, the newest first.
	 */
	private static final int HISTORY_SIZE = 10;

	private IPreferenceStore preferenceStore;
	private ServerSelectPage serverPage;

	public FirstRunWizard(IPreferenceStore preferenceStore) {
		super();
		this.preferenceStore = preferenceStore;
		setWindowTitle("Kreator pierwszego uruchomienia");
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/a3k_logo_title.png"));
	}

	@Override
	public void addPages() {
		serverPage = new ServerSelectPage(preferenceStore);
		addPage(serverPage);
	}

	@Override
	public boolean performFinish() {
		String url = serverPage.getServerUrl();
		// An empty address keeps the wizard open.
		if (url == null || "".equals(url)) {
			serverPage.setErrorMessage("Wpisz adres serwera aplikacji.");
			return false;
		}
		preferenceStore.setValue(SERVER_NAME, url);

		// The chosen address goes first; older entries follow without duplicates and empty entries.
		List<String> history = new ArrayList<String>();
		history.add(url);
		for (String s : serverPage.getServerHistory()) {
			if (history.size() >= HISTORY_SIZE)
				break;
			if (s != null && !"".equals(s) && !history.contains(s))
				history.add(s);
		}
		StringBuffer sb = new StringBuffer();
		for (String s : history) {
			if (sb.length() > 0)
				sb.append(";");
			sb.append(s);
		}
		preferenceStore.setValue(SERVER_HISTORY, sb.toString());

		// Saved at once, so the address survives even if the program ends before the workbench
		// shuts down normally.
		if (preferenceStore instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) preferenceStore).save();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
