/*
 * Identifies an agency of an external source by the pair (source, login). equals and hashCode use
 * only those two fields; the name affects only toString and sorting. compareTo orders agencies
 * case-insensitively by their display text, then by login. This gives agencies that show the same
 * text a fixed order.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Agencja, z której pochodzi oferta zewnętrznego źródła; rozpoznawana po parze (źródło, login).
 */
public class SourceAgency implements Serializable, Comparable<SourceAgency> {
	private static final long serialVersionUID = 1L;

	private String source;
	private String login;
	private String name;

	public SourceAgency() {
	}

	public SourceAgency(String source, String login, String name) {
		this.source = source;
		this.login = login;
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Porządek alfabetyczny po wyświetlanej nazwie, potem po loginie.
	 */
	public int compareTo(SourceAgency o) {
		// Compares toString(), not name, so a null or empty name falls back to the login. For
		// example, name "" with login "abc" sorts as "abc".
		int c = String.CASE_INSENSITIVE_ORDER.compare(toString(), o.toString());
		if (c != 0) return c;
		// A null login compares as "", so it sorts before any non-empty login when the display
		// texts tie.
		String l1 = login != null ? login : "";
		String l2 = o.login != null ? o.login : "";
		return l1.compareTo(l2);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SourceAgency)) return false;
		SourceAgency other = (SourceAgency) obj;
		return (source == null ? other.source == null : source.equals(other.source))
				&& (login == null ? other.login == null : login.equals(other.login));
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal agencies always get the same
		// hash. The name is left out, so renaming an agency does not move it inside a hash set.
		return (source == null ? 0 : source.hashCode()) * 31 + (login == null ? 0 : login.hashCode());
	}

	@Override
	public String toString() {
		if (name != null && !"".equals(name)) return name;
		return login != null ? login : "";
	}
}
