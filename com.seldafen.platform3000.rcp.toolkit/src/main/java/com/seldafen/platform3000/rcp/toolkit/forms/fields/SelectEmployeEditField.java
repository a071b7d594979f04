/*
 * Selects an employee, with an editable MEmployeField or a read-only text value. The controls
 * start empty, and the current value is loaded only when setCustomer is called. So setCustomer
 * must be called after construction, and in editable mode it also passes the customer on to the
 * chooser. Edits are reported through fireModifyEvent.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MEmployeField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectEmployeEditField extends EditFieldBase 
{
	private MEmployeField fEmploye;
	/**
	 * Set only in read-only mode; its text is filled in by setCustomer.
	 */
	private MReadOnlyValue fEmployeRO;
	private Customer customer;
	
	public SelectEmployeEditField(Composite parent, Field field, int style) 
	{
		super(parent, field, style);
	}

	public SelectEmployeEditField(Composite parent, Field field, Object object, int style) 
	{
		super(parent, field, object, style);
	}

	public SelectEmployeEditField(Composite parent, Field field, Object object,
			int style, boolean readOnly) 
	{
		super(parent, field, object, style, readOnly);
	}

	@Override
	public Control createControl(Composite parent) 
	{
		// No value is loaded here; that is left to setCustomer.
		if(isReadOnly())
		{
			fEmployeRO = new MReadOnlyValue(parent);
			return fEmployeRO;
		}
		else
		{
			fEmploye = new MEmployeField(parent);
			fEmploye.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e) 
				{
					fireModifyEvent();
				}
			});
			return fEmploye;
		}
	}

	/**
	 * Loads the object's current value into whichever control was built; the value must be an
	 * Employe, or the cast throws a ClassCastException.
	 */
	public void setCustomer(Customer customer)
	{
		this.customer = customer;
		
		if(isReadOnly())
		{
			if(getValueFromObject() != null)
			{
				fEmployeRO.setText(((Employe) getValueFromObject()).toString());
				return;
			}
		}
		else
		{
			// The customer is passed on before the employee is set.
			fEmploye.setCustomer(customer);
			if(getValueFromObject() != null)
			{
				fEmploye.setEmploye((Employe) getValueFromObject());
				return;
			}
		}
	}
	
	@Override
	public Object getValue() 
	{
		// In read-only mode no chooser exists, so this returns null and isEmpty returns true.
		return fEmploye != null ? fEmploye.getEmploye() : null;
	}

	@Override
	public boolean isEmpty() 
	{
		return fEmploye == null || fEmploye.getEmploye() == null;
	}
}
