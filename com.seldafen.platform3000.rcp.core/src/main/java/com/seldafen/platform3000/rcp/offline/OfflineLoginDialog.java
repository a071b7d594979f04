/*
 * Shows a modal dialog for offline login, where the user picks one of the given files and enters a
 * password and a key. When OK is accepted, the chosen File, password and key are copied into
 * fields that callers read through the getters after the dialog closes; before that, or after
 * cancel, they stay null. The password box can be pre-filled from an optional preference store.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OfflineLoginDialog extends TitleAreaDialog {
	/**
	 * Preference key read to pre-fill the password field; this dialog only reads it and never
	 * writes it.
	 */
	protected static final String LAST_PASSWORD = "com.seldafen.platform3000.lastpassword";

	private Map<String, File> files;
	private File file;
	private String password;
	private String key;
	private IPreferenceStore preferenceStore;

	public OfflineLoginDialog(Shell parent, Map<String, File> files) {
		super(parent);
		this.files = files;
	}

	/**
	 * With this constructor the password field is pre-filled from the store; the other constructor
	 * leaves it empty.
	 */
	public OfflineLoginDialog(Shell parent, Map<String, File> files, IPreferenceStore preferenceStore) {
		super(parent);
		this.files = files;
		this.preferenceStore = preferenceStore;
	}

	public File getFile() {
		return file;
	}

	public String getPassword() {
		return password;
	}

	public String getKey() {
		return key;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Zaloguj się w trybie awaryjnym");
		Composite temp = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(GridData.FILL_BOTH);
		Composite client = new Composite(temp, SWT.NONE);
		client.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.verticalSpacing = 5;
		client.setLayout(gl);

		Label l = new Label(client, SWT.LEFT);
		l.setText("Wybierz plik a następnie podaj swoje hasło oraz klucz na dzień podany\n"
				+ "w nazwie pliku, aby uruchomić program w trybie awaryjnym.");
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(l);

		l = new Label(client, SWT.LEFT);
		l.setText("Plik: ");
		GridDataFactory.fillDefaults().hint(70, -1).applyTo(l);

		fFile = new Combo(client, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Selection is locked when there is one file or none, since the single entry is
		// pre-selected below.
		fFile.setEnabled(files != null && files.size() > 1);
		GridDataFactory.fillDefaults().hint(150, -1).applyTo(fFile);
		if (files != null && files.size() > 0) {
			Iterator it = files.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				fFile.add((String) pairs.getKey());
				// Each map key is shown as the combo text and its File is attached as named data
				// under that same text, so okPressed and isValid find the file by the displayed
				// text.
				fFile.setData((String) pairs.getKey(), pairs.getValue());
			}
			fFile.select(0);
		}

		l = new Label(client, SWT.LEFT);
		l.setText("Hasło: ");
		GridDataFactory.fillDefaults().hint(70, -1).applyTo(l);

		fPassword = new Text(client, SWT.BORDER);
		fPassword.setEchoChar('*');
		if (getPreferenceStore() != null) {
			fPassword.setText(getPreferenceStore().getString(LAST_PASSWORD));
		}
		GridDataFactory.fillDefaults().hint(150, -1).applyTo(fPassword);

		l = new Label(client, SWT.LEFT);
		l.setText("Klucz: ");
		GridDataFactory.fillDefaults().hint(70, -1).applyTo(l);

		fKey = new Text(client, SWT.BORDER);
		fKey.setEchoChar('*');
		GridDataFactory.fillDefaults().hint(150, -1).applyTo(fKey);

		return client;
	}

	private IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	@Override
	public void create() {
		// Title image and pack come after super.create because the shell and title area exist only
		// then; pack sizes the shell to the fields added in createDialogArea.
		super.create();
		setTitleImage(Platform5000UI.createImage(getShell(), "images/lock_title.png"));
		getShell().pack();
	}

	private Text fKey;
	private Text fPassword;
	private Combo fFile;

	/**
	 * The dialog closes only when validation passes and the file, password and key are all
	 * non-empty; otherwise it stays open, with the error message set by isValid.
	 */
	@Override
	protected void okPressed() {
		Object data = fFile.getData(fFile.getText());
		if (!isValid()) {
			return;
		}
		file = (File) data;
		password = fPassword.getText();
		key = fKey.getText();
		if (file == null || password.length() <= 0 || key.length() <= 0) {
			return;
		}
		super.okPressed();
	}

	/**
	 * Checks the file, then the password format, then the key format. It stops at the first
	 * failure, shows its message and moves focus to that field.
	 */
	private boolean isValid() {
		if (fFile.getData(fFile.getText()) == null) {
			setErrorMessage("Plik nie istnieje");
			fFile.setFocus();
			return false;
		}
		if (!PlatformValidator.isValidPassword(fPassword.getText())) {
			setErrorMessage("Nieprawidłowy format hasła");
			fPassword.setFocus();
			return false;
		}
		if (!PlatformValidator.isValidOfflineKey(fKey.getText())) {
			setErrorMessage("Nieprawidłowy format klucza");
			fKey.setFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Tryb awaryjny programu Agencja3000");
	}
}
