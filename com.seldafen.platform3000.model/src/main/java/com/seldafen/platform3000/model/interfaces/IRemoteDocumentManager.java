package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.io.File;
import java.io.InputStream;

/**
 * Pliki agencji na serwerze (WebDAV) widziane po stronie klienta. Ścieżki są względne wobec
 * katalogu agencji.
 */
public interface IRemoteDocumentManager {

	public boolean makeDirectory(String directory);

	public boolean removeDirectory(String directory);

	/**
	 * Rejestruje plik już wgrany na serwer.
	 */
	public void put(Document document) throws PlatformDataException, FileNotFoundException;

	/**
	 * Wgrywa dane pod podaną ścieżkę.
	 */
	public boolean put(InputStream input, String destination);

	/**
	 * Wgrywa plik pod podaną ścieżkę lub do podanego katalogu.
	 */
	public boolean put(File file, String destination);

	public boolean fileExists(String filename);

	public InputStream get(String filename) throws DocumentNotFoundException;

	/**
	 * Zapisuje plik z serwera do destination.
	 */
	public boolean get(String filename, File destination);

	/**
	 * Czas ostatniej zmiany pliku na serwerze (ms).
	 */
	public long getGetLastModified(String filename) throws DocumentNotFoundException;

	public boolean delete(String filename);
}
