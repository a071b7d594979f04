/*
 * Preference page that picks which fields take part in auto-filter matching, built on the shared
 * visible-fields page. isAllowed limits the fields offered to the names listed in
 * ALL_FILTER_FIELDS. copyDefaultValues marks a field as selected by default only when its name
 * appears in DEFAULT_FILTER_FIELDS. Selections are stored per offer type and sale/rent combination
 * under keys with their own prefix.
 */
package com.seldafen.agencja3000.core.standard.preferences;

import com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences;
import com.seldafen.agencja3000.common.ui.views.IAutoFilterConverter;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.utils.VisibleFieldsUtils;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;

import org.eclipse.ui.IWorkbench;

public class AutoFilterFieldsPreferences extends VisibleFieldsPreferences {

    public AutoFilterFieldsPreferences() {
    }

    public void init(IWorkbench workbench) {
        super.init(workbench);
        setTitle("Ustawienia pól w dopasowaniu");
        setDescription("Ustawienie pól, które będą wykorzystywane w dopasowaniu.");
    }

    /**
     * The match is exact and case-sensitive against the field's name. A name missing from the list
     * hides the field from this page.
     */
    protected boolean isAllowed(Field field) {
        for(String s : IAutoFilterConverter.ALL_FILTER_FIELDS) {
            if (s.equals(field.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visibility here means the field is used in matching by default. After the base copy, it is
     * always overwritten with the result of the default-list lookup.
     */
    protected void copyDefaultValues(Field srcField, Field dstField) {
        super.copyDefaultValues(srcField, dstField);
        // czy to pole jest wybrane do wyswietlenia
        boolean found = false;
        for(String s : IAutoFilterConverter.DEFAULT_FILTER_FIELDS) {
            if (s.equals(srcField.getName())) {
                found = true;
                break;
            }
        }
        dstField.setVisible(found);
    }

    /**
     * A null selection gives a null key. Otherwise the fixed prefix is combined with the type and
     * the sale and rent flags, so each combination keeps a separate field list.
     */
    protected String getPreferenceKey(OfferTypeSelection selection) {
        if (selection == null) {
            return null;
        }
        return VisibleFieldsUtils.getPreferenceKey("com.seldafen.rcp.autofilter.fields", selection.getType(), selection.isSale(), selection.isRent());
    }

}
