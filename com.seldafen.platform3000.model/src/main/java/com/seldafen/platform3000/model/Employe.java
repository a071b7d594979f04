/*
 * Contact person of a customer, adding to Person an id, a pesel value, a deletion flag and who
 * last modified it and when. Equality and hashing depend only on the id, so two loaded copies of
 * one saved person match while unsaved ones stay distinct.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.util.Date;

/**
 * Osoba kontaktowa (pracownik) kontrahenta.
 */
public class Employe extends Person implements IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private String pesel;
	private boolean deleted;
	private Date modifyDate;
	private Agent modifiedBy;

	public Employe() {
	}

	public Employe(int id) {
		this.id = id;
	}

	/**
	 * Creates an unsaved person (id 0) through Person's setters, so it equals only itself until an
	 * id is assigned.
	 */
	public Employe(String name, String surname, String phone) {
		setName(name);
		setSurname(surname);
		setPhone(phone);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPesel() {
		return pesel;
	}

	public void setPesel(String pesel) {
		this.pesel = pesel;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Agent getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(Agent modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * Zapisani pracownicy są równi przy tym samym id; nowi (id 0) tylko sami sobie.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return id != 0 && id == ((Employe) obj).id;
	}

	/**
	 * Mirrors equals: id 0 falls back to the identity hash. Assigning an id later changes the
	 * hash, so such an object must be re-added to any hash set holding it.
	 */
	public int hashCode() {
		return id != 0 ? id : System.identityHashCode(this);
	}
}
