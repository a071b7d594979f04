/*
 * Moves documents between the client and the server by pairing WebDAV transfers with calls to a
 * remote IDocumentManager fetched lazily by service name. The transfers go through
 * PlatformWebdavResource, so they carry the session cookie. Uploads strip one leading slash, turn
 * backslashes into slashes, split the destination into directory and file name, create the
 * directory through the document manager, PUT the content over WebDAV, and then record the path
 * with the document manager. Downloads use WebDAV alone, while deletes remove the file over WebDAV
 * and then from the document manager. Most failures are logged and reported as false rather than
 * thrown.
 */
package com.seldafen.platform3000.client.webdav;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.FileNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.WebdavResource;

public class RemoteDocumentManager implements IRemoteDocumentManager {

	public static final String AGENCY_FILES_DIR = "myfiles";	
	public static final String AGENT_FILES_DIR = "agent";

	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Fetched once when the manager is created, then used for every URL and remote lookup.
	 */
	private final Platform5000 platform = Platform5000.getInstance();
	private IDocumentManager documentManager;

	protected HttpURL getDocumentHttpUrl(String url) throws URIException {
		return platform.getDocumentHttpURL(url);
	}

	protected String getUrl(String url) {
		return platform.getDocumentUrl(url);
	}

	/**
	 * Tolerates null and logs a failed close at debug level, so cleanup inside catch blocks does
	 * not throw IOException.
	 */
	private void closeQuietly(WebdavResource res) {
		if (res == null) return;
		try {
			res.close();
		} catch (IOException e) {
			log.debug(e.getMessage());
		}
	}

	/**
	 * Looks the service up on first use and caches it; later calls return the same object.
	 */
	protected IDocumentManager getDocumentManager() {
		if (documentManager == null) {
			documentManager = (IDocumentManager) platform.getRemoteInterface(IDocumentManager.class, "documentManagerService");
		}
		return documentManager;
	}
	
	/**
	 * Strips just one leading slash or backslash, so "/a/b" becomes "a/b" but "//a" still starts
	 * with a slash; an empty name passes through unchanged.
	 */
	@Override
	public boolean makeDirectory(String directory) {
		log.debug("utworzeine nowego katalogu - " + directory);
		// usuniecie ukosnika z lewej strony
		if (directory.length() > 0
				&& (directory.charAt(0) == '/' || directory.charAt(0) == '\\')) {
			directory = directory.substring(1);
		}
		return getDocumentManager().makeDirectory(directory);
	}	
	
	/**
	 * Normalises the leading slash the same way as makeDirectory before delegating.
	 */
	@Override
	public boolean removeDirectory(String directory) {
		log.debug("usuniecie katalogu - " + directory);
		// usuniecie ukosnika z lewej strony
		if (directory.length() > 0
				&& (directory.charAt(0) == '/' || directory.charAt(0) == '\\')) {
			directory = directory.substring(1);
		}		
		return getDocumentManager().removeDirectory(directory);
	}
	
	/**
	 * Delegates directly, so the document manager's exceptions reach the caller.
	 */
	@Override
	public void put(Document document) throws PlatformDataException, FileNotFoundException {
		getDocumentManager().put(document);
	}
	
