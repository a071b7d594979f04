package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;
import java.util.Locale;

/**
 * Wartość słownikowa. Wartości kanoniczne są wspólne dla wszystkich agencji; wartość dodana
 * przez agencję (niekanoniczna) wskazuje odpowiadającą jej wartość kanoniczną.
 */
public class DictionaryValue implements Serializable, Comparable<DictionaryValue>, IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private String value;
	private Locale locale;
	private boolean canonical;
	private int canonicalId;
	private String canonicalValue;

	public DictionaryValue(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public DictionaryValue(int id, String value, Locale locale) {
		this(id, value);
		this.locale = locale;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isCanonical() {
		return canonical;
	}

	public void setCanonical(boolean canonical) {
		this.canonical = canonical;
	}

	/**
	 * Id wartości kanonicznej, której odpowiada ta wartość.
	 */
	public int getCanonicalId() {
		return canonicalId;
	}

	/**
	 * Zmiana id wartości kanonicznej unieważnia zapamiętany jej tekst.
	 */
	public void setCanonicalId(int canonicalId) {
		if (canonicalId != this.canonicalId) {
			this.canonicalValue = null;
		}
		this.canonicalId = canonicalId;
	}

	/**
	 * Tekst wartości kanonicznej, której odpowiada ta wartość.
	 */
	public String getCanonicalValue() {
		return canonicalValue;
	}

	/**
	 * Wiąże wartość z wartością kanoniczną: zapamiętuje jej id i tekst.
	 */
	public void setCanonicalValue(DictionaryValue canonicalValue) {
		this.canonicalValue = canonicalValue != null ? canonicalValue.getValue() : null;
		this.canonicalId = canonicalValue != null ? canonicalValue.getId() : 0;
	}

	/**
	 * Porządek według id (zgodny z equals dla zapisanych wartości).
	 */
	public int compareTo(DictionaryValue o) {
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	/**
	 * Zapisane wartości są równe przy tym samym id; nowe (id 0) tylko same sobie.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return id != 0 && id == ((DictionaryValue) obj).id;
	}

	public int hashCode() {
		return id != 0 ? id : System.identityHashCode(this);
	}

	public String toString() {
		return value != null ? value : "";
	}
}
