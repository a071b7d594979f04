package com.seldafen.platform3000.offerbank.wspon.dao;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.adapters.PropertyPhotoManagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all photos in one in-memory list for the whole process, shared through getDefault, which
 * creates the single instance lazily on first use. Photos are appended with add, filtered by
 * property id with get, and dropped all at once by clearPhotos, which swaps in a new empty list.
 */
public final class WSPONPropertiesPhotoManager extends PropertyPhotoManagerAdapter {

	// instancja singleton
	private static WSPONPropertiesPhotoManager instance = null;
	
	private List<Photo> photos = new ArrayList<Photo>();
	
	private WSPONPropertiesPhotoManager() {
		super();
	}

	public static WSPONPropertiesPhotoManager getDefault() {
		if (instance == null) {
			instance = new WSPONPropertiesPhotoManager();
		}
		return instance;
	}

	@Override
	public void clearPhotos() {
		this.photos = new ArrayList<Photo>();
	}

	@Override
	public List<Photo> get(int propertyID) {
		// Returns null rather than an empty list when no photo has the given property id, so
		// callers must check for null.
		List<Photo> wynik = new ArrayList<Photo>();
		for (Photo p : photos) {
			if (p.getPropertyID() == propertyID) {
				wynik.add(p);
			}
		}
		return wynik.size() > 0 ? wynik : null;
	}

	@Override
	public void add(List<Photo> photosList) {
		for (Photo p : photosList) {
			add(p);
		}
	}

	@Override
	public void add(Photo photo) {
		photos.add(photo);
	}

	@Override
	public void remove(int propertyId) {
		List<Photo> delete = new ArrayList<Photo>();
		
		synchronized(photos) {
			for (Photo p : photos) {
				if (p.getId() == propertyId) {
					delete.add(p);
				}
			}
			for (Photo p : delete) {
				photos.remove(p);
			}
		}
	}

}
