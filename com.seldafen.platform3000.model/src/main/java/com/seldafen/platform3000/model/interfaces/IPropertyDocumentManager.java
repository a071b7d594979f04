package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Dane dokumentów ofert (propertyDocumentManagerService); same pliki leżą w WebDAV.
 */
public interface IPropertyDocumentManager {

	/**
	 * Nowa, nieistniejąca jeszcze ścieżka (z katalogiem) dla dokumentu oferty.
	 */
	public String createDocumentFilename(int propertyID, String name);

	/**
	 * Zapisuje dane dokumentu oferty; zwraca jego identyfikator (> 0).
	 */
	public int put(int propertyID, OfferDocument document) throws PlatformDataException, FileNotFoundException;

	public void put(int propertyID, List<OfferDocument> documents) throws PlatformDataException,
			FileNotFoundException;

	public List<OfferDocument> get(int propertyID);

	public OfferDocument getById(int documentID) throws DocumentNotFoundException;

	public void delete(OfferDocument document) throws DocumentNotFoundException;

	/**
	 * Kopiuje dokumenty jednej oferty do drugiej.
	 */
	public void copyDocuments(Property from, Property to);
}
