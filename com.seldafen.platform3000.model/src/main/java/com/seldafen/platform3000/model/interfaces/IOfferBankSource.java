package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.SendStatusWriter;

import java.util.List;

/**
 * Źródło banku ofert (rozszerzenie com.seldafen.offerbank.offerBankSource), rejestrowane pod
 * identyfikatorem getSource().getId().
 */
public interface IOfferBankSource {

	public Source getSource();

	/**
	 * Identyfikator zakładki wyszukiwania tego źródła w oknie wyszukiwania banku ofert.
	 */
	public String getSearchTabId();

	/**
	 * Nazwa podkatalogu w katalogu banku ofert, np. na pobrane zdjęcia.
	 */
	public String getSubDirName();

	public Property getByOryginalId(String source, String sourceAgencyLogin, String id) throws PlatformDataException;

	/**
	 * Część oferty (np. PropertyDetails, PropertyDescription) wskazanej klasy.
	 */
	public OfferParametrs getByOryginalId(Class clazz, String source, String sourceAgencyLogin, String id) throws PlatformDataException;

	public List<Property> getProperties(String source, FilterInType filtr, List<OfferBankAgency> agencies, boolean force) throws PlatformDataException;

	public List<Property> getProperties(String source, FilterInType filtr, List<OfferBankAgency> agencies, boolean force, SendStatusWriter statusWriter) throws PlatformDataException;

	public List<Photo> getPhotos(String source, String sourceAgencyLogin, String id);

	/**
	 * Zapisuje pliki zdjęć w katalogu destinationDir; force usuwa najpierw cały katalog.
	 */
	public void downloadPhotos(String destinationDir, List<Photo> photos, boolean force, String sourceAgencyLogin);

	public OfferBankAgent getContactAgent(String source, String sourceAgencyLogin, String oryginalId);

	public boolean isShowContactAgent();

	/**
	 * Agencje udostępniające oferty temu źródłu; lista pusta, gdy źródło nie zna agencji.
	 */
	public List<OfferBankAgency> getAllAgenciesFromFlow();

	/**
	 * Czy ustawienie "wymiana w banku ofert" importowanej oferty można zmieniać.
	 */
	public boolean canModifyOfferBank();

	/**
	 * Czy ustawienie "wysyłaj do internetu" importowanej oferty i jej zdjęć można zmieniać.
	 */
	public boolean canModifySendInternet();
}
