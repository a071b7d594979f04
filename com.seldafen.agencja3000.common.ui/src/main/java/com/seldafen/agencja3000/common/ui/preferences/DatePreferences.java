/*
 * Builds a per-user page, on the user store, with two radio groups: one for the date format and
 * one for the separator between date and time. The choices in each group come from a platform
 * list. Each entry's title becomes the label, and its format or separator becomes the value that
 * is saved.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.UserDateAndTimeSeparatorList;
import com.seldafen.platform3000.rcp.preferences.UserDateFormatList;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 
 * Strona ustawień użytkownika dotyczących wyświetlania daty.
 * 
 */
public class DatePreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	public DatePreferences() {
		super(FieldEditorPreferencePage.GRID);
		this.setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		this.setDescription("Sposób wyświetlania daty w programie.");
	}
	
	@Override
	public void createFieldEditors() {
		// Each row is {label, stored value}, as RadioGroupFieldEditor expects; a list of three
		// formats, for example, gives a 3x2 table.
		String[][] table = new String[UserDateFormatList.DATE_TYPE_LIST.length][2];
		for (int i = 0; i < UserDateFormatList.DATE_TYPE_LIST.length; i++) {
			table[i] = new String[] {UserDateFormatList.DATE_TYPE_LIST[i].getTitle(),
					UserDateFormatList.DATE_TYPE_LIST[i].getDateFormat()};
		}
		
		this.addField(new RadioGroupFieldEditor("com.seldafen.rcp.user_date_format",
				"Format daty", 1, table, this.getFieldEditorParent(), true));
		
		// The table is rebuilt for the separator list, whose length may differ from the format
		// list.
		table = new String[UserDateAndTimeSeparatorList.SEPARATOR_LIST.length][2];
		for (int i = 0; i < UserDateAndTimeSeparatorList.SEPARATOR_LIST.length; i++) {
			table[i] = new String[] {UserDateAndTimeSeparatorList.SEPARATOR_LIST[i].getTitle(),
					UserDateAndTimeSeparatorList.SEPARATOR_LIST[i].getSeparator()};
		}
		
		this.addField(new RadioGroupFieldEditor("com.seldafen.rcp.user_date_and_time_separator",
				"Separator daty i godziny", 1, table, this.getFieldEditorParent(), true));
	}
	
	@Override
	public void init(final IWorkbench workbench) {
	}

}
