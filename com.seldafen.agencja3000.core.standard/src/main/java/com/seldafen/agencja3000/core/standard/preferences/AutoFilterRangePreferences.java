/*
 * Preference page with two percentage fields that set how far prices and areas may differ during
 * matching. One field applies to offers and the other to seekers. Both are stored in the user
 * preference store. The GRID layout lines up the labels and editors in columns.
 */
package com.seldafen.agencja3000.core.standard.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.PercentFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Ustawienia parametrow dopasowania
 */
public class AutoFilterRangePreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public AutoFilterRangePreferences() {
        super(FieldEditorPreferencePage.GRID);
        // The store is set in the constructor rather than in init, so the field editors created
        // later already load from and save to the user store.
        setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
        setDescription("Ustawienie tolerancji dla niektórych pól w dopasowaniu.");
    }

    @Override
    protected void createFieldEditors() {
        addField(new PercentFieldEditor(
                "com.seldafen.rcp.property.value.increase.percent",
                "Tolerancja cen i powierzchni ofert:", getFieldEditorParent()));
        addField(new PercentFieldEditor(
                "com.seldafen.rcp.request.value.increase.percent",
                "Tolerancja cen i powierzchni poszukujących:", getFieldEditorParent()));
    }

    /**
     * Nothing to prepare, because the constructor already set up the store.
     */
    public void init(IWorkbench workbench) {
    }

}
