package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filtrowanie poszukujących po stronie klienta. Poszukujący przechodzi, gdy ma rodzaj
 * i transakcję zgodne z filtrem i spełnia każde kryterium:
 * <ul>
 * <li>kryterium pola poszukującego (FieldManager klasy Request, np. numer, kontrahent, agent)
 * dotyczy wartości tego pola;</li>
 * <li>kryterium pola oferty (np. cena, lokalizacja) jest porównywane z kryterium tego pola
 * w filtrze poszukującego (czego szuka): przechodzi, gdy istnieje wartość spełniająca oba,
 * np. oferta za 200 tys. pasuje do poszukującego "cena do 250 tys.". Poszukujący bez
 * kryterium tego pola przechodzi tylko przy acceptNull;</li>
 * <li>pozostałe kryteria są pomijane.</li>
 * </ul>
 */
public class RequestFilterImpl {

	private IRequestDAO requestDAO;
	private ILocationDAO locationDao;

	/**
	 * DAO do doczytania pełnych danych poszukującego, gdy lista ma go bez kryteriów.
	 */
	public void setRequestDAO(IRequestDAO requestDAO) {
		this.requestDAO = requestDAO;
	}

	public void setLocationDao(ILocationDAO locationDao) {
		this.locationDao = locationDao;
	}

	/**
	 * Nowa lista poszukujących spełniających filtr, w kolejności listy wejściowej. Nieaktywny
	 * filtr zwraca wszystkich.
	 */
	public List<Request> accept(Filter filter, List<Request> requests) throws PlatformFilterException {
		List<Request> result = new ArrayList<Request>();
		if( requests == null ) {
			return result;
		}
		if( filter == null || !filter.isActive() ) {
			result.addAll(requests);
			return result;
		}
		FieldManager requestFields = FieldManager.getInstance(Request.class);
		FieldManager propertyFields = FieldManager.getInstance(Property.class);
		Map<Integer, Location> locations = new HashMap<Integer, Location>();
		for( Request r : requests ) {
			if( r != null && accept(filter, requestFields, propertyFields, r, locations) ) {
				result.add(r);
			}
		}
		return result;
	}

	private boolean accept(Filter filter, FieldManager requestFields, FieldManager propertyFields, Request request,
			Map<Integer, Location> locations) throws PlatformFilterException {
		if( filter instanceof FilterInType && !((FilterInType)filter).acceptType(request) ) {
			return false;
		}
		OfferFilter wanted = null;
		boolean wantedLoaded = false;
		for( Criteria c : filter.getCriteria() ) {
			Field field = requestFields.find(c.getName());
			if( field != null ) {
				Object value;
				try {
					value = PropertyFilterImpl.resolve(field.getValue(request), locationDao, locations);
				} catch( FieldException e ) {
					throw new PlatformFilterException("Nie można odczytać pola \"" + field.getName() + "\": " + e.getMessage());
				}
				if( !filter.acceptValue(c, value, Criteria.COMPARE_OBJECTS) ) {
					return false;
				}
				continue;
			}
			if( propertyFields.find(c.getName()) == null ) {
				continue;
			}
			if( !wantedLoaded ) {
				wanted = getWanted(request);
				wantedLoaded = true;
			}
			Criteria w = wanted != null ? wanted.getCriteria(c.getName()) : null;
			if( w == null ) {
				if( !filter.isAcceptNull() ) {
					return false;
				}
			} else if( !c.overlaps(w, Criteria.COMPARE_OBJECTS) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Filtr poszukującego (czego szuka). Gdy lista zawiera poszukującego bez pełnych danych
	 * i z pustym filtrem, filtr jest brany z pełnych danych z DAO.
	 */
	private OfferFilter getWanted(Request request) throws PlatformFilterException {
		OfferFilter f = request.getFirstFilter();
		if( (f == null || f.getCriteria().isEmpty()) && !request.isFullLoaded() && requestDAO != null
				&& request.getId() > 0 ) {
			try {
				Request full = requestDAO.getById(request.getId());
				if( full != null && full != request ) {
					f = full.getFirstFilter();
				}
			} catch( Exception e ) {
				throw new PlatformFilterException("Nie można doczytać poszukującego " + request.getId() + ": " + e.getMessage());
			}
		}
		return f;
	}
}