	/**
	 * Uploads a stream to an exact file path. Unlike the File variant, a destination with no
	 * directory part, such as "a.txt", ends in false because File.getParent returns null.
	 */
	@Override
	public boolean put(InputStream input, String destination) {

		// usuniecie ukosnika z lewej strony
		if (destination.length() > 0
				&& (destination.charAt(0) == '/' || destination.charAt(0) == '\\')) {
			destination = destination.substring(1);
		}
		// Example: "\docs\a.txt" loses its first backslash and becomes "docs/a.txt".
		destination = destination.replace('\\', '/');
		
		WebdavResource res = null;
		
		String dir = null;
		String filename = null;					
	
		// sprawdzenie, czy adres na serwerze jest katalogiem czy plikiem
		try {
			// Probes destination plus "/" to detect an existing collection; any exception from the
			// probe is ignored and the upload goes on.
			res = new PlatformWebdavResource(getDocumentHttpUrl(destination + "/"));
			if (res.exists() && res.isCollection()) {
				log.error("Docelowy adres na serwerze jest katalogiem!");
				closeQuietly(res);
				return false;
			}
			res.close();
			res = null;
		} catch (URIException e) {
		} catch (HttpException e) {
		} catch (IOException e) {
		}	
					
		// dzielenie adresu na serwerze na katalog i nazwe pliku
		if (destination.length() == 0 || 
				destination.charAt(destination.length()-1) == '/' ||
				destination.charAt(destination.length()-1) == '\\') {
			log.error("Docelowy adres jest katalogiem!");
			return false;
		}

		// File splits the path: "docs/a.txt" gives directory "docs" and name "a.txt".
		File destinationFile = new File(destination);
		
		dir = destinationFile.getParent();
		filename = destinationFile.getName();
		
		// upload pliku do serwera
		if (dir != null && filename != null) {
		
			// Appends the separator so that dir plus filename joins correctly: "docs" becomes
			// "docs/".
			if (dir.length() > 0 && (dir.charAt(dir.length()-1) != '/' && dir.charAt(dir.length()-1) != '\\')) 
				dir += "/";
			// utworzenie katalogu
			if (dir != null && dir.length() > 1) {
				dir = dir.replace('\\', '/');
				makeDirectory(dir);
			}
			
			log.debug("Upload pliku do katalogu " + dir + " pod nazwa \"" + filename + "\"");
			
			try {
				log.debug("put document via InputStream to: " + getUrl(dir + filename));
				// dodanie pliku do serwera
				res = new PlatformWebdavResource(getDocumentHttpUrl(dir));
				res.putMethod(getUrl(dir+filename), input);
								
				// The content is already on the server here, yet a result of zero or less from the
				// document manager still makes the method return false.
				if (getDocumentManager().put(new Document(0, dir+filename)) > 0) {
					res.close();
				} else {
					res.close();
					return false;
				}
				return true;
			} 
			catch (URIException e) { 
				// Each catch below logs, closes any open resource and returns false instead of
				// throwing.
				log.error("Błąd dodawania pliku - URIException! " + e.getMessage()); 
				e.printStackTrace();
				closeQuietly(res);
				return false;
			}
			catch (HttpException e) { 
				log.error("Błąd dodawania pliku - HttpException! " + e.getMessage()); 
				e.printStackTrace();
				closeQuietly(res);
				return false;
			}
			catch (IOException e) { 
				log.error("Błąd dodawania pliku - IOException!" + e.getMessage()); 
				e.printStackTrace();
				closeQuietly(res);
				return false;
			} catch (PlatformDataException e) { 
				log.error("Błąd dodawania pliku - platformDataException!" + e.getMessage()); 
				closeQuietly(res);
				return false;
			} catch (FileNotFoundException e) { 
				log.error("Błąd dodawania pliku - FileNotFoundException!"); 
				closeQuietly(res);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Uploads a local file; the destination may name an existing server directory, in which case
	 * the file keeps its own name inside it.
	 */
	@Override
	public boolean put(File inputFile, String destination) {
		
		WebdavResource res = null;
		
		// sprawdzenie, czy plik wejsciowy jest dostepny
		if (!inputFile.canRead()) {
			log.error("Nie mogę czytać pliku " + inputFile);
			return false;
		}				
		
		// usuniecie ukosnika z lewej strony
		if (destination.length() > 0
				&& (destination.charAt(0) == '/' || destination.charAt(0) == '\\')) {
			destination = destination.substring(1);
		}
		destination = destination.replace('\\', '/');
		
		String dir = null;
		String filename = null;							
		// sprawdzenie, czy adres na serwerze jest katalogiem czy plikiem				
		HttpURL documentHttpUrl;
		try {
			// If destination plus "/" exists as a collection, for example "docs" with report.pdf,
			// the target becomes dir "docs/" and name "report.pdf". Probe errors are printed and
			// ignored.
			documentHttpUrl = getDocumentHttpUrl(destination + "/");
			res = new PlatformWebdavResource(documentHttpUrl);
			if (res.exists() && res.isCollection()) {
				dir = destination;
				filename = inputFile.getName();
				if (dir.length() > 0 && (dir.charAt(dir.length()-1) != '/' && dir.charAt(dir.length()-1) != '\\')) {
					dir += "/";
				}
			} 
			res.close();
			res = null;
		} catch (URIException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both stay null unless the probe found a collection. An empty destination then means the
		// root with the input's name, and a trailing slash means that directory with the input's
		// name. Anything else is split into parent and name, and a bare "a.txt" has no parent and
		// ends in false.
		if (dir==null && filename==null) {
			if (destination.length() == 0) {
				dir = "";
				filename = inputFile.getName();
			} 				
			else if (destination.charAt(destination.length()-1) == '/' ||
					destination.charAt(destination.length()-1) == '\\') {
				dir = destination;
				filename = inputFile.getName();
			}							
			else {
				// dzielenie adresu na serwerze na katalog i nazwe pliku
				File destinationFile = new File(destination);
				
				dir = destinationFile.getParent();
				filename = destinationFile.getName();
			}
		}
						
			
		// upload pliku do serwera
		if (dir != null && filename != null) {
		
			if (dir.length() > 0 && (dir.charAt(dir.length()-1) != '/' && dir.charAt(dir.length()-1) != '\\')) 
				dir += '/';
			
			// utworzenie katalogu
			if (dir != null && dir.length() > 1) {
				dir = dir.replace('\\', '/');
				makeDirectory(dir);
			}
			
			log.debug("Upload pliku do katalogu " + dir + " pod nazwa \"" + filename + "\"");
			
			try {
				// sprawdzenie czy istnieje juz plik o zadanej nazwie. Jesli tak, trzeba go usunac.
				try {
					log.debug("wcześniejsze usunięcie pliku: " + getUrl(dir + filename));
					res = new PlatformWebdavResource(getDocumentHttpUrl(dir + filename));
					boolean deleted = res.deleteMethod();
					if (deleted) log.debug("Plik " + dir + filename + " usuniety");
					res.close();
					res = null;
				} catch (Exception e) {
					log.debug("Nie udało sie prewencyjnie usunac pliku...");
				}
				
				log.debug("put document to: " + getUrl(dir + filename));				
				// dodanie pliku do serwera
				res = new PlatformWebdavResource(getDocumentHttpUrl(dir));
				res.putMethod(getUrl(dir+filename), inputFile);								
				// Records the path through the String overload; as in the stream variant, a
				// non-positive result returns false after the upload.
				if (getDocumentManager().put(dir+filename) > 0) {
					res.close();
				} else {
					res.close();
					return false;
				}
				return true;
			} 
			catch (URIException e) { 
				log.error("Błąd dodawania pliku - URIException! " + e.getMessage()); 
				e.printStackTrace();
				closeQuietly(res);
				return false;
			}
			catch (HttpException e) { 
				log.error("Błąd dodawania pliku - HttpException! " + e.getMessage());
				e.printStackTrace();				 
				closeQuietly(res);
				return false;
			}
			catch (IOException e) { 
				log.error("Błąd dodawania pliku - IOException!" + e.getMessage()); 
				e.printStackTrace();
				closeQuietly(res);
				return false;
			} catch (PlatformDataException e) { 
				log.error("Błąd dodawania pliku - platformDataException!" + e.getMessage()); 
				closeQuietly(res);
				return false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				log.error("Błąd dodawania pliku - FileNotFoundException!"); 
				closeQuietly(res);
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Answers from the document manager alone, without a WebDAV request, and gives false if no
	 * manager was obtained.
	 */
	public boolean fileExists(String filename) {
		if (getDocumentManager() != null) return getDocumentManager().fileExists(filename);
		else return false;
	}

	/**
	 * Returns the WebDAV response data stream without closing the resource; the caller closes the
	 * stream, as OfflineTest does with try-with-resources.
	 */
	public InputStream get(String filename) throws DocumentNotFoundException {
		
		WebdavResource res = null;
		log.debug("pobranie pliku " + filename + " z serwera");
		try {
			HttpURL url = getDocumentHttpUrl(filename);
			log.debug("Get document: " + url);
			res = new PlatformWebdavResource(url);
			return res.getMethodData();
		} catch (URIException e) {
			// URI, HTTP and I/O failures all become DocumentNotFoundException carrying the file
			// name, so callers cannot tell them apart.
			log.error(e.getMessage());
			throw new DocumentNotFoundException(filename);
		} catch (HttpException e) {
			log.error(e.getMessage());
			throw new DocumentNotFoundException(filename);
		} catch (IOException e) {
			log.error(e.getMessage());
			throw new DocumentNotFoundException(filename);
		}
	}
	
	/**
	 * Reads the modification time from the resource, which is closed in finally after the value is
	 * taken; failures map to DocumentNotFoundException as in get.
	 */
	@Override
	public long getGetLastModified(String filename) throws DocumentNotFoundException {
		WebdavResource res = null;
		log.debug("pobranie pliku " + filename + " z serwera");
		try {
			HttpURL url = getDocumentHttpUrl(filename);
			log.debug("Get document: " + url);
			res = new PlatformWebdavResource(url);
			try {
				return res.getGetLastModified();
			} finally {
				closeQuietly(res);
			}
		} catch (URIException e) {
			log.error(e.getMessage());
			throw new DocumentNotFoundException(filename);
		} catch (HttpException e) {
			log.error(e.getMessage());
			throw new DocumentNotFoundException(filename);
		} catch (IOException e) {
			log.error(e.getMessage());
			throw new DocumentNotFoundException(filename);
		}
	}	

	/**
	 * Downloads into a local file, creating it first if missing; an unwritable target yields
	 * false.
	 */
	public boolean get(String filename, File destination) {
		WebdavResource wdr = null;
		try {
			log.debug("skopiowanie pliku " + filename + " z serwera");
			wdr = new PlatformWebdavResource(getDocumentHttpUrl(filename));
			if (!destination.exists()) destination.createNewFile();
			if (destination.canWrite()) {
				// If this download fails, the file created above stays in place, possibly empty.
				wdr.getMethod(destination);
				wdr.close();
			} else {
				log.warn("Błąd zapisywania pliku " + destination);
				wdr.close();
				return false;
			}
			return true;
		} catch (URIException e) {
			log.error("Błąd pobierania pliku: " + e.getMessage());
		} catch (HttpException e) {
			log.error("Błąd pobierania pliku: " + e.getMessage());
			closeQuietly(wdr);
		} catch (IOException e) {
			log.error("Błąd pobierania pliku: " + e.getMessage());
			closeQuietly(wdr);
		}
		return false;
	}
	
	@Override
	public boolean delete(String filename) {
		WebdavResource wdr;
		try {
			wdr = new PlatformWebdavResource(getDocumentHttpUrl(filename));
			// The registry entry is removed only when the WebDAV delete succeeds, and the result
			// of the WebDAV delete is returned.
			boolean deleted = wdr.deleteMethod();
			if (deleted) {
				// If the document manager throws DocumentNotFoundException here, the WebDAV delete
				// has already happened, yet the method returns false.
				getDocumentManager().delete(filename);
			}
			wdr.close();
			return deleted;
		} catch (URIException e) {
			log.error("Błąd usuwania pliku: " + e.getMessage());
		} catch (HttpException e) {
			log.error("Błąd usuwania pliku: " + e.getMessage());
		} catch (IOException e) {
			log.error("Błąd usuwania pliku: " + e.getMessage());
		} catch (DocumentNotFoundException e) {
			log.error("Błąd usuwania pliku: " + e.getMessage());
		}
		return false;
	}

}
