package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Oferty (propertiesManagerService) wraz z ich szczegółami (OfferParametrs).
 */
public interface IPropertiesDAO {

	public Property getById(int id) throws PlatformDataException;

	public Property getById(int id, Locale locale) throws PlatformDataException;

	/**
	 * Pełne dane oferty; force wymusza odczyt z bazy.
	 */
	public Property getById(int id, boolean force) throws PlatformDataException;

	/**
	 * Szczegóły oferty danej klasy (np. PropertyDetails) albo null.
	 */
	public <T extends OfferParametrs> T getById(Class<T> clazz, int id);

	public OfferParametrs getById(Class clazz, int id, Locale locale);

	/**
	 * Oferta zaimportowana wcześniej z podanego źródła.
	 */
	public Property getByOryginalId(String source, String sourceAgencyLogin, String oryginalId)
			throws PlatformDataException;

	public List<Property> getBySecondaryId(String[] ids) throws PlatformDataException;

	/**
	 * Szczegóły danej klasy wszystkich ofert, według identyfikatora oferty.
	 */
	public Map<Integer, OfferParametrs> getParametrMap(Class clazz);

	public Map<Integer, OfferParametrs> getParametrMap(Class clazz, Locale locale);

	/**
	 * Klasy szczegółów ofert obsługiwane przez serwer.
	 */
	public Collection<Class> getRegisteredClass();

	public List<Property> getModifiedBetween(Date from, Date to);

	public List<Property> getDeletedBetween(Date from, Date to);

	/**
	 * Liczba aktywnych (niearchiwalnych) ofert.
	 */
	public int getHeadersCount();

	public List<Property> getHeaders(Locale locale);

	public List<Property> getHeaders(int limit, int offset, Locale locale);

	public List<Property> getHeaders(Customer customer, Locale locale) throws PlatformException;

	public List<Property> getHeaders(Filter filter) throws PlatformFilterException;

	public int getArchivedCount();

	/**
	 * Liczba archiwalnych ofert danych rodzajów; null w forSale/forRent nie ogranicza wyniku.
	 */
	public int getArchivedCountByTypeTransaction(List<OfferType> types, Boolean forSale, Boolean forRent);

	public List<Property> getArchived(Locale locale);

	public List<Property> getArchived(int limit, int offset, Locale locale);

	public List<Property> getArchived(Filter filter) throws PlatformFilterException;

	/**
	 * Najpóźniej zarchiwizowane oferty danych rodzajów, najwyżej limit.
	 */
	public List<Property> getLastArchived(int limit, Locale locale, List<OfferType> types, Boolean forSale,
			Boolean forRent);

	/**
	 * Archiwalne oferty z ustawionym alarmem.
	 */
	public List<Property> getArchivedAndExpired();

	/**
	 * Zapisuje ofertę z importu; zwraca nowy identyfikator.
	 */
	public int importProperty(Property property) throws PlatformException;

	public int put(Property property) throws PlatformException;

	/**
	 * Zapisuje oferty; zwraca identyfikatory w kolejności tablicy.
	 */
	public int[] put(Property[] properties) throws PlatformException;

	public int put(OfferParametrs param) throws PlatformException;

	public int[] put(OfferParametrs[] params) throws PlatformException;

	/**
	 * Ustawia ofercie bieżącą datę modyfikacji.
	 */
	public void touch(int id);

	public void remove(int id) throws PlatformException;

	public void restore(int id) throws PlatformException;

	/**
	 * Zapisane wersje oferty.
	 */
	public List<Property> getDataHistory(int id) throws PlatformDataException;

	public void copyHistory(Property from, Property to);

	public List<Property> getByStreet(Street street);

	/**
	 * Nadaje ofercie nowy numer.
	 */
	public void recreateProperty(Property property) throws PlatformException;

	public int getHighlightCountByAgent(Agent agent);

	public boolean highlightOffer(Property property, boolean highlight);

	public List<Property> syncHighlightWith(List<String> ids);

	public boolean canHighlightOfferWithOfertyNet(Property property, boolean highlight)
			throws PlatformDataException, AuthorizationException;

	public boolean highlightOfferWithOfertyNet(Property property, boolean highlight) throws PlatformException;

	/**
	 * Oferty, których wyróżnienie w Oferty.net się zmieniło.
	 */
	public List<Property> syncHightlightWithOfertyNet() throws PlatformException;
}
