package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

/**
 * Rejestr plików agencji przechowywanych w WebDAV (documentManagerService). Ścieżki są
 * względne wobec katalogu agencji.
 */
public interface IDocumentManager {

	/**
	 * Tworzy katalog w magazynie plików agencji.
	 */
	public boolean makeDirectory(String directory);

	public boolean removeDirectory(String directory);

	/**
	 * Rejestruje wgrany plik; zwraca identyfikator (> 0).
	 */
	public int put(Document document) throws PlatformDataException, FileNotFoundException;

	public int put(String path) throws PlatformDataException, FileNotFoundException;

	public boolean fileExists(String path);

	/**
	 * Wyrejestrowuje plik.
	 */
	public void delete(String path) throws DocumentNotFoundException;
}
