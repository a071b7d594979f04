/*
 * Modify event that carries its source field and a snapshot of that field's value.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import org.eclipse.swt.widgets.Event;

public class FieldChanged extends Event 
{
	public IEditField field = null;
	
	public FieldChanged(IEditField field)
	{
		this.field = field;
		if(field != null)
			this.data = field.getValue();
	}
}
