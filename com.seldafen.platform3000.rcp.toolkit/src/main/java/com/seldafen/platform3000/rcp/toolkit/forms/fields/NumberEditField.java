/*
 * Edits an integer or float property in a text field that shows a unit. In read-only mode the
 * value is shown as text with its unit symbol. A zero is hidden unless the Field allows showing
 * zeros, and then both the label and the value are left out. In editable mode the text field
 * starts with the formatted current value and fires a modify event on each keystroke. getValue
 * parses the text as a Float or an Integer, depending on the property's type class.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class NumberEditField extends EditFieldBase 
{
	protected String unit;

	/**
	 * Assigned during the super constructor and has no initializer, so it survives; it is null in
	 * read-only mode.
	 */
	protected Text text;

	/**
	 * The initializer runs only after the super constructor has built the controls, so each
	 * constructor sets this afterwards; only getValue reads it.
	 */
	protected boolean floatValue = false;

	public NumberEditField(Composite parent, Field field, int style)
	{
		super(parent, field, style);
		// Only Float or float counts as a float, so a Double property is parsed as an Integer.
		Class c = getField().getTypeClass();
		setFloatValue(c.equals(Float.class) || c.equals(float.class));
	}

	public NumberEditField(Composite parent, Field field, Object object,	int style)
	{
		super(parent, field, object, style);
		Class c = getField().getTypeClass();
		setFloatValue(c.equals(Float.class) || c.equals(float.class));
	}

	public NumberEditField(Composite parent, Field field, Object object, int style, boolean readOnly)
	{
		super(parent, field, object, style, readOnly);
		Class c = getField().getTypeClass();
		setFloatValue(c.equals(Float.class) || c.equals(float.class));
	}

	public boolean isFloatValue()
	{
		return floatValue;
	}

	public void setFloatValue(boolean floatValue)
	{
		this.floatValue = floatValue;
	}
	
	protected Control createLabel()
	{
		String value = null;
		
		if(getValueFromObject() != null)
			value = getValueFromObject().toString();

		// The read-only label is hidden when there is no value, when the value is a zero that the
		// Field does not show, or when a value of another type has empty text; createControl uses
		// the same rules, so both cells are hidden together.
		if(isReadOnly())
		{
			if(value == null)
				return null;
			
			if(getValueFromObject() instanceof Float)
			{
				Float n = (Float) getValueFromObject(); 
				if(n.floatValue() == 0F && !getField().isShowZero())
					return null;
			}
			else if(getValueFromObject() instanceof Integer)
			{
				Integer n = (Integer) getValueFromObject(); 
				if(n.intValue() == 0 && !getField().isShowZero())
					return null;
			}
			else
			{
				if("".equals(value))
					return null;
			}
		}
		
		return super.createLabel();
	}

	public Control createControl(Composite parent)
	{
		String value = null;
		
		if(getValueFromObject() != null)
			value = getValueFromObject().toString();

		if(isReadOnly())
		{
			if(value != null)
			{
				if(getValueFromObject() instanceof Float)
				{
					Float n = (Float) getValueFromObject(); 
					if(n.floatValue() == 0F && !getField().isShowZero())
						return null;
				}
				else if(getValueFromObject() instanceof Integer)
				{
					Integer n = (Integer) getValueFromObject(); 
					if(n.intValue() == 0 && !getField().isShowZero())
						return null;
				}
				else
				{
					if("".equals(value))
						return null;
				}

				
				// For example, 12 with the unit "kg" gives "12 kg", and with no unit just "12".
				return new MReadOnlyValue(parent, value + ((getField().getUnitSymbol() != null) ? (" " + getField().getUnitSymbol()) : ""));
			}
			else
				return null;
		}
		else
		{
			text = MFormUtils.getToolkit().createNumberField(parent, getField().getUnitSymbol(), getStyle());
			text.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e) 
				{
					fireModifyEvent();
				}
			});
			// The number field's text sits inside its own composite, so that composite gets the
			// grid data and the visibility changes; because it is set here, createEditField does
			// not replace it.
			layoutControl = text.getParent();
			
			if(value != null)
			{
				// Float and Integer values are formatted by MFormUtils, which honours isShowZero;
				// other types are shown with their toString text.
				if(getValueFromObject() instanceof Float)
					MFormUtils.setNumeric(text, (Float) getValueFromObject(), getField().isShowZero());
				else if(getValueFromObject() instanceof Integer)
					MFormUtils.setNumeric(text, (Integer)getValueFromObject(), false, getField().isShowZero());
				else
					text.setText(value);
			}
			return text;
		}
	}

	public Object getValue()
	{
		if(text == null)
			return null;

		if(isFloatValue())
			return MFormUtils.getFloat(text);
		else
			return MFormUtils.getInteger(text);
	}
	
	public boolean isEmpty() 
	{
		// The field counts as empty in read-only mode, or whenever getValue yields null.
		return text == null || getValue() == null;
	}
}
