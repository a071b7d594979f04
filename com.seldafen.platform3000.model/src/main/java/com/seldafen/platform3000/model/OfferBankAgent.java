/*
 * Serializable bean of the agent's name, surname and contact channels (email, phone, mobile, gg,
 * skype), each stored as a plain string with no format check. Only the implicit no-argument
 * constructor exists, so every field starts null. The class defines no equals or hashCode, so
 * instances compare by identity.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Dane kontaktowe agenta prowadzącego oryginalną ofertę w banku ofert.
 */
public class OfferBankAgent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String surname;
	private String email;
	private String phone;
	private String mobile;
	private String gg;
	private String skype;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getSkype() {
		return skype;
	}

	public void setSkype(String skype) {
		this.skype = skype;
	}
}
