/*
 * Declares access to the agent's saved offer filters: listing them, storing one and getting back
 * its identifier, and removing one. Failures are reported as PlatformDataException.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zapisane filtry agenta (filterManagerService).
 */
public interface IOfferFilterDAO {

	public List<UserFilter> getUserFilters() throws PlatformDataException;

	/**
	 * Zapisuje filtr; zwraca jego identyfikator.
	 */
	public int put(UserFilter filter) throws PlatformDataException;

	public void remove(UserFilter filter) throws PlatformDataException;
}
