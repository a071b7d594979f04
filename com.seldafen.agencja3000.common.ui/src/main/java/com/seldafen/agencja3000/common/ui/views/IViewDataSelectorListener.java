/*
 * Hook that receives one Property or a list of them and returns the filtered result.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.Property;

import java.util.List;

public interface IViewDataSelectorListener{
	public Property filterProperty(Property property);
	public List<Property> filterProperties(List<Property> properties);
}
