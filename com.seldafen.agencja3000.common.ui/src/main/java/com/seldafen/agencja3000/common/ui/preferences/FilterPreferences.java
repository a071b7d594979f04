/*
 * Preference page with one checkbox, stored under "filter.acceptnull" in the user preference
 * store, that sets whether filters accept empty values.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class FilterPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	
	public FilterPreferences() {
		// FLAT places the editors one under another. The user store is set here so the field
		// editor loads from it and saves to it.
		super(FLAT);
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Podstawowe ustawienia interfejsu programu.");
	}
	
	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("filter.acceptnull", "Akceptuj puste wartości podczas stosowania filtrów.", getFieldEditorParent()));
	}

	/**
	 * Nothing to prepare; the store is set in the constructor.
	 */
	public void init(IWorkbench workbench) {		
	}

}
