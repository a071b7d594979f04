package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;
import java.util.Locale;

/**
 * Słownik (np. stan oferty, rodzaj budynku) w danej wersji językowej; wartości słownika to
 * {@link DictionaryValue}.
 */
public class Dictionary implements Serializable, IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private Locale locale;

	public Dictionary(int id, String name, Locale locale) {
		this.id = id;
		this.name = name;
		this.locale = locale;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Locale getLocale() {
		return locale;
	}

	public String toString() {
		return name != null ? name : "";
	}
}
