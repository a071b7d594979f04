/*
 * A dialog that fills a caller-supplied ExportAccount with the settings of a new export
 * destination. The type combo drives the form: choosing a type enables the server address field
 * only for FTP exports and loads a default address and file name for that type. On OK,
 * validateData checks the required fields and then asks the agency admin manager to verify the
 * login and password on a temporary account. Only when that passes does updateAccountData write
 * the form, plus several fixed settings, into the supplied account, which getAccount then returns.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.model.interfaces.IExportDestination;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.interfaces.IExportUploadFilename;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportAccountAddDialog extends TitleAreaDialog {

	// main class
	private ExportAccount account;

	// GUI widgets
	private Combo type;
	private Text serverAdress;
	private Text fileName;
	private Text loginField;
	private Text passwordField;
	private Button ftpPassive;
	private Text gratkaKeyField;
	private Text mlsLokumnetIdField;
	private Text mlsLokumnetPasswordField;
	private Button active;
	private Button exportPartialActive;
	private Text sendIntervalPartialField;
	private Button exportFullActive;
	private Text sendIntervalFullField;
	private Button firstFull;
	private Button uploadVerification;
	private Button defaultExportOffer;
	private Button sendGeolocation;

	/**
	 * The account is kept as given and changed in place only when OK succeeds; a cancelled dialog
	 * leaves it untouched.
	 */
	public ExportAccountAddDialog(Shell parentShell, ExportAccount account) {
		super(parentShell);
		this.account = account;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.
	 * Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edycja konta eksportowego");
	}

	/**
	 * The window caption says editing while the title area says new account; both are set
	 * independently here and in configureShell.
	 */
	public void create() {
		super.create();
		setTitle("Nowe konto eksportowe");
		setTitleImage(Platform5000UI.createImage(this.getShell(), "images/edit_title.png"));
		this.getShell().pack();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		body.setLayout(new GridLayout(2, false));

		// form decorations
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// The shared input GridData enforces a minimum width of 400 so the address and file name
		// fields stay readable.
		gd.minimumWidth = 400;
		GridData gdl = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

		Label lblValue = new Label(body, SWT.NONE);
		lblValue.setText("Typ:");

		type = new Combo(body, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.SIMPLE);
		// Combo entries are the display names of IExportDestinationType.ALL in array order, and a
		// selection is mapped back to its type by that name.
		for (int i = 0; i < IExportDestinationType.ALL.length; i++) {
			type.add(IExportDestinationType.Utils.getName(IExportDestinationType.ALL[i]));
		}
		type.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				int currentType = IExportDestinationType.Utils.getType(type.getText());
				// change enabled or disabled for serverAdress component
				boolean exportFTP = IExportDestinationType.Utils.exportFtp(currentType);
				// Only FTP-type exports can edit the address; other types keep the default
				// destination filled in below, but greyed out.
				serverAdress.setEnabled(exportFTP);
				// set default values for destination
				serverAdress.setText(IExportDestination.Utils.getDestination(currentType));
				// set default values for destination file name
				fileName.setText(IExportUploadFilename.Utils.getFilename(currentType));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label lblServer = new Label(body, SWT.NONE);
		lblServer.setLayoutData(gdl);
		lblServer.setText("Adres serwera*:");
		serverAdress = new Text(body, SWT.BORDER);
		serverAdress.setToolTipText("Adres serwera");
		serverAdress.setLayoutData(gd);
		// Disabled until a type is chosen, because the selection listener decides whether the
		// address is editable.
		serverAdress.setEnabled(false);

		Label label = new Label(body, SWT.NONE);
		label.setLayoutData(gdl);
		label.setText("Nazwa pliku*:");
		fileName = new Text(body, SWT.BORDER);
		fileName.setToolTipText("Nazwa pliku");
		fileName.setLayoutData(gd);

		label = new Label(body, SWT.NONE);
		label.setLayoutData(gdl);
		label.setText("Login*:");
		loginField = new Text(body, SWT.BORDER);
		loginField.setLayoutData(gd);
		label = new Label(body, SWT.NONE);
		label.setLayoutData(gdl);
		label.setText("Hasło*:");
		passwordField = new Text(body, SWT.BORDER | SWT.PASSWORD);
		passwordField.setLayoutData(gd);

		label = new Label(body, SWT.NONE);
		label.setLayoutData(gdl);
		// An empty label fills the left column so the checkbox lines up under the input fields.
		label.setText("");
		active = new Button(body, SWT.CHECK);
		active.setText("Aktywny");
		// A fresh left-aligned GridData is made for the checkbox; the labels above keep the
		// earlier right-aligned instance.
		gdl = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		active.setLayoutData(gdl);

		return body;
	}

	/**
	 * returns the edited account.
	 * 
	 * @return export account
	 */
	public ExportAccount getAccount() {
		return account;
	}

	/**
	 * Checks run in field order and stop at the first failure, whose message okPressed shows; the
	 * credential check runs last because it calls the admin manager.
	 */
	private void validateData() throws PlatformValidatorException {
		if (PlatformValidator.isEmpty(type.getText())) {
			throw new PlatformValidatorException("Musisz podać typ eksportu!");
		}
		if (serverAdress != null) {
			if (PlatformValidator.isEmpty(serverAdress.getText())) {
				throw new PlatformValidatorException("Musisz podać adres serwera!");
			}
			if (!PlatformValidator.isValidFtpUrl(serverAdress.getText())) {
				throw new PlatformValidatorException("Nieprawidłowy adres serwera!");
			}
		}
		if (PlatformValidator.isEmpty(fileName.getText())) {
			throw new PlatformValidatorException("Musisz podać nazwę pliku!");
		}
		if (PlatformValidator.isEmpty(loginField.getText())) {
			throw new PlatformValidatorException("Musisz podać login!");
		}
		if (PlatformValidator.isEmpty(passwordField.getText())) {
			throw new PlatformValidatorException("Musisz podać hasło!");
		}
		try {
			// A temporary account is used so the supplied account is not changed when verification
			// fails.
			ExportAccount testAccount = new ExportAccount();
			testAccount.setActive(active.getSelection());
			testAccount.setDestination(serverAdress != null ? getCleanDestinationUrl() : account.getDestination());
			testAccount.setLogin(loginField.getText().trim());
			testAccount.setPassword(passwordField.getText().trim());
			// test account data
			Platform5000UI.getDefault().getAgencyAdminManager().verifyExportAccount(testAccount);
		} catch (PlatformException e) {
			e.printStackTrace();
			// Any PlatformException from verification is reported as invalid login or password,
			// whatever its cause.
			throw new PlatformValidatorException("Dane dostępowe (login, hasło) są nieprawidłowe!");
		}
	}

	private void updateAccountData() {
		// Department is cleared, and intervals, passive FTP, first-full, upload verification,
		// default offer and geolocation are set to fixed values, not read from any widget.
		account.setDepartment(null);
		account.setDestinationType(IExportDestinationType.Utils.getType(type.getText()));
		if (serverAdress != null) {
			account.setDestination(getCleanDestinationUrl());
		}
		// The file name is stored as typed, while login and password are trimmed of surrounding
		// whitespace.
		account.setDestinationFileName(fileName.getText());
		account.setLogin(loginField.getText().trim());
		account.setPassword(passwordField.getText().trim());
		account.setFtpPassiveMode(true);
		account.setActive(active.getSelection());
		account.setIntervalPartial(2);
		account.setIntervalFull(1080);
		account.setFirstFull(true);
		account.setUploadVerification(true);
		account.setDefaultExportOffer(false);
		account.setSendGeolocation(false);
	}

	/**
	 * Get destination url without prefix ftp://
	 * 
	 * @return destination
	 */
	private String getCleanDestinationUrl() {
		if (serverAdress == null) {
			return null;
		}
		// The field's enabled state is saved and restored around the read, so a disabled field
		// stays disabled afterwards.
		boolean isEnabled = serverAdress.isEnabled();
		serverAdress.setEnabled(true);
		String url = serverAdress.getText();
		if (url != null && url.startsWith("ftp://")) {
			url = url.replaceAll("ftp://", "");
		}
		serverAdress.setEnabled(isEnabled);
		return url;
	}

	protected void okPressed() {

		try {
			validateData();
			updateAccountData();
			// Validation must come before updateAccountData, so the account is only changed with
			// data that passed every check.
			setMessage(null, IMessageProvider.NONE);
		} catch (PlatformValidatorException e) {
			// The error appears in the title area as an information message and the early return
			// keeps the dialog open for correction.
			setMessage(e.getMessage(), IMessageProvider.INFORMATION);
			return;
		}
		super.okPressed();
	}
}
