/*
 * Reads a numeric value by named bean property through Spring's BeanWrapperImpl. It leaves
 * formatting and zero hiding to NumericBinding.
 */
package com.seldafen.platform3000.rcp.toolkit.binding;

import org.springframework.beans.BeanWrapperImpl;

public class NumericPropertyBinding extends NumericBinding {

	private String property;
	
	public NumericPropertyBinding(String title, String property, String unit, int style) {
		super(title, unit , style);	
		this.property = property;
	}

	@Override
	public Object getValue(Object item) {
		// With no property name the value is null, so the text is empty.
		if (property != null) {
			BeanWrapperImpl bw = new BeanWrapperImpl(item);			
			return bw.getPropertyValue(property);
		} else return null;
	}

}
