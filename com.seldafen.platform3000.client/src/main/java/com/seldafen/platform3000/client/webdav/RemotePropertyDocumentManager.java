/*
 * Gives client-side access to documents attached to properties by joining a remote metadata
 * service with a separate file store, with two in-memory caches in front of them. OfferDocument
 * records go through the IPropertyDocumentManager service, while file bytes move through the
 * IRemoteDocumentManager. Both are resolved lazily from the platform singleton on first use. Reads
 * fill documentCache by document id and propertyDocumentCache by property id. Every write first
 * checks that the property exists, then drops the affected entries from both caches before calling
 * the service, so the next read refetches.
 */
package com.seldafen.platform3000.client.webdav;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;
import com.seldafen.platform3000.model.interfaces.IPropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemotePropertyDocumentManager implements
		IRemotePropertyDocumentManager {
	protected final Log log = LogFactory.getLog(getClass());
	protected final IPlatform5000 platform = Platform5000.getInstance();

	private IRemoteDocumentManager documentManager;
	private IPropertyDocumentManager propertyDocumentManager;
	/**
	 * Per-document cache keyed by document id; it stores whatever the service returned, and since
	 * HashMap accepts null values, a cached null is later returned as-is.
	 */
	private HashMap<Integer, OfferDocument> documentCache = new HashMap<Integer, OfferDocument>();
	/**
	 * Per-property list cache; the same List instance is handed to every caller until a write for
	 * that property removes it.
	 */
	private HashMap<Integer, List<OfferDocument>> propertyDocumentCache = new HashMap<Integer, List<OfferDocument>>();

	/**
	 * Resolved from the platform on the first call and reused afterwards.
	 */
	protected IRemoteDocumentManager getDocumentManager() {
		if (documentManager == null) {
			documentManager = platform.getDocumentManager();
		}
		return documentManager;
	}

	/**
	 * Looks up the remote metadata service by interface and the service name
	 * propertyDocumentManagerService on the first call, then keeps it.
	 */
	public IPropertyDocumentManager getPropertyDocumentManager() {
		if (propertyDocumentManager == null) {
			propertyDocumentManager = (IPropertyDocumentManager) (platform
					.getRemoteInterface(IPropertyDocumentManager.class,
							"propertyDocumentManagerService"));
		}
		return propertyDocumentManager;
	}

	/**
	 * Uploads a file and then records its metadata, returning the service's result or -1. It
	 * returns -1 for an unknown property, for a name clash on a new document, for an upload that
	 * reports false, or when the metadata call throws; those exceptions are printed, not rethrown.
	 */
	public synchronized int put(int propertyID, File file,
			OfferDocument document) throws PlatformDataException {
		String documentName = null;
		String destination = null;
		Property property = Platform5000.getInstance().getPropertyDAO()
				.getById(propertyID);
		if (property == null) {
			return -1;
		}
		// Caches are cleared before the outcome is known, so even a failed put forces a refetch on
		// the next read.
		documentCache.remove(document.getId());
		propertyDocumentCache.remove(propertyID);
		// Id 0 marks a new document. Its name is the display name, or the local file's name when
		// that is null or empty: display name "" with file scan.pdf gives scan.pdf. The service
		// turns that name into the stored filename, which is written back onto the document.
		if (document.getId() == 0) {
			documentName = document.getDisplayName() != null
					&& !document.getDisplayName().equals("") ? document
					.getDisplayName() : file.getName();
			destination = getPropertyDocumentManager()
					.createDocumentFilename(propertyID, documentName);
			document.setFilename(destination);
		} else {
			destination = document.getFilename();
		}
		// Only new documents are refused when the target already exists; an existing document
		// uploads over its own stored path.
		if (document.getId() == 0
				&& getDocumentManager().fileExists(destination)) {
			return -1;
		}
		// Metadata is written only after the upload reports success, so a failed upload adds no
		// record.
		if (getDocumentManager().put(file, destination)) {
			log.debug("dodanie informacji o dokumencie "
					+ document.getDisplayName() + " do oferty o ID = "
					+ propertyID);
			try {
				return getPropertyDocumentManager().put(propertyID,
						document);
			} catch (PlatformDataException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/*
	 * put the document data (not file)
	 */
	public synchronized int put(int propertyID, OfferDocument document)
			throws PlatformDataException {
		// Metadata-only write with the same property check and cache invalidation as the file
		// variant; service exceptions are printed and turned into -1.
		Property property = Platform5000.getInstance().getPropertyDAO()
				.getById(propertyID);
		if (property == null) {
			return -1;
		}
		documentCache.remove(document.getId());
		propertyDocumentCache.remove(propertyID);
		try {
			return getPropertyDocumentManager().put(propertyID, document);
		} catch (PlatformDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Unlike the single-item writes, a PlatformDataException from the service is rethrown after
	 * printing, while a FileNotFoundException is only printed.
	 */
	public synchronized void put(int propertyID, List<OfferDocument> documents)
			throws PlatformDataException {
		Property property = Platform5000.getInstance().getPropertyDAO()
				.getById(propertyID);
		if (property == null) {
			return;
		}
		// Each listed document's own cache entry is dropped, as well as the property's list.
		for (OfferDocument document : documents) {
			documentCache.remove(document.getId());
		}
		propertyDocumentCache.remove(propertyID);
		try {
			getPropertyDocumentManager().put(propertyID, documents);
		} catch (PlatformDataException e) {
			e.printStackTrace();
			throw e;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * remove the document data (not file)
	 */
	public synchronized void delete(OfferDocument document) throws DocumentNotFoundException {
		// Cache entries go before the service call, so they are gone even if the delete throws.
		documentCache.remove(document.getId());
		propertyDocumentCache.remove(document.getPropertyID());
		getPropertyDocumentManager().delete(document);
	}

	/*
	 * get the document data (not file)
	 * Daje liste dokumentów dla nieruchomosci
	 */

	public synchronized List<OfferDocument> get(int propertyID) {
		// A cached list, including a null one, is returned without a remote call.
		if (propertyDocumentCache.containsKey(propertyID)) {
			return propertyDocumentCache.get(propertyID);
		}
		List<OfferDocument> list = getPropertyDocumentManager().get(propertyID);
		propertyDocumentCache.put(propertyID, list);
		return list;
	}

	/*
	 * daje inforamcje na temat OfferDocument
	 */
	public synchronized OfferDocument getById(int documentID)
			throws DocumentNotFoundException {
		// Only positive ids are served from the cache; an id of 0 or below always asks the
		// service, though its result is still stored under that id.
		if (documentID > 0 && documentCache.containsKey(documentID)) {
			return documentCache.get(documentID);
		}
		OfferDocument document = getPropertyDocumentManager()
				.getById(documentID);
		documentCache.put(documentID, document);
		return document;
	}

	/**
	 * Resolves metadata through getById and its cache, then opens the stored file; a null record
	 * becomes a DocumentNotFoundException.
	 */
	public InputStream getDocument(int documentID)
			throws DocumentNotFoundException {
		Document document = getById(documentID);
		if (document != null) {
			return getDocumentManager().get(document.getFilename());
		}
		throw new DocumentNotFoundException("Dokument nr. " + documentID);
	}

	/**
	 * Uses the same lookup as getDocument, but copies the stored file to a local destination and
	 * returns the store's boolean result.
	 */
	public boolean copyDocument(int documentID, File destination)
			throws DocumentNotFoundException {
		Document document = getById(documentID);
		if (document != null) {
			return getDocumentManager().get(document.getFilename(), destination);
		}
		throw new DocumentNotFoundException("Dokument nr. " + documentID);
	}
}
