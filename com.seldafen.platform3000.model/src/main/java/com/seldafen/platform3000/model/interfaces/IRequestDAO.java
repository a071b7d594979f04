/*
 * Declares the request (seeker) service. It looks requests up by id, by original id from an import
 * source, or by several secondary numbers at once. It saves single, batched or imported requests
 * and can remove and restore them. It lists active and archived requests, either whole or paged by
 * limit and offset, and it can list those modified or deleted in a date range.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Poszukujący (requestManagerService).
 */
public interface IRequestDAO {

	/**
	 * These lookups by numeric id declare PlatformException, while the lookups by original id and
	 * by secondary numbers declare only PlatformDataException.
	 */
	public Request getById(int id) throws PlatformException;

	public Request getById(int id, Locale locale) throws PlatformException;

	/**
	 * Pełne dane poszukującego; force wymusza odczyt z bazy.
	 */
	public Request getById(int id, Boolean force) throws PlatformException;

	/**
	 * Poszukujący zaimportowany wcześniej z podanego źródła.
	 */
	public Request getByOryginalId(String source, String sourceAgencyLogin, String oryginalId)
			throws PlatformDataException;

	/**
	 * Takes an array of secondary numbers and returns a list, so one call covers many numbers.
	 */
	public List<Request> getBySecondaryId(String[] ids) throws PlatformDataException;

	/**
	 * Zapisuje poszukującego z importu; zwraca nowy identyfikator.
	 */
	public int importRequest(Request request) throws PlatformException;

	public int put(Request request, Locale locale) throws PlatformException;

	/**
	 * Zapisuje poszukujących; zwraca identyfikatory w kolejności tablicy.
	 */
	public int[] put(Request[] requests) throws PlatformException;

	public void remove(int id) throws PlatformException;

	public void restore(int id) throws PlatformException;

	/**
	 * Liczba aktywnych (niearchiwalnych) poszukujących.
	 */
	public int getHeadersCount() throws PlatformException;

	public List<Request> getHeaders(Locale locale);

	public List<Request> getHeaders(int limit, int offset, Locale locale) throws PlatformException;

	public List<Request> getHeaders(Customer customer, Locale locale) throws PlatformException;

	/**
	 * This method and getDeletedBetween take the same from and to dates, so a caller can query one
	 * window for both changed and deleted requests.
	 */
	public List<Request> getModifiedBetween(Date from, Date to) throws PlatformException;

	public List<Request> getDeletedBetween(Date from, Date to) throws PlatformException;

	public int getArchivedCount() throws PlatformException;

	/**
	 * Like getHeaders(Locale), this unpaged overload declares no checked exception, unlike its
	 * paged counterpart.
	 */
	public List<Request> getArchived(Locale locale);

	public List<Request> getArchived(int limit, int offset, Locale locale) throws PlatformException;

	/**
	 * Archiwalni poszukujący z ustawionym alarmem.
	 */
	public List<Request> getArchivedAndExpired() throws PlatformException;
}
