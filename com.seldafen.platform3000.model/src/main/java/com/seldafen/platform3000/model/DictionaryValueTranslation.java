package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Zapamiętane tłumaczenie wartości słownikowej z importowanego źródła ofert na wartość słownika
 * programu.
 */
public class DictionaryValueTranslation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sourceId;
	private int dictionaryId;
	private String value;
	private DictionaryValue translateTo;

	/**
	 * @param sourceId identyfikator źródła ofert
	 * @param dictionaryId id słownika
	 * @param value wartość w źródle
	 * @param translateTo odpowiadająca jej wartość słownika programu
	 */
	public DictionaryValueTranslation(String sourceId, int dictionaryId, String value, DictionaryValue translateTo) {
		this.sourceId = sourceId;
		this.dictionaryId = dictionaryId;
		this.value = value;
		this.translateTo = translateTo;
	}

	public String getSourceId() {
		return sourceId;
	}

	public int getDictionaryId() {
		return dictionaryId;
	}

	public String getValue() {
		return value;
	}

	public DictionaryValue getTranslateTo() {
		return translateTo;
	}
}
