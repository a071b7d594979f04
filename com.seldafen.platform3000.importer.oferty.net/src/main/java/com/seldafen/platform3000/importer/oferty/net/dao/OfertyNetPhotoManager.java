/*
 * Keeps the photos from the latest parse in one shared list and answers per-property requests by
 * filtering it. setPhotos replaces the list, and clearPhotos swaps in an empty one.
 */
package com.seldafen.platform3000.importer.oferty.net.dao;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.adapters.PropertyPhotoManagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class OfertyNetPhotoManager extends PropertyPhotoManagerAdapter {
	
	private static OfertyNetPhotoManager instance = null;
	
	private List<Photo> photos = new ArrayList<Photo>();
	
	private OfertyNetPhotoManager(){}
	
	public static OfertyNetPhotoManager getDefault(){
		if(instance == null){
			instance = new OfertyNetPhotoManager();
		}
		return instance;
	}
	
	public void clearPhotos(){
		photos = new ArrayList<Photo>();
	}
	
	@Override
	public List<Photo> get(int propertyID) {
		List<Photo> propertyPhotos = new ArrayList<Photo>();
		for(Photo photo : photos){
			if(photo.getPropertyID() == propertyID){
				propertyPhotos.add(photo);
			}
		}
		// Returns null rather than an empty list when nothing matches; with photos for IDs 3, 3
		// and 5, get(3) returns two photos and get(4) returns null.
		return (propertyPhotos.size() > 0) ? propertyPhotos : null;
	}
	
	public void setPhotos(List<Photo> photos){
		// Stores the caller's list itself, so later changes to that list show up in get.
		this.photos = photos;
	}

}
