/*
 * Answers the remote document manager interface while offline without reading or writing any file
 * or calling the server. Queries return null, copyDocument returns false, both value-returning put
 * methods return 0, and delete and the list put do nothing.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Obsługa dokumentow trybie off-line.
 */
public class OfflineDocumentManager implements IRemotePropertyDocumentManager {
	
	@Override
	public boolean copyDocument(int documentID, File destination) throws DocumentNotFoundException {
		return false;
	}

	@Override
	public void delete(OfferDocument document) throws DocumentNotFoundException {		
	}

	@Override
	public List<OfferDocument> get(int propertyID) {
		return null;
	}

	@Override
	public OfferDocument getById(int documentID) throws DocumentNotFoundException {
		return null;
	}

	@Override
	public InputStream getDocument(int documentID) throws DocumentNotFoundException {
		return null;
	}

	@Override
	public IPropertyDocumentManager getPropertyDocumentManager() {
		return null;
	}

	@Override
	public int put(int propertyID, File file, OfferDocument document) throws PlatformDataException {
		return 0;
	}

	@Override
	public int put(int propertyID, OfferDocument document) throws PlatformDataException {
		return 0;
	}

	@Override
	public void put(int propertyID, List<OfferDocument> documents) throws PlatformDataException {	
	}
}
