/*
 * Stand-in for the platform5000 server: IOfferBankCommentDAO (offerBankCommentService) - comments of
 * agencies on offers exchanged in the MLS Agencja3000 bank. A comment belongs to the offer in its
 * home agency: an offer taken from the bank ("mls.agencja3000.com") is known by its source agency's
 * login and original id, an agency's own offer by the agency's login and the offer id. A private
 * comment is seen by its own agency only; only its author changes or removes a comment.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OfferBankCommentService {

	static final String MLS = "mls.agencja3000.com";

	private final ServerState state;

	/** Comments by id, with the key of their offer and the id of the agency that wrote them. */
	private final Map<Integer, OfferBankComment> comments = new LinkedHashMap<Integer, OfferBankComment>();
	private final Map<Integer, String> offerKeys = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Integer> agencies = new LinkedHashMap<Integer, Integer>();

	OfferBankCommentService(ServerState state) {
		this.state = state;
	}

	/**
	 * The comments on the offer the calling agency may see, oldest first.
	 */
	public List<OfferBankComment> getAll(Property property) throws PlatformDataException {
		String key = key(property);
		int agency = Session.current().getAgency().getId();
		List<OfferBankComment> result = new ArrayList<OfferBankComment>();
		for (OfferBankComment c : comments.values()) {
			if (offerKeys.get(c.getId()).equals(key) && (!c.isPrivateComment() || agencies.get(c.getId()) == agency)) {
				result.add(c);
			}
		}
		return result;
	}

	public OfferBankComment getLatest(Property property) throws PlatformDataException {
		List<OfferBankComment> all = getAll(property);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	public boolean hasComments(Property property) {
		try {
			return !getAll(property).isEmpty();
		} catch (PlatformDataException e) {
			return false;
		}
	}

	/**
	 * Saves a new comment (id 0) on the offer or changes one of the agent's own; returns its id.
	 */
	public int put(OfferBankComment comment, Property property) throws PlatformDataException {
		Session s = Session.current();
		Agent agent = s.getAgent();
		if (comment.getText() == null || comment.getText().trim().length() == 0) {
			throw new PlatformDataException("Komentarz jest pusty.");
		}
		OfferBankComment old = comments.get(comment.getId());
		if (comment.getId() == 0) {
			comment.setId(state.nextId());
			comment.setCreatedBy(agent);
			comment.setCreatedDate(new Date());
			comment.setAgencyName(s.getAgency().getName());
			offerKeys.put(comment.getId(), key(property));
			agencies.put(comment.getId(), s.getAgency().getId());
		} else if (old == null) {
			throw new PlatformDataException("Nie ma komentarza " + comment.getId());
		} else if (old.getCreatedBy().getId() != agent.getId()) {
			throw new PlatformDataException("Można zmieniać tylko własne komentarze.");
		} else {
			comment.setCreatedBy(old.getCreatedBy());
			comment.setCreatedDate(old.getCreatedDate());
			comment.setAgencyName(old.getAgencyName());
		}
		comment.setModifyBy(agent);
		comment.setModifyDate(new Date());
		comments.put(comment.getId(), comment);
		return comment.getId();
	}

	public void remove(int commentId) throws PlatformDataException {
		OfferBankComment c = comments.get(commentId);
		if (c == null) {
			throw new PlatformDataException("Nie ma komentarza " + commentId);
		}
		if (c.getCreatedBy().getId() != Session.current().getAgent().getId()) {
			throw new PlatformDataException("Można usuwać tylko własne komentarze.");
		}
		comments.remove(commentId);
		offerKeys.remove(commentId);
		agencies.remove(commentId);
	}

	private static String key(Property property) throws PlatformDataException {
		if (MLS.equals(property.getOfferSource()) && property.getSourceAgencyLogin() != null && property.getOryginalId() != null) {
			return property.getSourceAgencyLogin() + "/" + property.getOryginalId();
		}
		if (property.getId() <= 0) {
			throw new PlatformDataException("Oferta spoza banku ofert bez numeru");
		}
		return Session.current().getAgency().getLogin() + "/" + property.getId();
	}
}
