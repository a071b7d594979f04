/*
 * Callback notified by fireModifyEvent whenever a filter field changes.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

public interface FilterFieldChangedListener {
	public void fieldFieldModified(FilterFieldChanged event);
}
