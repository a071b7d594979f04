/*
 * Department of an agency: name, contact strings and address parts kept as separate strings.
 * getDisplayAddress joins the address parts into one line. Ordering goes by name under Polish
 * collation, while equality and hashing go by id, with id 0 meaning no identity yet.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * Filia (oddział) agencji.
 */
public class AgencyDepartment implements Serializable, IHasId, Comparable<AgencyDepartment> {
	private static final long serialVersionUID = 1L;

	private int id;
	// empty, not null: the department dialog puts every field into a text box as it is
	private String name = "";
	private String email = "";
	private String phones = "";
	private String fax = "";
	private String postCode = "";
	private String city = "";
	private String street = "";
	private String locationNumber = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getLocationNumber() {
		return locationNumber;
	}

	public void setLocationNumber(String locationNumber) {
		this.locationNumber = locationNumber;
	}

	/**
	 * Adres w jednej linii, np. "ul. Długa 5, 00-001 Warszawa"; puste części są pomijane.
	 */
	public String getDisplayAddress() {
		// The setters accept null, so every part is null-checked and trimmed here. For example,
		// street " Długa ", number "5", post code "00-001" and city "Warszawa" give "Długa 5,
		// 00-001 Warszawa", without the "ul." prefix that Address adds. The number appears only
		// together with a street.
		StringBuffer sb = new StringBuffer();
		if (street != null && street.trim().length() > 0) {
			sb.append(street.trim());
			if (locationNumber != null && locationNumber.trim().length() > 0) {
				sb.append(" ").append(locationNumber.trim());
			}
		}
		// Post code and city are joined with a space and the whole is trimmed, so a city alone
		// yields "Warszawa" and two blanks yield "", which adds nothing.
		String place = ((postCode != null ? postCode.trim() : "") + " " + (city != null ? city.trim() : "")).trim();
		if (place.length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(place);
		}
		return sb.toString();
	}

	/**
	 * Filie są porządkowane alfabetycznie po nazwie.
	 */
	public int compareTo(AgencyDepartment o) {
		// A fresh Polish collator is created on each call, which puts "Śródmieście" before
		// "Targówek", whereas String.compareTo would put it after. Departments with the same name
		// compare as 0 even when their ids differ, so a sorted set keeps only one of them.
		return Collator.getInstance(new Locale("pl", "PL")).compare(toString(), o.toString());
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// Same rule as Agency: an id of 0 never equals another instance, and otherwise equal ids
		// mean equal departments.
		return id != 0 && id == ((AgencyDepartment) obj).id;
	}

	public int hashCode() {
		return id != 0 ? id : System.identityHashCode(this);
	}

	public String toString() {
		// A null name is shown and sorted as "".
		return name != null ? name : "";
	}
}
