package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zdalna usługa zdjęć banku ofert (offerBankPhotoManagerService).
 */
public interface IOfferBankPhotoManager {

	/**
	 * Kopiuje na serwerze zdjęcia oferty banku ofert (pliki agencji sourceAgencyLogin) do oferty
	 * newPropertyId agencji importującej.
	 */
	public void importPhotos(String offerSource, int newPropertyId, List<Photo> photos, String sourceAgencyLogin) throws PlatformDataException;
}
