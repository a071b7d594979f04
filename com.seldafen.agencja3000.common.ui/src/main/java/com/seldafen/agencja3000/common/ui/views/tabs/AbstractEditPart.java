/*
 * Base class for editor tabs that build input widgets from a field model, keep the writable ones
 * in a list and mark the owning editor dirty when one changes. createTabControl must run first,
 * because it stores the editor, parent composite and toolkit that the other methods use. A
 * subclass must set manager before calling createField, which looks up the field, picks a widget
 * class by field type and registers the writable widgets. doSave, isValid and the field counts
 * then walk that list, and dispose tears down the widgets, toolkit and parent.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.model.interfaces.ITypeAware;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.AgentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.BooleanEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DateEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DictionaryEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChanged;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChangedListener;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.InvestmentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.LocationEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.NumberEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.PriceEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.SelectEmployeEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.StreetEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.TextEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;
import com.novocode.naf.swt.custom.Hyperlink;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Implements FieldChangedListener so that registered fields can report edits back through
 * fieldChanged.
 */
public abstract class AbstractEditPart implements IEditorTab, FieldChangedListener {
	/**
	 * Used here only to warn about field types that have no matching widget.
	 */
	protected final Log log = LogFactory.getLog(getClass());
	private IEditorView editor;
	protected Composite parent;
	private MFormToolkit toolkit;
	protected FieldManager manager;
	/**
	 * Holds only the fields passed to registerField, which createField does only for writable
	 * widgets; doSave, isValid, the counts and dispose all iterate this list.
	 */
	private List<IEditField> fieldList;
	
	public AbstractEditPart(){
		fieldList = new ArrayList<IEditField>();
	}
	
	
    /**
     * The editor, parent and toolkit are stored before the check, so they are already set when the
     * RuntimeException for a missing editor or missing default-locale object is thrown.
     */
    @Override
	public void createTabControl(IEditorView editor, Composite parent) {
		this.editor = editor;
		this.parent = parent;
		this.toolkit = editor.getToolkit();
		
		if(getEditor() ==null || getEditor().getObject(Platform5000UI.getDefaultLocale()) ==null) {
			throw new RuntimeException("Brak uprawnie\u0144!");
		}
		// A read-only editor disables the whole parent composite, on top of the read-only flag
		// each widget receives.
		this.parent.setEnabled(!editor.isReadOnly());
	}
	
	public MFormToolkit getToolkit() {
		return toolkit;
	}
	
	public IEditorView getEditor() {
		return editor;
	}
	
	/**
	 * Returns null unless the editor is a WorkbenchPart.
	 */
	public IWorkbenchPartSite getSite (){
		if(getEditor() != null && getEditor() instanceof WorkbenchPart){
			return ((WorkbenchPart)getEditor()).getSite();
		}
		return null;
	}
	
	/**
	 * Writes each registered widget's value back into its object; read-only widgets were never
	 * registered, so they are skipped.
	 */
	public void doSave() {
		for(IEditField field : getFieldList()) {
			field.updateObject();
		}
	}
	
	public List<IEditField> getFieldList(){
		return fieldList;
	}
	
	/**
	 * Null is ignored and duplicates are not checked, so registering the same field twice makes
	 * doSave update it twice; only EditFieldBase instances get the modify listener that marks the
	 * editor dirty.
	 */
	public void registerField(IEditField field) {
		if(field != null) {
			fieldList.add(field);
			if(field instanceof EditFieldBase)
				((EditFieldBase)field).addModifyListener(this);
		}
	}
	
	public abstract Customer getCustomer();
	
	/**
	 * Uses style 0 and the default locale, and adds no language suffix to the label.
	 */
	public IEditField createField(Composite parent, String name) throws FieldException { 
		return createField(parent, name, 0, Platform5000UI.getDefaultLocale(), false);
	}
	
	public IEditField createField(Composite parent, String name, int style) throws FieldException { 
		return createField(parent, name, style, Platform5000UI.getDefaultLocale(), false);
	}
	
