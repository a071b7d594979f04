/*
 * Represents a customer party, either a private person or, with type 2, a company shown under its
 * company name. It holds contact persons, a main contact, an address, audit fields and deletion
 * markers. Email and phone fall back to the main contact or the address when the customer's own
 * value is blank. toString and shortCharacteristic build display text from these values. Equality
 * and ordering rest on the id, and clone delegates to Offer.deepCopy.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Kontrahent: osoba prywatna (typ 1) albo firma (typ 2), z osobami kontaktowymi i adresem.
 */
public class Customer implements Serializable, Cloneable, Comparable<Customer>, IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private String secondaryId;
	private int type;
	private String companyName;
	private String nip;
	private String website;
	private String email;
	private String description;
	private String notes;
	private Address address;
	private Employe mainEmploye;
	private List<Employe> employes = new ArrayList<Employe>();
	/**
	 * Taken from the JVM default locale when the object is created.
	 */
	private Locale locale = Locale.getDefault();
	private boolean fullLoaded;
	private Date createDate;
	private Agent createdBy;
	private Date modifyDate;
	private Agent modifiedBy;
	private boolean deleted;
	private Date deleteDate;
	private Agent deletedBy;

	public Customer() {
		// New customers start as type 1; only type 2 makes toString put the company name first.
		this.type = 1;
	}

	public Customer(int id) {
		this();
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSecondaryId() {
		return secondaryId;
	}

	public void setSecondaryId(String secondaryId) {
		this.secondaryId = secondaryId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Employe getMainEmploye() {
		return mainEmploye;
	}

	public void setMainEmploye(Employe mainEmploye) {
		this.mainEmploye = mainEmploye;
	}

	public List<Employe> getEmployes() {
		return employes;
	}

	public void setEmployes(List<Employe> employes) {
		this.employes = employes;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isFullLoaded() {
		return fullLoaded;
	}

	public void setFullLoaded(boolean fullLoaded) {
		this.fullLoaded = fullLoaded;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Agent getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Agent createdBy) {
		this.createdBy = createdBy;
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

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public Agent getDeletedBy() {
		return deletedBy;
	}

	public void setDeletedBy(Agent deletedBy) {
		this.deletedBy = deletedBy;
	}

	/**
	 * Dodaje osobę kontaktową, o ile kontrahent jeszcze jej nie ma.
	 */
	public void add(Employe employe) {
		// Nulls and entries already present by Employe.equals are skipped. The list must not be
		// null, so a customer given setEmployes(null) cannot take contacts here.
		if (employe != null && !employes.contains(employe)) {
			employes.add(employe);
		}
	}

	public void remove(Employe employe) {
		employes.remove(employe);
	}

	/**
	 * E-mail kontrahenta, a gdy go brak - e-mail osoby głównej.
	 */
	public String getEmail() {
		// A whitespace-only email counts as missing. The stored value is returned untrimmed, and
		// the result is null when neither source has one.
		if (email != null && email.trim().length() > 0) {
			return email;
		}
		return mainEmploye != null ? mainEmploye.getEmail() : null;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Telefon kontrahenta: telefon osoby głównej, a gdy go brak - pierwszy telefon z adresu.
	 */
	public String getPhone() {
		// A blank main-contact phone falls through to address.getPhone(), which may also return
		// null.
		if (mainEmploye != null && mainEmploye.getPhone() != null && mainEmploye.getPhone().trim().length() > 0) {
			return mainEmploye.getPhone();
		}
		return address != null ? address.getPhone() : null;
	}

	/**
	 * Nazwa kontrahenta, telefon i e-mail w jednej linii, np. "Kowalski Jan, tel. 601 100 100, jan@example.com".
	 */
	public String shortCharacteristic() {
		// Starts from toString, so the line always has a name or "<brak>".
		StringBuffer sb = new StringBuffer(toString());
		String phone = getPhone();
		// The mobile number is a third fallback used only here, not in getPhone.
		if ((phone == null || phone.trim().length() == 0) && mainEmploye != null) {
			phone = mainEmploye.getMobile();
		}
		if (phone != null && phone.trim().length() > 0) {
			sb.append(", tel. ").append(phone.trim());
		}
		String mail = getEmail();
		if (mail != null && mail.trim().length() > 0) {
			sb.append(", ").append(mail.trim());
		}
		return sb.toString();
	}

	/**
	 * Porządek według id (zgodny z equals dla zapisanych kontrahentów).
	 */
	public int compareTo(Customer o) {
		// Two unsaved customers (id 0) compare as 0 while equals treats them as different, so a
		// sorted set keeps only one of them.
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	/**
	 * Głęboka kopia (przez serializację), np. do przywrócenia stanu po anulowaniu edycji.
	 */
	public Object clone() {
		return Offer.deepCopy(this);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// An unsaved customer (id 0) equals only itself.
		return id != 0 && id == ((Customer) obj).id;
	}

	public int hashCode() {
		// Consistent with equals: by id once saved, by identity before.
		return id != 0 ? id : System.identityHashCode(this);
	}

	/**
	 * Firma: nazwa firmy (z osobą główną w nawiasie); osoba prywatna: nazwisko i imię.
	 */
	public String toString() {
		String person = "";
		if (mainEmploye != null) {
			// Gives "surname name". The outer trim drops the joining space when either part is
			// missing, and the result is "" when both are.
			person = ((mainEmploye.getSurname() != null ? mainEmploye.getSurname().trim() : "") + " "
					+ (mainEmploye.getName() != null ? mainEmploye.getName().trim() : "")).trim();
		}
		// Example: type 2 with companyName "Alfa" and a main contact with surname "X" and name "Y"
		// gives "Alfa (X Y)". Type 1 with the same data gives "X Y". Type 1 with no contact falls
		// back to "Alfa", and nothing at all gives "<brak>".
		if (type == 2 && companyName != null && companyName.trim().length() > 0) {
			return companyName.trim() + (person.length() > 0 ? " (" + person + ")" : "");
		}
		if (person.length() > 0) {
			return person;
		}
		if (companyName != null && companyName.trim().length() > 0) {
			return companyName.trim();
		}
		return "<brak>";
	}
}
