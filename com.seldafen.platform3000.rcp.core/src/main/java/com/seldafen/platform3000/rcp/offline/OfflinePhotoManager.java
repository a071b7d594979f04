package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Stands in for the remote photo manager in offline mode, with no storage behind it: copies report
 * false, lookups and streams return null, puts return 0, and deletes and cache removal do nothing.
 * Callers must handle null lists and streams. compareMd5Sum is the only method that throws.
 */
public class OfflinePhotoManager implements IRemotePropertyPhotoManager {
	public boolean copyPhoto(int photoID, File destination) throws DocumentNotFoundException {
		return false;
	}

	public void delete(Photo photo) throws DocumentNotFoundException {

	}

	/**
	 * Returns null rather than an empty list, so callers that loop over the result must check for
	 * null first.
	 */
	public List<Photo> get(int propertyID) {
		return null;
	}

	public Photo getById(int photoID) throws DocumentNotFoundException {
		return null;
	}

	public InputStream getPhoto(int photoID) throws DocumentNotFoundException {
		return null;
	}

	public IPropertyPhotoManager getPropertyPhotoManager() {
		return null;
	}

	public InputStream getThumbnail(int photoID) {
		return null;
	}

	public String getThumbnailName(String photoName) {
		return null;
	}

	public int put(int propertyID, File file, Photo photo) throws PlatformDataException {
		return 0;
	}

	public int put(int propertyID, Photo photo) {
		return 0;
	}

	public void put(int propertyID, List<Photo> photos) throws PlatformDataException {

	}

	public void removeCacheData(int propertyId) {

	}

	public boolean compareMd5Sum(Photo photo, String md5) {
		// Unlike the other methods, this fails at once with an unchecked exception, so callers in
		// offline mode must not reach it.
		throw new RuntimeException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}
}
