package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.exceptions.PlatformDataException;

/**
 * Blokady edycji ofert, poszukujących i kontrahentów (lockManagerService).
 */
public interface ILockManager {

	/**
	 * Czy obiekt nie jest zablokowany przez innego agenta.
	 */
	public boolean canEdit(Object object) throws PlatformDataException;

	/**
	 * Czy bieżący agent może przejąć blokadę.
	 */
	public boolean canStealLock(Object object) throws PlatformDataException;

	/**
	 * Nazwa agenta trzymającego blokadę.
	 */
	public String getLockedBy(Object object) throws PlatformDataException;

	public boolean canPut(Object object) throws PlatformDataException;

	public boolean canRemove(Object object) throws PlatformDataException;

	/**
	 * Zakłada (lub przejmuje) blokadę dla bieżącego agenta.
	 */
	public void performSetLock(Object object) throws PlatformDataException;

	public void performRemoveLock(Object object) throws PlatformDataException;
}
