package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Dane zdjęć ofert (propertyPhotoManagerService); same pliki leżą w WebDAV.
 */
public interface IPropertyPhotoManager {

	/**
	 * Nowa, nieistniejąca jeszcze ścieżka (z katalogiem) dla zdjęcia oferty.
	 */
	public String createPhotoFilename(int propertyID, String name);

	/**
	 * Zapisuje dane zdjęcia oferty; zwraca jego identyfikator (> 0).
	 */
	public int put(int propertyID, Photo photo) throws PlatformDataException, FileNotFoundException;

	/**
	 * Zapisuje zdjęcia oferty (np. nową kolejność).
	 */
	public void put(int propertyID, List<Photo> photos) throws PlatformDataException, FileNotFoundException;

	public List<Photo> get(int propertyID);

	public Photo getById(int photoID) throws DocumentNotFoundException;

	public void delete(Photo photo) throws DocumentNotFoundException;

	/**
	 * Czy suma MD5 zapisanego pliku zdjęcia jest równa podanej.
	 */
	public boolean compareMd5Sum(Photo photo, String md5);

	/**
	 * Kopiuje zdjęcia jednej oferty do drugiej.
	 */
	public void copyPhotos(Property from, Property to);
}
