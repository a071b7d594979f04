/*
 * Edits a Price property that may have a yes/no flag. In editable mode an MPrice editor is built,
 * using the currency manager service; when the Field has a bool field, the base class wraps that
 * editor in the checkbox adapter. In read-only mode the flag and the price together decide what is
 * shown, and nothing is shown when both are absent. Edits are reported through fireModifyEvent.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PriceEditField extends EditFieldBase 
{
	/**
	 * Null in read-only mode, so getValue returns null and isEmpty returns true.
	 */
	private MPrice price;
	
	public PriceEditField(Composite parent, Field field, int style) 
	{
		super(parent, field, style);
	}

	public PriceEditField(Composite parent, Field field, Object object, int style) 
	{
		super(parent, field, object, style);
	}

	public PriceEditField(Composite parent, Field field, Object object,	int style, boolean readOnly) 
	{
		super(parent, field, object, style, readOnly);
	}
	
	protected Control createLabel()
	{
		Boolean boolValue = null;
		Price value = null;

		if(getValueFromObject() != null && getValueFromObject() instanceof Price)
			value = (Price) getValueFromObject();
		
		// The flag is read straight from the object, because createLabel runs before the base
		// class creates the adapter.
		if(getField().hasBoolField() && getObject() != null)
		{
			try 
			{
				boolValue = getField().getBoolValue(getObject());
			}
			catch (FieldException e) 
			{
				e.printStackTrace();
			}
		}
		

		// The read-only label is hidden only when neither a price nor a flag is known.
		if(isReadOnly() && value == null && boolValue == null)
			return null;
		
		return super.createLabel();
	}
	
	public Control createControl(Composite parent) 
	{
		Boolean boolValue = null;
		Price value = null;

		if(getValueFromObject() != null && getValueFromObject() instanceof Price)
			value = (Price) getValueFromObject();
		
		if(getField().hasBoolField() && getObject() != null)
		{
			try 
			{
				boolValue = getField().getBoolValue(getObject());
			}
			catch (FieldException e) 
			{
				e.printStackTrace();
			}
		}
		
		// In read-only mode: a price with the flag false shows "nie"; a price otherwise shows its
		// text; with no price, the flag true shows "tak", false shows "nie", and null shows
		// nothing.
		if(isReadOnly())
		{
			if(value != null)
			{
				if(getField().hasBoolField() && boolValue != null)
				{
					if(!boolValue)
						return new MReadOnlyValue(parent, "nie");
				}
				return new MReadOnlyValue(parent, value.toString());
			}
			else
			{
				if(getField().hasBoolField() && boolValue != null)
				{
					return boolValue ? new MReadOnlyValue(parent, "tak") : new MReadOnlyValue(parent, "nie");
				}

				return null;
			}
		}
		else
		{
			// When there is a bool field, the parent here is the base class's adapter, so the
			// price editor sits inside the checkbox wrapper.
			price = new MPrice(parent, Platform5000UI.getDefault().getCurrencyManagerService(), getStyle());
			if(value != null)
				price.setPrice(value);

			price.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e) 
				{
					fireModifyEvent();
				}
			});

			return price;
		}
	}
	
	@Override
	public Object getValue() 
	{
		return price != null ? price.getPrice() : null;
	}

	@Override
	public boolean isEmpty() 
	{
		return price == null || price.getPrice() == null;
	}

	public boolean getEnabled()
	{
		return super.getEnabled();
	}
	
	public MPrice getMPrice()
	{
		return price;
	}
	
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}
}
