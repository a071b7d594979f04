package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Historia archiwizacji ofert i poszukujących (archiveHistoryManagerService).
 */
public interface IArchiveHistoryDAO {

	/**
	 * Zapisane stany archiwizacji oferty lub poszukującego.
	 */
	public List<Offer> getArchiveHistory(Offer offer) throws PlatformDataException;
}
