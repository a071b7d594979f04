/*
 * Base for the tabs of the task edit form. createTabControl ties the tab to a TaskEditForm, loads
 * the CrmTask FieldManager and fails when the editor has no object. Subclasses build their widgets
 * through createField, which picks an edit-field class from the field's type and name and
 * registers it when it is editable. Registered fields mark the editor dirty when changed
 * (fieldChanged), are checked by isValid and write their values back on doSave. createTabControl
 * must run first, because createField uses the manager and editor it sets.
 */
package com.seldafen.platform3000.crm.core.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.platform3000.crm.core.views.TaskEditForm;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.AgentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.AgentListEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.CrmTaskCompletePercentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.CrmTaskPriorityEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DateEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DateTimeEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DictionaryEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChanged;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChangedListener;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.NumberEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.TextEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Composite;

public abstract class TaskEditPart
	implements IEditorTab, FieldChangedListener{
	/**
	 * The logger is named after the runtime subclass, not TaskEditPart.
	 */
	protected final Log log = LogFactory.getLog(getClass());
	
	protected TaskEditForm editor;
	protected Composite parent;
	protected MFormToolkit toolkit;
	protected FieldManager manager;
	/**
	 * Holds only the fields passed to registerField, which createField does for editable fields
	 * only; saving and validation work from this list alone.
	 */
	private List<IEditField> fieldList = new ArrayList<IEditField>();
	

	public void createTabControl(IEditorView editor, Composite parent) {
		this.parent = parent;
		this.toolkit = editor.getToolkit();
		this.manager = FieldManager.getInstance(CrmTask.class);
		// The cast requires the editor to be a TaskEditForm; any other editor throws
		// ClassCastException.
		this.editor = (TaskEditForm)editor;
		// The fields are already assigned before this check, so a tab that throws here is still
		// left holding the editor and toolkit. The exception is thrown both when there is no
		// editor and when it returns no object for the default locale.
		if( getEditor()==null || getEditor().getObject(Platform5000UI.getDefaultLocale()) == null )
			throw new RuntimeException("Brak uprawnień!");
		// A read-only editor disables the whole parent composite, so every child widget is
		// inactive.
		parent.setEnabled(!editor.isReadOnly());
	}
	
	public CrmTask getCrmTask() {
		// Returns null until createTabControl has set the editor.
		if( getEditor()!=null ) {
			if( getEditor() instanceof TaskEditForm )
				return getEditor().getCrmTask();
		}
		return null;
	}

	public MFormToolkit getToolkit() {
		return toolkit;
	}
	
	public TaskEditForm getEditor(){
		return editor;
	}
	
	public void doSave() {
		// Each registered field copies its current value into its object. Read-only fields are
		// never registered, so they are not written.
		for (IEditField field : getFieldList()) {
			field.updateObject();
		}
	}
	
	public List<IEditField> getFieldList() {
		return fieldList;
	}
	
	public void registerField(IEditField field) {
		// Null fields are ignored. Only EditFieldBase instances get this tab as their modify
		// listener, so other field types never mark the editor dirty.
		if (field != null) {
			fieldList.add(field);
			if (field instanceof EditFieldBase) {
				((EditFieldBase) field).addModifyListener(this);
			}
		}
	}
	
	public IEditField createField(Composite parent, String fieldName,
			boolean readonly) throws FieldException {
		// Uses style 0 when the caller gives none.
		return createField(parent, fieldName, 0, readonly);
	}

	/**
	 * Standardowa metoda tworząca pola.
	 * 
	 * @param parent  obiekt typu <code>Composite </code>, do którego dodane będzie pole
	 * @param fieldName  nazwa pola
	 * @param style  styl
	 * @param readonly  czy tylko do odczytu
	 * @return utworzone pole lub null, gdy typ pola nie jest obsługiwany
	 * @throws FieldException
	 */
	public IEditField createField(Composite parent, String fieldName, int style,
			boolean readonly) throws FieldException {
		IEditField editField = null;
		Field field = manager.getField(fieldName);
		// The value is read from the part of the edited object that matches the field's declared
		// class, so one tab can edit fields of more than one object.
		Object object = getEditor().getObjectPart(field.getClazz(), Platform5000UI.getDefaultLocale());
		switch (field.getType()) {
		// Pole liczbowe
		case Field.NUMBER:
			// The priority and completePercent number fields get their own widgets; every other
			// number uses a plain NumberEditField.
			if ("priority".equals(field.getName())) {
				editField = new CrmTaskPriorityEditField(parent, field, object, style, readonly);
			}
			else if ("completePercent".equals(field.getName())) {
				editField = new CrmTaskCompletePercentEditField(parent, field, object, style, readonly);
			}
			else {
				editField = new NumberEditField(parent, field, object, style, readonly);
			}
			break;
		// Pole tekstowe
		case Field.TEXT:
			editField = new TextEditField(parent, field, object, style, readonly);
			break;
		// Pole wyboru słownika
		case Field.DICTIONARY:
			editField = new DictionaryEditField(parent, field, object, style,
					readonly);
			break;
		// Pola oparte o kontrolkę zawierającą datę
		case Field.DATE:
			// taskDate, taskEndDate and taskAlarm also need a time, so they use DateTimeEditField;
			// every other date uses a date-only field.
			if ("taskDate".equals(field.getName()) || "taskEndDate".equals(field.getName()) || "taskAlarm".equals(field.getName())) {
				editField = new DateTimeEditField(parent, field, object, style, readonly);
			}else {
				editField = new DateEditField(parent, field, object, style, readonly);
			}
			break;
			
		case Field.AGENT:
			// The "agents" field holds several agents and gets a list widget; every other agent
			// field holds one.
			if ("agents".equals(field.getName())) {
				editField = new AgentListEditField(parent, field, object, style, readonly );
			}else {
				editField = new AgentEditField(parent, field, object, style,
					readonly);
			}
			break;	
		default:
			// An unhandled field type is only logged, and the method returns null, so callers must
			// allow for a null field.
			log.warn("Brak utworzonego pola dla "+field.getName());
		}
		
		// Read-only fields are left out of registration, so they are never saved, validated or
		// able to mark the editor dirty.
		if(editField!=null && !editField.isReadOnly()) {
			registerField(editField);
		}		

		return editField;
	}
	
	public void fieldChanged(FieldChanged event) {
		// Any change in a registered field marks the whole editor as dirty.
		getEditor().setDirty(true);
	}
	
	public String isValid() {
		try {
			// Validation stops at the first field that throws; its message is returned, and null
			// means every registered field passed.
			for (IEditField field : fieldList) {
				field.isValid();
			}
			return null;
		} catch (PlatformValidatorException e) {
			return e.getMessage();
		}
	}
	
	public Composite getParent() {
		return parent;
	}

	protected void layoutForm() {
		// Layout is skipped once the parent is disposed. layout(true, true) also lays out every
		// descendant, and a MultipleEditViewPart editor is then asked to lay itself out as well.
		if (parent != null && !parent.isDisposed()) {
			parent.layout(true, true);
			if ((getEditor() != null)
					&& (getEditor() instanceof MultipleEditViewPart)) {
				((MultipleEditViewPart) getEditor()).layoutMultiEditor();
			}
		}
	}
	
	public void dispose() {
		
	}

	public void setFocus() {
		// Gaining focus only re-lays out the form; no widget gets focus here.
		layoutForm();
	}
	
	public void forceLayout() {
		// Unlike layoutForm, this does not check for disposal and leaves a MultipleEditViewPart
		// editor untouched.
		if( getParent()!=null )
			getParent().layout(true, true);
	}
}
