/*
 * Declares access to CRM events in three views: all events matching a Filter, unfinished events,
 * and events with an alarm set. Each view comes as a count, a full list and a page chosen by limit
 * and offset. Loading, saving and copying events between properties complete it. The count methods
 * declare no checked exception, unlike the list methods.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zdarzenia CRM (crmEventManagerService).
 */
public interface ICrmEventDAO {

	public int getAllCount(Filter filter);

	public List<CrmEvent> getAll(Filter filter) throws PlatformDataException;

	/**
	 * Paged form of getAll(Filter); pairing it with getAllCount(filter) gives the total needed to
	 * work out the number of pages.
	 */
	public List<CrmEvent> getAll(int limit, int offset, Filter filter) throws PlatformDataException;

	public int getUnfinishedCount();

	public List<CrmEvent> getUnfinished() throws PlatformDataException;

	public List<CrmEvent> getUnfinished(int limit, int offset) throws PlatformDataException;

	/**
	 * Liczba zdarzeń z ustawionym alarmem.
	 */
	public int getAlarmsCount();

	public List<CrmEvent> getAlarms() throws PlatformDataException;

	public List<CrmEvent> getAlarms(int limit, int offset) throws PlatformDataException;

	/**
	 * Zdarzenie; force wymusza odczyt z bazy.
	 */
	public CrmEvent getById(int id, boolean force) throws PlatformDataException;

	/**
	 * Zapisuje zdarzenie; zwraca jego identyfikator.
	 */
	public int put(CrmEvent event) throws PlatformDataException;

	public int[] put(CrmEvent[] events) throws PlatformDataException;

	/**
	 * Kopiuje zdarzenia jednej oferty do drugiej.
	 */
	public void copyCrmEvent(Property from, Property to);
}
