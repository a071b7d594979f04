/*
 * A property tester that lets command enablement depend on whether a multiple-edit view part is
 * read-only.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Obsługa uruchamiania komend dla widoków w trybie readonly
 */
public class ViewEditEnabledPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		//w przypadku uruchamiania różnych widoków
		if (receiver instanceof MultipleEditViewPart) {
			MultipleEditViewPart view = (MultipleEditViewPart)receiver;
			if(view.isReadOnly()){
				// The expected value is compared as text. A read-only view matches only "true", an
				// editable one only "false", and any other receiver passes with true.
				return "true".equals(expectedValue.toString());
			}else{
				return "false".equals(expectedValue.toString());
			}
		}
		return true;
	}

}
