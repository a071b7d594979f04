/*
 * Agent of an agency, extending Person with links to the agency, its department, a login account
 * and another Agent as broker. It also holds access flags, expiration, allowed and disallowed IP
 * strings, employment dates, a home address and a licence. isBroker is derived from the licence
 * alone. Ordering, equality and hashing all go by id, with 0 meaning not yet saved.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.util.Date;

/**
 * Agent (użytkownik programu) agencji.
 */
public class Agent extends Person implements IHasId, Comparable<Agent> {
	private static final long serialVersionUID = 1L;

	/**
	 * An id of 0 makes equals and hashCode fall back to instance identity, while compareTo treats
	 * all agents with id 0 as equal to one another.
	 */
	private int id;
	private Agency agency;
	private AgencyDepartment agencyDepartment;
	private LoginAccount loginAccount;
	private boolean enabled;
	private boolean deleted;
	private Date expiration;
	private String allowedIps;
	private String disallowedIps;
	private int highlightCount;
	private String extensionLine;
	private String room;
	private Date employmentDate;
	private Date employmentEndDate;
	private String education;
	private String notes;
	private String postalCode;
	private String street;
	private String streetNr;
	private String apartmentNr;
	private String city;
	private String license;
	/**
	 * This link to another agent is independent of isBroker(), which looks only at this agent's
	 * own licence field.
	 */
	private Agent broker;
	private String mlsLokumnetAgentId;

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

	public AgencyDepartment getAgencyDepartment() {
		return agencyDepartment;
	}

	public void setAgencyDepartment(AgencyDepartment agencyDepartment) {
		this.agencyDepartment = agencyDepartment;
	}

	public LoginAccount getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(LoginAccount loginAccount) {
		this.loginAccount = loginAccount;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Date getExpiration() {
		return expiration;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}

	public String getAllowedIps() {
		return allowedIps;
	}

	public void setAllowedIps(String allowedIps) {
		this.allowedIps = allowedIps;
	}

	public String getDisallowedIps() {
		return disallowedIps;
	}

	public void setDisallowedIps(String disallowedIps) {
		this.disallowedIps = disallowedIps;
	}

	public int getHighlightCount() {
		return highlightCount;
	}

	public void setHighlightCount(int highlightCount) {
		this.highlightCount = highlightCount;
	}

	public String getExtensionLine() {
		return extensionLine;
	}

	public void setExtensionLine(String extensionLine) {
		this.extensionLine = extensionLine;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public Date getEmploymentDate() {
		return employmentDate;
	}

	public void setEmploymentDate(Date employmentDate) {
		this.employmentDate = employmentDate;
	}

	public Date getEmploymentEndDate() {
		return employmentEndDate;
	}

	public void setEmploymentEndDate(Date employmentEndDate) {
		this.employmentEndDate = employmentEndDate;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNr() {
		return streetNr;
	}

	public void setStreetNr(String streetNr) {
		this.streetNr = streetNr;
	}

	public String getApartmentNr() {
		return apartmentNr;
	}

	public void setApartmentNr(String apartmentNr) {
		this.apartmentNr = apartmentNr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public Agent getBroker() {
		return broker;
	}

	public void setBroker(Agent broker) {
		this.broker = broker;
	}

	public String getMlsLokumnetAgentId() {
		return mlsLokumnetAgentId;
	}

	public void setMlsLokumnetAgentId(String mlsLokumnetAgentId) {
		this.mlsLokumnetAgentId = mlsLokumnetAgentId;
	}

	/**
	 * Pośrednik to agent z wpisanym numerem licencji.
	 */
	public boolean isBroker() {
		// A null licence or "  " gives false, and any text with a non-blank character, such as
		// "A1", gives true.
		return license != null && license.trim().length() > 0;
	}

	/**
	 * Porządek według id (zgodny z equals dla zapisanych agentów).
	 */
	public int compareTo(Agent o) {
		// Explicit comparisons avoid the overflow that subtraction would cause. For example, id
		// Integer.MIN_VALUE minus 1 would wrap to a positive number and order the agents
		// backwards. Two unsaved agents compare as 0 although equals is false, so a TreeSet keeps
		// only one of them. A null argument throws NullPointerException.
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// Saved agents are equal when their ids match. An unsaved agent equals only itself, and a
		// subclass instance never equals an Agent.
		return id != 0 && id == ((Agent) obj).id;
	}

	public int hashCode() {
		// This is consistent with equals: the id for saved agents and the identity hash for
		// unsaved ones, so the id must stay fixed while the agent is in a hashed collection.
		return id != 0 ? id : System.identityHashCode(this);
	}
}
