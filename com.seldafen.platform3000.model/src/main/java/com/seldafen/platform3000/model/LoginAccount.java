/*
 * Pairs a login email with an id. Equality follows a nonzero id, so an account not yet saved (id
 * 0) equals only itself.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;

/**
 * Konto logowania (adres e-mail) przypisane agentowi; hasło zna tylko serwer.
 */
public class LoginAccount implements Serializable, IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private String email;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return id != 0 && id == ((LoginAccount) obj).id;
	}

	public int hashCode() {
		return id != 0 ? id : System.identityHashCode(this);
	}

	/**
	 * A null email shows as an empty string, so labels never print "null".
	 */
	public String toString() {
		return email != null ? email : "";
	}
}
