/*
 * Shared base for property search tabs. Subclasses build widgets through the protected create
 * methods, which store them in fields and register filter fields in fieldList. fillTab pushes a
 * FilterInType into those widgets, taken from the imported property list view when its source's
 * search tab id equals getID(), otherwise from the default filter. doSave reads the widgets back
 * into a new FilterInType and an agency list. Offer types and agencies are matched between widgets
 * and model by toString(). createTabControl must run before createSearchField, which reads the
 * editor, and before updateTypeField, which lays out the parent.
 */
package com.seldafen.platform3000.offerbank.ui.views.tab;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.offerbank.ui.utils.FormUtils;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyListView;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.AgentSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.BooleanSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.DateSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.DictionarySearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.IFilterField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.LocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.NumberRangeField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.PriceRangeField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.TextSearchField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Base class for property search forms
 */
public abstract class PropertySearchBaseTab implements IEditorTab {

    /**
     * Created on the default display when the tab is constructed and disposed in dispose().
     */
    private MFormToolkit toolkit = new MFormToolkit(Display.getDefault());

    private IEditorView editor;

    private Composite parent;

    /**
     * Null unless a subclass called createDateField; protected so subclasses can read the chosen
     * start date.
     */
    protected DateChooserCombo fDateFrom;

    protected DateChooserCombo fDateTo;

    /**
     * Criteria name the date range is saved under and read from; while null, doSave and fillTab
     * skip the date controls entirely.
     */
    private String dateFieldName;

    /**
     * Sale and rent handling in doSave, fillTab and isValid only runs when both checkboxes exist.
     */
    private Button forSaleBtn;

    private Button forRentBtn;

    /**
     * Items are offer type toString() values; while null, getSelectedTypes returns an empty list
     * and type handling is skipped.
     */
    private List typeList;

    private List agencyList;

    /**
     * Filter fields added by createSearchField and by createOfferTypeList; doSave, fillTab and
     * updateTypeField iterate it.
     */
    private Collection<IFilterField> fieldList = new ArrayList<IFilterField>();

    /**
     * Replaced by a new instance on every doSave, and by the view's filter or the default one in
     * fillTab.
     */
    private FilterInType filter;

    /**
     * The list given to createAgenciesList, sorted in place there; doSave maps selected strings
     * back to agencies through it.
     */
    private java.util.List<OfferBankAgency> allAgencies;

    /**
     * Agencies selected at the last doSave, or taken from the view in fillTab; doSave sets it to
     * null when no selected string matched an agency.
     */
    private java.util.List<OfferBankAgency> agencies;

    public abstract String getID();

    protected MFormToolkit getToolkit() {
        return toolkit;
    }

