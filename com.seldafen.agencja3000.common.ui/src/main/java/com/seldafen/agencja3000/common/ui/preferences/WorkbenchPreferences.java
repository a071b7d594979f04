/*
 * Provides a grid-laid field-editor preference page with a single check box, stored as a boolean
 * under RUN_IN_BACKGROUND.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class WorkbenchPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public WorkbenchPreferences() {
		super(GRID);
		// Values are read and written in the workbench's own preference store, not in a store of
		// this plug-in.
		setPreferenceStore(PlatformUI.getWorkbench().getPreferenceStore());
		setDescription("Ustawienia \u015Brodowiska.");
	}
	
	public void init(IWorkbench workbench) {
		
	}

	public void createFieldEditors() {
		addField(new BooleanFieldEditor("RUN_IN_BACKGROUND", 
				"Uruchamiaj zadania w tle.", getFieldEditorParent()));
	}
}
