/*
 * Stand-in for the platform5000 server: IPropertyPhotoManager (propertyPhotoManagerService) - the
 * photo records of the agency's offers. The files lie in the WebDAV tree under photos/<offer id>/;
 * the client puts a photo there, then its record here, then an 80x60 thumbnail "mini_<name>" beside
 * it. Deleting a record deletes its files too. The offer keeps the number of its photos.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class PropertyPhotoService {

	static final String THUMBNAIL_PREFIX = "mini_";

	private final ServerState state;

	PropertyPhotoService(ServerState state) {
		this.state = state;
	}

	/**
	 * A free path photos/<offer id>/<name> (a name never starts like a thumbnail).
	 */
	public String createPhotoFilename(int propertyID, String name) {
		DocumentStore store = store();
		String dir = "photos/" + propertyID;
		store.makeDirectory(dir);
		String base = DocumentStore.name(name != null ? name.replace('\\', '/') : "");
		return store.freeName(dir, base.startsWith(THUMBNAIL_PREFIX) ? "_" + base : base);
	}

	/**
	 * Saves the record of an uploaded photo of the offer: a new one (id 0) gets an id and the next
	 * place in the order. Returns its id.
	 */
	public int put(int propertyID, Photo photo) throws PlatformDataException, FileNotFoundException {
		checkProperty(propertyID);
		DocumentStore store = store();
		String path = DocumentStore.normalize(photo.getFilename());
		if (path == null || !store.isFile(path)) {
			throw new FileNotFoundException("Nie ma na serwerze pliku zdjęcia " + photo.getFilename());
		}
		Photo old = store.photos.get(photo.getId());
		if (photo.getId() != 0 && old == null) {
			throw new PlatformDataException("Nie ma zdjęcia " + photo.getId());
		}
		Session s = Session.current();
		photo.setFilename(path);
		photo.setPropertyID(propertyID);
		photo.setSize(store.sizeKB(path));
		if (old == null) {
			photo.setId(state.nextId());
			photo.setOrder(photos(propertyID).size() + 1);
			photo.setCreateBy(s.getAgent());
			photo.setCreateDate(new Date());
		} else {
			photo.setCreateBy(old.getCreateBy());
			photo.setCreateDate(old.getCreateDate());
		}
		photo.setModifiedBy(s.getAgent());
		photo.setModificationDate(new Date());
		store.photos.put(photo.getId(), photo);
		count(propertyID);
		return photo.getId();
	}

	public void put(int propertyID, List<Photo> photos) throws PlatformDataException, FileNotFoundException {
		for (Photo photo : photos) {
			put(propertyID, photo);
		}
	}

	/**
	 * The photos of the offer in their order.
	 */
	public List<Photo> get(int propertyID) {
		return photos(propertyID);
	}

	public Photo getById(int photoID) throws DocumentNotFoundException {
		Photo photo = store().photos.get(photoID);
		if (photo == null) {
			throw new DocumentNotFoundException("Nie ma zdjęcia " + photoID);
		}
		return photo;
	}

	/**
	 * Deletes the record with the photo file and its thumbnail.
	 */
	public void delete(Photo photo) throws DocumentNotFoundException {
		DocumentStore store = store();
		Photo old = store.photos.remove(photo.getId());
		if (old == null) {
			throw new DocumentNotFoundException("Nie ma zdjęcia " + photo.getId());
		}
		store.deleteRegistered(old.getFilename());
		store.deleteRegistered(thumbnail(old.getFilename()));
		count(old.getPropertyID());
	}

	/**
	 * Whether the MD5 sum (hex) of the stored photo file is the given one.
	 */
	public boolean compareMd5Sum(Photo photo, String md5) {
		DocumentStore store = store();
		Photo stored = store.photos.get(photo.getId());
		DocumentStore.FileEntry file = stored != null ? store.getFile(stored.getFilename()) : null;
		return file != null && md5 != null && md5(file.content).equalsIgnoreCase(md5.trim());
	}

	/**
	 * Gives the offer "to" copies of the photos of "from" (files, thumbnails and records).
	 */
	public void copyPhotos(Property from, Property to) {
		DocumentStore store = store();
		for (Photo photo : photos(from.getId())) {
			String path = createPhotoFilename(to.getId(), DocumentStore.name(photo.getFilename()));
			if (!store.copy(photo.getFilename(), path, state.nextId(), Session.current().getAgent())) {
				continue;
			}
			store.copy(thumbnail(photo.getFilename()), thumbnail(path), state.nextId(), Session.current().getAgent());
			Photo copy = Store.copy(photo);
			copy.setId(state.nextId());
			copy.setFilename(path);
			copy.setPropertyID(to.getId());
			store.photos.put(copy.getId(), copy);
		}
		count(to.getId());
	}

	/**
	 * Records the number of the offer's photos on the offer.
	 */
	private void count(int propertyID) {
		Property p = state.data(Session.current().getAgency()).properties.get(propertyID);
		if (p != null) {
			p.setPhotoCount(photos(propertyID).size());
		}
	}

	private List<Photo> photos(int propertyID) {
		List<Photo> result = new ArrayList<Photo>();
		for (Photo p : store().photos.values()) {
			if (p.getPropertyID() == propertyID) {
				result.add(p);
			}
		}
		Collections.sort(result, new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				return a.getOrder() != b.getOrder() ? a.getOrder() - b.getOrder() : a.getId() - b.getId();
			}
		});
		return result;
	}

	static String thumbnail(String path) {
		String dir = DocumentStore.parent(path);
		return (dir.length() > 0 ? dir + "/" : "") + THUMBNAIL_PREFIX + DocumentStore.name(path);
	}

	static String md5(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkProperty(int id) throws PlatformDataException {
		if (!state.data(Session.current().getAgency()).properties.contains(id)) {
			throw new PlatformDataException("Nie ma oferty " + id);
		}
	}

	private DocumentStore store() {
		return state.data(Session.current().getAgency()).documents;
	}
}
