/*
 * Edits one ExportAccount in place through a JFace title-area dialog. createDialogArea builds the
 * widgets, adding some only for certain destination types (FTP server address, Gratka key, MLS
 * Lokumnet credentials) or when the agency has departments. It then disposes empty groups, applies
 * the grid layout, attaches info decorations and loads the account's values via fillDialog. On OK,
 * validateData checks the input and asks the agency admin manager to verify the credentials and
 * count active accounts; only when it passes does updateAccountData copy widget values back into
 * the same account. Optional widgets that were never created stay null, and fill, validate and
 * update all use that null to skip them.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.AdminUser;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.NumberOnlyHandler;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Callers get the edited object back from getAccount; a cancelled dialog leaves the account
 * unchanged, because values are written only from okPressed after validation succeeds.
 */
public class ExportAccountEditDialog extends TitleAreaDialog {
	/**
	 * The object being edited; it is modified directly rather than copied, and must be non-null
	 * because createDialogArea reads its agency and destination type.
	 */
	private ExportAccount account;
	/**
	 * Created only when the agency has at least one department, otherwise null. Item 0 is a blank
	 * entry, so item i+1 corresponds to getDepartments().get(i).
	 */
	private Combo agencyDepartment;
	/**
	 * Exists only for FTP destination types; when null, the account's destination is neither
	 * validated nor overwritten.
	 */
	private Text serverAdress;
	private Text fileName;
	private Text loginField;
	private Text passwordField;
	private Button ftpPassive;
	/**
	 * This field and the two MLS Lokumnet fields are created only for their destination types; the
	 * null checks in fill, validate and update depend on that.
	 */
	private Text gratkaKeyField;
	private Text mlsLokumnetIdField;
	private Text mlsLokumnetPasswordField;

	private Button active;
	
	private Button exportPartialActive;
	/**
	 * This and sendIntervalFullField are disabled and cleared whenever their checkbox is off; the
	 * account stores -1 for a disabled interval.
	 */
	private Text sendIntervalPartialField;
	private Button exportFullActive;
	private Text sendIntervalFullField;
	private Button firstFull;
	private Button uploadVerification;
	private Button defaultExportOffer;
	private Button sendGeolocation;
	
