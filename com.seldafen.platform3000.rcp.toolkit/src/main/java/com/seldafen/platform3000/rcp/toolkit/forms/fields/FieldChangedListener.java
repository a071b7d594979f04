/*
 * Callback that receives a FieldChanged event each time the user edits a field.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

public interface FieldChangedListener 
{
	public void fieldChanged(FieldChanged event);
}
