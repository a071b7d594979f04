/*
 * Holds a user group's id, agency and name. Equality and hashing rest only on a nonzero id, so two
 * copies of the same saved group match in sets and maps.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;

/**
 * Grupa użytkowników agencji; uprawnienia nadaje się grupom.
 */
public class Group implements Serializable, IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private Agency agency;
	private String name;

	public Group(int id, Agency agency, String name) {
		this.id = id;
		this.agency = agency;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Agency getAgency() {
		return agency;
	}

	public void setAgency(Agency agency) {
		this.agency = agency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// An unsaved group with id 0 equals only itself; otherwise every new group would match
		// every other new one.
		return id != 0 && id == ((Group) obj).id;
	}

	public int hashCode() {
		// Matches equals: a nonzero id is its own hash, and id 0 falls back to the identity hash.
		return id != 0 ? id : System.identityHashCode(this);
	}

	public String toString() {
		return name != null ? name : "";
	}
}
