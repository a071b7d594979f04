/*
 * Serializable bean for one comment on an offer: its text, a private flag, the author agency's
 * name, and who created and last modified it and when. The class only stores these values. It sets
 * no dates, applies no visibility rule and defines no equality, so instances compare by identity.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Komentarz agencji do oferty banku ofert. Komentarz prywatny widzi tylko agencja autora.
 */
public class OfferBankComment implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String text;
	/**
	 * Plain flag only; nothing in this class hides a private comment from other agencies.
	 */
	private boolean privateComment;
	private String agencyName;
	private Agent createdBy;
	/**
	 * Date objects are kept by reference, so a caller that later mutates the same Date also
	 * changes this comment's stored value.
	 */
	private Date createdDate;
	private Agent modifyBy;
	private Date modifyDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isPrivateComment() {
		return privateComment;
	}

	public void setPrivateComment(boolean privateComment) {
		this.privateComment = privateComment;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public Agent getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Agent createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Agent getModifyBy() {
		return modifyBy;
	}

	public void setModifyBy(Agent modifyBy) {
		this.modifyBy = modifyBy;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
