/*
 * Declares access to CRM tasks through the same three views as CRM events: filtered, unfinished
 * and with an alarm. Each view comes as a count, a full list and a limit/offset page. It also
 * covers loading, version history, saving, removal and notifying assigned agents.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.List;

/**
 * Zadania CRM (crmTaskManagerService).
 */
public interface ICrmTaskDAO {

	public int getAllCount(Filter filter);

	public List<CrmTask> getAll(Filter filter) throws PlatformDataException;

	public List<CrmTask> getAll(int limit, int offset, Filter filter) throws PlatformDataException;

	public int getUnfinishedCount();

	public List<CrmTask> getUnfinished() throws PlatformDataException;

	public List<CrmTask> getUnfinished(int limit, int offset) throws PlatformDataException;

	/**
	 * Liczba zadań z ustawionym alarmem.
	 */
	public int getAlarmsCount();

	public List<CrmTask> getAlarms() throws PlatformDataException;

	public List<CrmTask> getAlarms(int limit, int offset) throws PlatformDataException;

	/**
	 * Unlike the overload below, it has no flag to force a database read.
	 */
	public CrmTask getById(int id) throws PlatformDataException;

	/**
	 * Zadanie; force wymusza odczyt z bazy.
	 */
	public CrmTask getById(int id, boolean force) throws PlatformDataException;

	/**
	 * Zapisane wersje zadania.
	 */
	public List<CrmTask> getDataHistory(int id) throws PlatformDataException;

	/**
	 * Zapisuje zadanie; zwraca jego identyfikator.
	 */
	public int put(CrmTask task) throws PlatformDataException;

	/**
	 * Batch form of put(CrmTask), returning the ids as an int array.
	 */
	public int[] put(CrmTask[] tasks) throws PlatformDataException;

	/**
	 * Declares the broader PlatformException, while the reads and saves declare only
	 * PlatformDataException.
	 */
	public void remove(CrmTask task) throws PlatformException;

	/**
	 * Powiadamia przypisanych agentów o zadaniach.
	 */
	public boolean notifyAgents(CrmTask[] tasks);
}
