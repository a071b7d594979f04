/*
 * Describes an investment by local id, original id, source, name and description. Equality and
 * hashing use the id alone, while ordering uses the name first and then the id. For example, two
 * objects with id 5 but different names are equal, yet compareTo does not return 0 for them.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.text.Collator;

/**
 * Inwestycja (np. z portalu), do której mogą należeć oferty. Źródło to identyfikator z SourceList.
 */
public class Investment implements Serializable, Comparable<Investment> {
	private static final long serialVersionUID = 1L;

	private int id;
	private String oryginalId;
	private String source;
	private String name;
	private String description;

	public Investment() {
	}

	public Investment(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOryginalId() {
		return oryginalId;
	}

	public void setOryginalId(String oryginalId) {
		this.oryginalId = oryginalId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Porządek po nazwie, przy równych nazwach po identyfikatorze (wartość kryterium filtra).
	 */
	public int compareTo(Investment o) {
		// Null names compare as empty strings, so unnamed investments sort first; Collator follows
		// the default locale's rules, so letters like "ł" sort in place.
		int c = Collator.getInstance().compare(name != null ? name : "", o.name != null ? o.name : "");
		if (c != 0) return c;
		// Explicit comparison instead of subtraction avoids int overflow, for example for ids
		// 2000000000 and -2000000000.
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || obj.getClass() != getClass()) return false;
		// Unlike Group, two unsaved investments that both have id 0 are equal here.
		return id == ((Investment) obj).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}
}
