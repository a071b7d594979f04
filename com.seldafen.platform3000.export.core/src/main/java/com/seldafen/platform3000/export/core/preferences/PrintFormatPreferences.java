/*
 * Preference page for files that hold printouts: one checkbox sets whether HTML printouts insert
 * photos as links, and a radio group chooses which agency data goes into the file name.
 */
package com.seldafen.platform3000.export.core.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PrintFormatPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public PrintFormatPreferences() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia plików z wydrukami.");
	}

	@Override
	public void createFieldEditors() {
		// wydruk www
		addField(new BooleanFieldEditor(
				"com.seldafen.rcp.print.html.image.url",
				"Zdjęcia w wydrukach HTML wstawiaj jako odnośniki (zalecane dla Internet Explorer).",
				getFieldEditorParent()));

		// The stored value is the second string of the chosen row, "login", "name" or "empty", not
		// the label shown.
		addField(new RadioGroupFieldEditor("com.seldafen.rcp.print.file.name.prefix", //$NON-NLS-1$
				"Dane agencji w nazwie pliku", 1, new String[][] { //$NON-NLS-1$
						{ "Login agencji", "login" }, { "Nazwa agencji", "name" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						{ "Brak", "empty" } }, getFieldEditorParent(), //$NON-NLS-1$ //$NON-NLS-2$
				true));
	}

	/**
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
}
