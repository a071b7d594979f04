/*
 * Preference page for how e-mail is sent: a radio group picks the client type, and the SMTP,
 * Thunderbird and charset editor groups below it are enabled or disabled to match that type. All
 * editors read and write the user preference store set in the constructor. The enabling is applied
 * in three ways: once per group while the page is built, from the selected value on each radio
 * change, and from the stored or default value when the radio editor loads. The page loads its
 * editors only after createFieldEditors returns, so the enable methods find every field already
 * assigned.
 */
package com.seldafen.platform3000.export.core.preferences;

import com.seldafen.platform3000.model.EmailClientTypeList;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.EncryptedStringFieldEditor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EmailClientPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * One encrypter instance is shared by the login and password editors.
	 */
	private PlatformEncrypter encrypter = new PlatformEncrypter("");

	private StringFieldEditor sSmtpHost;

	private IntegerFieldEditor sSmtpPort;

	private BooleanFieldEditor bSmtpAuth;

	private StringFieldEditor sSmtpUsername;

	private StringFieldEditor sSmtpPassword;

	private BooleanFieldEditor bSmtpSsl;

	private BooleanFieldEditor bSmtpStarttlsEnabled;

	private BooleanFieldEditor bSendCopyTosender;

	private FileFieldEditor sThunderBirdPath;

	private RadioGroupFieldEditor gCharsetList;

	public EmailClientPreferences() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia klienta pocztowego.");
	}

	@Override
	public void createFieldEditors() {
		// Each row holds a label and an id. Outside Windows the array is one row shorter, which
		// matches the loop below only if ALL contains MSOUTLOOK exactly once; for example, five
		// client types on Linux give four rows.
		String[][] clientList = new String[Platform.getOS().equals("win32") ? EmailClientTypeList.ALL.length
				: EmailClientTypeList.ALL.length - 1][2];
		// j counts filled rows apart from i, so skipping Outlook leaves no empty row in the array.
		for (int i = 0, j = 0; i < EmailClientTypeList.ALL.length; i++) {
			if ((EmailClientTypeList.ALL[i] != EmailClientTypeList.MSOUTLOOK) || Platform.getOS().equals("win32")) {
				clientList[j++] = new String[] { EmailClientTypeList.ALL[i].getName(), EmailClientTypeList.ALL[i].getId() };
			}
		}

		addField(new RadioGroupFieldEditor("com.seldafen.rcp.email_client", "Klient pocztowy", 1, clientList,
				getFieldEditorParent(), true) {

			/**
			 * 
			 * @see org.eclipse.jface.preference.RadioGroupFieldEditor#fireValueChanged(java.lang.String, java.lang.Object, java.lang.Object)
			 */
			@Override
			protected void fireValueChanged(String property, Object oldValue, Object newValue) {
				// Super is called first to keep the base notification. Each group then follows the
				// newly selected id, and the charset group is enabled for either JDIC or Outlook.
				super.fireValueChanged(property, oldValue, newValue);

				enableSmtpSettings(EmailClientTypeList.SMTP.getId().equals(newValue));
				enableThunderbirdSettings(EmailClientTypeList.THUNDERBIRD.getId().equals(newValue));
				enableCharsetSettings(EmailClientTypeList.JDIC.getId().equals(newValue)
						|| EmailClientTypeList.MSOUTLOOK.getId().equals(newValue));
			}

			@Override
			protected void doLoad() {
				super.doLoad();

				// The stored value is read after super.doLoad, so the enabled groups match what
				// the radio buttons now show.
				String clientType = getPreferenceStore().getString(getPreferenceName());

				enableSmtpSettings(EmailClientTypeList.SMTP.getId().equals(clientType));
				enableThunderbirdSettings(EmailClientTypeList.THUNDERBIRD.getId().equals(clientType));
				enableCharsetSettings(EmailClientTypeList.JDIC.getId().equals(clientType)
						|| EmailClientTypeList.MSOUTLOOK.getId().equals(clientType));
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();

				// On restore of defaults the default value is read, not the stored one, because
				// that is what the buttons now display.
				String clientType = getPreferenceStore().getDefaultString(getPreferenceName());

				enableSmtpSettings(EmailClientTypeList.SMTP.getId().equals(clientType));
				enableThunderbirdSettings(EmailClientTypeList.THUNDERBIRD.getId().equals(clientType));
				enableCharsetSettings(EmailClientTypeList.JDIC.getId().equals(clientType)
						|| EmailClientTypeList.MSOUTLOOK.getId().equals(clientType));
			}
		});

		// Read straight from the user store so that each group below starts in the state the saved
		// client implies, before the page loads its editors.
		String clientType = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email_client");

		// smtp
		sSmtpHost = new StringFieldEditor("com.seldafen.rcp.smtp_host", "Adres serwera SMTP:", getFieldEditorParent());
		addField(sSmtpHost);
		sSmtpPort = new IntegerFieldEditor("com.seldafen.rcp.smtp_port", "Port:", getFieldEditorParent());
		addField(sSmtpPort);
		sSmtpUsername = new EncryptedStringFieldEditor(encrypter, "com.seldafen.rcp.smtp_username", "Login:", getFieldEditorParent()) {
			@Override
			public Text getTextControl(Composite parent) {
				Text t = super.getTextControl(parent);
				// A zero echo char makes the login show as typed rather than masked.
				t.setEchoChar('\0');
				return t;
			}
		};
		addField(sSmtpUsername);
		sSmtpPassword = new EncryptedStringFieldEditor(encrypter, "com.seldafen.rcp.smtp_password", "Hasło:", getFieldEditorParent());
		addField(sSmtpPassword);
		bSmtpSsl = new BooleanFieldEditor("com.seldafen.rcp.smtp_ssl", "Szyfrowane połączenie (SMTPS).", getFieldEditorParent());
		addField(bSmtpSsl);
		bSmtpStarttlsEnabled = new BooleanFieldEditor("com.seldafen.rcp.smtp_starttls_enabled", "STARTTLS włączone.",
				getFieldEditorParent());
		addField(bSmtpStarttlsEnabled);
		bSmtpAuth = new BooleanFieldEditor("com.seldafen.rcp.smtp_auth", "Autoryzacja serwera SMTP.", getFieldEditorParent());
		addField(bSmtpAuth);
		bSendCopyTosender = new BooleanFieldEditor("com.seldafen.rcp.email.send_copy_to_sender", "Wyślij kopię na mój adres.",
				getFieldEditorParent());
		addField(bSendCopyTosender);

		// This must follow the creation of all SMTP editors, because enableSmtpSettings
		// dereferences each of them; calling it earlier throws NullPointerException.
		enableSmtpSettings(EmailClientTypeList.SMTP.getId().equals(clientType));

		// Thunderbird
		sThunderBirdPath = new FileFieldEditor("com.seldafen.rcp.email.thunderbird.path", "Lokalizacja programu:",
				getFieldEditorParent()) {

			@Override
			protected boolean checkState() {
				// The editor always reports a valid state and clears any error, so a wrong or
				// missing program path never blocks saving the page; an empty path is accepted as
				// well.
				clearErrorMessage();
				return true;
			}
		};
		sThunderBirdPath.setEmptyStringAllowed(true);
		addField(sThunderBirdPath);

		enableThunderbirdSettings(EmailClientTypeList.THUNDERBIRD.getId().equals(clientType));

		// charset
		gCharsetList = new RadioGroupFieldEditor("com.seldafen.rcp.email_charset_name", "Preferowane kodowanie znaków", 1,
				new String[][] { { "Unicode (UTF-8)", "UTF-8" }, { "Środkowoeuropejski (ISO-8859-2)", "ISO-8859-2" },
						{ "Środkowoeuropejski (Windows-1250)", "CP1250" } }, getFieldEditorParent(), true);
		addField(gCharsetList);
		addField(new BooleanFieldEditor("com.seldafen.rcp.email.send_html_as_attachment",
				"Wydruki HTML wysyłaj jako załącznik (zalecane dla Outlook Express).", getFieldEditorParent()));

		// Only the charset radio group is toggled; the HTML attachment checkbox above stays
		// enabled for every client type.
		enableCharsetSettings(EmailClientTypeList.JDIC.getId().equals(clientType)
				|| EmailClientTypeList.MSOUTLOOK.getId().equals(clientType));
	}

	/**
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * All eight SMTP-related editors are toggled together, including the send-copy checkbox. Each
	 * call passes the shared field editor parent, which setEnabled uses to reach the editor's
	 * controls.
	 */
	protected void enableSmtpSettings(boolean enable) {
		sSmtpHost.setEnabled(enable, getFieldEditorParent());
		sSmtpPort.setEnabled(enable, getFieldEditorParent());
		sSmtpUsername.setEnabled(enable, getFieldEditorParent());
		sSmtpPassword.setEnabled(enable, getFieldEditorParent());
		bSmtpAuth.setEnabled(enable, getFieldEditorParent());
		bSmtpSsl.setEnabled(enable, getFieldEditorParent());
		bSmtpStarttlsEnabled.setEnabled(enable, getFieldEditorParent());
		bSendCopyTosender.setEnabled(enable, getFieldEditorParent());
		
	}

	protected void enableThunderbirdSettings(boolean enable) {
		sThunderBirdPath.setEnabled(enable, getFieldEditorParent());
	}

	protected void enableCharsetSettings(boolean enable) {
		gCharsetList.setEnabled(enable, getFieldEditorParent());
	}
}
