/*
 * Builds the agency page that limits program access by IP address, with one list of allowed masks
 * and one of blocked masks, only one of which may be in effect at a time. Each editor's load,
 * default-load and change callbacks drive three shared helpers. updateEnableState locks the other
 * list while one is filled, formatLoadedValues normalizes the loaded pair, and validatePage checks
 * the mask syntax. performOk then strips the text down to mask characters and writes both keys
 * itself, so every save leaves at most one list non-empty.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.preferences.PlatformPreferenceStore;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.IPFieldEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

/**
 *
 * Reprezentuje stronę ustawień programu z zakresu blokowania dostępu do programu ze wskazanych adresów IP.
 *
 *
 */
public class AgencyIpsPreferences extends AbstractAgencyPreferencePage {

	/**
	 * Both editors are read by the helpers, which return early while either of them is still null.
	 */
	private IPFieldEditor allowedField;
	private IPFieldEditor disallowedField;

	@Override
	protected void createFieldEditors() {
		if (!AgencyIpsPreferences.canModify()) {
			return;
		}
		// The help label is created first so it sits above both editors, spanning both grid
		// columns.
		createDescriptionLabel();
		// Every load re-evaluates which list is editable and, once both lists are loaded,
		// normalizes both values. Every edit also revalidates the page.
		this.allowedField = new IPFieldEditor("ips.allowed", "Dozwolone IP:", getFieldEditorParent()) {
			@Override
			protected void doLoad() {
				super.doLoad();
				updateEnableState();
				formatLoadedValues();
			}
			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				updateEnableState();
				formatLoadedValues();
			}
			@Override
			protected void valueChanged() {
				super.valueChanged();
				updateEnableState();
				validatePage();
			}
		};
		// Same callbacks as the allowed editor, so whichever editor changes, the helpers look at
		// the pair together.
		this.disallowedField = new IPFieldEditor("ips.disallowed", "Zablokowane IP:", getFieldEditorParent()) {
			@Override
			protected void doLoad() {
				super.doLoad();
				updateEnableState();
				formatLoadedValues();
			}
			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				updateEnableState();
				formatLoadedValues();
			}
			@Override
			protected void valueChanged() {
				super.valueChanged();
				updateEnableState();
				validatePage();
			}
		};

		this.addField(this.allowedField);
		this.addField(this.disallowedField);
	}

	/**
	 * Tworzy etykietę opisu strony.
	 */
	private void createDescriptionLabel() {
		final StringBuffer description = new StringBuffer();
		description.append("1. Gwiazdka w \"Dozwolone IP\" umożliwia dostęp z wszystkich komputerów.\n");
		description.append("Aby zezwolić na dostęp wybranym adresom IP należy wpisać np.\n\n");
		description.append("a) 192.168.1.1 (blokada tylko wskazanego adresu IP)\n");
		description.append("b) 192.168.1.* (blokada IP zaczynających się od 192.168.1),\n");
		description.append("c) 192.168.1.1-20 (blokada puli adresów IP, czyli 192.168.1.1, 192.168.1.2,\n192.168.1.3 do 192.168.1.20)\n\n");
		description.append("2. Gwiazdka w \"Zablokowane IP\" (należy wcześniej skasować gwiazdkę z\n");
		description.append("\"Dozwolone IP\") oznacza blokadę dostępu ze wszystkich komputerów.\n");
		description.append("W polu \"Zablokowane IP\" możemy wpisywać adresy komputerów, które\n");
		description.append("chcemy blokować, analogicznie do opcji \"Dozwolone IP\".\n\n");
		description.append("Użytkownik z uprawnieniami konta \"Właściciela\" może stosować powyższy\n");
		description.append("mechanizm blokad tylko dla wybranych użytkowników, edytując ustawienia ich\n");
		description.append("loginów w menu \"Narzędzia\" / \"Panel administracyjny\" / \"Lista użytkowników\".\n");
		description.append("System sumuje ustawienia blokad z ustawień wspólnych agencji i ustawień\n");
		description.append("loginu użytkownika.\n");
		description.append("Dozwolone w edycji znaki to: cyfry, kropki, przecinki, gwiazdki i myślniki.");
		final Label l = new Label(this.getFieldEditorParent(), SWT.NONE);
		l.setText(description.toString());
		l.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
	}

	/**
	 * Aktualizuje stan edytorów pól - dozwolone i zablokowane IP są wraże, jednak tylko jedno może być edytowane jednocześnie,
	 * przy ustawieniu jednego stan drugiego ma się zmieniać na niedostępny.
	 */
	private void updateEnableState() {
		if (this.allowedField == null || this.disallowedField == null) {
			return;
		}
		if (!"".equals(this.allowedField.getStringValue())) {
			this.allowedField.setEnabled(true, this.getFieldEditorParent());
			this.disallowedField.setEnabled(false, this.getFieldEditorParent());
		}
		else if (!"".equals(this.disallowedField.getStringValue())) {
			this.disallowedField.setEnabled(true, this.getFieldEditorParent());
			this.allowedField.setEnabled(false, this.getFieldEditorParent());
		}
		else {
			this.allowedField.setEnabled(true, this.getFieldEditorParent());
			this.disallowedField.setEnabled(true, this.getFieldEditorParent());
		}
	}

	/**
	 * Formatuje wartości pól już po wczytaniu danych.
	 */
	private void formatLoadedValues() {
		// The page gives each editor its store just before loading it, the blocked one last, so
		// nothing is normalized while the blocked list is not loaded yet.
		if (this.allowedField == null || this.disallowedField == null || this.disallowedField.getPreferenceStore() == null) {
			return;
		}
		String allowed = this.allowedField.getStringValue();
		if (allowed == null) {
			allowed = "";
		}
		allowed = allowed.replaceAll(",", ", ");
		String disallowed = this.disallowedField.getStringValue();
		if (disallowed == null) {
			disallowed = "";
		}
		disallowed = disallowed.replaceAll(",", ", ");
		// Both empty falls back to allowing every address with "*". Both filled cannot be kept, so
		// the allowed list is reset to "*" and the blocked one is cleared. Exactly one filled list
		// is kept as loaded.
		if ("".equals(allowed) && "".equals(disallowed)) {
			allowed = "*";
			disallowed = "";
		}
		else if (!"".equals(allowed) && !"".equals(disallowed)) {
			allowed = "*";
			disallowed = "";
		}
		this.allowedField.setStringValue(allowed);
		this.disallowedField.setStringValue(disallowed);
	}

	/**
	 * Jeżeli pole jest wypełnione upewnia się, czy format maski IP jest poprawny.
	 * Błędy zgłasza w oknie komunikatów i blokuje wciśnięcie przycisku "OK".
	 * @see PlatformValidator#isValidIpMasks(String)
	 */
	private void validatePage() {
		// The page is reset to valid first, so fixing an earlier error clears it. Only the first
		// failing list is reported, allowed before blocked, and an empty list passes.
		setValid(true);
		setErrorMessage(null);
		if (this.allowedField == null || this.disallowedField == null) {
			return;
		}
		if (!PlatformValidator.isEmpty(this.allowedField.getStringValue()) && !PlatformValidator.isValidIpMasks(this.allowedField.getStringValue())) {
			setValid(false);
			setErrorMessage("Niepoprawna wartość dla dozwolonych IP!");
			return;
		}
		if (!PlatformValidator.isEmpty(this.disallowedField.getStringValue()) && !PlatformValidator.isValidIpMasks(this.disallowedField.getStringValue())) {
			setValid(false);
			setErrorMessage("Niepoprawna wartość dla zablokowanych IP!");
			return;
		}
	}

	@Override
	public boolean performOk() {
		// Repeats the base class's permission check and cache clearing because the inherited
		// performOk is not called. The editors' own store step is therefore skipped, and the keys
		// are written directly below.
		if (!AgencyIpsPreferences.canModify()) {
			new ErrorMessage(ACTIVITY_ERROR).showAssync();
			return false;
		}
		if (this.getPreferenceStore() instanceof PlatformPreferenceStore) {
			((PlatformPreferenceStore) this.getPreferenceStore()).clearCache();
		}
		String allowed = null, disallowed = null;
		if (!"".equals(this.allowedField.getStringValue())) {
			allowed = this.allowedField.getStringValue();
			allowed = allowed.replaceAll("[^0-9.,*-]", "");
			if ("".equals(allowed)) {
				allowed = "*";
			}
			this.getPreferenceStore().setValue("ips.allowed", allowed);
			this.getPreferenceStore().setValue("ips.disallowed", "");
		}
		else if (!"".equals(this.disallowedField.getStringValue())) {
			disallowed = this.disallowedField.getStringValue();
			disallowed = disallowed.replaceAll("[^0-9.,*-]", "");
			// Saving a blocked list clears the allowed key, so the two keys never both hold masks.
			this.getPreferenceStore().setValue("ips.allowed", "");
			this.getPreferenceStore().setValue("ips.disallowed", disallowed);
		}
		else {
			// Both lists empty is saved as allow-all.
			this.getPreferenceStore().setValue("ips.allowed", "*");
			this.getPreferenceStore().setValue("ips.disallowed", "");
		}
		return true;
	}

}
