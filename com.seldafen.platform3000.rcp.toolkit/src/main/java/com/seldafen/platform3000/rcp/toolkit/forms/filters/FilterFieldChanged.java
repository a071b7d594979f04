/*
 * Event carrying the changed filter field and, in data, its criteria at creation.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import org.eclipse.swt.widgets.Event;

public class FilterFieldChanged extends Event {
	IFilterField field;
		
	public FilterFieldChanged(IFilterField field) {
		this.field = field;		
		if (field!=null) this.data = field.getCriteria();
	}

}
