/*
 * Base for property editor tabs that filters which fields get created and shows or hides them by
 * offer kind. Each createField overload first asks canShowField, which reads one user preference
 * string per offer type of the property and lets a field through unless a preference turns it off.
 * registerField puts fields whose definition is sale-only or rent-only into two lists and hides
 * them while the matching flag is false; setForSale and setForRent change the flag and re-apply
 * visibility to the whole list. Two helpers dispose sections that have no controls and expand only
 * sections that hold a filled field.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.IPropertyEditPart;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.utils.VisibleFieldsUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;

public abstract class PropertyEditPart extends AbstractEditPart implements
        IPropertyEditPart {

    /**
     * Sale-only fields are kept here so updateFieldsForSale can show or hide them later; a field
     * marked both sale-only and rent-only is in both lists.
     */
    private List<IEditField> fieldForSaleList;
    private List<IEditField> fieldForRentList;

    /**
     * Both flags start true, so without a property no sale-only or rent-only field is hidden.
     */
    private boolean forSale;
    private boolean forRent;

    public PropertyEditPart() {

        this.fieldForSaleList = new ArrayList<IEditField>();
        this.fieldForRentList = new ArrayList<IEditField>();
        this.forSale = true;
        this.forRent = true;

        // Field definitions for the Property model come from this manager, which is stored in the
        // inherited manager field.
        this.manager = FieldManager.getInstance(Property.class);
    }

    @Override
    public void createTabControl(IEditorView editor, Composite parent) {
        super.createTabControl(editor, parent);

        // The flags are copied from the property right after the base tab is built, before
        // subclasses create their fields, so registerField hides the right fields from the start.
        if (this.getProperty() != null) {
            this.forSale = this.getProperty().isSale();
            this.forRent = this.getProperty().isRent();
        }
    }


    /**
     * Returns null unless the editor is a PropertyEditForm; with no property, canShowField allows
     * every field.
     */
    public Property getProperty() {
        if (getEditor() != null && getEditor() instanceof PropertyEditForm) {
            return ((PropertyEditForm) getEditor()).getProperty();
        }
        return null;
    }

    @Override
    public Customer getCustomer() {
        if (getEditor() != null && getEditor() instanceof PropertyEditForm) {
            PropertyEditForm editForm = (PropertyEditForm) getEditor();
            return (editForm.getProperty() != null) ? editForm.getProperty()
                    .getCustomer() : null;
        }
        return null;
    }

    @Override
    public void registerField(IEditField field) {
        super.registerField(field);
        // Only fields backed by a FieldInType are tracked; other fields are registered without any
        // sale or rent handling.
        if (field != null && field.getField() instanceof FieldInType) {
            FieldInType fit = (FieldInType) field.getField();
            if (fit.isForSaleOnly()) {
                if (!this.isForSale())
                    ((EditFieldBase) field).setVisible(false);
                this.fieldForSaleList.add(field);
            }

            if (fit.isForRentOnly()) {
                if (!this.isForRent())
                    ((EditFieldBase) field).setVisible(false);
                this.fieldForRentList.add(field);
            }
        }
    }

    @Override
    public IEditField createField(Composite parent, String fieldname)
            throws FieldException {
        // Returns null instead of a field when the visibility preferences hide it, so callers must
        // accept a null result.
        if (!canShowField(fieldname))
            return null;
        return super.createField(parent, fieldname);
    }

    @Override
    public IEditField createField(Composite parent, String fieldname, int style)
            throws FieldException {
        if (!canShowField(fieldname))
            return null;
        return super.createField(parent, fieldname, style);
    }

    @Override
    public IEditField createField(Composite parent, String fieldname,
            int style, Locale locale, boolean showLocaleInLabel)
            throws FieldException {
        if (!canShowField(fieldname))
            return null;
        return super.createField(parent, fieldname, style, locale,
                showLocaleInLabel);
    }

    /**
     * An ':on' entry for the field in any preference string wins at once, any ':off' entry hides
     * it otherwise, and a field named in none stays visible. For example, with the strings
     * 'price:off' and 'price:on' the first sets result to false, but the second returns true.
     */
    private boolean canShowField(String fieldname) {
        if (this.getProperty() != null) {

            List<OfferType> offerTypes = this.getProperty().getAllTypes();
            // A null type list means no preferences apply, so the field is shown.
            if (offerTypes == null)
                return true;
            List<String> fieldsPreferences = new ArrayList<String>();
            String key = null;
            for (OfferType type : offerTypes) {
                // The key depends on the offer type and on the property's sale and rent flags, so
                // one field can be visible for a sale offer and hidden for a rent offer.
                key = VisibleFieldsUtils
                        .getPreferenceKey("com.seldafen.rcp.visible.fields",
                                type, this.getProperty().isSale(), this
                                        .getProperty().isRent());
                fieldsPreferences.add(Platform5000UI.getDefault()
                        .getUserPreferenceStore().getString(key));
            }

            boolean result = true;
            for (String s : fieldsPreferences) {
                if (containsEntry(s, fieldname + ":on"))
                    return true;

                if (containsEntry(s, fieldname + ":off"))
                    result = false;
            }

            return result;

        } else
            return true;
    }

    /**
     * True when entry occurs in s at the start of a field name, not as the tail of a longer name.
     */
    private static boolean containsEntry(String s, String entry) {
        int i = s.indexOf(entry);
        while (i >= 0) {
            if (i == 0) 
                return true;
            char c = s.charAt(i - 1);
            // For 'area:on' in 'livingarea:on,area:on' the first hit, at index 6, follows the
            // letter 'g' and is skipped; the next hit, at index 14, follows a comma and matches.
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
                return true;
            i = s.indexOf(entry, i + 1);
        }
        return false;
    }

    public boolean isForRent() {
        return forRent;
    }

    public void setForRent(boolean forRent) {
        // Changing the flag re-applies visibility to every tracked rent-only field at once.
        this.forRent = forRent;
        updateFieldsForRent();
    }

    public boolean isForSale() {
        return forSale;
    }

    public void setForSale(boolean forSale) {
        // Changing the flag re-applies visibility to every tracked sale-only field at once.
        this.forSale = forSale;
        updateFieldsForSale();
    }

    protected void updateFieldsForSale() {
        for (IEditField f : fieldForSaleList) {
            // Only EditFieldBase instances can be hidden; other tracked fields are left unchanged.
            if (f instanceof EditFieldBase) {
                EditFieldBase fb = (EditFieldBase) f;
                fb.setVisible(isForSale());
            }
        }
    }

    protected void updateFieldsForRent() {
        for (IEditField f : fieldForRentList) {
            if (f instanceof EditFieldBase) {
                EditFieldBase fb = (EditFieldBase) f;
                fb.setVisible(isForRent());
            }
        }
    }

    /**
     * Disposes each section whose client composite has no child controls, for example when
     * createField returned null for every field meant for it.
     */
    protected void removeEmptySections(Composite parent) {
        if (parent == null || parent.isDisposed())
            return;

        for (Control control : parent.getChildren()) {
            if (control instanceof Section) {
                Section section = (Section) control;
                Composite client = (Composite) section.getClient();
                if (client.getChildren().length == 0)
                    section.dispose();
            }
        }
    }

    protected void expandSectionsWithFilledFields(Composite parent) {
        if (parent == null || parent.isDisposed())
            return;

        for (Control control : parent.getChildren()) {
            if (control instanceof Section) {
                expandSection((Section) control);
            }
        }
    }

    /**
     * Counts the registered fields whose widget parent is this section's client and that are not
     * empty, then expands the section only when the count is above zero.
     */
    private void expandSection(Section section) {
        int filledCount = 0;
        for (IEditField f : this.getFieldList()) {
            EditFieldBase fb = (EditFieldBase) f;
            if (!fb.getParent().equals(section.getClient()))
                continue;
            if (!f.isEmpty()) {
                // non-nullable fields of type 30 hold a Boolean; count them only when set
                if (!f.getField().isAllowNull()
                        && f.getField().getType() == Field.BOOLEAN) {
                    if ((Boolean) fb.getValue())
                        filledCount++;
                } else
                    filledCount++;
            }

        }
        section.setExpanded(filledCount > 0);
    }

}
