/*
 * Stand-in for the platform5000 server: IDocumentManager (documentManagerService) - the register of
 * the files in the agency's WebDAV tree. The client makes a directory here before each upload, puts
 * the file by WebDAV, then registers it; it unregisters a file after deleting it by WebDAV. A change
 * of a file in myfiles/ (agency logo, watermark) is told to the agency's other sessions
 * (LogoChangeEvent), which drop their cached copy.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.events.LogoChangeEvent;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.Date;

class DocumentService {

	private static final String AGENCY_FILES = "myfiles/";

	private final ServerState state;

	DocumentService(ServerState state) {
		this.state = state;
	}

	/**
	 * Makes the directory (and those above it); false for a bad path or a file in the way.
	 */
	public boolean makeDirectory(String directory) {
		String path = DocumentStore.normalize(directory);
		return path != null && store().makeDirectory(path);
	}

	/**
	 * Registers an uploaded file (a new record for a new path, the old one renewed otherwise);
	 * returns its id.
	 */
	public int put(Document document) throws PlatformDataException, FileNotFoundException {
		String path = DocumentStore.normalize(document.getFilename());
		DocumentStore store = store();
		if (path == null || !store.isFile(path)) {
			throw new FileNotFoundException("Nie ma na serwerze pliku " + document.getFilename());
		}
		Session s = Session.current();
		Document old = store.register.get(path);
		document.setFilename(path);
		document.setSize(store.sizeKB(path));
		if (old != null) {
			document.setId(old.getId());
			document.setCreateBy(old.getCreateBy());
			document.setCreateDate(old.getCreateDate());
		} else {
			document.setId(state.nextId());
			document.setCreateBy(s.getAgent());
			document.setCreateDate(new Date());
		}
		document.setModifiedBy(s.getAgent());
		document.setModificationDate(new Date());
		store.register.put(path, document);
		changed(path);
		return document.getId();
	}

	public int put(String path) throws PlatformDataException, FileNotFoundException {
		return put(new Document(0, path));
	}

	/**
	 * Whether a file is at the path.
	 */
	public boolean fileExists(String path) {
		String p = DocumentStore.normalize(path);
		return p != null && store().isFile(p);
	}

	/**
	 * Takes a file off the register (its content was deleted by WebDAV).
	 */
	public void delete(String path) throws DocumentNotFoundException {
		String p = DocumentStore.normalize(path);
		if (p == null || store().register.remove(p) == null) {
			throw new DocumentNotFoundException("Plik " + path + " nie jest zarejestrowany");
		}
		changed(p);
	}

	private void changed(String path) {
		if (path.startsWith(AGENCY_FILES) && path.indexOf('/', AGENCY_FILES.length()) < 0) {
			state.publish(Session.current(), new LogoChangeEvent(path.substring(AGENCY_FILES.length())), false);
		}
	}

	private DocumentStore store() {
		return state.data(Session.current().getAgency()).documents;
	}
}
