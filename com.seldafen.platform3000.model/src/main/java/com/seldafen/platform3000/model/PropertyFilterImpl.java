package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filtrowanie ofert po stronie klienta. Oferta przechodzi, gdy ma rodzaj i transakcję zgodne
 * z filtrem (FilterInType) i spełnia każde kryterium. Kryterium dotyczy pola oferty o tej samej
 * nazwie (FieldManager klasy Property); pola szczegółów i opisów są czytane z obiektów
 * pobieranych z DAO ofert. Kryteria o nazwach, które nie są polami oferty (np. opcje
 * wyszukiwania), są pomijane.
 */
public class PropertyFilterImpl {

	private IPropertiesDAO propertyDao;
	private ILocationDAO locationDao;
	private int compareType = Criteria.COMPARE_OBJECTS;

	public void setPropertyDao(IPropertiesDAO propertyDao) {
		this.propertyDao = propertyDao;
	}

	/**
	 * DAO do uzupełniania lokalizacji ofert o lokalizacje nadrzędne.
	 */
	public void setLocationDao(ILocationDAO locationDao) {
		this.locationDao = locationDao;
	}

	/**
	 * Sposób porównywania wartości: Criteria.COMPARE_OBJECTS albo Criteria.COMPARE_VALUES (dla
	 * ofert z zewnętrznych źródeł).
	 */
	public void setCompareType(int compareType) {
		this.compareType = compareType;
	}

	/**
	 * Nowa lista ofert spełniających filtr, w kolejności listy wejściowej. Nieaktywny filtr
	 * zwraca wszystkie oferty.
	 */
	public List<Property> accept(Filter filter, List<Property> properties) throws PlatformFilterException {
		List<Property> result = new ArrayList<Property>();
		if( properties == null ) {
			return result;
		}
		if( filter == null || !filter.isActive() ) {
			result.addAll(properties);
			return result;
		}
		FieldManager manager = FieldManager.getInstance(Property.class);
		Map<Integer, Location> locations = new HashMap<Integer, Location>();
		for( Property p : properties ) {
			if( p != null && accept(filter, manager, p, locations) ) {
				result.add(p);
			}
		}
		return result;
	}

	private boolean accept(Filter filter, FieldManager manager, Property property, Map<Integer, Location> locations)
			throws PlatformFilterException {
		if( filter instanceof FilterInType && !((FilterInType)filter).acceptType(property) ) {
			return false;
		}
		Map<Class, Object> parts = new HashMap<Class, Object>();
		for( Criteria c : filter.getCriteria() ) {
			Field field = manager.find(c.getName());
			if( field == null ) {
				continue;
			}
			Object value = value(field, property, parts, locations);
			if( !filter.acceptValue(c, value, compareType) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wartość pola oferty. Pole innej klasy jest czytane z obiektu tej klasy dla oferty
	 * (szczegóły z DAO, kontrahent z oferty); gdy takiego obiektu nie ma - null.
	 */
	private Object value(Field field, Property property, Map<Class, Object> parts, Map<Integer, Location> locations)
			throws PlatformFilterException {
		Class clazz = field.getClazz();
		Object source = null;
		if( clazz.isInstance(property) ) {
			source = property;
		} else if( Customer.class.equals(clazz) ) {
			source = property.getCustomer();
		} else if( OfferParametrs.class.isAssignableFrom(clazz) ) {
			if( parts.containsKey(clazz) ) {
				source = parts.get(clazz);
			} else {
				source = propertyDao != null ? propertyDao.getById(clazz, property.getId()) : null;
				parts.put(clazz, source);
			}
		}
		try {
			return resolve(field.getValue(source), locationDao, locations);
		} catch( FieldException e ) {
			throw new PlatformFilterException("Nie można odczytać pola \"" + field.getName() + "\": " + e.getMessage());
		}
	}

	/**
	 * Lokalizację bez lokalizacji nadrzędnej zastępuje pełną lokalizacją z DAO, aby kryterium
	 * miasta obejmowało jego dzielnice.
	 */
	static Object resolve(Object value, ILocationDAO locationDao, Map<Integer, Location> locations) {
		if( !(value instanceof Location) || locationDao == null ) {
			return value;
		}
		Location l = (Location)value;
		if( l.getParent() != null || l.getId() <= 0 ) {
			return l;
		}
		if( !locations.containsKey(l.getId()) ) {
			Location full = null;
			try {
				full = locationDao.getLocationById(l.getId());
			} catch( RuntimeException e ) {
				full = null;
			}
			locations.put(l.getId(), full);
		}
		Location full = locations.get(l.getId());
		return full != null ? full : l;
	}
}
