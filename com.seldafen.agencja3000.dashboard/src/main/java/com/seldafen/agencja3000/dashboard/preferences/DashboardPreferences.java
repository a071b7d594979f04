/*
 * Preference page over the shared user preference store with two checkboxes: the startup flag that
 * the startup step reads, and a flag for minimizing dashboard parts that have no data.
 */
package com.seldafen.agencja3000.dashboard.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DashboardPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage
{

	public DashboardPreferences()
	{
		// GRID style lays the field editors out in a grid in the field editor parent.
		super(FieldEditorPreferencePage.GRID);
		// Using the user store means values saved here are read back through the same store at
		// startup.
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia tablicy agenta.");
	}

	public void createFieldEditors()
	{
		addField(new BooleanFieldEditor("com.seldafen.rcp.dashboard.startup", "Uruchamiaj tablicę na starcie.", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.seldafen.rcp.dashboard.hide_empty_part", "Minimalizuj bloki bez danych.", getFieldEditorParent()));

	}

	public void init(IWorkbench workbench)
	{

	}

}
