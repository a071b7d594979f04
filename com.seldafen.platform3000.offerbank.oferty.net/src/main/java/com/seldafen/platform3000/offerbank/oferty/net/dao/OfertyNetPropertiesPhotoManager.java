/*
 * Holds, in a single shared instance, the Oferty.net photos that the DAO's parser produces. The
 * DAO replaces them with an empty list on each parse and appends the new ones afterwards.
 */
package com.seldafen.platform3000.offerbank.oferty.net.dao;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.adapters.PropertyPhotoManagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class OfertyNetPropertiesPhotoManager extends PropertyPhotoManagerAdapter {

	private static OfertyNetPropertiesPhotoManager instance = null;
	private List<Photo> photos = new ArrayList<Photo>();

	private OfertyNetPropertiesPhotoManager() {
	}

	public static OfertyNetPropertiesPhotoManager getDefault() {
		if (instance == null)
			instance = new OfertyNetPropertiesPhotoManager();
		return instance;
	}

	public void clearPhotos() {
		this.photos = new ArrayList<Photo>();
	}

	/**
	 * The result is null, not an empty list, when no photo has this property id.
	 */
	public List<Photo> get(int propertyID) {
		List<Photo> result = new ArrayList<Photo>();
		for (Photo photo: photos)
			if (photo.getPropertyID() == propertyID)
				result.add(photo);
		return result.size() > 0 ? result : null;
	}

	public void add(List<Photo> photosList) {
		for (Photo photo: photosList)
			photos.add(photo);
	}

	/**
	 * Matches are collected first and removed afterwards, so the list is not modified while it is
	 * being iterated; removal compares each photo's id with the argument.
	 */
	@Override
	public void remove(int propertyId) {
		List<Photo> toRemove = new ArrayList<Photo>();
		synchronized (photos) {
			for (Photo photo: photos)
				if (photo.getId() == propertyId)
					toRemove.add(photo);
			for (Photo photo: toRemove)
				photos.remove(photo);
		}
	}
}
