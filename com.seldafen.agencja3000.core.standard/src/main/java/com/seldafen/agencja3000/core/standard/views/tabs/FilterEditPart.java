/*
 * Base for editor tabs that edit an OfferFilter's search criteria through a list of filter-field
 * widgets. createTabControl must run first: it captures the editor, the parent composite and the
 * filter that the other methods rely on. Subclasses then call createSearchField, which picks a
 * widget class from the field type, builds its control and registers it. Registered widgets mark
 * the editor dirty when modified. fillTab copies criteria from the filter into the widgets, doSave
 * writes them back, and hiddeUnusedFields and showAllFields switch the visibility of empty
 * widgets.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.core.standard.client.DepartmentSearchEditField;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.interfaces.ITypeAware;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.AgentSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.BooleanSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.CustomerField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.DateSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.DictionarySearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldChanged;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldChangedListener;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.IFilterField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.InvestmentSearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.LocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.NumberRangeField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.PriceRangeField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.TextSearchField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class FilterEditPart implements IEditorTab {
	
	/**
	 * Records which state the toggle button is in; its selection handler reads it to choose the
	 * direction.
	 */
	private boolean unusedHidden = false;
	private IEditorView editor;
	private Composite parent;
	private OfferFilter filter;
	
	/**
	 * Every registered widget in creation order; fillTab, doSave, the count and the visibility
	 * methods all iterate it.
	 */
	private Collection<IFilterField> fieldList = new ArrayList<IFilterField>();

	private Button showHiddeBtn;
	
	public void createTabControl(IEditorView editor, Composite parent) {
		
		this.editor = editor;
		this.parent = parent;
		// The filter is fetched from the editor as an object part using the UI's default locale;
		// it may be null.
		filter = (OfferFilter)editor.getObjectPart(OfferFilter.class, Platform5000UI.getDefaultLocale());
		
		if(filter == null) {
			new Label(parent, SWT.NONE).setText("Brak parametrów wyszukiwania!");
			return;
		}
		
		// A read-only editor gets a disabled parent, so none of the widgets accept input.
		this.parent.setEnabled(!editor.isReadOnly());
	}
	
	/**
	 * Creates the toggle that switches between hiding empty widgets and showing all; it spans two
	 * grid columns and is aligned to the bottom-right of its cell.
	 */
	protected Control createHiddeUnusedBtn(Composite parent) {
		showHiddeBtn = new Button(parent, SWT.NONE);
		showHiddeBtn.setText("Ukryj nieużywane");
		showHiddeBtn.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(GridData.END, GridData.END).create());
		showHiddeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(unusedHidden)
					showAllFields();
				else
					hiddeUnusedFields();
			}
		});
		
		return showHiddeBtn;
	}
	
	protected IFilterField createSearchField(Composite parent, Field field) { 
		return createSearchField(parent, field, SWT.NONE);
	}
	
	/**
	 * Returns null and creates nothing when field is null, when a FieldInType field does not apply
	 * to the filter, or when the field type has no widget. For example, a rent-only field on a
	 * filter whose isRent() is false is skipped.
	 */
	protected IFilterField createSearchField(Composite parent, Field field, int style) {
		if(field == null)
			return null;
		
		// The type and sale/rent checks apply only when both the field and the filter are
		// type-aware; other fields always pass.
		if(field instanceof FieldInType && filter instanceof ITypeAware) {
			FieldInType fit = (FieldInType) field;
			
			ITypeAware taf = (ITypeAware)filter;
			
			if(!fit.isFor(taf))
				return null;
			
			if(fit.isForSaleOnly() && !taf.isSale())
				return null;
			
			if(fit.isForRentOnly() && !taf.isRent())
				return null;
		}
		
		Object o = null;
		
		// TEXT and STREET both map to TextSearchField; every widget receives the editor's
		// read-only flag.
		if(field.getType() == Field.NUMBER)
			o = new NumberRangeField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.PRICE)
			o = new PriceRangeField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.LOCATION)
			o = new LocationField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.DICTIONARY)
			o = new DictionarySearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.BOOLEAN)
			o = new BooleanSearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.TEXT)
			o = new TextSearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.STREET)
			o = new TextSearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.DATE) 
			o = new DateSearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.AGENT)
			o = new AgentSearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.INVESTMENT)
			o = new InvestmentSearchField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.DEPARTMENT)
			o = new DepartmentSearchEditField(parent, field, style, getEditor().isReadOnly());
		else if(field.getType() == Field.CUSTOMER)
			o = new CustomerField(parent, field, style, getEditor().isReadOnly());
		
		if(o != null) {
			if(filter != null) {
				Criteria criteria = filter.getCriteria(field.getName());
				if(criteria == null && field.hasBoolField())
					criteria = filter.getCriteria(field.getBoolField().getName());
			}
			((FilterFieldBase)o).createControl(parent);
			// Registering adds the widget to the list read by fillTab and doSave and attaches the
			// dirty-marking listener.
			registerField((IFilterField)o);
			return (IFilterField)o;
		}
		
		return null;
	}
	
	/**
	 * A null field is ignored; the same widget registered twice appears twice in the list.
	 */
	public void registerField(IFilterField field) {
		
		if(field != null) {
			fieldList.add(field);
			
			field.addModifyListener(changeListener);
		}
	}

	/**
	 * Any modification of a registered widget sets the editor dirty, provided an editor has been
	 * set.
	 */
	private FilterFieldChangedListener changeListener = new FilterFieldChangedListener() {
		
		@Override
		public void fieldFieldModified(FilterFieldChanged event) {
			if(getEditor() != null)
				getEditor().setDirty(true);
		}
	};
	public OfferFilter getFilter() {
		return filter;
	}
	
	
	public IEditorView getEditor() {
		return editor;
	}
	
	
	public Composite getParent() {
		return parent;
	}
	
	/**
	 * Copies criteria from the filter into each widget. The field's own name is tried first; if
	 * that gives nothing and the field has a linked bool field, the bool field's criteria is set,
	 * even when that is null too.
	 */
	public void fillTab() {
		
		// The dirty flag is saved here and restored after the loop, so filling the widgets does
		// not leave the editor dirty even if it fires modify events.
		boolean dirty = getEditor().isDirty();
		
		for(IFilterField f : getFieldList()) {
			Criteria criteria = getFilter().getCriteria(f.getField().getName());
			if(criteria != null)
				f.setCriteria(criteria);
			else if(f.getField().hasBoolField()) {
				criteria = getFilter().getCriteria(f.getField().getBoolField().getName());
				f.setCriteria(criteria);
			}
			
			f.fillFilter();
		}
		
		getEditor().setDirty(dirty);
	}
	
	
	public Collection<IFilterField> getFieldList() {
		return fieldList;
	}
	
	
	@Override
	public void doSave() {

		for(IFilterField editor : getFieldList()) {
			
			editor.update();
			
			getFilter().remove(editor.getField().getName());
			if(editor.getField().hasBoolField())
				getFilter().remove(editor.getField().getBoolField().getName());
			
			if(!editor.isEmpty())
				getFilter().set(editor.getCriteria());
		}
	}
	

	@Override
	public String isValid() {
		return null;
	}

	/**
	 * Counts widgets that are not empty after update; returns zero when none are registered.
	 */
	public int getFillFieldCount() {
		
		int count = 0;
		
		for(IFilterField f : getFieldList()) {
			
			f.update();
			
			if(!f.isEmpty())
				count++;
		}
		
		return count;
	}
	
	
	/**
	 * Hides each widget that is empty after update and shows the others, then lays out parent and
	 * all its descendants again.
	 */
	protected void hiddeUnusedFields() {
		
		for(IFilterField f : getFieldList()) {
			
			FilterFieldBase fb = (FilterFieldBase)f;
			
			fb.update();
			fb.setVisible(!f.isEmpty());
		}
		
		unusedHidden = true;
		// The null check covers tabs where createHiddeUnusedBtn was never called, such as the
		// read-only detail tab.
		if(showHiddeBtn != null)
			showHiddeBtn.setText("Pokaż wszystkie");
		
		parent.layout(true, true);
	}
	
	protected void showAllFields() {
		
		for(IFilterField f : getFieldList()) {
			FilterFieldBase fb = (FilterFieldBase)f;
			
			fb.setVisible(true);
		}
		
		unusedHidden = false;
		
		// The button text is reset only for editable editors, since the read-only detail tab
		// creates no button.
		if(!getEditor().isReadOnly())
			showHiddeBtn.setText("Ukryj nieużywane");
		
		parent.layout(true, true);
	}
	
	/**
	 * Disposing the parent also disposes every widget created in it; the reference is then
	 * cleared.
	 */
	public void dispose() {
		parent.dispose();
		parent = null;
	}
}
