/*
 * Preference page that shows one checkbox in a grid layout and keeps its value in the user
 * preference store of Platform5000UI instead of the page's default store.
 */
package com.seldafen.platform3000.crm.core.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CrmPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public CrmPreferences() {
		super(GRID);
		// The store is set in the constructor so it is in place before the field editors are
		// created and load their values from it.
		this.setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia CRM.");
		
	}

	public void createFieldEditors() {
		addField(new BooleanFieldEditor("com.seldafen.rcp.event_finished_by_defualt", "Nowe zdarzenia domyślnie zakończone.", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {

	}

}
