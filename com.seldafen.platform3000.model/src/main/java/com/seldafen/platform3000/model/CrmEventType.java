package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Typ zdarzenia CRM (lista w {@link CrmEventTypeList}). Czynności zdarzeń danego typu są
 * wartościami słownika o id {@link #getDictionary()}.
 */
public class CrmEventType implements Serializable, Comparable<CrmEventType> {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int dictionary;

	public CrmEventType(int id, String name, int dictionary) {
		this.id = id;
		this.name = name;
		this.dictionary = dictionary;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Id słownika czynności tego typu zdarzenia.
	 */
	public int getDictionary() {
		return dictionary;
	}

	public int compareTo(CrmEventType o) {
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CrmEventType)) {
			return false;
		}
		return id == ((CrmEventType) obj).id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return name;
	}
}
