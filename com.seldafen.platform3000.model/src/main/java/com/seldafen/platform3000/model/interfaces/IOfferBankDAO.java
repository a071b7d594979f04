/*
 * Declares reads from the remote MLS offer bank. An offer is addressed by source id, source agency
 * login and original id, and the property, its photos and its contact agent are fetched by that
 * key.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferBankFlow;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zdalna usługa banku ofert MLS (offerBankService): oferty innych agencji udostępnione agencji.
 */
public interface IOfferBankDAO {

	public Property getByOryginalId(String sourceId, String sourceAgencyLogin, String oryginalId) throws PlatformDataException;

	/**
	 * Takes the same key as the Property form but returns OfferParametrs for the requested class.
	 */
	public OfferParametrs getByOryginalId(Class clazz, String sourceId, String sourceAgencyLogin, String oryginalId) throws PlatformDataException;

	/**
	 * Lists one source's properties that match the filter, restricted to the given agencies;
	 * unlike the single-offer reads, it also takes a force flag.
	 */
	public List<Property> getProperties(String sourceId, FilterInType filter, List<OfferBankAgency> selectedAgencies, boolean force) throws PlatformDataException;

	public List<Photo> getPhotos(String sourceId, String sourceAgencyLogin, String oryginalId);

	public List<OfferBankAgency> getAllAgenciesFromFlow();

	public List<OfferBankFlow> getAgencyFlowList();

	public OfferBankAgent getContactAgent(String source, String sourceAgencyLogin, String oryginalId);
}