	/**
	 * Returns null when a FieldInType does not apply to the editor's object for this locale, or
	 * when the field type has no case below; that object is cast to ITypeAware for the check.
	 */
	public IEditField createField(Composite parent, String name, int style, Locale locale, boolean labelWithLocale) throws FieldException { 
		IEditField editField = null;
		
		Field field = manager.getField(name);
		if (field instanceof FieldInType) {
			FieldInType fit = ((FieldInType)field);
			
			if(!fit.isFor((ITypeAware) getEditor().getObject(locale))) {
				return null;
			}
		}
		
		// Each widget is bound to the part of the edited object that matches the field's class, in
		// the requested locale.
		Object object = getEditor().getObjectPart(field.getClazz(), locale);
		// field type codes as defined by the field model
		switch (field.getType()) {
		case Field.NUMBER:
			// Number fields always get SWT.FILL on top of the caller's style.
			editField = new NumberEditField(parent, field, object, style | SWT.FILL, getEditor().isReadOnly());
			break;
		case Field.TEXT:
			editField = new TextEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.BOOLEAN:
			editField = new BooleanEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.PRICE:
			editField = new PriceEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.DICTIONARY:
			editField = new DictionaryEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.DATE:
			editField = new DateEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.AGENT:
			editField = new AgentEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.EMPLOYE:
			editField = new SelectEmployeEditField(parent, field, object, style, getEditor().isReadOnly());
			((SelectEmployeEditField)editField).setCustomer(getCustomer());
			break;
		case Field.LOCATION:
			editField = new LocationEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.STREET:
			editField = new StreetEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		case Field.INVESTMENT:
			editField = new InvestmentEditField(parent, field, object, style, getEditor().isReadOnly());
			break;
		default:
			log.warn("Brak utworzonego pola dla " + field.getName());
			break;
		}
		
		// Read-only widgets are returned but never registered, so they are not saved, validated,
		// counted or disposed by this class.
		if(editField != null && !editField.isReadOnly())
			registerField(editField);
		
		if(editField != null && editField instanceof EditFieldBase && labelWithLocale){
			appendLabelWithLocale(((EditFieldBase)editField).getLabel(), locale);
		}
		
		return editField;
	}
	
	/**
	 * Handles three label kinds, and the first matching branch wins; for example, "Cena:" with
	 * language "en" becomes "Cena (EN):", while a Hyperlink "Cena" becomes "Cena (EN)" with no
	 * colon. Any other control leaves txt null and nothing changes.
	 */
	private void appendLabelWithLocale(Control control, Locale locale) {
		String txt = null;
		if(control instanceof MReadOnlyLabel){
			txt = ((MReadOnlyLabel)control).getText();
		}else if(control instanceof Hyperlink) {
			txt = ((Hyperlink)control).getText();
		}else if(control instanceof Label) {
			txt = ((Label)control).getText();
		}
		
		if(txt == null)
			return;
		
		if(txt.endsWith(":") )
			txt = txt.substring(0, txt.length() - 1);
		txt += " (" + locale.getLanguage().toUpperCase() + ")";
		
		if(control instanceof MReadOnlyLabel){
			((MReadOnlyLabel)control).setText(txt + ":");
		}else if(control instanceof Hyperlink){
			((Hyperlink)control).setText(txt);
		}else if(control instanceof Label) {
			((Label)control).setText(txt + ":");
		}
	}

	/**
	 * Any edit in a registered EditFieldBase marks the editor dirty.
	 */
	@Override
	public void fieldChanged(FieldChanged event) {
		getEditor().setDirty(true);
	}
	
	/**
	 * Stops at the first field whose check throws and returns that message; null means every
	 * registered field passed.
	 */
	public String isValid() {
		try {
			for(IEditField field : getFieldList()) {
				field.isValid();
			}
		} catch (PlatformValidatorException e) {
			return e.getMessage();
		}
		return null;
	}
	
	public Composite getParent() {
		return parent;
	}
	
	
	/**
	 * Does nothing on a missing or disposed parent. Otherwise it lays out the tab, then the
	 * enclosing multi-editor, and then resets the scroller's minimum size so the scrollbars match
	 * the new content.
	 */
	protected void layoutForm() {
		if (parent == null || parent.isDisposed()) {
			return;
		}
		parent.update();
		parent.layout(true, true);
		
		if(getEditor() != null && getEditor() instanceof MultipleEditViewPart){
			MultipleEditViewPart multiEditor = ((MultipleEditViewPart)getEditor());
			multiEditor.layoutMultiEditor();
		}
		
		if (parent.getParent() instanceof ScrolledComposite) {
			ScrolledComposite c = (ScrolledComposite) parent.getParent();
			// With SWT.DEFAULT hints, computeSize gives the composite's preferred size.
			c.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
			c.update();
		}

	}
	
	protected int getFieldCount() {
		return getFieldList().size();
	}
	
	/**
	 * For example, with five registered fields of which two are empty, this returns 3.
	 */
	protected int getFillFieldCount() {
		int count = 0;
		
		for(IEditField field : getFieldList()) {
			if(!field.isEmpty())
				count++;
		}
		
		return count;
	}
	
	/**
	 * Must follow createTabControl, because toolkit and parent are dereferenced without null
	 * checks; field controls that are already disposed are skipped.
	 */
	@Override
	public void dispose() {
		for(IEditField field : getFieldList()) {
			if(field instanceof EditFieldBase) {
				EditFieldBase f = ((EditFieldBase)field);
				Control c = f.getLayoutControl();
				if(c != null && !c.isDisposed()){
					c.dispose();
				}
				
				c = f.getControl();
				if(c != null && !c.isDisposed()){
					c.dispose();
				}
			}
		}
		
		editor = null;
		// Disposes the toolkit taken from the editor in createTabControl.
		toolkit.dispose();
		toolkit = null;
		
		parent.dispose();
		parent = null;
	}


	/**
	 * Unlike layoutForm, this lays out only the parent composite and leaves the multi-editor and
	 * the scroll size alone.
	 */
	public void forceLayout() {
		if(getParent() != null)
			getParent().layout(true, true);
	}
}
