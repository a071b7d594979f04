/*
 * Keeps one shared registry of offer bank sources, plus two lookups about listings: which were
 * imported and which the user has read. The constructor creates the data directory, loads sources
 * from the extension registry, attaches the read map to persistent storage, and builds the
 * imported index from property headers. A DAO listener then keeps that index current. Lookups are
 * keyed by offer source, agency login and original id.
 */
package com.seldafen.platform3000.offerbank.core.client;

import com.seldafen.platform3000.model.OfferBankProperty;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.cache.PersistantStorage;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

public final class OfferBank {
	public static final String DIR_NAME = "offerbank";
	public static final String XML_IMPORT = "import.xml";
	private static final String EXTENSION = "com.seldafen.offerbank.offerBankSource";
	
	private static OfferBank instance;
	
	/**
	 * Maps a source id to its source and is filled only by parseRegistry; a second extension
	 * reporting the same id replaces the first.
	 */
	protected Map<String, IOfferBankSource> offerBankSources = new HashMap<String, IOfferBankSource>();
	private boolean parsed = false;
	/**
	 * Maps a listing key to the time in milliseconds it was first marked read;
	 * restorePersistantCache may replace it with the stored map.
	 */
	private Map<OfferBankProperty, Long> readMap = new HashMap<OfferBankProperty, Long>();

	private static final String READMAP_KEY = "readMapOfferBank";
	/**
	 * Stays 0 unless storage was restored, so isOldRead is false for any entry stamped by
	 * markAsRead.
	 */
	private long readMapRestoredTime;
	private PersistantStorage persistence;
	
	/**
	 * Maps offer source, then agency login, to a list of original ids, as built by loadProperty.
	 */
	private Map<String, Map<String, List<String>>> importedMap;
	
	public static OfferBank getInstance() {
		if (instance == null) {
			instance = new OfferBank();
		}
		return instance;
	}
	
	/**
	 * Each step runs once per instance; parsed is always false here, so the registry is always
	 * parsed.
	 */
	private OfferBank() {
		createMainDir();
		if (!parsed) parseRegistry();
		
		restorePersistantCache();
		
		loadImportedPropertyList();
	}
	
	public void loadImportedPropertyList() {
		// Calling this again starts a fresh index and registers one more listener alongside any
		// earlier one.
		importedMap = new HashMap<String, Map<String, List<String>>>();
		List<Property> all = Platform5000UI.getDefault().getPropertyDAO().getHeaders(false);
		for (Property p : all) {
			synchronized (all) {
				loadProperty(p);
			}
		}
		// Inserts and updates feed the index; deletes are ignored, so a deleted property still
		// counts as imported.
		Platform5000UI.getDefault().getPropertyDAO().addPlatformEventListener(new PlatformEventListener() {
			@Override
			public void onInsert(Object object) {
				loadProperty((Property) object);
			}
			
			@Override
			public void onUpdate(Object object) {
				loadProperty((Property) object);
			}
			
			@Override
			public void onDelete(int id) { }
		});
	}
	
