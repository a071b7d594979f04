/*
 * Serves the platform interface from a local encrypted data file instead of a server. connect()
 * decrypts the file in memory with a key built from the stored key and an MD5 of the password,
 * opens the result as a zip, and parses its first entry with an offer parser that is given the
 * offer types, a dictionary manager and a location DAO. The property, request and customer DAOs
 * are then built from that parsed parser, so those getters, the location DAO and the dictionary
 * manager return null until connect() has succeeded. Preferences go to the workbench preference
 * store and logging goes to a commons-logging log.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.ILogManager;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.xml.OfferFileParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

public class OfflinePlatform implements IPlatform5000{
	
	protected static final Log log = LogFactory.getLog(OfflinePlatform.class);
	
	/**
	 * Encrypted data file read by connect(); if it is null, missing or unreadable, connect()
	 * returns false without throwing.
	 */
	private File file;
	private String key = "";
	private String password = "";
	/**
	 * Set only at the end of a connect() that got through parsing and DAO construction; a failing
	 * connect() leaves it unchanged.
	 */
	private boolean connected = false;
	private FilePropertiesDAO propertiesDao;
	private FileRequestDAO requestDao;
	/**
	 * Filled once in the constructor, then handed to the parser in connect() and returned as this
	 * same list by getOfferTypes().
	 */
	private List<OfferType> offerTypes = new ArrayList<OfferType>();
	private List<IPlatformEventListener> eventListeners = new ArrayList<IPlatformEventListener>();
	
	private ICurrencyManager currencyManager;
	private ICustomerDAO customerDao;
	private OfflineLocationDAO locationDao;
	private IDictionaryManager dictionaryManager;

	public OfflinePlatform(File file, String key, String password) {
		this.file = file;
		this.key = key;
		this.password = password;
		fillOfferTypes();
	}
	
	private void fillOfferTypes() {
		offerTypes.add(new OfferType(1, 1, true, true));
		offerTypes.add(new OfferType(2, 2, true, true));
		offerTypes.add(new OfferType(3, 3, true, true));
		offerTypes.add(new OfferType(4, 4, true, true));
		offerTypes.add(new OfferType(5, 5, false, true));
		offerTypes.add(new OfferType(6, 6, true, true));
	}

	public boolean connect() throws PlatformConnectException {
		// If any of these checks fails, nothing is read and false is returned, so a caller must
		// check the result as well as catch PlatformConnectException.
		if(file != null && file.exists() && file.canRead()) {
			try {
				FileInputStream is = new FileInputStream(file);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				try {
					// The cipher key is the key string joined with the MD5 of the password, so
					// both must match what the file was written with; the whole plaintext is held
					// in memory, and the input is closed in finally even if decryption throws.
					PlatformEncrypter enc = new PlatformEncrypter(key + PlatformEncrypter.MD5(password));
					enc.decrypt(is, os);
				} finally {
					is.close();
				}
	
				// the decrypted data is a zip archive holding the offer XML
				ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(os.toByteArray()));
				// Only the first entry is read; the returned entry is ignored and the stream is
				// left positioned at that entry's data for the parser.
				zis.getNextEntry();
				
				OfferFileParser xfp = new OfflineOfferFileParser(zis);
	
				// The types and dictionary must be set on the parser before parse() runs below.
				dictionaryManager = new FileDictionaryManager();
				xfp.setTypes(offerTypes);
				xfp.setDictionary(dictionaryManager);
				
				// The location DAO is built from the parser and also registered as its location
				// service before parsing, so each refers to the other.
				locationDao = new OfflineLocationDAO(xfp);
				xfp.setLocationService(locationDao);
				
				xfp.parse();
				zis.close();
				
				// These DAOs are built from the parser only after parse() has filled it, so they
				// must stay after that call.
				propertiesDao = new FilePropertiesDAO(xfp);
				requestDao = new FileRequestDAO(xfp);
				customerDao = new FileCustomerDAO(xfp);
			
				connected = true;
				return true;
			} catch (FileNotFoundException e) {
				throw new PlatformConnectException("Nie mog\u0119 otworzy\u0107 pliku z danymi do trybu awaryjnego!");
			} catch (IOException e) {
				throw new PlatformConnectException("Nie mog\u0119 otworzy\u0107 pliku z danymi do trybu awaryjnego!");
			} catch (SAXException e) {
				throw new PlatformConnectException("Nieprawid\u0142owe has\u0142o!");
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformConnectException("Nie mog\u0119 uruchomi\u0107 porogramu w trybie awaryjnym!");
			}
		}
		return false;
	}

	/**
	 * A listener already in the list (by equals) is not added twice.
	 */
	public synchronized void addPlatformEventListener(IPlatformEventListener listener) {
		if(!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public Agency getAgencyData() {
		log.error("not implemented getAgencyData");
		return null;
	}

	public String getAgencyLogin() {
		log.error("not implemented getAgencyLogin");
		return null;
	}

	public String getAgencyPassowrd() {
		log.error("not implemented getAgencyPassowrd");
		return null;
	}

	public Agent getAgentData() {
		log.error("not implemented getAgentData");
		return null;
	}

	public ICustomerDAO getCustomerDAO() {
		return customerDao;
	}

	public IRemoteDocumentManager getDocumentManager() {
		log.error("not implemented getDocumentManager");
		return null;
	}

	public ILocationDAO getLocationDAO() {
		return locationDao;
	}

	public List<OfferType> getOfferTypes() {
		return offerTypes;
	}

	public IRemotePreferenceStore getPreferenceStore() {
		// A new adapter is returned on every call; the category argument is ignored and the name
		// alone is used as the key in the workbench preference store.
		return new IRemotePreferenceStore() {
			public String getDefault(String category, String name) {
				return PlatformUI.getPreferenceStore().getDefaultString(name);
			}

			public String getValue(String category, String name) {
				return PlatformUI.getPreferenceStore().getString(name);
			}

			public void setValue(String category, String name, String value) {
				PlatformUI.getPreferenceStore().setValue(name, value);
			}
		};
	}

	public IPropertiesDAO getPropertyDAO() {
		return propertiesDao;
	}

	public IRemotePropertyPhotoManager getPropertyPhotoManager() {
		return new OfflinePhotoManager();
	}

	public IRemotePropertyDocumentManager getPropertyDocumentManager() {
		return new OfflineDocumentManager();
	}
	
	/**
	 * The currency manager returned here is a fresh instance on each call, separate from the one
	 * cached by getCurrencyManagerService(); the dictionary manager is the one made in connect(),
	 * so it is null before that. Any other class is logged and yields null.
	 */
	public Object getRemoteInterface(Class clazz, String url) {
		if(ICurrencyManager.class.equals(clazz)) {
			return new OfflineCurrencyManager();
		} else 
		if(IDictionaryManager.class.equals(clazz)) {
			return dictionaryManager;
		}		
		log.error("not implemented getRemoteInterface " + clazz.getName());
		return null;
	}

	public IRequestDAO getRequestDAO() {
		return requestDao;
	}

	public boolean isConnected() {
		return connected;
	}

	public synchronized void publishEvent(PlatformEvent e) {
		// Iterating a copy lets a listener add or remove listeners from inside onPlatformEvent;
		// the monitor is reentrant, so such calls on the same thread do not block.
		for (IPlatformEventListener listener : new ArrayList<IPlatformEventListener>(eventListeners)) {
			listener.onPlatformEvent(e);
		}
	}

	public void registerEventPropagation(Class c) {
	}

	public synchronized void removePlatformEventListener(IPlatformEventListener listener) {
		// Removing a listener that is not registered does nothing.
		if(eventListeners.contains(listener)) {
			eventListeners.remove(listener);
		}
	}

	public ICurrencyManager getCurrencyManagerService() {
		// Created on first use and reused afterwards.
		if(currencyManager == null) {
			currencyManager = new OfflineCurrencyManager();
		}
		return currencyManager;
	}
	
	private ILogManager logManager;

	public ILogManager getLog() {
		if(logManager == null) {
			// Built once; each method puts the category in front of the message, so warn("db",
			// "slow") logs "db - slow".
			logManager = new ILogManager() {
				public void debug(String cat, String message) {
					log.debug(cat + " - " + message);
				}
				public void error(String cat, String message) {
					log.error(cat + " - " + message);
				}
				public void error(String cat, String message, Exception e) {
					log.error(cat + " - " + message, e);
				}
				public void info(String cat, String message) {
					log.info(cat + " - " + message);
				}
				public void warn(String cat, String message) {
					log.warn(cat + " - " + message);
				}
				public void warn(String cat, String message, Exception e) {
					log.warn(cat + " - " + message, e);
				}
			};
		}
		return logManager;
	}

	public String getSessionID() {
		return null;
	}
}
