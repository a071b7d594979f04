package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Pozycja wyniku obliczeń: opis i wartość (np. pozycja kalkulatora opłat).
 */
public class LabelValueItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String label;
	private Object value;

	public LabelValueItem(String label, Object value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public Object getValue() {
		return value;
	}
}
