/*
 * Holds a String-keyed map of objects and writes the whole map as one serialized entry inside a
 * zip archive to a caller's stream, passing it through a PlatformEncrypter when one is set.
 * restore reverses these steps and replaces the map. Callers register live objects with map, so
 * any later changes to them are saved too. The encrypter must be set the same way for store and
 * restore, because both branch on it. restoredDate is never set by restore and comes only from
 * setRestoredDate.
 */
package com.seldafen.platform3000.rcp.client.cache;

import com.seldafen.platform3000.model.utils.PlatformEncrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sluzy do:
 * - zapisywania / odtwarzania danych na potrzeby persistance framework
 * - utrzymywania cache
 */
public class PersistantStorage {
	protected static final Log log = LogFactory.getLog(PersistantStorage.class);
	
	/**
	 * Set only by a successful restore and never reset.
	 */
	private boolean restored = false;
	private Date restoredDate = null;	
	/**
	 * Created lazily by map or replaced by restore; get, contains and remove handle null.
	 */
	private Map<String, Object> persistanceMap = null;
	private PlatformEncrypter encrypter = null;
	
	/**
	 * Metoda dodaje obiekt do mapy obiektow podlegajacych zapisowi.
	 * Obiekt dodawany do mapy musi implementowac Serializable
	 */
	public void map(String className, Object persist) {
		if (persistanceMap == null) {
			persistanceMap = new Hashtable<String, Object>();
		}
		// Hashtable rejects null keys and values, so those calls are ignored, although the map has
		// already been created.
		if (className == null || persist == null) return;
		if (persistanceMap.containsKey(className)) persistanceMap.remove(className);
		persistanceMap.put(className, persist);
		
		log.debug("mapowanie obiektu do pamięci \"stałej\"");
	}	
	public Object get(String className) {
		if (persistanceMap != null && persistanceMap.containsKey(className)) {
			return persistanceMap.get(className);
		}
		return null;
	}
	public void remove(String className) {
		if (persistanceMap != null) persistanceMap.remove(className);
	}
	
	public boolean contains(String className){
		if (persistanceMap != null && persistanceMap.containsKey(className)) return true;
		return false;
	}
	
	/**
	 * Metoda zapisuje mape do presistance do output streama
	 */
	public boolean store(OutputStream os) {		
		try {	
			log.debug("Zapisywanie skompresowanego obiektu");
			// Builds the whole archive in memory before anything reaches os; the caller's stream
			// is left open.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zipStream = new ZipOutputStream(bos);			
			zipStream.putNextEntry(new ZipEntry("data.ser"));
			ObjectOutputStream writer = new ObjectOutputStream(zipStream);
			// A null map is written as null, and restore then reads back a null map.
			writer.writeObject(persistanceMap);
			// Closing the writer also closes the zip stream, which finishes the archive before bos
			// is read.
			writer.close();			
			log.debug("...................................... [ OK ]");
			zipStream.close();
			bos.close();
			if (encrypter != null) {			
				log.debug("Szyfrowanie pliku");
				encrypter.encrypt(new ByteArrayInputStream(bos.toByteArray()), os);
				log.debug("...................................... [ OK ]");
			} else {
				//skopiowac calosc bez szyfrowania
				IOUtils.copy(new ByteArrayInputStream(bos.toByteArray()), os);
			}			
			log.debug("Plik z pamięcią "+'"'+"trwałą"+'"'+" został zapisany");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	public boolean restore(InputStream is) {
		try {						
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Decrypts only when an encrypter is set, matching how the data was stored.
			if (encrypter != null) {
				encrypter.decrypt(is, bos);
			} else {
				IOUtils.copy(is, bos);
			}
			ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(bos.toByteArray()));
			// Moves to the first entry without checking its name.
			zipStream.getNextEntry();
			ObjectInputStream reader = new ObjectInputStream(zipStream);				
			// Replaces the map wholesale and drops anything mapped before, which is why callers
			// check isRestored before mapping.
			persistanceMap = (Map<String, Object>)reader.readObject();
			restored = true;
			zipStream.close();
			
			// Builds a summary such as "[sourceAgencyList(3),other,]", giving sizes only for
			// Collection values and leaving a trailing comma.
			String cache = "[";
			if (persistanceMap != null) for (String key : persistanceMap.keySet()) {
				cache += key;
				if (persistanceMap.get(key) instanceof Collection) {
					cache += "("+((Collection)persistanceMap.get(key)).size()+"),";
				} else {
					cache += ",";
				}
			}
			cache += "]";
			log.debug("Plik z pamięcią "+'"'+"trwałą"+'"'+" został odtworzony");
			log.debug("Zawartość: "+cache);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	public boolean isRestored() {
		return restored;
	}
	public Date getRestoredDate() {
		return restoredDate;
	}
	public void setRestoredDate(Date restoredDate) {
		this.restoredDate = restoredDate;
	}
	public void setEncrypter(PlatformEncrypter encrypter) {
		this.encrypter = encrypter;
	}
	
	
	/**
	 * Round-trips data.txt: restores it if it exists, then writes back whatever map is held, which
	 * is null when nothing was restored.
	 */
	public static void main(String[] args) {
		PersistantStorage persistence = new PersistantStorage();									
		if (new File("data.txt").exists() == true) {
			try {
				FileInputStream in = new FileInputStream("data.txt");
				try {
					persistence.restore(in);
				} finally {
					IOUtils.closeQuietly(in);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		try {
			FileOutputStream out = new FileOutputStream("data.txt");
			try {
				persistence.store(out);
			} finally {
				IOUtils.closeQuietly(out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
