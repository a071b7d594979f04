/*
 * Builds the agency's main settings page: the default customer number, whether customers left
 * unassigned are deleted along with an offer, the VAT rate, where new comments go and the import
 * auto-translation mode. Nothing is added without edit rights.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.toolkit.pref.fields.DefaultCustomerFieldEditor;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.PercentFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;

/**
 *
 * Reprezentuje stronę głównych ustawień programu z zakresu agencji.
 *
 */
public class AgencyMainPreferences extends AbstractAgencyPreferencePage {
	protected void createFieldEditors() {
		if (!AgencyMainPreferences.canModify()) {
			return;
		}
		this.addField(new DefaultCustomerFieldEditor("customer.default.number",
				"Numer domyślnego kontrahenta:", this.getFieldEditorParent()));
		this.addField(new BooleanFieldEditor("customer.unassigned.delete",
				"Usuwaj nieprzypisanych kontrahentów po usunięciu oferty.", this.getFieldEditorParent()));
		this.addField(new PercentFieldEditor("vat",
				"Stawka VAT:", this.getFieldEditorParent()));
		// Radio editors store the second column as a string: "0" for bottom and "1" for top here,
		// and "0", "1" or "2" for the translation mode below.
		this.addField(new RadioGroupFieldEditor("comment.direction",
				"Miejsce nowych komentarzy", 1,
				new String[][] {{"na dole", "0"}, {"na górze", "1"}},
				this.getFieldEditorParent(), true));
		this.addField(new RadioGroupFieldEditor("import.autotranslation",
				"Translacja automatyczna", 1,
				new String[][] {
						{"wyłączona (ręczna)", "0"},
						{"automatyczna (kopiowanie)",	"1"},
						{"automatyczna (wartości kanoniczne)",	"2"}},
				this.getFieldEditorParent(), true));
	}

}