    /**
     * Rebuilds the filter from scratch, so anything not present in the widgets at save time is
     * dropped.
     */
    public void doSave() {
        setFilter(new FilterInType());
        for (IFilterField f : getFieldList()) {
            // Each field is updated before it is checked, so even fields that are skipped have
            // read their control.
            f.update();
            // Fields that do not apply to every selected offer type are hidden by updateTypeField,
            // and their criteria are left out here as well.
            if (!isFieldInTypes(f, getSelectedTypes()))
                continue;
            // Both the field's own name and its bool field name are cleared, so a field leaves at
            // most the one criterion that getCriteria returns.
            getFilter().remove(f.getField().getName());

            if (f.getField().hasBoolField())
                getFilter().remove(f.getField().getBoolField().getName());

            if (!f.isEmpty())
                getFilter().set(f.getCriteria());
        }
        // A date range is saved only when both ends are chosen; one open end saves no date
        // criterion.
        if (fDateFrom != null && fDateFrom.getValue() != null && fDateTo != null && fDateTo.getValue() != null && dateFieldName != null) {
            getFilter().set(Criteria.between(dateFieldName, fDateFrom.getValue(), fDateTo.getValue()));
        }

        // With both boxes checked, sale and rent each get IN {true, false}, which matches either
        // value, so neither restricts. With only sale checked, sale = true and rent gets no
        // criterion. The setSale and setRent flags are what fillTab reads to restore the
        // checkboxes.
        if ((forSaleBtn != null) && (forRentBtn != null)) {
            if (forSaleBtn.getSelection()) {
                if (forRentBtn.getSelection()) {
                    getFilter().set(Criteria.in("sale", new Comparable[] { true, false }));
                } else {
                    getFilter().set(Criteria.eq("sale", true));
                }
                getFilter().setSale(true);
            }
            if (forRentBtn.getSelection()) {
                if (forSaleBtn.getSelection()) {
                    getFilter().set(Criteria.in("rent", new Comparable[] { true, false }));
                } else {
                    getFilter().set(Criteria.eq("rent", true));
                }
                getFilter().setRent(true);
            }
        }

        // Types are added in global offer type order, as returned by getSelectedTypes.
        if (typeList != null) {
            for (OfferType type : getSelectedTypes()) {
                getFilter().addOfferType(type);
            }
        }
        // When agencyList exists, agencies is overwritten: matches are kept in the sorted
        // allAgencies order, and an empty match becomes null. When agencyList is null, agencies
        // keeps its previous value.
        if (agencyList != null && allAgencies != null) {
            java.util.List<OfferBankAgency> selectedAgencies = new ArrayList<OfferBankAgency>();
            String[] selection = agencyList.getSelection();
            for (OfferBankAgency oba : allAgencies) {
                for (String s : selection) {
                    if (oba.toString().equals(s))
                        selectedAgencies.add(oba);
                }
            }
            if (selectedAgencies != null && selectedAgencies.size() > 0) {
                setAgencies(selectedAgencies);
            } else {
                setAgencies(null);
            }
        }
    }

