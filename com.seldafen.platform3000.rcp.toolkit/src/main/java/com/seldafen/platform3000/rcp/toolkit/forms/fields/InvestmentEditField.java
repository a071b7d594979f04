/*
 * Edits an Investment property. In read-only mode it shows the investment's text, or no label and
 * no control when the value is empty. In editable mode it uses an MInvestmentField that starts
 * with the current value and reports each change through fireModifyEvent.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.rcp.toolkit.forms.MInvestmentField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InvestmentEditField extends EditFieldBase 
{
	/**
	 * Assigned inside createControl during the super constructor; it has no initializer, so it is
	 * not reset afterwards. It is null in read-only mode.
	 */
	private MInvestmentField fInvestment;
	
	public InvestmentEditField(Composite parent, Field field, int style) 
	{
		super(parent, field, style);
	}

	public InvestmentEditField(Composite parent, Field field, Object object, int style) 
	{
		super(parent, field, object, style);
	}

	public InvestmentEditField(Composite parent, Field field, Object object,
			int style, boolean readOnly) 
	{
		super(parent, field, object, style, readOnly);
	}
	
	protected Control createLabel()
	{
		Investment value = null;
		
		if(getValueFromObject() != null && getValueFromObject() instanceof Investment)
			value = (Investment) getValueFromObject();
		
		// This hides the label in the same case where createControl returns null, so neither the
		// label nor a value appears.
		if(isReadOnly() && value == null)
			return null;
		
		return super.createLabel();
	}
	
	public Control createControl(Composite parent) 
	{
		Investment value = null;
		
		if(getValueFromObject() != null && getValueFromObject() instanceof Investment)
			value = (Investment) getValueFromObject();
		
		if(isReadOnly())
		{
			if(value != null)
				return new MReadOnlyValue(parent, value.toString());
			else
				return null;
		}
		fInvestment = new MInvestmentField(parent);
		if(value != null)
			fInvestment.setInvestment(value);
		fInvestment.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) 
			{
				fireModifyEvent();
			}
		});
		return fInvestment;
	}

	public Object getValue() 
	{
		// Null in read-only mode, because no editor is created there.
		return fInvestment != null ? fInvestment.getInvestment() : null;
	}

	public boolean isEmpty() 
	{
		return fInvestment == null || fInvestment.getInvestment() == null;
	}
}