	private void loadProperty(Property p) {
		// Empty sources are skipped, but a source without a login or id still gets an empty inner
		// map. Ids are appended, so an update repeats an id without changing the result of
		// contains().
		if (p.getOfferSource() != null && p.getOfferSource().length() > 0) {
			Map<String, List<String>> importedSourceMap = importedMap.get(p.getOfferSource());
			if (importedSourceMap == null) {
				importedSourceMap = new HashMap<String, List<String>>();
				importedMap.put(p.getOfferSource(), importedSourceMap);
			}
			
			if (p.getSourceAgencyLogin() != null && 
					p.getSourceAgencyLogin().length() > 0 && 
					p.getOryginalId() != null && 
					p.getOryginalId().length() > 0) {
				List<String> importedIds = importedSourceMap.get(p.getSourceAgencyLogin());
				if (importedIds == null) {
					importedIds = new ArrayList<String>();
					importedSourceMap.put(p.getSourceAgencyLogin(), importedIds);
				}
				
				importedIds.add(p.getOryginalId());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void restorePersistantCache() {
		persistence = Platform5000UI.getDefault().getPersistence();
		if (persistence == null) return;
		
		// Fresh storage takes the current empty map. Restored storage supplies the saved map when
		// it has one, and the restore time is recorded so that earlier reads count as old.
		if (!persistence.isRestored()) {
			persistence.map(READMAP_KEY, readMap);
		} else { // cached
			if (persistence.contains(READMAP_KEY)) {
				readMap = (Map<OfferBankProperty, Long>) persistence.get(READMAP_KEY);
			} else {
				persistence.map(READMAP_KEY, readMap);
			}
			readMapRestoredTime = System.currentTimeMillis();
		}
	}
	
	private void parseRegistry() {
		if (parsed) return;
		
		offerBankSources = new HashMap<String, IOfferBankSource>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint epnt = registry.getExtensionPoint(EXTENSION);
		IExtension[] exts = epnt.getExtensions();
		for (IExtension ext : exts) {
			IConfigurationElement[] config = ext.getConfigurationElements();
			for (IConfigurationElement element : config) {
				try {
					// A source that fails to load is printed and skipped, and the remaining
					// sources still register.
					IOfferBankSource src = (IOfferBankSource) element.createExecutableExtension("class");
					offerBankSources.put(src.getSource().getId(), src);
				} catch (InvalidRegistryObjectException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		
		parsed = true;
	}
	
	public IOfferBankSource getOfferBankSource(String source) {
		if (offerBankSources.containsKey(source)) return offerBankSources.get(source);
		return null;
	}
	
	public IOfferBankSource getOfferBankSourceBySearchTabId(String tabId) {
		if (tabId == null) return null;
		
		// Linear scan; if several sources share a tab id, HashMap iteration order decides which
		// one is returned.
		for (IOfferBankSource s : offerBankSources.values()) {
			if (s.getSearchTabId().equals(tabId)) return s;
		}
		return null;
	}
	
	public boolean isImported(Property property) {
		// Null parts give false; empty parts also give false because loadProperty never indexes
		// them.
		if (property.getOfferSource() == null || 
				property.getSourceAgencyLogin() == null || 
				property.getOryginalId() == null) return false;
		
		Map<String, List<String>> importedSource = importedMap.get(property.getOfferSource());
		if (importedSource != null) {
			List<String> importedAgency = importedSource.get(property.getSourceAgencyLogin());
			if (importedAgency != null) {
				return importedAgency.contains(property.getOryginalId());
			}
		}
		
		return false;
	}
	
	public boolean isOldRead(String source, String sourceAgencyLogin, String id) {
		if (isRead(source, sourceAgencyLogin, id)) {
			long readTime = readMap.get(new OfferBankProperty(source, sourceAgencyLogin, id));
			// Example: with a restore time of 5000, an entry stamped 4000 in an earlier session is
			// old, but one stamped 6000 in this session is not.
			if (readTime < readMapRestoredTime) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isRead(String source, String sourceAgencyLogin, String id) {
		if (source == null || "".equals(source)) return false;
		if (sourceAgencyLogin == null || "".equals(sourceAgencyLogin)) return false;
		if (id == null || "".equals(id)) return false;
		
		return readMap.containsKey(new OfferBankProperty(source, sourceAgencyLogin, id));
	}
	
	public void markAsRead(String source, String sourceAgencyLogin, String id) {
		if (source == null || "".equals(source)) return;
		if (sourceAgencyLogin == null || "".equals(sourceAgencyLogin)) return;
		if (id == null || "".equals(id)) return;
		
		// Only the first mark stores a time, so marking the same listing again keeps its original
		// timestamp.
		if (!isRead(source, sourceAgencyLogin, id)) {
			readMap.put(new OfferBankProperty(source, sourceAgencyLogin, id), System.currentTimeMillis());
		}
	}
	
	public void markAsUnread(String source, String sourceAgencyLogin, String id) {
		// Unlike markAsRead, the inputs are not checked; an absent key simply removes nothing.
		readMap.remove(new OfferBankProperty(source, sourceAgencyLogin, id));
	}

	public static void createMainDir() {
		// mkdir creates only this last directory, and its result is ignored.
		new File(getMainDir()).mkdir();
	}
	
	public static String getMainDir() {
		return Platform.getLocation() + "/" + DIR_NAME;
	}
}
