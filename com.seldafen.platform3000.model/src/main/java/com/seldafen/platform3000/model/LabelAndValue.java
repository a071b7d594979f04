/*
 * Holds an immutable pair of label and value strings. It has no setters, and equality is object
 * identity because equals is not overridden.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Para etykieta - wartość (np. skrót klawiszowy i wywoływane polecenie).
 */
public class LabelAndValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private String value;

	public LabelAndValue(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
