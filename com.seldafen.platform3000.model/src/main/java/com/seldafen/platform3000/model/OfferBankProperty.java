/*
 * Key for a shared offer built from source, source agency login and original id. The fields are
 * set only in the constructor, and null-tolerant value equality with a matching hash lets the key
 * index maps and sets.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Klucz oferty banku ofert: źródło, login agencji źródłowej i oryginalny identyfikator oferty.
 */
public class OfferBankProperty implements Serializable {
	private static final long serialVersionUID = 1L;

	private String source;
	private String sourceAgencyLogin;
	private String oryginalId;

	public OfferBankProperty(String source, String sourceAgencyLogin, String oryginalId) {
		this.source = source;
		this.sourceAgencyLogin = sourceAgencyLogin;
		this.oryginalId = oryginalId;
	}

	/**
	 * Null-safe string equality: two nulls match, and null never matches a non-null value.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof OfferBankProperty)) return false;
		OfferBankProperty other = (OfferBankProperty) obj;
		return same(source, other.source) && same(sourceAgencyLogin, other.sourceAgencyLogin)
				&& same(oryginalId, other.oryginalId);
	}

	@Override
	public int hashCode() {
		// Combines the fields in order with multiplier 31, using 0 for a null field, so equal keys
		// always hash alike; for example, all three fields null gives 0.
		int h = source == null ? 0 : source.hashCode();
		h = h * 31 + (sourceAgencyLogin == null ? 0 : sourceAgencyLogin.hashCode());
		return h * 31 + (oryginalId == null ? 0 : oryginalId.hashCode());
	}
}