    /**
     * Maps the selected strings back by toString() against the global offer type list, not the
     * list passed to createOfferTypeList. Types therefore come back in global order. A tab without
     * the type list selects none.
     */
    private java.util.List<OfferType> getSelectedTypes() {
        String[] selection = typeList != null ? typeList.getSelection() : new String[0];
        java.util.List<OfferType> types = new ArrayList<OfferType>();
        for (OfferType type : Platform5000UI.getDefault().getOfferTypes()) {
            for (String s : selection) {
                if (type.toString().equals(s)) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    /**
     * Fields that are not FieldInType always apply. A FieldInType applies only if isIn holds for
     * every type given, so an empty list also yields true. Example: a field valid for two types,
     * with one of them and a third type selected, returns false.
     */
    private boolean isFieldInTypes(IFilterField f, java.util.List<OfferType> types) {
        if (f.getField() instanceof FieldInType) {
            for (OfferType type : types) {
                if (!((FieldInType) f.getField()).isIn(type)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first failing Polish message in the order sale/rent, offer type, agency, or null
     * when all pass; each check runs only if its control was created.
     */
    public String isValid() {
        if (forSaleBtn != null && forRentBtn != null && !forSaleBtn.getSelection() && !forRentBtn.getSelection()) {
            return "Musisz wybrać przynajmniej jeden typ!";
        }
        if (typeList != null && typeList.getSelection().length == 0) {
            return "Musisz wybrać przynajmniej jeden typ nieruchomości!";
        }
        if (agencyList != null && agencyList.getSelection().length == 0) {
            return "Musisz wybrać przynajmniej jedną agencję!";
        }
        return null;
    }

    protected int getSelectedAgenciesCount() {
        return (agencyList != null) ? agencyList.getSelection().length : 0;
    }

    /**
     * Restores the view's last search only when the view's offer bank source belongs to this tab;
     * otherwise the current filter stays. A null filter, or one with no criteria, falls back to
     * the default.
     */
    public void fillTab() {
        ImportedPropertyListView view = FormUtils.getImportedPropertyListView();
        if (view != null && view.getOfferBankSource() != null && view.getOfferBankSource().getSearchTabId().equals(getID())) {
            setFilter(view.getFilter());
            setAgencies(view.getAgencies());
        }
        if (getFilter() == null || getFilter().getCriteria().size() == 0)
            setFilter(getDefaultFilter());
        fillTab(getFilter());
    }

    /**
     * Pushes a filter into every created control; filter fields, dates and checkboxes are reset
     * first, so values not in fit are cleared.
     */
    private void fillTab(FilterInType fit) {
        Criteria c = null;

        for (IFilterField f : getFieldList()) {
            // Clearing the criteria and calling fillFilter resets the control before the lookup.
            // This matters when the filter has no criterion for the field.
            f.setCriteria(null);
            f.fillFilter();
            // The lookup uses the field name first and falls back to the bool field name, matching
            // the two names doSave clears.
            c = fit.getCriteria(f.getField().getName());
            if (c != null) {
                f.setCriteria(c);
            } else if (f.getField().hasBoolField()) {
                c = fit.getCriteria(f.getField().getBoolField().getName());
                f.setCriteria(c);
            }
            f.fillFilter();
            f.update();
        }

        if (fDateFrom != null && fDateTo != null && dateFieldName != null) {
            fDateFrom.setValue(null);
            fDateTo.setValue(null);
            c = fit.getCriteria(dateFieldName);
            // The cast assumes the criterion saved under dateFieldName holds Date ends, as doSave
            // writes them.
            if (c != null && c.getRangeFrom() != null && c.getRangeTo() != null) {
                fDateFrom.setValue((Date) c.getRangeFrom());
                fDateTo.setValue((Date) c.getRangeTo());
            }
        }

        if ((forSaleBtn != null) && (forRentBtn != null)) {
            forSaleBtn.setSelection(false);
            forRentBtn.setSelection(false);
            // The checkboxes follow the isSale and isRent flags, not the sale and rent criteria.
            if (fit.isSale()) {
                forSaleBtn.setSelection(true);
            }
            if (fit.isRent()) {
                forRentBtn.setSelection(true);
            }
        }
        // The type selection is replaced only when fit has types; otherwise the list keeps
        // whatever was selected before.
        if (typeList != null && fit.getAllTypes() != null && fit.getAllTypes().size() > 0) {
            String[] selection = new String[fit.getAllTypes().size()];
            int i = 0;
            for (OfferType type : fit.getAllTypes()) {
                selection[i] = type.toString();
                i++;
            }
            typeList.deselectAll();
            typeList.setSelection(selection);
        }
        // Runs after the type selection is set, so field visibility matches the restored types.
        updateTypeField();
        // Uses the stored agencies, not fit. When agencies is null or empty, the current agency
        // selection is kept, so a reset does not change it.
        if (agencyList != null && getAgencies() != null && getAgencies().size() > 0) {
            String[] selection = new String[getAgencies().size()];
            int i = 0;
            for (OfferBankAgency oba : getAgencies()) {
                selection[i] = oba.toString();
                i++;
            }
            agencyList.deselectAll();
            agencyList.setSelection(selection);
        }
    }

    /**
     * Shows the default filter in the widgets without storing it in filter; the stored filter
     * changes only on doSave or fillTab().
     */
    public void resetTab() {
        fillTab(getDefaultFilter());
    }

    /**
     * The default allows both sale and rent, with IN {true, false} for each and both flags set. It
     * selects the first global offer type whose getType() is 1, or no type if none matches.
     */
    public FilterInType getDefaultFilter() {
        FilterInType defFilter = new FilterInType();
        defFilter.set(Criteria.in("sale", new Comparable[] { true, false }));
        defFilter.set(Criteria.in("rent", new Comparable[] { true, false }));
        defFilter.setRent(true);
        defFilter.setSale(true);
        for (OfferType type : Platform5000UI.getDefault().getOfferTypes()) {
            if (type.getType() == 1) {
                defFilter.addOfferType(type);
                break;
            }
        }
        return defFilter;
    }

    /**
     * Only stores references; nothing is built here.
     */
    public void createTabControl(IEditorView editor, Composite parent) {
        this.editor = editor;
        this.parent = parent;
    }

    public abstract boolean isShowTab(IEditorView editorView);

    public void setFocus() {

    }

    /**
     * Disposes the composite passed to createTabControl, with all its children, and then the
     * toolkit.
     */
    public void dispose() {
        if (parent != null && !parent.isDisposed()) {
            parent.dispose();
            parent = null;
        }
        if (toolkit != null) {
            toolkit.dispose();
        }
    }

    public FilterInType getFilter() {
        return filter;
    }

    public void setFilter(FilterInType filter) {
        this.filter = filter;
    }

    public java.util.List<OfferBankAgency> getAgencies() {
        return agencies;
    }

    public void setAgencies(java.util.List<OfferBankAgency> agencies) {
        this.agencies = agencies;
    }

    public IEditorView getEditor() {
        return editor;
    }

    public Composite getParent() {
        return parent;
    }

    /**
     * Builds two label and combo pairs, each combo in its own zero-margin two-column composite,
     * and records which criteria name the range uses. Both combos use the same GridData: 90 by 24
     * pixels.
     */
    protected void createDateField(Composite client, String fieldName) {
        dateFieldName = fieldName;

        GridData gd = new GridData(GridData.BEGINNING);
        gd.widthHint = 90;
        gd.heightHint = 24;

        Label lFrom = new Label(client, SWT.WRAP);
        lFrom.setText("Wyświetl od:");
        lFrom.setLayoutData(GridDataFactory.fillDefaults().create());

        Composite clientFrom = new Composite(client, SWT.NONE);
        GridLayout l = new GridLayout(2, false);
        l.marginHeight = 0;
        l.marginWidth = 0;
        l.verticalSpacing = 0;
        l.marginRight = 0;
        l.marginLeft = 0;
        l.marginBottom = 0;
        l.marginTop = 0;
        clientFrom.setLayoutData(new GridData());
        clientFrom.setLayout(l);

        fDateFrom = new DateChooserCombo(clientFrom, SWT.BORDER);
        fDateFrom.setLayoutData(gd);
        // Editing the start date pushes the end date forward if it would fall before the start.
        fDateFrom.addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                checkEndDate();
            }
        });

        Label lTo = new Label(client, SWT.WRAP);
        lTo.setText("Wyświetl do:");
        lTo.setLayoutData(GridDataFactory.fillDefaults().create());

        Composite clientTo = new Composite(client, SWT.NONE);
        l = new GridLayout(2, false);
        l.marginHeight = 0;
        l.marginWidth = 0;
        l.verticalSpacing = 0;
        l.marginRight = 0;
        l.marginLeft = 0;
        l.marginBottom = 0;
        l.marginTop = 0;
        clientTo.setLayoutData(new GridData());
        clientTo.setLayout(l);

        fDateTo = new DateChooserCombo(clientTo, SWT.BORDER);
        fDateTo.setLayoutData(gd);
        // Editing the end date pulls the start date back if it would fall after the end.
        fDateTo.addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                checkStartDate();
            }
        });
    }

    /**
     * Does nothing until both dates are set. Example: start on the 10th and end on the 5th makes
     * the end the 10th.
     */
    private void checkEndDate() {
        if (fDateFrom != null && fDateTo != null) {
            if (fDateFrom.getValue() == null || fDateTo.getValue() == null)
                return;
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(fDateFrom.getValue());

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(fDateTo.getValue());
            if (startDate.getTime().after(endDate.getTime())) {
                fDateTo.setValue(startDate.getTime());
            }
        }
    }

    /**
     * Mirror of checkEndDate: start on the 10th and end on the 5th makes the start the 5th.
     */
    private void checkStartDate() {
        if (fDateFrom != null && fDateTo != null) {
            if (fDateFrom.getValue() == null || fDateTo.getValue() == null)
                return;
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(fDateFrom.getValue());

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(fDateTo.getValue());
            if (endDate.getTime().before(startDate.getTime())) {
                fDateFrom.setValue(endDate.getTime());
            }
        }
    }

    /**
     * The second label has no text, so in a two-column client the rent checkbox sits under the
     * sale one. Neither box is selected until fillTab runs.
     */
    protected void createSaleRentField(Composite client) {
        Label lForSaleBtn = new Label(client, SWT.NONE);
        lForSaleBtn.setText("Typ transakcji:");
        lForSaleBtn.setLayoutData(GridDataFactory.fillDefaults().create());

        forSaleBtn = new Button(client, SWT.CHECK);
        forSaleBtn.setText("na sprzedaż");

        Label lForRentBtn = new Label(client, SWT.NONE);
        lForRentBtn.setLayoutData(GridDataFactory.fillDefaults().create());

        forRentBtn = new Button(client, SWT.CHECK);
        forRentBtn.setText("na wynajem");
    }

    protected void createOfferTypeList(Composite client) {
        createOfferTypeList(client, Platform5000UI.getDefault().getOfferTypes());
    }

    /**
     * Items are shown in the order of offerTypes, but getSelectedTypes maps them back against the
     * global list. A type passed here that is not in the global list can never be returned.
     */
    protected void createOfferTypeList(Composite client, java.util.List<OfferType> offerTypes) {
        Label dl = new Label(client, SWT.WRAP);
        dl.setText("Typ nieruchomości:\n(Wciśnij \"Ctrl\", aby\nwybrać kilka typów)");
        dl.setLayoutData(GridDataFactory.fillDefaults().create());

        typeList = new List(client, SWT.MULTI | SWT.BORDER);
        GridData gridData = new GridData();
        gridData.widthHint = 300;
        typeList.setLayoutData(gridData);
        for (OfferType t : offerTypes) {
            typeList.add(t.toString());
        }

        // Any change of selection re-runs the visibility check, so filter fields for types no
        // longer selected disappear at once.
        typeList.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateTypeField();
            }
        });

        // Adds the commercialType field from Property's field metadata under the list and narrows
        // its dictionary control to 290 pixels. A FieldException is printed and the field is
        // skipped.
        try {
            FieldManager manager = FieldManager.getInstance(Property.class);
            IFilterField field = createSearchField(client, manager.getField("commercialType"));
            if (field instanceof DictionarySearchField) {
                ((DictionarySearchField) field).getfValue().setLayoutData(GridDataFactory.fillDefaults().hint(290, SWT.DEFAULT).grab(false, false).create());
            }
            fieldList.add(field);
        } catch (FieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes every field visible, then hides the ones not valid for all selected types, and re-lays
     * out the whole parent. Every field in fieldList must be a FilterFieldBase, or the cast fails.
     */
    private void updateTypeField() {
        if (typeList == null || fieldList == null)
            return;
        resetVisibleFields();
        for (IFilterField f : fieldList) {
            if (!isFieldInTypes(f, getSelectedTypes())) {
                ((FilterFieldBase) f).setVisible(false);
            }
        }
        this.parent.layout(true, true);
    }

    private void resetVisibleFields() {
        for (IFilterField f : fieldList) {
            ((FilterFieldBase) f).setVisible(true);
        }
    }

    /**
     * A null or empty list builds nothing, which leaves agencyList null; isValid and doSave then
     * ignore agencies.
     */
    protected void createAgenciesList(Composite client, java.util.List<OfferBankAgency> allAgencies) {
        if (allAgencies == null || allAgencies.size() == 0)
            return;

        this.allAgencies = allAgencies;

        Label l = new Label(client, SWT.WRAP);
        l.setText("Agencje:\n(Wciśnij \"Ctrl\",\naby wybrać\nkilka agencji)");

        Composite client2 = new Composite(client, SWT.NONE);
        client2.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        agencyList = new List(client2, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);

        agencyList.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 150).create());

        // Sorts the caller's list in place, by lower-cased name, using the default locale's
        // Collator. The list shows toString(), so the visible order follows names only if
        // toString() reflects them.
        Collections.sort(allAgencies, new Comparator<OfferBankAgency>() {

            @Override
            public int compare(OfferBankAgency o1, OfferBankAgency o2) {
                return Collator.getInstance().compare(o1.getName().toLowerCase(), o2.getName().toLowerCase());
            }
        });
        for (OfferBankAgency oba : allAgencies) {
            agencyList.add(oba.toString());
        }

        // A one-column bar beside the list holds the select-all and deselect-all buttons.
        Composite bar = new Composite(client2, SWT.NONE);
        bar.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
        bar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        Button b = new Button(bar, SWT.NONE);
        b.setImage(Platform5000UI.createImage(bar, "images/select_all.png"));
        b.setToolTipText("Zaznacz wszystkie");
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                agencyList.selectAll();
            }

        });

        b = new Button(bar, SWT.NONE);
        b.setImage(Platform5000UI.createImage(bar, "images/select_none.png"));
        b.setToolTipText("Odznacz wszystkie");
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                agencyList.deselectAll();
            }
        });
    }

    /**
     * Creates and registers the filter field matching the type of the given
     * field; returns null for a null field or an unsupported type.
     */
    protected IFilterField createSearchField(Composite parent, Field field) {
        return createSearchField(parent, field, SWT.NONE);
    }

    /**
     * Chooses the widget by field type; TEXT and STREET both get a TextSearchField. Every widget
     * takes the editor's read-only state. Null is returned for a null field or any other type.
     * Otherwise the control is created and the field is registered.
     */
    protected IFilterField createSearchField(Composite parent, Field field, int style) {
        if (field == null)
            return null;
        Object o = null;
        if (field.getType() == Field.NUMBER) {
            o = new NumberRangeField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.PRICE) {
            o = new PriceRangeField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.LOCATION) {
            o = new LocationField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.DICTIONARY) {
            o = new DictionarySearchField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.BOOLEAN) {
            o = new BooleanSearchField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.TEXT) {
            o = new TextSearchField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.STREET) {
            o = new TextSearchField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.DATE) {
            o = new DateSearchField(parent, field, style, getEditor().isReadOnly());
        } else if (field.getType() == Field.AGENT) {
            o = new AgentSearchField(parent, field, style, getEditor().isReadOnly());
        }
        if (o != null) {
            if (filter != null) {
                Criteria criteria = filter.getCriteria(field.getName());
                if (criteria == null && field.hasBoolField()) {
                    criteria = filter.getCriteria(field.getBoolField().getName());
                }
            }
            ((FilterFieldBase) o).createControl(parent);
            registerField((IFilterField) o);
            return (IFilterField) o;
        }
        return null;
    }

    /**
     * Null is ignored, so a failed creation does not add an empty entry.
     */
    private void registerField(IFilterField field) {
        if (field != null) {
            fieldList.add(field);
        }
    }

    protected Collection<IFilterField> getFieldList() {
        return fieldList;
    }

    /**
     * Checks whether the criteria's value, or either end of its range, is zero.
     */
    protected boolean argIsZero(Criteria c) {
        // Single-value relations (the EQUALS, GREATER, LESS and LIKE bits) test the value itself:
        // a Price by getValue() == 0f, anything else by casting to Integer. A value of another
        // type throws ClassCastException.
        if ((c.getRelation() & (Criteria.EQUALS | Criteria.GREATER | Criteria.LESS | Criteria.LIKE)) > 0 && c.getValue() != null) {
            if (c.getValue() instanceof Price) {
                if (((Price) c.getValue()).getValue() == 0f)
                    return true;
                else
                    return false;
            } else {
                if (((Integer) c.getValue()) == 0)
                    return true;
                else
                    return false;
            }
        } else if ((c.getRelation() & Criteria.BETWEEN) > 0) {
            // For BETWEEN, a missing end counts as 0, and Price ends are truncated to int.
            // Example: Price 0.5 to 100 truncates the start to 0 and returns true, and so does a
            // range with no upper end.
            Integer from = 0;
            Integer to = 0;
            if (c.getRangeFrom() != null) {
                if (c.getRangeFrom() instanceof Price) {
                    from = (int) ((Price) c.getRangeFrom()).getValue();
                } else {
                    from = (Integer) c.getRangeFrom();
                }
            }
            if (c.getRangeTo() != null) {
                if (c.getRangeTo() instanceof Price) {
                    to = (int) ((Price) c.getRangeTo()).getValue();
                } else {
                    to = (Integer) c.getRangeTo();
                }
            }
            if (from == 0 || to == 0)
                return true;
        }
        return false;
    }

}
