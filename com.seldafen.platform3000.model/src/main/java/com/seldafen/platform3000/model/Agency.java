/*
 * Agency record: name, login, enabled flag, display contact strings, an external-service login
 * with a token and a key, an export account limit, an attendant AdminUser and a list of
 * departments. Equality and hashing go by id, and id 0 marks an agency that has no identity yet.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Agencja (firma) korzystająca z programu, z jej filiami.
 */
public class Agency implements Serializable, IHasId {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String login;
	private String usedProgram;
	private boolean enabled;
	/**
	 * The list starts empty and mutable. getDepartments returns this same list, so changes callers
	 * make to it change the agency directly. remove needs a non-null list, so setDepartments must
	 * not be given null before remove is called.
	 */
	private List<AgencyDepartment> departments = new ArrayList<AgencyDepartment>();
	private String displayAddress;
	private String phones;
	private String fax;
	private String email;
	private String www;
	private String ofertynetLogin;
	private String token;
	private String secretKey;
	private int exportAccountLimit;
	private AdminUser attendant;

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

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getUsedProgram() {
		return usedProgram;
	}

	public void setUsedProgram(String usedProgram) {
		this.usedProgram = usedProgram;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<AgencyDepartment> getDepartments() {
		return departments;
	}

	public void setDepartments(List<AgencyDepartment> departments) {
		this.departments = departments;
	}

	public String getDisplayAddress() {
		return displayAddress;
	}

	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWww() {
		return www;
	}

	public void setWww(String www) {
		this.www = www;
	}

	public String getOfertynetLogin() {
		return ofertynetLogin;
	}

	public void setOfertynetLogin(String ofertynetLogin) {
		this.ofertynetLogin = ofertynetLogin;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public int getExportAccountLimit() {
		return exportAccountLimit;
	}

	public void setExportAccountLimit(int exportAccountLimit) {
		this.exportAccountLimit = exportAccountLimit;
	}

	public AdminUser getAttendant() {
		return attendant;
	}

	public void setAttendant(AdminUser attendant) {
		this.attendant = attendant;
	}

	/**
	 * Usuwa filię z listy filii agencji (porównanie po id).
	 */
	public boolean remove(AgencyDepartment department) {
		// List.remove(Object) relies on AgencyDepartment.equals. It matches a saved department by
		// id, but one with id 0 only as the same instance. Only the first match is removed, and
		// the result is true only when an element was removed.
		return departments.remove(department);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// Two distinct agencies with id 0 are never equal, even with identical fields. The
		// getClass check means an instance of a subclass never equals an Agency.
		return id != 0 && id == ((Agency) obj).id;
	}

	public int hashCode() {
		// This matches equals: a saved agency hashes to its id, and an unsaved one to its identity
		// hash. The id must not change while the agency sits in a hashed collection, or it will no
		// longer be found there.
		return id != 0 ? id : System.identityHashCode(this);
	}
}
