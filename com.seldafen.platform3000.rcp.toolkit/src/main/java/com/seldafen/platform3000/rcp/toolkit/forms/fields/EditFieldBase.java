/*
 * Builds a form field that pairs a label with an edit control bound to one property of an object,
 * described by a Field. Each constructor stores its arguments and then calls createEditField,
 * which calls the overridable createLabel and createControl, so subclass widgets are built before
 * the subclass constructor body runs. A field with a boolean companion that is not read-only gets
 * an MBooleanAdapter wrapped around its control. updateObject writes the edited value back into
 * the object, and isValid checks that value first. User edits reach the listeners through
 * fireModifyEvent, whose doit result can cancel a checkbox selection.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MBooleanAdapter;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class EditFieldBase implements IEditField 
{
	private Composite parent = null;
	private Field field = null;
	private Object object = null;
	private int style = SWT.NONE;
	/**
	 * Stays null when the style has the SWT.CHECK bit or when a subclass's createLabel returns
	 * null.
	 */
	protected Control label = null;
	protected Control control = null;
	/**
	 * Receives the grid data and the visibility changes; a subclass may set it inside
	 * createControl, and createEditField then keeps that choice.
	 */
	protected Control layoutControl = null;
	/**
	 * Read while the object is being built, so changing it afterwards does not rebuild the label
	 * or the control.
	 */
	private boolean readOnly = false;
	private EventListeners<FieldChangedListener> modifyListeners 
	= new EventListeners<FieldChangedListener>();
	/**
	 * Set only for fields that have a bool field and are not read-only, and only when
	 * createEditField runs.
	 */
	private MBooleanAdapter adapter;
	private boolean visible = true;
	
	/**
	 * The object stays null here, so getValueFromObject returns null and subclasses build empty
	 * controls.
	 */
	public EditFieldBase(Composite parent, Field field, int style)
	{
		this.parent = parent;
		this.field = field;
		this.style = style;
		createEditField();
	}

	public EditFieldBase(Composite parent, Field field, Object object, int style)
	{
		this.parent = parent;
		this.field = field;
		this.style = style;
		this.object = object;
		createEditField();
	}

	public EditFieldBase(Composite parent, Field field, Object object, int style, boolean readOnly)
	{
		this.parent = parent;
		this.field = field;
		this.style = style;
		this.object = object;
		this.readOnly = readOnly;
		createEditField();
	}
	
	/**
	 * Tworzy etykiete i pole oraz przypisuje etykiete i pole (label, control)
	 * zgodnie z layoutem rodzica
	 */
	protected void createEditField()
	{
		// Both checks run before any widget is made, so a null argument leaves no half-built
		// controls in the parent.
		if(field == null)
			throw new RuntimeException("Invalid argument: Null field!");
		
		if(parent == null)
			throw new RuntimeException("Invalid argument: Null parent!");
		
		// bit SWT.CHECK stylu oznacza pole bez etykiety
		if((style & SWT.CHECK) == 0)
			label = createLabel();
		
		if(getField().hasBoolField() && !isReadOnly())
		{
			adapter = new MBooleanAdapter(parent);
			adapter.setAllowNull(getField().getBoolField().isAllowNull());
			// createControl gets the adapter as its parent, so the value control sits inside the
			// checkbox wrapper.
			control = createControl(adapter);
			adapter.setControl(control);
			Boolean b;
			try 
			{
				// On a FieldException the stack trace is printed and setSelection is skipped.
				b = getField().getBoolValue(getObject());
				adapter.setSelection(b);
			}
			catch (FieldException e) 
			{
				e.printStackTrace();
			}
			adapter.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Any listener can set doit to false to cancel the user's selection.
					e.doit = fireModifyEvent();
				}
			});
			if(layoutControl == null)
				layoutControl = adapter;
		}
		else
		{
			control = createControl(parent);
			if(layoutControl == null)
				layoutControl = control;
		}
		
		// The label keeps its natural width, and the layout control takes the extra horizontal
		// space.
		if(parent.getLayout() instanceof GridLayout)
		{
			if(label != null)
				label.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
			if(layoutControl != null)
				layoutControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		}
	}

	protected Control createLabel()
	{
		Control c = null;
		
		// typ pola 50 - pole slownikowe
		if(isReadOnly())
		{
			if(getField().getType() == Field.DICTIONARY)
			{	
				Dictionary d = Platform5000UI.getDefault().getDictionaryManagerService().getDictionary(getField().getDictionary());
				// A read-only dictionary field is labelled with the dictionary's name, taken from
				// the dictionary manager service, not with the field label.
				c = new MReadOnlyLabel(parent, d.getName() + ":");
			}
			else
				c = new MReadOnlyLabel(parent, getField().getLabel() + ":");
		}
		else
		{
			if(getField().getType() == Field.DICTIONARY)
				c = MFormUtils.getToolkit().createDictionaryLink(parent, getField().getDictionary());
			else
				c = MFormUtils.getToolkit().createLabel(parent, getField().getLabel() + (getField().isRequired() ? "*:" : ":"), SWT.WRAP);
		}
		return c;
	}

	public Field getField()
	{
		return field;
	}

	public void setObject(Object object)
	{
		this.object = object;
	}
	
	public Object getObject()
	{
		return object;
	}
	
	/**
	 * Returns false when the field or the object is null or when a FieldException is thrown, and
	 * true after a successful write.
	 */
	public boolean updateObject()
	{
		if(getField() == null)
			return false;
		if(getObject() == null)
			return false;
		try
		{
			if(getField().hasBoolField() && adapter != null)
			{
				// The checkbox state is written before the value itself.
				getField().getBoolField().setValue(getObject(), adapter.getSelection());
				getField().setValue(getObject(), getValue());
			}
			else
				getField().setValue(getObject(), getValue());
			
			return true;
		}
		catch (FieldException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public Control getControl()
	{
		return control;
	}
	
	public Control getLabel()
	{
		return label;
	}
	
	public Control getLayoutControl()
	{
		return layoutControl;
	}
	
	public int getStyle()
	{
		return style;
	}

	/**
	 * Sprawdza czy jest poprawna wartosc
	 * @throws PlatformValidatorException
	 */
	public void isValid() throws PlatformValidatorException
	{
		if(getField() == null)
			throw new PlatformValidatorException("Brak pola do edycji");
		
		// When the checkbox is unset or unchecked, validation stops here, so a required field
		// whose checkbox is off passes.
		if(getField().hasBoolField() && (getBooleanValue() == null || !getBooleanValue()))
			return;

		if(getField().isRequired() && isEmpty())
			throw new PlatformValidatorException(getField().getRequiredMessage());

		// The last check is left to the Field, which reports a bad value by throwing.
		getField().isValidValue(getValue());
	}
	
	/**
	 * Returns null when the object or field is missing, or when reading fails; subclasses call
	 * this while they are still being built.
	 */
	public Object getValueFromObject()
	{
		Object value = null;
		
		if(getObject() != null && getField() != null)
		{
			try 
			{
				value = getField().getValue(getObject());
			}
			catch (FieldException e) 
			{
				e.printStackTrace();
			}
		}
		
		return value;
	}

	/**
	 * Tworzy obiekt dla pola np. Text
	 * @param parent
	 */
	public abstract Control createControl(Composite parent);

	/**
	 * Metoda sprawdza czy pole jest puste, puste rozumiane jest takie gdy 
	 * zadna wartosc nie zostala przypisana do pola.
	 */
	public abstract boolean isEmpty();
	
	/**
	 * Pobiera wartosc w danym polu
	 */
	public abstract Object getValue();

	/**
	 * Returns false, not null, when there is no adapter, so isValid returns early for a read-only
	 * field that has a bool field.
	 */
	public Boolean getBooleanValue()
	{
		if(getField().hasBoolField() && adapter != null)
			return adapter.getSelection();
		
		return false;
	}
	
	/**
	 * Metoda ukrywa lub pokazuje pole (dziala tylko w GridLayout z GridData)
	 * @param visible
	 */
	public void setVisible(boolean visible)
	{
		// The flag is recorded even when the layout types do not match and nothing is hidden.
		this.visible = visible;
		if(getLabel() != null)
		{
			if(getLabel().getParent().getLayout() instanceof GridLayout && getLabel().getLayoutData() instanceof GridData)
			{
				GridData d = (GridData) getLabel().getLayoutData();
				// With exclude set, the cell leaves the grid on the parent's next layout pass, so
				// the other widgets close the gap.
				d.exclude = !visible; 
				getLabel().setVisible(visible);
			}
		}
		if(getLayoutControl() != null)
		{
			if(getLayoutControl().getParent().getLayout() instanceof GridLayout && getLayoutControl().getLayoutData() instanceof GridData)
			{
				GridData d = (GridData) getLayoutControl().getLayoutData();
				d.exclude = !visible; 
				getLayoutControl().setVisible(visible);
			}
		}
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void addModifyListener(FieldChangedListener el)
	{
		modifyListeners.addEventListener(el);
	}
	
	public void removeModifyListener(FieldChangedListener el)
	{
		modifyListeners.removeEventListener(el);
	}
	
	protected boolean fireModifyEvent()
	{
		// The event takes a snapshot of getValue() at this moment.
		FieldChanged event = new FieldChanged(this);
		event.doit = true;
		// All listeners share one event, so the last listener to set doit decides the result.
		for(FieldChangedListener listener : modifyListeners.getListeners())
			listener.fieldChanged(event);
		return event.doit;
	}

	public boolean getEnabled()
	{
		return control.getEnabled();
	}
	
	public void setEnabled(boolean enabled)
	{
		// The adapter and the control are switched together, so the checkbox and the value never
		// differ in state.
		if(adapter != null)
			adapter.setEnabled(enabled);
			
		control.setEnabled(enabled);
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
	
	public void updateField()
	{
		throw new RuntimeException("Not implemented: " + getClass().getName() + ".updateField()");
	}

	public Composite getParent()
	{
		return parent;
	}
}
