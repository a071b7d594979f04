/*
 * Prefills the new-event wizard with the properties taken from the property list, ignoring any
 * list set through setProperties.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Property;

import java.util.List;

public class EventCreateFromPropertyListAction extends EventCreateAction {

	@Override
	public List<Property> getProperties() {
		return ViewsDataSelector.getDefault().getPropertiesFromList();
	}

}
