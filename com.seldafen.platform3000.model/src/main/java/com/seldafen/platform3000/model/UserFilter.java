package com.seldafen.platform3000.model;

import java.text.Collator;

/**
 * Filtr użytkownika listy: zapisywany pod nazwą (identyfikator nadaje serwer przy zapisie)
 * i przypisany do widoku listy, z którego pochodzi. Filtry sortują się po nazwie.
 */
public class UserFilter extends OfferFilter implements Comparable<UserFilter> {

	private static final long serialVersionUID = 1L;

	private String name;
	private String view;

	public UserFilter(String view) {
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Identyfikator widoku listy, do którego należy filtr.
	 */
	public String getView() {
		return view;
	}

	public int compareTo(UserFilter other) {
		String a = name == null ? "" : name;
		String b = other == null || other.name == null ? "" : other.name;
		return Collator.getInstance().compare(a, b);
	}
}
