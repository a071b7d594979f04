/*
 * Builds a per-user page, on the user store rather than the agency one, for forcing customer
 * filtering above a record count and for preselecting the default customer in wizards. The count
 * editor is enabled only while the filtering checkbox is checked; the checkbox's load, default and
 * change callbacks keep the two in sync. No permission check is made here, unlike on the agency
 * pages.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 
 * Strona ustawień użytkownika dotyczących filtrowania kontrahentów.
 * 
 */
public class CustomerPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private BooleanFieldEditor bCustomerFilter;
	private IntegerFieldEditor iCustomerFilterCount;
	
	public CustomerPreferences() {
		super(FieldEditorPreferencePage.GRID);
		this.setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		this.setDescription("Ustawienia filtrowania kontrahentów.");
	}
	
	@Override
	public void createFieldEditors() {
		this.bCustomerFilter = new BooleanFieldEditor("com.seldafen.rcp.customer_filter", 
				"Wymuszaj filtrowanie kontrahentów przy dużej ilości danych.", 
				this.getFieldEditorParent()) {
			@Override
			protected void valueChanged(final boolean oldValue, final boolean newValue) {
				super.valueChanged(oldValue, newValue);
				// The callbacks use the count editor, which is assigned below; they run only once
				// values are loaded or changed, after createFieldEditors returns.
				iCustomerFilterCount.setEnabled(newValue, getFieldEditorParent());
			}
			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				iCustomerFilterCount.setEnabled(getBooleanValue(), getFieldEditorParent());
			}
			@Override
			protected void doLoad() {
				super.doLoad();
				iCustomerFilterCount.setEnabled(getBooleanValue(), getFieldEditorParent());
			}
		};
		this.iCustomerFilterCount = new IntegerFieldEditor("com.seldafen.rcp.customer_filter_count", 
				"Filtrowanie po przekroczeniu ilości danych:", 
				this.getFieldEditorParent());
		this.iCustomerFilterCount.setEmptyStringAllowed(false);
		// The six-character limit and the 0 to 999999 range agree, so any accepted input fits. An
		// empty field is rejected.
		this.iCustomerFilterCount.setTextLimit(6);
		this.iCustomerFilterCount.setValidRange(0, 999999);
		// Before loading, the checkbox is unchecked, so the count starts disabled until doLoad
		// sets the real state.
		this.iCustomerFilterCount.setEnabled(this.bCustomerFilter.getBooleanValue(), this.getFieldEditorParent());
		
		this.addField(this.bCustomerFilter);
		this.addField(this.iCustomerFilterCount);
		this.addField(new BooleanFieldEditor("com.seldafen.rcp.select.default.customer",
				"Zaznaczaj domyślnego kontrahenta w kreatorach ofert i poszukujących.", this.getFieldEditorParent()));
	}
	
	@Override
	public void init(final IWorkbench workbench) {
	}

}
