/*
 * Preference page with a single location editor that stores the default location under
 * "com.seldafen.rcp.main_location" in the user preference store.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.LocationFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LocationPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public LocationPreferences() {
		super(FLAT);
		// Setting the store in the constructor makes the location editor read and write the user
		// store when the page loads and saves.
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia lokalizacji.");
	}
	
	public void createFieldEditors() {
		addField(new LocationFieldEditor("com.seldafen.rcp.main_location", "Domyślna lokalizacja:", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) { 
		
	}

}
