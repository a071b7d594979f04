/*
 * Reads any value of an item by named bean property through Spring's BeanWrapperImpl, and shows it
 * through the base class's toString-based getText.
 */
package com.seldafen.platform3000.rcp.toolkit.binding;

import org.springframework.beans.BeanWrapperImpl;

public class PropertyBind extends ObjectDataBinding {

	private String fProperty;

	public PropertyBind(String title, String property, int style) {
		super(title, style);
		fProperty = property;
	}

	@Override
	public Object getValue(Object item) {
		// A null property name yields null, which sorts first and shows as empty text.
		if (fProperty != null) {
			BeanWrapperImpl bw = new BeanWrapperImpl(item);			
			return bw.getPropertyValue(fProperty);
		} else return null;
	}

}