	public ExportAccountEditDialog(Shell parentShell, ExportAccount account) {
		super(parentShell);
		this.account = account;
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edycja konta eksportowego");
	}
	@Override
	public void create() {
		// super.create() runs createDialogArea, so the widgets exist before the title is set;
		// pack() afterwards resizes the shell to the finished content.
		super.create();
		setTitle("Konto eksportu danych (" + account.getDestinationTypeName() + ")");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		getShell().pack();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The composite returned by the superclass is not used; all widgets go into the new
		// composite created below, directly on parent.
		super.createDialogArea(parent);
		
		Composite dialog = new Composite(parent, SWT.NONE);

		// updateLayout turns dialog into a two-column grid of equal width, so these two composites
		// sit side by side.
		Composite column1 = new Composite(dialog, SWT.NONE);
		Composite column2 = new Composite(dialog, SWT.NONE);
		
		// All groups are created up front. removeEmptyGroup later disposes the agency and portal
		// groups if no widget was added. The activity group always receives the active checkbox,
		// so it is never removed.
		Group agencyClient = new Group(column1, SWT.NONE);
		agencyClient.setText("Dane agencji");
		Group destinationClient = new Group(column1, SWT.NONE);
		destinationClient.setText("Serwer docelowy");
		Group portalClient = new Group(column1, SWT.NONE);
		portalClient.setText("Ustawienia wybranych portali");
		Group activityClient = new Group(column1, SWT.NONE);
		activityClient.setText("Aktywność konta eksportowego");
		Group partialExportClient = new Group(column2, SWT.NONE);
		partialExportClient.setText("Eksport różnicowy");
		Group fullExportClient = new Group(column2, SWT.NONE);
		fullExportClient.setText("Eksport pełny");
		Group sendClient = new Group(column2, SWT.NONE);
		sendClient.setText("Ustawienia wysyłki");
		Group offerExportClient = new Group(column2, SWT.NONE);
		offerExportClient.setText("Eksport ofert");
		
		if (account.getAgency().getDepartments() != null && account.getAgency().getDepartments().size() > 0) {
			Label agencyDepartmentLabel = new Label(agencyClient, SWT.NONE);
			agencyDepartmentLabel.setText("Filia:");
			agencyDepartment = new Combo(agencyClient, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
			
			// The blank first entry lets the user assign no department; updateAccountData maps
			// selection index 0 to null and index n to department n-1.
			agencyDepartment.add("");
			for (int i = 0; i < account.getAgency().getDepartments().size(); i++) {
				AgencyDepartment department = account.getAgency().getDepartments().get(i);
				agencyDepartment.add(department.getName() + " (" + department.getCity() + ", " + department.getStreet() + ")");
			}
		}
		
		// Only FTP destinations get an editable server address; for any other type the existing
		// destination is passed through unchanged.
		boolean exportFTP = IExportDestinationType.Utils.exportFtp(account.getDestinationType());
		if (exportFTP) {
			Label serverAddressLabel = new Label(destinationClient, SWT.NONE);
			serverAddressLabel.setText("Serwer:");
			serverAdress = new Text(destinationClient, SWT.BORDER);
		}

		Label fileNameLabel = new Label(destinationClient, SWT.NONE);
		fileNameLabel.setText("Nazwa pliku*:");
		fileName = new Text(destinationClient, SWT.BORDER);
		
		Label loginLabel = new Label(destinationClient, SWT.NONE);
		loginLabel.setText("Login*:");
		loginField = new Text(destinationClient, SWT.BORDER);

		Label passwordLabel = new Label(destinationClient, SWT.NONE);
		passwordLabel.setText("Hasło*:");
		passwordField = new Text(destinationClient, SWT.BORDER | SWT.PASSWORD);

		ftpPassive = new Button(destinationClient, SWT.CHECK);
		ftpPassive.setText("Tryb pasywny");

		// typy docelowe portalu Gratka
		if (account.getDestinationType() == IExportDestinationType.GRATKA || account.getDestinationType() == IExportDestinationType.GRATKA_KOMERCYJNE || account.getDestinationType() == IExportDestinationType.GRATKA_RYNEK_PIERWOTNY) {
			Label gratkaKey = new Label(portalClient, SWT.NONE);
			gratkaKey.setText("Kod Gratka:");
			gratkaKeyField = new Text(portalClient, SWT.BORDER);
		}

		// typ docelowy MLS Lokumnet
		if (account.getDestinationType() == IExportDestinationType.MLS_LOKUMNET) {
			Label mlsLokumnetIdLabel = new Label(portalClient, SWT.NONE);
			mlsLokumnetIdLabel.setText("Id MLS Lokumnet:");
			mlsLokumnetIdField = new Text(portalClient, SWT.BORDER);
			
			Label mlsLokumnetPasswordLabel = new Label(portalClient, SWT.NONE);
			mlsLokumnetPasswordLabel.setText("Hasło MLS Lokumnet:");
			mlsLokumnetPasswordField = new Text(portalClient, SWT.BORDER | SWT.PASSWORD);
		}

		active = new Button(activityClient, SWT.CHECK);
		active.setText("Eksport aktywny");
		
		exportPartialActive = new Button(partialExportClient, SWT.CHECK);
		exportPartialActive.setText("Włączony");
		// Enables or clears the partial interval field immediately when the user toggles the
		// checkbox.
		exportPartialActive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateNumberField(exportPartialActive, sendIntervalPartialField);
			}
		});

		Label sendIntervalPartialLabel = new Label(partialExportClient, SWT.NONE);
		sendIntervalPartialLabel.setText("Interwał (w godzinach)*:");
		sendIntervalPartialField = new Text(partialExportClient, SWT.BORDER);
		// Filters keystrokes so the interval text is meant to hold only numbers; validateData
		// still checks the value.
		sendIntervalPartialField.addKeyListener(new NumberOnlyHandler());
		
		exportFullActive = new Button(fullExportClient, SWT.CHECK);
		exportFullActive.setText("Włączony");
		exportFullActive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateNumberField(exportFullActive, sendIntervalFullField);
			}
		});
		
		Label sendIntervalFullLabel = new Label(fullExportClient, SWT.NONE);
		sendIntervalFullLabel.setText("Interwał (w godzinach)*:");
		sendIntervalFullField = new Text(fullExportClient, SWT.BORDER);
		sendIntervalFullField.addKeyListener(new NumberOnlyHandler());

		firstFull = new Button(sendClient, SWT.CHECK);
		firstFull.setText("Wyślij pierwsze pełne");
		// Checking "first full" also switches full export on, but unchecking it leaves full export
		// as it was. The interval field is then re-synced so it is enabled when full export is on.
		firstFull.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (firstFull.getSelection()) {
					exportFullActive.setSelection(true);
				}
				updateNumberField(exportFullActive, sendIntervalFullField);
			}
		});

		uploadVerification = new Button(sendClient, SWT.CHECK);
		uploadVerification.setText("Weryfikuj pliki po wysłaniu");
		
		defaultExportOffer = new Button(offerExportClient, SWT.CHECK);
		defaultExportOffer.setText("Eksportuj nowe oferty na to konto");

		sendGeolocation = new Button(offerExportClient, SWT.CHECK);
		sendGeolocation.setText("Wyślij geokodowanie");

		// Runs before updateLayout so disposed groups are not laid out. fillDialog comes last
		// because it needs every widget to exist.
		removeEmptyGroup(new Group[] {agencyClient, portalClient, activityClient});
		updateLayout(dialog);
		decorateFields();
		fillDialog();
		
		return dialog;
	}
	/**
	 * Uaktualnia pole interwału do wysyłki eksportu
	 * w zależności od tego, czy eksport jest aktywny, czy nie.
	 * @param activeField pole aktywny/nieaktywny
	 * @param intervalField pole z interwałem wysyłki
	 */
	private void updateNumberField(Button activeField, Text intervalField) {
		// Disabling also wipes the text, so a previously typed interval is lost; updateAccountData
		// then stores -1 for that export type.
		if (activeField.getSelection()) {
			intervalField.setEnabled(true);
		} else {
			intervalField.setEnabled(false);
			intervalField.setText("");
		}
	}
	/**
	 * Usuwa grupy, które nie mają w ogóle zawartości.
	 * @param groups grupy do sprawdzenia
	 */
	private void removeEmptyGroup(Group[] groups) {
		for (Group group : groups) {
			// A group with no children gets no widgets from this dialog, so disposing it leaves no
			// empty frame in the layout.
			if (group.getChildren() == null || group.getChildren().length == 0) {
				group.dispose();				
			}
		}
	}
	/**
	 * Ustawia layout kontrolek.
	 * Bazuje tylko na typie kontrolki: button, text lub combo.
	 * Działa poprawnie, kiedy kontrolki są umieszczane jako
	 * bezpośrednie dzieci grupy (a nie jako zagnieżdżone
	 * elementy w innych kontenerach, które mogłyby mieć
	 * stałe rozmiary).
	 * @param parent kontrolka nadrzędna
	 */
	private void updateLayout(Composite parent) {
		// Three levels are configured: dialog → column composites → groups → leaf controls.
		// Anything that is not a Composite, Group, Button, Text or Combo keeps default grid data.
		GridDataFactory.fillDefaults().applyTo(parent);
		GridLayoutFactory.fillDefaults().equalWidth(true).margins(5,5).numColumns(2).applyTo(parent);
		for (Control columnControl : parent.getChildren()) {
			if (columnControl instanceof Composite) {
				Composite column = (Composite)columnControl;
				GridLayoutFactory.fillDefaults().applyTo(column);
				GridDataFactory.fillDefaults().applyTo(column);
				for (Control groupControl : column.getChildren()) {
					if (groupControl instanceof Group) {
						Group group = (Group)groupControl;
						// Two columns per group: a label takes the first cell and its Text or
						// Combo the second. Checkboxes span both cells, so each sits on its own
						// row.
						GridLayoutFactory.fillDefaults().margins(5,5).numColumns(2).spacing(5, 5).applyTo(group);
						GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
						for (Control child : group.getChildren()) {
							if (child instanceof Button) {
								GridDataFactory.fillDefaults().span(2, 1).applyTo(child);
							} else if (child instanceof Text || child instanceof Combo) {
								// Only inputs grab extra horizontal space, so labels stay at their
								// natural width while fields stretch with the dialog.
								GridDataFactory.fillDefaults().grab(true, false).applyTo(child);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Dekoruje pola edycji.
	 */
	private void decorateFields() {
		// Adds info decorations with help texts to the edit fields. The optional portal fields are
		// decorated only when they were created.
		MFormToolkit toolkit = new MFormToolkit(getShell().getDisplay());
		
		toolkit.createDecorationInfo(fileName, 
				"Podaj nazwę pliku. Możesz użyć symboli %Y-%m-%d %h:%i.\n" +
				"Symbole te zostaną zastąpione datą i godziną utworzenia pliku\n" +
				"z eksportem.\n\n" +
				"Jeżeli plik ma być umieszczony w podkatalogu na serwerze, \n" +
				"podaj pełną ścieżkę, pod którą powinien zostać zapisany.\n\n" +
				"Katalog powinien istnieć na serwerze.");		
		
		if (gratkaKeyField != null) {
			toolkit.createDecorationInfo(gratkaKeyField, 
					"Podaj \"klucz offline\" z portalu gratka.pl."); 	
		}

		if (mlsLokumnetIdField != null && mlsLokumnetPasswordField != null) {
			toolkit.createDecorationInfo(mlsLokumnetIdField, 
					"Podaj identyfikator agencji w MLS Lokumnet."); 	
			toolkit.createDecorationInfo(mlsLokumnetPasswordField, 
					"Podaj hasło agencji w MLS Lokumnet."); 	
		}		
		
		toolkit.createDecorationInfo(sendIntervalPartialField, 
				"Minimalna liczba godzin, jaka musi upłynąć od czasu\n" +
				"wysłania poprzedniego eksportu, aby wysłać \n" +
				"kolejny eksport różnicowy na podane konto.");
		toolkit.createDecorationInfo(sendIntervalFullField,
				"Minimalna liczba godzin, jaka musi upłynąć od czasu\n" +
				"wysłania poprzedniego eksportu, aby wysłać \n" +
				"kolejny eksport pełny na podane konto.");		
		
		toolkit.createDecorationInfo(uploadVerification, 
				"Weryfikowanie plików po wysłaniu\n" +
				"(czy znajdują się na serwerze FTP,\n" +
				"nie każdy serwer FTP umożliwia\n" +
				"weryfikację plików).");
		
		toolkit.createDecorationInfo(sendGeolocation, "Wysyła koordynaty z lokalizacją oferty.");
	}
	/**
	 * Wypełnia okno danymi konta eksportowego.
	 */
	private void fillDialog() {

		if (agencyDepartment != null) {
			// Selecting the current department works by matching text in a read-only combo, so
			// this label must be built exactly as the items are in createDialogArea.
			agencyDepartment.setText(account.getDepartment() != null ? 
				account.getDepartment().getName() + " (" + account.getDepartment().getCity() + ", " + account.getDepartment().getStreet() + ")" : "");
		}
		
		if (serverAdress != null) {
			serverAdress.setText(account.getDestination());
		}
		
		fileName.setText(account.getDestinationFileName() != null ? account.getDestinationFileName() : "");
		
		loginField.setText(account.getLogin());
		
		passwordField.setText(account.getPassword());
		
		ftpPassive.setSelection(account.isFtpPassiveMode());
		
		if (gratkaKeyField != null) {
			gratkaKeyField.setText(account.getOfflineCode() != null ? account.getOfflineCode() : "");
		}
		
		if (mlsLokumnetIdField != null && mlsLokumnetPasswordField != null) {
			mlsLokumnetIdField.setText(account.getMlsLokumnetAgencyId() != null ? account.getMlsLokumnetAgencyId() : "");
			mlsLokumnetPasswordField.setText(account.getMlsLokumnetAgencyPassword() != null ? account.getMlsLokumnetAgencyPassword() : "");
		}
		
		active.setSelection(account.isActive());
		
		// A negative interval means that export type is off. For example, -1 leaves the checkbox
		// unchecked and the field disabled, while 0 checks it and shows "0".
		if (account.getIntervalPartial() >= 0) {
			exportPartialActive.setSelection(true);
			sendIntervalPartialField.setText("" + account.getIntervalPartial());
		} else {
			sendIntervalPartialField.setEnabled(false);
		}
		if (account.getIntervalFull() >= 0) {
			exportFullActive.setSelection(true);
			sendIntervalFullField.setText("" + account.getIntervalFull());
		} else {
			sendIntervalFullField.setEnabled(false);
		}
		firstFull.setSelection(account.isFirstFull());
		uploadVerification.setSelection(account.isUploadVerification());
		defaultExportOffer.setSelection(account.isDefaultExportOffer());
		sendGeolocation.setSelection(account.isSendGeolocation());
	}
	/**
	 * @return the account
	 */
	public ExportAccount getAccount() {
		return account;
	}
	/**
	 * Waliduje dane w oknie edycji.
	 * @throws PlatformValidatorException
	 */
	private void validateData() throws PlatformValidatorException {
		// Checks run in order and the first failure throws; okPressed shows its message and keeps
		// the dialog open. The server address is checked only when the FTP field exists.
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
		
		if (gratkaKeyField != null && PlatformValidator.isEmpty(gratkaKeyField.getText())) {
			throw new PlatformValidatorException("Musisz podać kod eksportu do Gratki!");
		}
		
		if (mlsLokumnetIdField != null && mlsLokumnetPasswordField != null) {
			if (PlatformValidator.isEmpty(mlsLokumnetIdField.getText())) {
				throw new PlatformValidatorException("Musisz podać identyfikator agencji w MLS Lokumnet!");
			}
			
			if (PlatformValidator.isEmpty(mlsLokumnetPasswordField.getText())) {
				throw new PlatformValidatorException("Musisz podać hasło agencji w MLS Lokumnet!");
			}
		}
		
		// At least one of partial or full export must be enabled.
		if (!exportPartialActive.getSelection() && !exportFullActive.getSelection()) {
			throw new PlatformValidatorException("Musisz włączyć przynajmniej eksporty różnicowe!");
		}
		
		if (exportPartialActive.getSelection()) {
			// Each enabled interval must pass isNumeric and is then parsed as a float. Partial
			// must be at least 0 and full at least 24: for example, "12" for full is rejected,
			// while "24.5" passes and updateAccountData later stores it truncated to 24.
			if (!PlatformValidator.isNumeric(sendIntervalPartialField.getText())) {
				throw new PlatformValidatorException("Musisz podać, co ile mają być wysyłane eksporty różnicowe!");
			}
			if (Float.parseFloat(sendIntervalPartialField.getText()) < 0) {
				throw new PlatformValidatorException("Nie możesz podać wartości ujemnej dla interwału eksportów różnicowych!");
			}
		}

		if (exportFullActive.getSelection()) {
			if (!PlatformValidator.isNumeric(sendIntervalFullField.getText())) {
				throw new PlatformValidatorException("Musisz podać, co ile mają być wysyłane eksporty pełne!");
			}
			if (Float.parseFloat(sendIntervalFullField.getText()) < 24) {
				throw new PlatformValidatorException("Eksporty pełne nie mogą być wysyłane częściej niż co 24 godziny!");
			}
		}
		
		int activeCount = 0;
		
		try {
			// Builds a throwaway account from the trimmed credentials and cleaned destination (the
			// current destination for non-FTP types) so the server-side check does not touch the
			// edited account. Any PlatformException from verification is reported as invalid login
			// or password.
			ExportAccount testAccount = new ExportAccount();
			testAccount.setActive(active.getSelection());
			testAccount.setDestination(serverAdress != null ? getCleanDestinationUrl() : account.getDestination());
			testAccount.setLogin(loginField.getText().trim());
			testAccount.setPassword(passwordField.getText().trim());
			Platform5000UI.getDefault().getAgencyAdminManager().verifyExportAccount(testAccount);
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new PlatformValidatorException("Dane dostępowe (login, hasło) są nieprawidłowe!");
		}

		try {
			// The count returned here is compared with the agency's export account limit below; a
			// failure to fetch it blocks saving.
			activeCount = Platform5000UI.getDefault().getAgencyAdminManager().getExportAccountCount(0, 0, true, null, null);
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new PlatformValidatorException("Wystąpiły błędy podczas pobierana danych o aktywnych kontach eksportowych agencji");
		}
		
		// The limit applies only when the account is being saved as active and a light or standard
		// installation is present.
		if (active.getSelection() && (Platform5000UI.getDefault().isLightInstalled() || Platform5000UI.getDefault().isStandardInstalled())) {
			int limit = Platform5000UI.getDefault().getAgencyData().getExportAccountLimit();
			// A count above the limit always fails. At exactly the limit, only an account that was
			// not already active is rejected. For example, with limit 3 and count 3, an already
			// active account passes, but activating a new one fails.
			if (activeCount > limit || activeCount == limit && !account.isActive()) {
				String text = "Przekroczyłeś limit " + limit + " aktywnych kont eksportowych. Prosimy o kontakt ze swoim opiekunem handlowym";
				AdminUser attednant = Platform5000UI.getDefault().getAgencyData().getAttendant();
				// The attendant's name is added to the message only when both name and surname are
				// present.
				if (attednant != null && attednant.getName() != null && attednant.getSurname() != null) {
					text += ": " + attednant.getName() + " " + attednant.getSurname();
				}
				throw new PlatformValidatorException(text);
			}
		}
	}
	/**
	 * Uaktualnia dane konta eksportowego wprowadzone w oknie dialogowym. 
	 */
	private void updateAccountData() {
		// Must be called only after validateData succeeded: that guarantees every enabled interval
		// field holds numeric text for Float.parseFloat.
		if (agencyDepartment != null) {
			if (agencyDepartment.getSelectionIndex() > 0) {
				// Subtracts one to skip the blank combo entry; for example, selection index 2 maps
				// to getDepartments().get(1).
				AgencyDepartment department = account.getAgency().getDepartments().get(agencyDepartment.getSelectionIndex() - 1);
				account.setDepartment(department);
			} else {
				account.setDepartment(null);
			}
		}
		if (serverAdress != null) {
			account.setDestination(getCleanDestinationUrl());
		}
		// The file name is stored as typed, while login, password and portal codes are trimmed,
		// matching the trimmed values that validateData verified.
		account.setDestinationFileName(fileName.getText());
		account.setLogin(loginField.getText().trim());
		account.setPassword(passwordField.getText().trim());
		account.setFtpPassiveMode(ftpPassive.getSelection());
		if (gratkaKeyField != null) {
			account.setOfflineCode(gratkaKeyField.getText().trim());
		}
		if (mlsLokumnetIdField != null && mlsLokumnetPasswordField != null) {
			account.setMlsLokumnetAgencyId(mlsLokumnetIdField.getText().trim());
			account.setMlsLokumnetAgencyPassword(mlsLokumnetPasswordField.getText().trim());
		}
		account.setActive(active.getSelection());
		if (exportPartialActive.getSelection()) {
			// The float is truncated by the int cast; for example, "36.9" becomes 36.
			account.setIntervalPartial((int)Float.parseFloat(sendIntervalPartialField.getText()));		
		} else {
			// -1 marks the export type as disabled, which fillDialog recognises through its >= 0
			// test.
			account.setIntervalPartial(-1);
		}
		if (exportFullActive.getSelection()) {
			account.setIntervalFull((int)Float.parseFloat(sendIntervalFullField.getText()));
		} else {
			account.setIntervalFull(-1);
		}
		account.setFirstFull(firstFull.getSelection());
		account.setUploadVerification(uploadVerification.getSelection());
		account.setDefaultExportOffer(defaultExportOffer.getSelection());
		account.setSendGeolocation(sendGeolocation.getSelection());
	}
	private String getCleanDestinationUrl() {
		if (serverAdress == null) {
			return null;
		}
		String url = serverAdress.getText();
		if (url != null && url.startsWith("ftp://")) {
			url = url.replaceAll("ftp://", "");
		}
		return url;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		try {
			// Validation runs before the update, so a rejected input never changes the account;
			// setMessage(null) clears any earlier error.
			validateData();
			updateAccountData();
			setMessage(null);
		} catch (PlatformValidatorException e) {
			// The error is shown as an informational message in the title area, and the return
			// keeps the dialog open for correction.
			setMessage(e.getMessage(), IMessageProvider.INFORMATION);
			return; // Blokada zamknięcia dialogu.
		}
		
		super.okPressed();
	}
}
