/*
 * Serves properties and their detail parts to the offline client from maps an OfferFileParser has
 * already loaded. getHeaders copies the property map into a new list on every call, and the search
 * methods scan that list; detail lookups choose a parser map by the requested PropertyParametrs
 * class. Locale and force arguments are ignored, and the date-range queries return null.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.xml.OfferFileParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilePropertiesDAO extends PropertiesDAOAdapter {
	
	private OfferFileParser parser;
	
	public FilePropertiesDAO(OfferFileParser parser) {
		this.parser = parser;
	}

	@Override
	public Property getById(int id) throws PlatformDataException {
		// Requires a parser; an id the parser lacks raises PlatformDataException instead of
		// returning null.
		if (this.parser.getProperties().containsKey(id)) {
			return this.parser.getProperties().get(id);
		} else {
			throw new PlatformDataException("Nie znalazłem oferty");
		}
	}

	@Override
	public Property getById(int idProperty, Locale locale) throws PlatformDataException {
		return getById(idProperty);
	}

	@Override
	public Property getById(int idProperty, boolean force)
			throws PlatformDataException {
		return getById(idProperty);
	}

	@Override
	public Property getByOryginalId(String source, String agency, String oryginalID)
			throws PlatformDataException {
		// All three keys must be non-empty, else null; a property matches only when source, agency
		// login and original id are all equal.
		if (source != null && !"".equals(source)) {
			if (agency != null && !"".equals(agency)) {
				if (oryginalID != null && !"".equals(oryginalID)) {
					for (Property p : getHeaders()) {
						 if (source.equals(p.getOfferSource()) && agency.equals(p.getSourceAgencyLogin())) {
							 if (oryginalID.equals(p.getOryginalId())) {
								 return p;
							 }
						 }
					}
				}
			}
		}
		return null;
	}

	@Override
	public List<Property> getBySecondaryId(String[] id) throws PlatformDataException {
		List<Property> ret = new ArrayList<Property>();
		
		// The break keeps each property in the result once, however many requested ids match it.
		for (Property prop : getHeaders()) {
			if (prop.getSecondaryId() != null) {
				for (String s : id) {
					if (prop.getSecondaryId().equals(s)) {
						ret.add(prop);
						break;
					}
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public OfferParametrs getById(@SuppressWarnings("rawtypes") Class clazz, int id) {
		// The class picks the parser map; a matching class with a missing id falls through the
		// remaining tests to null. Example: DETAILS with an id absent from getDetails gives null
		// rather than searching other maps.
		if (PropertyParametrs.DETAILS.equals(clazz) && this.parser.getDetails().containsKey(id)) {
			return this.parser.getDetails().get(id);
		} else if (PropertyParametrs.DETAILS2.equals(clazz) && this.parser.getDetails2().containsKey(id)) {
			return this.parser.getDetails2().get(id);
		} else if (PropertyParametrs.DESCRIPTION.equals(clazz) && this.parser.getDescriptions().containsKey(id)) {
			return this.parser.getDescriptions().get(id);
		} else if (PropertyParametrs.ROOMDESCRIPTION.equals(clazz) && this.parser.getRoomsDescription().containsKey(id)) {
			return this.parser.getRoomsDescription().get(id);
		}
		return null;
	}

	@Override
	public OfferParametrs getById(@SuppressWarnings("rawtypes") Class clazz, int id, Locale locale) {
		return getById(clazz, id);
	}

	@Override
	public OfferParametrs getById(@SuppressWarnings("rawtypes") Class clazz, boolean force, int id) {
		return getById(clazz, id);
	}
	
	@Override
	public List<Property> getHeaders(Locale locale) {
		return getHeaders();
	}
	
	/**
	 * Zwraca nagłówki dla wszystkich ofert 
	 */
	@Override
	public List<Property> getHeaders() {
		// A fresh list each call, unlike the cached customer list, so new parser entries show up;
		// its order is the map's iteration order.
		if (this.parser == null) return null;
		if (this.parser.getProperties() != null) {
			List<Property> ret = new ArrayList<Property>();
			Map<Integer, Property> props = this.parser.getProperties();
			for (Property p : props.values()) {
				ret.add(p);
			}
			return ret;
		} else return null;
	}

	
	@Override
	public int getHeadersCount() {
		// Counts the parser map directly, without building the list getHeaders would.
		if (this.parser == null) return 0;
		if (this.parser.getProperties() == null) return 0;
		return this.parser.getProperties().size();
	}
	

	@Override
	public List<Property> getModifiedBetween(Date from, Date to) {
		return null;
	}

	@Override
	public List<Property> getDeletedBetween(Date from, Date to) {
		return null;
	}
}
