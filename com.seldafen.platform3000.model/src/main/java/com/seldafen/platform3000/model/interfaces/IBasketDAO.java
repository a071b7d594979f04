/*
 * Declares storage of an agent's saved selections (baskets): lookup by id, listing, saving and
 * removal, each of which can fail with PlatformDataException.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zapisane zaznaczenia (koszyki) agenta (basketManagerService).
 */
public interface IBasketDAO {

	public Basket getById(int id) throws PlatformDataException;

	public List<Basket> getAll() throws PlatformDataException;

	/**
	 * Zapisuje koszyk; zwraca jego identyfikator (> 0).
	 */
	public int put(Basket basket) throws PlatformDataException;

	/**
	 * Takes the Basket object itself, while getById takes only the numeric id.
	 */
	public void remove(Basket basket) throws PlatformDataException;
}
