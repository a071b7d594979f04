/*
 * Builds the agency-wide export and printout settings page on the shared agency store that
 * AbstractAgencyPreferencePage sets up. It holds flags for attaching agent data, the print footer
 * and extra offer text with its position. Without edit rights no editors are added, so the page
 * shows only the base class's no-permissions description. Two WSPON MLS credential fields appear
 * only when the store's wspon.mls.active flag is on at the moment the editors are built.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.preferences.PlatformPreferenceStore;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.MultipleStringFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;

/**
 *
 * Reprezentuje stronę ustawień programu z zakresu eksportów.
 *
 *
 */
public class AgencyExportPreferences extends AbstractAgencyPreferencePage {


	@Override
	protected void createFieldEditors() {
		if (!AgencyExportPreferences.canModify()) {
			return;
		}
		this.addField(new BooleanFieldEditor("export.add.agentdata", "Dołącz dane aktywnego agenta w eksportach.", this.getFieldEditorParent()));
		final BooleanFieldEditor bDisabled = new BooleanFieldEditor("export.add.disabled.agentdata", "Dołącz dane nieaktywnego agenta w eksportach (ustawia opiekun agencji).", this.getFieldEditorParent());
		// Shown disabled, so the value can be seen but not changed here; its label states that it
		// is set elsewhere.
		bDisabled.setEnabled(false, this.getFieldEditorParent());
		this.addField(bDisabled);

		this.addField(new BooleanFieldEditor("printfooter.allow.personal", "Umożliwiaj agentom drukowanie własnej stopki.", this.getFieldEditorParent()));

		// stopka wydruku
		this.addField(new MultipleStringFieldEditor("printfooter", "Stopka agencji\nw wydrukach:", this.getFieldEditorParent()));

		// dodatkowy tekst
		this.addField(new MultipleStringFieldEditor("export.additionaltext", "Dodatkowy tekst\nprzy ofertach\nw wydrukach\ni eksportach:", this.getFieldEditorParent()));
		// One column; stores "0" for text below the description and "1" for text above it.
		this.addField(new RadioGroupFieldEditor("export.additionaltext.position", "Dodatkowy tekst dopisywany", 1,
				new String[][] {{"pod opisem", "0"}, {"nad opisem", "1"}}, this.getFieldEditorParent(), true));

		// The store's cache is cleared before the flag below is read, so the check does not rely
		// on a value cached earlier.
		if (this.getPreferenceStore() instanceof PlatformPreferenceStore) {
			((PlatformPreferenceStore) this.getPreferenceStore()).clearCache();
		}
		if (this.getPreferenceStore().getBoolean("wspon.mls.active")) {
			this.addField(new StringFieldEditor("wspon.mls.user.id", "WSPON MLS userId:", this.getFieldEditorParent()));
			this.addField(new StringFieldEditor("wspon.mls.login.token", "WSPON MLS loginToken:", this.getFieldEditorParent()));
		}
	}

}
