/*
 * Builds an agency page with one checkbox per locale known to the platform, stored under keys such
 * as lang.pl_PL, and refuses to save while none is checked. Each checkbox's load, default and
 * change callbacks rerun validatePage. Saving first drops the platform's locale cache.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Locale;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 *
 * Reprezentuje stronę ustawień programu z zakresu aktywnych języków.
 *
 *
 */
public class AgencyLocalePreferences extends AbstractAgencyPreferencePage {


	public AgencyLocalePreferences() {
		// Called in the constructor because JFace honours it only before the page's controls are
		// created; the page then has no Restore Defaults or Apply buttons.
		super.noDefaultAndApplyButton();
	}

	@Override
	public void createFieldEditors() {
		if (!AgencyLocalePreferences.canModify()) {
			return;
		}
		String key = null;
		for (final Locale locale : Platform5000UI.getDefault().getAllLocale()) {
			key = new StringBuilder("lang.").append(locale.getLanguage()).append("_").append(locale.getCountry()).toString();
			this.addField(new BooleanFieldEditor(key, locale.getDisplayLanguage(), this.getFieldEditorParent()) {
				@Override
				protected void doLoad() {
					super.doLoad();
					validatePage();
				}

				@Override
				protected void doLoadDefault() {
					super.doLoadDefault();
					validatePage();
				}

				@Override
				protected void valueChanged(final boolean oldValue, final boolean newValue) {
					super.valueChanged(oldValue, newValue);
					validatePage();
				}
			});
		}
	}

	/**
	 * Sprawdza, czy włączono przynajmniej jeden język; jeżeli nie, oznacza stronę jako niepoprawną.
	 */
	private void validatePage() {
		if (this.getFieldEditorParent() == null) {
			return;
		}
		// The checkboxes of BooleanFieldEditor are Buttons among the parent's children, so any
		// checked one makes the page valid.
		for (final Control control : this.getFieldEditorParent().getChildren()) {
			if (control instanceof Button && ((Button) control).getSelection()) {
				setValid(true);
				setErrorMessage(null);
				return;
			}
		}
		setValid(false);
		setErrorMessage("Musisz wybrać przynajmniej jeden język!");
	}

	@Override
	public boolean performOk() {
		Platform5000UI.getDefault().cleanLocaleCache();
		return super.performOk();
	}
}
