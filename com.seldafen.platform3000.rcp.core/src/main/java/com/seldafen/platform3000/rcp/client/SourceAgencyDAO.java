/*
 * Wraps a remote ISourceAgencyDAO with an in-memory list of SourceAgency entries that is
 * registered in the shared PersistantStorage under a fixed key, so the list is saved along with
 * the rest of that storage. The constructor either registers an empty list or adopts the stored
 * one, then syncs it with the remote modified and deleted entries since the restore date.
 * getSourceAgency checks the list before asking the remote DAO and keeps what it finds. getAll
 * reloads the whole list when it is empty or when forced. The date-range queries pass straight
 * through to the remote DAO.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.interfaces.ISourceAgencyDAO;
import com.seldafen.platform3000.rcp.client.cache.PersistantStorage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SourceAgencyDAO implements ISourceAgencyDAO {
	/**
	 * Every cache miss, reload and sync goes to this delegate.
	 */
	private ISourceAgencyDAO remoteDAO;
	
	/**
	 * The same key is used for lookup and for re-registration, so the list read back is the one
	 * that was mapped.
	 */
	private static final String AGENCYCACHE_KEY = "sourceAgencyList";
	private final Log log = LogFactory.getLog(getClass());	
	
	public SourceAgencyDAO(ISourceAgencyDAO remoteDAO) {
		this.remoteDAO = remoteDAO;
		// Runs after remoteDAO is assigned because the sync inside calls getRemoteDAO().
		restorePersistantCache();
	}
	
	protected ISourceAgencyDAO getRemoteDAO() {
		return remoteDAO;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// cache'owanie	
	/////////////////////////////////////////////////////////////////////////////////////
	private List<SourceAgency> agencyCache = new ArrayList<SourceAgency>();		
	/**
	 * Null when the UI supplies no storage; the list then lives only in memory.
	 */
	private PersistantStorage persistence;
	
	private void restorePersistantCache() {		
		persistence = Platform5000UI.getDefault().getPersistence();
		if (persistence == null) return;
		if (persistence.isRestored() == false) {
			// Maps the list object itself, so entries added later are written when the storage is
			// stored.
			persistence.map(AGENCYCACHE_KEY, agencyCache);
		} else {			
			if (persistence.contains(AGENCYCACHE_KEY)) {
				// From here the field and the stored map share one list instance.
				agencyCache = (List<SourceAgency>)persistence.get(AGENCYCACHE_KEY);				
			} else persistence.map(AGENCYCACHE_KEY, agencyCache);
			
			// An empty or missing cache is not synced here; getAll fills it later.
			if (agencyCache != null && agencyCache.size() > 0) {
				//wykryty przynajmniej jeden wpis 
				log.debug("Update modified betwen: "+ DateFormat.getDateTimeInstance().format(persistence.getRestoredDate()) +
						" and deleted beetwen: "+DateFormat.getDateTimeInstance().format(Platform5000UI.getDefault().getServerTime()));
				// Both ends of the window go through Platform5000UI's getServerTime, from the
				// restored date up to the current server time.
				List<SourceAgency> modified = getRemoteDAO().getModifiedBetween(Platform5000UI.getDefault().getServerTime(persistence.getRestoredDate()), Platform5000UI.getDefault().getServerTime());
				List<SourceAgency> deleted = getRemoteDAO().getDeletedBetween(Platform5000UI.getDefault().getServerTime(persistence.getRestoredDate()), Platform5000UI.getDefault().getServerTime());
				
				if (modified != null) {
					for (SourceAgency current : modified) {
						log.debug("Cache modified: "+current);
						// Modified entries are applied before deleted ones, so an entry that
						// appears in both lists ends up removed.
						updateCacheData(current);
					}
				}
				if (deleted != null) {
					for (SourceAgency current : deleted) {
						log.debug("Cache deleted: "+current);
						removeCacheData(current);
					}
				}
			}
		}
	}
		
	/**
	 * Removes first so the entry is held once; whether an older copy is matched depends on
	 * SourceAgency.equals.
	 */
	private void updateCacheData(SourceAgency added) {				
		removeCacheData(added);
		//dodaj do cacha
		if (agencyCache != null) {
			log.error("Dodanie do cache'u SourceAgency: source "+added.getSource()+", login "+added.getLogin());
			agencyCache.add(added);
		}
	}
			
	private void removeCacheData(SourceAgency removed) {		
		if (agencyCache != null) {
			log.error("Usunięcie z cache'u SourceAgency: source "+removed.getSource()+", login "+removed.getLogin());
			// List.remove drops only the first element equal to the argument.
			agencyCache.remove(removed);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// methody	
	/////////////////////////////////////////////////////////////////////////////////////
	public List<SourceAgency> getModifiedBetween(Date dateFrom, Date dateTo) {
		return getRemoteDAO().getModifiedBetween(dateFrom, dateTo);
	}

	public List<SourceAgency> getDeletedBetween(Date dateFrom, Date dateTo){
		return getRemoteDAO().getDeletedBetween(dateFrom, dateTo);
	}
	
	public SourceAgency getSourceAgency(String source, String login) {
		// Offline returns null even when a matching entry is already cached.
		if (Platform5000UI.getDefault().isOffline() == true) return null;		
		if (source == null || "".equals(source)) return null;
		if (login == null || "".equals(login)) return null;
		// Linear scan where the first entry matching both source and login wins.
		for (SourceAgency current : agencyCache) {
			if (source.equals(current.getSource()) && login.equals(current.getLogin())) {				
				return current;
			}
		}		
		SourceAgency remote = getRemoteDAO().getSourceAgency(source, login);
		if (remote != null) {
			// A remote hit is cached, so the next lookup for it needs no remote call.
			updateCacheData(remote);
		}
		return remote;
	}

	public List<SourceAgency> getAll() {
		return getAll(false);
	}
	
	public List<SourceAgency> getAll(boolean force) {
		// The remote result replaces the field. If it is null, map ignores it and the older list
		// stays registered in storage.
		if (agencyCache == null || agencyCache.size() == 0 || force == true) {
			agencyCache = getRemoteDAO().getAll();
			if (persistence != null) persistence.map(AGENCYCACHE_KEY, agencyCache);
		}
		return agencyCache;
	}
}
