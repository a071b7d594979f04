/*
 * Builds the agency page of six default flags used when new companies, offers and photos are
 * created, such as requiring a NIP number or marking new offers for the internet. Without edit
 * rights the page stays empty and only the base class's no-permissions description is shown.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;

/**
 *
 * Reprezentuje stronę ustawień programu z zakresu wartości domyślnych kreatorów nowych firm/nieruchomości/zdjęć.
 *
 *
 */
public class AgencyNewDataPreferences extends AbstractAgencyPreferencePage {


	public void createFieldEditors() {
		if (!AgencyNewDataPreferences.canModify()) {
			return;
		}
		// Each checkbox is a plain boolean saved by the inherited performOk.
		this.addField(new BooleanFieldEditor("company.nip.required", "Wymagaj numer NIP przy dodawaniu firmy.", this.getFieldEditorParent()));
		this.addField(new BooleanFieldEditor("property.default.to.exchange", "Nowe oferty domyślnie do wymiany ofery.", this.getFieldEditorParent()));
		this.addField(new BooleanFieldEditor("property.default.to.internet", "Nowe oferty domyślnie \"do internetu\".", this.getFieldEditorParent()));
		this.addField(new BooleanFieldEditor("property.default.send.geolocation", "Nowe oferty domyślnie z opcją wysyłania geolokalizacji.", this.getFieldEditorParent()));
		this.addField(new BooleanFieldEditor("photo.default.to.internet", "Nowe zdjęcia domyślnie \"do internetu\".", this.getFieldEditorParent()));
		this.addField(new BooleanFieldEditor("property.default.with.additionaltext", "Dołącz domyślnie dodatkowy tekst do ofert.", this.getFieldEditorParent()));
	}
}
