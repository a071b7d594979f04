/*
 * Stand-in for the platform5000 server: IPropertyDocumentManager (propertyDocumentManagerService) -
 * the document records of the agency's offers (name, type, identification-data flag). The files lie
 * in the WebDAV tree under documents/<offer id>/; the client puts a file there, then its record here.
 * Deleting a record deletes its file too. The offer keeps the number of its documents.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PropertyDocumentService {

	private final ServerState state;

	PropertyDocumentService(ServerState state) {
		this.state = state;
	}

	/**
	 * A free path documents/<offer id>/<name>.
	 */
	public String createDocumentFilename(int propertyID, String name) {
		DocumentStore store = store();
		String dir = "documents/" + propertyID;
		store.makeDirectory(dir);
		return store.freeName(dir, DocumentStore.name(name != null ? name.replace('\\', '/') : ""));
	}

	/**
	 * Saves the record of an uploaded document of the offer (a new one, id 0, gets an id); returns
	 * its id.
	 */
	public int put(int propertyID, OfferDocument document) throws PlatformDataException, FileNotFoundException {
		if (!state.data(Session.current().getAgency()).properties.contains(propertyID)) {
			throw new PlatformDataException("Nie ma oferty " + propertyID);
		}
		DocumentStore store = store();
		String path = DocumentStore.normalize(document.getFilename());
		if (path == null || !store.isFile(path)) {
			throw new FileNotFoundException("Nie ma na serwerze pliku dokumentu " + document.getFilename());
		}
		OfferDocument old = store.offerDocuments.get(document.getId());
		if (document.getId() != 0 && old == null) {
			throw new PlatformDataException("Nie ma dokumentu " + document.getId());
		}
		Session s = Session.current();
		document.setFilename(path);
		document.setPropertyID(propertyID);
		document.setSize(store.sizeKB(path));
		if (old == null) {
			document.setId(state.nextId());
			document.setCreateBy(s.getAgent());
			document.setCreateDate(new Date());
		} else {
			document.setCreateBy(old.getCreateBy());
			document.setCreateDate(old.getCreateDate());
		}
		document.setModifiedBy(s.getAgent());
		document.setModificationDate(new Date());
		store.offerDocuments.put(document.getId(), document);
		count(propertyID);
		return document.getId();
	}

	/**
	 * The documents of the offer in the order they were added.
	 */
	public List<OfferDocument> get(int propertyID) {
		List<OfferDocument> result = new ArrayList<OfferDocument>();
		for (OfferDocument d : store().offerDocuments.values()) {
			if (d.getPropertyID() == propertyID) {
				result.add(d);
			}
		}
		return result;
	}

	public OfferDocument getById(int documentID) throws DocumentNotFoundException {
		OfferDocument d = store().offerDocuments.get(documentID);
		if (d == null) {
			throw new DocumentNotFoundException("Nie ma dokumentu " + documentID);
		}
		return d;
	}

	/**
	 * Deletes the record with its file.
	 */
	public void delete(OfferDocument document) throws DocumentNotFoundException {
		DocumentStore store = store();
		OfferDocument old = store.offerDocuments.remove(document.getId());
		if (old == null) {
			throw new DocumentNotFoundException("Nie ma dokumentu " + document.getId());
		}
		store.deleteRegistered(old.getFilename());
		count(old.getPropertyID());
	}

	/**
	 * Gives the offer "to" copies of the documents of "from" (files and records).
	 */
	public void copyDocuments(Property from, Property to) {
		DocumentStore store = store();
		for (OfferDocument d : get(from.getId())) {
			String path = createDocumentFilename(to.getId(), DocumentStore.name(d.getFilename()));
			if (!store.copy(d.getFilename(), path, state.nextId(), Session.current().getAgent())) {
				continue;
			}
			OfferDocument copy = Store.copy(d);
			copy.setId(state.nextId());
			copy.setFilename(path);
			copy.setPropertyID(to.getId());
			store.offerDocuments.put(copy.getId(), copy);
		}
		count(to.getId());
	}

	/**
	 * Records the number of the offer's documents on the offer.
	 */
	private void count(int propertyID) {
		Property p = state.data(Session.current().getAgency()).properties.get(propertyID);
		if (p != null) {
			p.setDocumentCount(get(propertyID).size());
		}
	}

	private DocumentStore store() {
		return state.data(Session.current().getAgency()).documents;
	}
}
