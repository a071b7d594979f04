/*
 * Configuration of one export target of an agency or its department: destination type and address,
 * credentials, transfer options and the schedule for partial and full exports. The values are
 * plain state set by callers; only getDestinationTypeName derives anything, delegating to
 * IExportDestinationType.Utils. Equality is by saved id, so an account loaded twice compares equal
 * to itself and can serve as a map key.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IExportDestinationType;

import java.io.Serializable;
import java.util.Date;

/**
 * Konto eksportowe agencji: portal lub serwer FTP, na który wysyłane są eksporty ofert.
 * Interwały w godzinach; wartość ujemna wyłącza dany rodzaj eksportu.
 */
public class ExportAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until the account is saved. equals and hashCode depend on it, so changing it while
	 * the object sits in a hash set or map makes it unfindable there.
	 */
	private int id;
	private Agency agency;
	private AgencyDepartment department;
	/**
	 * Numeric destination code, named for display through getDestinationTypeName.
	 */
	private int destinationType;
	private String destination;
	private String destinationFileName;
	private String login;
	private String password;
	private boolean ftpPassiveMode;
	private String offlineCode;
	private String mlsLokumnetAgencyId;
	private String mlsLokumnetAgencyPassword;
	/**
	 * active and expirationDate are stored independently; nothing in this class checks one against
	 * the other.
	 */
	private boolean active;
	private Date expirationDate;
	/**
	 * Both intervals start at -1, so a newly created account schedules neither kind of export
	 * until a non-negative interval is set.
	 */
	private int intervalPartial = -1;
	private int intervalFull = -1;
	private boolean firstFull;
	private boolean uploadVerification;
	private boolean defaultExportOffer;
	private boolean sendGeolocation;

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

	public AgencyDepartment getDepartment() {
		return department;
	}

	public void setDepartment(AgencyDepartment department) {
		this.department = department;
	}

	public int getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(int destinationType) {
		this.destinationType = destinationType;
	}

	public String getDestinationTypeName() {
		// Delegates to IExportDestinationType.Utils with the stored code, so the name follows
		// whatever code setDestinationType last received.
		return IExportDestinationType.Utils.getName(destinationType);
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestinationFileName() {
		return destinationFileName;
	}

	public void setDestinationFileName(String destinationFileName) {
		this.destinationFileName = destinationFileName;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isFtpPassiveMode() {
		return ftpPassiveMode;
	}

	public void setFtpPassiveMode(boolean ftpPassiveMode) {
		this.ftpPassiveMode = ftpPassiveMode;
	}

	/**
	 * Kod offline (klucz) portalu Gratka.
	 */
	public String getOfflineCode() {
		return offlineCode;
	}

	public void setOfflineCode(String offlineCode) {
		this.offlineCode = offlineCode;
	}

	public String getMlsLokumnetAgencyId() {
		return mlsLokumnetAgencyId;
	}

	public void setMlsLokumnetAgencyId(String mlsLokumnetAgencyId) {
		this.mlsLokumnetAgencyId = mlsLokumnetAgencyId;
	}

	public String getMlsLokumnetAgencyPassword() {
		return mlsLokumnetAgencyPassword;
	}

	public void setMlsLokumnetAgencyPassword(String mlsLokumnetAgencyPassword) {
		this.mlsLokumnetAgencyPassword = mlsLokumnetAgencyPassword;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getIntervalPartial() {
		return intervalPartial;
	}

	public void setIntervalPartial(int intervalPartial) {
		this.intervalPartial = intervalPartial;
	}

	public int getIntervalFull() {
		return intervalFull;
	}

	public void setIntervalFull(int intervalFull) {
		this.intervalFull = intervalFull;
	}

	public boolean isFirstFull() {
		return firstFull;
	}

	public void setFirstFull(boolean firstFull) {
		this.firstFull = firstFull;
	}

	public boolean isUploadVerification() {
		return uploadVerification;
	}

	public void setUploadVerification(boolean uploadVerification) {
		this.uploadVerification = uploadVerification;
	}

	public boolean isDefaultExportOffer() {
		return defaultExportOffer;
	}

	public void setDefaultExportOffer(boolean defaultExportOffer) {
		this.defaultExportOffer = defaultExportOffer;
	}

	public boolean isSendGeolocation() {
		return sendGeolocation;
	}

	public void setSendGeolocation(boolean sendGeolocation) {
		this.sendGeolocation = sendGeolocation;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity short-cut, then an exact class match, so a subclass instance never equals a
		// base instance.
		if (this == obj) return true;
		if (obj == null || obj.getClass() != getClass()) return false;
		// Unsaved accounts (id 0) equal only themselves; two new accounts with identical settings
		// are still different.
		return id != 0 && id == ((ExportAccount) obj).id;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since equal accounts share an id. All unsaved accounts share
		// hash 0, which is allowed but puts them in one bucket.
		return id;
	}
}
