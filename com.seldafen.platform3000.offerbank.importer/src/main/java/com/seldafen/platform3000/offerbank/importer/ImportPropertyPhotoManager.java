/*
 * Gathers photos from any number of add calls into one list. For a property id it returns a new
 * list of the matching photos, in the order they were added.
 */
package com.seldafen.platform3000.offerbank.importer;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.adapters.PropertyPhotoManagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImportPropertyPhotoManager extends PropertyPhotoManagerAdapter {
	
	private List<Photo> photos;
	
	public ImportPropertyPhotoManager(){
		this.photos = new ArrayList<Photo>();
	}

	public List<Photo> get(int propertyID) {
		List<Photo> list = new ArrayList<Photo>();
		for(Photo p:photos){
			if (p.getPropertyID() == propertyID){
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Duplicates are kept.
	 */
	public void add(List<Photo> photos) {
		for(Photo p:photos){
			this.photos.add(p);
		}
	}
	
}
