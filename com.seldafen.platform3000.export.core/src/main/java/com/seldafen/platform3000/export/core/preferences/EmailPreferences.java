/*
 * Preference page for the e-mail template: a radio group picks how the subject is built, a text
 * field holds a custom subject, and a multi-line editor holds the message body. The custom subject
 * field is enabled only while the manual subject option is selected. It is kept in step on a user
 * change, on load from the store and on restore of defaults.
 */
package com.seldafen.platform3000.export.core.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.MultipleStringFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EmailPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private RadioGroupFieldEditor subjectTypeList;

	private StringFieldEditor subjectField;

	public EmailPreferences() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Szablon tematu i treści wiadomości.");
	}

	@Override
	protected void createFieldEditors() {
		subjectTypeList = new RadioGroupFieldEditor("com.seldafen.rcp.template_email_subject", "Szablon tematu", 1, new String[][] {
				{ "Domyślny (pusty temat)", "com.seldafen.rcp.template_subject_default" },
				{ "Numer oferty w temacie", "com.seldafen.rcp.template_subject_property_id" },
				{ "Dowolny tekst", "com.seldafen.rcp.template_subject_manual" } }, getFieldEditorParent(), true) {

			/**
			 * 
			 * @see org.eclipse.jface.preference.RadioGroupFieldEditor#fireValueChanged(java.lang.String, java.lang.Object, java.lang.Object)
			 */
			@Override
			protected void fireValueChanged(String property, Object oldValue, Object newValue) {
				super.fireValueChanged(property, oldValue, newValue);

				// The check compares against the option's stored value, not its label, so the
				// field is enabled only for the manual choice.
				enableManaulThemeSettings("com.seldafen.rcp.template_subject_manual".equals(newValue));
			}

			@Override
			protected void doLoad() {
				super.doLoad();

				String subjectType = getPreferenceStore().getString(getPreferenceName());

				enableManaulThemeSettings("com.seldafen.rcp.template_subject_manual".equals(subjectType));
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();

				// Restoring defaults reads the default string, so the enabled state follows the
				// buttons now shown.
				String subjectType = getPreferenceStore().getDefaultString(getPreferenceName());

				enableManaulThemeSettings("com.seldafen.rcp.template_subject_manual".equals(subjectType));
			}
		};
		addField(subjectTypeList);
		// This field is created after the radio group is added. The group's hooks reach it only
		// once the page loads its editors or the user clicks, and by then it is assigned.
		subjectField = new StringFieldEditor("com.seldafen.rcp.template_subject_manual_text", "Temat:", getFieldEditorParent());
		addField(subjectField);

		addField(new MultipleStringFieldEditor("com.seldafen.rcp.email.template", "Wiadomość:", getFieldEditorParent()));
	}

	/**
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	protected void enableManaulThemeSettings(boolean enable) {
		subjectField.setEnabled(enable, getFieldEditorParent());
	}
}
