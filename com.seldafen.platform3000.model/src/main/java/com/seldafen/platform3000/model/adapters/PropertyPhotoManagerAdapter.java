package com.seldafen.platform3000.model.adapters;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Podstawa menedżerów zdjęć ofert trzymanych w pamięci (np. zdjęć z banków ofert). Domyślnie
 * zdjęcia trzyma własna lista; podklasy mogą ją zastąpić swoją, nadpisując get, add, remove i
 * clearPhotos, a jeśli szukają zdjęć po identyfikatorze, także getById i delete, które czytają
 * tylko tę listę. Nowym zdjęciom zapisywanym przez put nadawane są kolejne identyfikatory.
 */
public abstract class PropertyPhotoManagerAdapter implements IPropertyPhotoManager {

	private List<Photo> photos = new ArrayList<Photo>();

	private int lastId = 0;

	/**
	 * Usuwa wszystkie zdjęcia.
	 */
	public void clearPhotos() {
		photos = new ArrayList<Photo>();
	}

	public void add(Photo photo) {
		photos.add(photo);
		lastId = Math.max(lastId, photo.getId());
	}

	public void add(List<Photo> photoList) {
		for (Photo photo : photoList) {
			add(photo);
		}
	}

	/**
	 * Usuwa zdjęcie o podanym identyfikatorze.
	 */
	public void remove(int photoId) {
		List<Photo> found = new ArrayList<Photo>();
		for (Photo photo : photos) {
			if (photo.getId() == photoId) {
				found.add(photo);
			}
		}
		photos.removeAll(found);
	}

	/**
	 * Zdjęcia oferty.
	 */
	public List<Photo> get(int propertyID) {
		List<Photo> result = new ArrayList<Photo>();
		for (Photo photo : photos) {
			if (photo.getPropertyID() == propertyID) {
				result.add(photo);
			}
		}
		return result;
	}

	public Photo getById(int photoID) throws DocumentNotFoundException {
		for (Photo photo : photos) {
			if (photo.getId() == photoID) {
				return photo;
			}
		}
		throw new DocumentNotFoundException("Zdjęcie nr " + photoID);
	}

	public void delete(Photo photo) throws DocumentNotFoundException {
		remove(getById(photo.getId()).getId());
	}

	/**
	 * Ścieżka w katalogu oferty, np. "12/dom.jpg".
	 */
	public String createPhotoFilename(int propertyID, String name) {
		return propertyID + "/" + name;
	}

	/**
	 * Zapisuje zdjęcie jako zdjęcie oferty; zdjęcie o tym samym identyfikatorze jest zastępowane.
	 */
	public int put(int propertyID, Photo photo) throws PlatformDataException, FileNotFoundException {
		if (photo.getId() == 0) {
			photo.setId(++lastId);
		} else {
			remove(photo.getId());
		}
		photo.setPropertyID(propertyID);
		add(photo);
		return photo.getId();
	}

	public void put(int propertyID, List<Photo> photoList) throws PlatformDataException, FileNotFoundException {
		for (Photo photo : photoList) {
			put(propertyID, photo);
		}
	}

	/**
	 * Zdjęcia są trzymane bez zawartości plików, więc sumy kontrolnej nie da się potwierdzić.
	 */
	public boolean compareMd5Sum(Photo photo, String md5) {
		return false;
	}

	/**
	 * Dodaje drugiej ofercie kopie zdjęć pierwszej (z nowymi identyfikatorami).
	 */
	public void copyPhotos(Property from, Property to) {
		List<Photo> source = get(from.getId());
		if (source == null) {
			return;
		}
		for (Photo photo : new ArrayList<Photo>(source)) {
			Photo copy = new Photo(++lastId, photo.getFilename());
			copy.setComment(photo.getComment());
			copy.setOrder(photo.getOrder());
			copy.setSendToInternet(photo.isSendToInternet());
			copy.setPropertyID(to.getId());
			add(copy);
		}
	}
}
