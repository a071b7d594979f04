package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Dokumenty ofert po stronie klienta: dane dokumentów i pliki.
 */
public interface IRemotePropertyDocumentManager {

	/**
	 * Usługa danych dokumentów, z której korzysta ten obiekt.
	 */
	public IPropertyDocumentManager getPropertyDocumentManager();

	/**
	 * Wgrywa plik dokumentu i zapisuje jego dane; zwraca identyfikator dokumentu albo -1.
	 */
	public int put(int propertyID, File file, OfferDocument document) throws PlatformDataException;

	/**
	 * Zapisuje tylko dane dokumentu.
	 */
	public int put(int propertyID, OfferDocument document) throws PlatformDataException;

	public void put(int propertyID, List<OfferDocument> documents) throws PlatformDataException;

	public List<OfferDocument> get(int propertyID);

	public OfferDocument getById(int documentID) throws DocumentNotFoundException;

	public InputStream getDocument(int documentID) throws DocumentNotFoundException;

	/**
	 * Zapisuje plik dokumentu do destination.
	 */
	public boolean copyDocument(int documentID, File destination) throws DocumentNotFoundException;

	public void delete(OfferDocument document) throws DocumentNotFoundException;
}
