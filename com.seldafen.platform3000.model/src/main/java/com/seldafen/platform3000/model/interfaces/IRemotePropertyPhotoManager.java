package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Zdjęcia ofert po stronie klienta: dane zdjęć i pliki (wraz z miniaturkami).
 */
public interface IRemotePropertyPhotoManager {

	/**
	 * Usługa danych zdjęć, z której korzysta ten obiekt.
	 */
	public IPropertyPhotoManager getPropertyPhotoManager();

	/**
	 * Wgrywa plik zdjęcia i zapisuje jego dane; zwraca identyfikator zdjęcia albo -1.
	 */
	public int put(int propertyID, File file, Photo photo) throws PlatformDataException;

	/**
	 * Zapisuje tylko dane zdjęcia.
	 */
	public int put(int propertyID, Photo photo) throws PlatformDataException;

	public void put(int propertyID, List<Photo> photos) throws PlatformDataException;

	public List<Photo> get(int propertyID);

	public Photo getById(int photoID) throws DocumentNotFoundException;

	public InputStream getPhoto(int photoID) throws DocumentNotFoundException;

	public InputStream getThumbnail(int photoID);

	public void delete(Photo photo) throws DocumentNotFoundException;

	public boolean compareMd5Sum(Photo photo, String md5);

	/**
	 * Usuwa z pamięci podręcznej zdjęcia oferty.
	 */
	public void removeCacheData(int propertyId);
}
