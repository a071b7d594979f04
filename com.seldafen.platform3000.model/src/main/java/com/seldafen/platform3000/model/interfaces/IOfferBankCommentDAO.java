package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zdalna usługa komentarzy do ofert banku ofert (offerBankCommentService).
 */
public interface IOfferBankCommentDAO {

	public List<OfferBankComment> getAll(Property property) throws PlatformDataException;

	/**
	 * Najnowszy komentarz oferty albo null.
	 */
	public OfferBankComment getLatest(Property property) throws PlatformDataException;

	public boolean hasComments(Property property);

	/**
	 * Zapisuje nowy (id 0) lub zmieniony komentarz oferty; zwraca identyfikator komentarza.
	 */
	public int put(OfferBankComment comment, Property property) throws PlatformDataException;

	public void remove(int commentId) throws PlatformDataException;
}
