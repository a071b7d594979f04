/*
 * Filter control for a field whose values come from a dictionary. The constructor loads the
 * dictionary once by the field's dictionary id. createFilter then builds one of three things: a
 * read-only value, a multi-select list when the style has SWT.MULTI, or a combo, plus an optional
 * three-state checkbox for the field's boolean companion field. fillFilter pushes the stored
 * Criteria into those widgets under the lock flag, and update reads the widgets back into a
 * Criteria. Widget listeners call update and fireModifyEvent, so registered listeners receive the
 * recomputed criteria.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class DictionarySearchField extends FilterFieldBase {
	
	/**
	 * Loaded in init from the dictionary manager service; its id is passed to the MFormUtils
	 * lookups in update.
	 */
	private Dictionary dictionary = null;
	/**
	 * True while fillFilter writes into widgets, so update, called from listeners fired by those
	 * writes, returns at once instead of overwriting the criteria being shown.
	 */
	private boolean lock = false;
	private Combo fValue;
	/**
	 * Exists only when the field has a boolean companion field and the form is editable; null
	 * otherwise, which update checks before use.
	 */
	private MCheckBox fButton;
	private List fList;
	private MReadOnlyValue fDictionaryRO;
	
	public DictionarySearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
		init();
	}

	public DictionarySearchField(Composite parent, Field field, int style,  boolean readOnly) {
		super(parent, field, style, readOnly);
		init();
	}
	
	/**
	 * Called by both constructors after the base fields are set; fields that are not dictionary
	 * typed or have dictionary id 0 are rejected before any widget is built.
	 */
	private void init() {
		// 50 is the dictionary field type
		if (getField().getType() != Field.DICTIONARY) throw new RuntimeException("Nieprawidłowy typ pola!");
		if (getField().getDictionary() == 0) throw new RuntimeException("Brak podanego identyfikatora słownika!");
		dictionary = Platform5000UI.getDefault().getDictionaryManagerService().getDictionary(getField().getDictionary());		
	}

	/**
	 * True when the constructor's style bits include SWT.MULTI; this chooses list over combo here,
	 * in fillFilter and in update.
	 */
	private boolean isMulti() {
		if ((getStyle()&SWT.MULTI)>0) return true;
		return false;
	}
	
	@Override
	protected void createFilter(final Composite parent) {
		if (isReadOnly()) {
			fDictionaryRO = new MReadOnlyValue(parent);
		} else {
			
			if (getField().hasBoolField()) {
				fButton = new MCheckBox(parent, SWT.CHECK);
				fButton.setAllowNull(true);
				fButton.addMouseListener(new MouseAdapter() {
					public void mouseUp(MouseEvent e) {
						MCheckBox b = (MCheckBox)e.widget;
						// The else pairs with the inner if: when the checkbox ends up null or
						// false, the list is cleared in multi mode and the combo text is blanked
						// otherwise, so update falls through to the boolean or empty branch.
						if (b.getValue() == null || b.getValue() == false) if (isMulti()) fList.deselectAll(); else fValue.setText("");
						update();
						fireModifyEvent();
					}
				});
			}
			
			if (isMulti()) {
				fList = MFormUtils.getToolkit().createDictionaryList(parent, dictionary, SWT.MULTI|SWT.BORDER);
				// Fixed 130 pixel height hint, with horizontal grab only.
				fList.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 130).grab(true, false).create());
				fList.addSelectionListener(new SelectionAdapter() {
	        		public void widgetSelected(SelectionEvent e) {
	        			update();
	            		fireModifyEvent();
	        		}
	        	});
				
			} else {
				fValue = MFormUtils.getToolkit().createDictionaryCombo(parent, dictionary);
				fValue.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						update();
						fireModifyEvent();
					}
				});
			}
		}

	}

	/**
	 * A criteria named after the field sets the selection (value first, else items) and ticks the
	 * checkbox; one named after the boolean companion sets the checkbox or the read-only text.
	 * Example: items {A, B} on a multi field select A and B in the list, or show "A, B" when
	 * read-only.
	 */
	public void fillFilter() {
		lock = true;
		if (getCriteria() == null) { 
			// Read-only is tested first because fList and fValue are null in that mode.
			if (isReadOnly()) fDictionaryRO.setText("");
			else if (isMulti()) fList.deselectAll(); else fValue.setText("");
			
			lock = false;
			return;
		}
		if (getCriteria() != null && 
			(getCriteria().getValue() != null || getCriteria().getItems() != null)) {
			if (getCriteria().getName().equals(getField().getName())) {
				if (isMulti()) {
					String[] selection = null;
					if (getCriteria().getValue() != null) selection = new String[] {getCriteria().getValue().toString()};
					else if (getCriteria().getItems() != null && getCriteria().getItems().length > 0) {
						selection = new String[getCriteria().getItems().length];
						for (int i=0; i<getCriteria().getItems().length; i++) selection[i] = getCriteria().getItems()[i].toString();
 					}
					if (selection != null && selection.length > 0) {
						if (isReadOnly()) {
							StringBuffer s = new StringBuffer();
							for (int i=0; i<selection.length; i++) { if (i>0) s.append(", "); s.append(selection[i]); }
							fDictionaryRO.setText(s.toString());
						} else {
							fList.setSelection(selection);
						}
					}
				} else {
					// Single mode takes the value, else the first item, else empty text; items are
					// used without a null check because the outer condition guarantees items are
					// non-null whenever value is null.
					String text = getCriteria().getValue() != null ? getCriteria().getValue().toString()
							: (getCriteria().getItems().length > 0 ? getCriteria().getItems()[0].toString() : "");
					if (isReadOnly()) fDictionaryRO.setText(text);
					else fValue.setText(text);
				}
				if (fButton != null) fButton.setValue(true);
			} else if (getField().hasBoolField() && getCriteria().getName().equals(getField().getBoolField().getName())) {
				// Read-only shows one of three fixed labels for null, true and false; the editable
				// form casts the value to Boolean, so a companion criteria must hold a Boolean or
				// null.
				if (isReadOnly()) fDictionaryRO.setText(getCriteria().getValue()==null?"b/d":((Boolean)getCriteria().getValue())?"tak":"nie");
				else fButton.setValue((Boolean)getCriteria().getValue());
			}
		}
		
		lock = false;
	}

	/**
	 * Priority order: any dictionary selection gives an IN criteria on the field and ticks the
	 * checkbox; otherwise a non-null checkbox gives EQ on the boolean field; otherwise criteria is
	 * null and the field empty. Example: nothing selected and checkbox false gives eq(boolField,
	 * false) and not empty.
	 */
	public void update() {
		if (isReadOnly() || lock) return;
		
		DictionaryValue[] values = null;
		if (isMulti()) {			
			values = MFormUtils.getDictionaryValues(fList, dictionary.getId());
		} else {
			// The combo lookup is wrapped in a one-element array; a null lookup leaves values[0]
			// null, which the check below treats as no selection.
			values = new DictionaryValue[] {MFormUtils.getDictionaryValue(fValue, dictionary.getId())};
		}
		
		if (values != null && values.length > 0 && values[0] != null) {
			setCriteria(Criteria.in(getField().getName(), values));
			setEmpty(false);
			if (getField().hasBoolField() && fButton!=null) fButton.setValue(true);
		} else if (getField().hasBoolField() && fButton!=null && fButton.getValue() != null) {
			setCriteria(Criteria.eq(getField().getBoolField().getName(), fButton.getValue()));
			setEmpty(false);
		} else {
			setCriteria(null); 
			setEmpty(true);
		}
		
	}

	/**
	 * Null in multi or read-only mode, where no combo is created.
	 */
	public Combo getfValue() {
		return fValue;
	}

	

}
