/*
 * Keeps imported offers in memory and answers the property lookups of PropertiesDAOAdapter from
 * them. Headers sit in one list and each kind of offer parameter in its own map keyed by property
 * id. The add methods fill these, and every getById variant ends in a scan of the list or a single
 * map lookup. Locale and edit flags are accepted only to match the overloads and never change the
 * result.
 */
package com.seldafen.platform3000.offerbank.importer;

import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImportPropertiesDAO extends PropertiesDAOAdapter {
	
	private List<Property> properties;
	private Map<Integer,PropertyDetails> details;
	private Map<Integer,PropertyDetails2> details2;
	private Map<Integer,PropertyDescription> descriptions;
	private Map<Integer,PropertyRoomsDescription> roomsDescriptions;
	
	public ImportPropertiesDAO(){
		this.properties = new ArrayList<Property>();
		this.details = new HashMap<Integer, PropertyDetails>();
		this.details2 = new HashMap<Integer, PropertyDetails2>();
		this.descriptions = new HashMap<Integer, PropertyDescription>();
		this.roomsDescriptions = new HashMap<Integer, PropertyRoomsDescription>();
	}
	
	/**
	 * Scans the headers in order and returns the first one with this id, or null if none has it.
	 */
	public Property getById(int id) throws PlatformDataException {
		for(Property p:getHeaders()){
			if(p.getId()== id){
				return p;
			}
		}
		return null;
	}

	public Property getById(int id, Locale locale)	throws PlatformDataException {
		return getById(id);
	}

	public Property getById(int id, boolean forEdition)	throws PlatformDataException {
		return getById(id);
	}

	@SuppressWarnings("unchecked")
	public OfferParametrs getById(Class clazz, int offerID) {
		if(PropertyDetails.class.equals(clazz)){
			return details.get(offerID);
		}
		if(PropertyDetails2.class.equals(clazz)){
			return details2.get(offerID);
		}
		if(PropertyDescription.class.equals(clazz)){
			return descriptions.get(offerID);
		}
		if(PropertyRoomsDescription.class.equals(clazz)){
			return roomsDescriptions.get(offerID);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public OfferParametrs getById(Class clazz, boolean forModification, int offerID) {
		return getById(clazz, offerID);
	}

	@SuppressWarnings("unchecked")
	public OfferParametrs getById(Class clazz, int offerID, Locale locale) {
		return getById(clazz, offerID);
	}

	/**
	 * A null or empty key returns null at once; otherwise a header matches only when its source,
	 * agency login and the third id are all equal to the given values.
	 */
	public Property getByOryginalId(String offersource, String sourceAgencyLogin, String oryginalId)	throws PlatformDataException {
		if(offersource == null || "".equals(offersource)){
			return null;
		}
		if(sourceAgencyLogin == null || "".equals(sourceAgencyLogin)){
			return null;
		}
		if(oryginalId == null || "".equals(oryginalId)){
			return null;
		}
		for(Property p:getHeaders()){
			if(offersource.equals(p.getOfferSource())){
				if(sourceAgencyLogin.equals(p.getSourceAgencyLogin())){
					if(oryginalId.equals(p.getOryginalId())){
						return p;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The break adds each header at most once, so ids {"A","A"} and one header with secondary id
	 * "A" give a one-element list. Headers without a secondary id are skipped.
	 */
	public List<Property> getBySecondaryId(String[] secondaryIds)	throws PlatformDataException {
		List<Property> list = new ArrayList<Property>();
		for(Property p:getHeaders()){
			if(p.getSecondaryId() != null){
				for(String id:secondaryIds){
					if(p.getSecondaryId().equals(id)){
						list.add(p);
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the stored list itself, so changes made to it affect all later lookups.
	 */
	public List<Property> getHeaders() {
		return properties;
	}

	public List<Property> getHeaders(Locale locale) {
		return getHeaders();
	}

	/**
	 * Uses the property's equals to skip one that is already held.
	 */
	public void add(Property property){
		if(!properties.contains(property)){
			properties.add(property);
		}
	}
	
	/**
	 * The first value stored for an id wins and later adds for that id are ignored, as in the
	 * other map overloads.
	 */
	public void add(int propertyId, PropertyDetails details){
		if(!this.details.containsKey(propertyId)){
			this.details.put(propertyId, details);
		}
	}

	public void add(int propertyId, PropertyDetails2 details2){
		if(!this.details2.containsKey(propertyId)){
			this.details2.put(propertyId, details2);
		}
	}
	
	public void add(int propertyId, PropertyDescription description){
		if(!this.descriptions.containsKey(propertyId)){
			this.descriptions.put(propertyId, description);
		}
	}

	public void add(int propertyId, PropertyRoomsDescription roomsDescription){
		if(!this.roomsDescriptions.containsKey(propertyId)){
			this.roomsDescriptions.put(propertyId, roomsDescription);
		}
	}
	
}
