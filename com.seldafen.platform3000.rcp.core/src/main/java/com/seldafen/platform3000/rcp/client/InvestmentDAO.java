/*
 * Client-side investment access that serves lookups from an in-memory copy of the full investment
 * list, fetched once from the remote IInvestmentDAO. The constructor registers the instance for
 * platform events. When an InvestmentSyncEvent arrives, the copy is dropped and reloaded, so
 * sync() itself never touches the cache; the refresh happens only through that event.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.events.InvestmentSyncEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IInvestmentDAO;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvestmentDAO implements IInvestmentDAO, IPlatformEventListener {

	
	private final Log log = LogFactory.getLog(getClass());
	private IInvestmentDAO remoteDAO;
	private List<Investment> cache;
	
	public InvestmentDAO(IInvestmentDAO remote) {
		remoteDAO = remote;
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
	
	private IInvestmentDAO getRemoteDAO() {
		return remoteDAO;
	}
	
	@Override
	public Investment getById(int id) throws PlatformDataException {
		// Linear scan of the cached list; returns null when no id matches or the list could not be
		// loaded.
		List<Investment> inv = getAll();
		if (inv != null) {
			for (Investment i : inv) {
				if (i.getId() == id) {
					return i;
				}
			}
		}
		return null;
	}

	@Override
	public List<Investment> getAll() throws PlatformDataException {
		// A null remote result leaves the cache null, so the next call asks the server again.
		if (cache == null) {
			log.debug("Pobieram inwestycje z serwera");
			cache = getRemoteDAO().getAll();
		}
		return cache;
	}

	@Override
	public List<Investment> sync(boolean fireEvent) throws PlatformException {
		log.debug("Wywołuję synchronizację na serwerze");
		return getRemoteDAO().sync(fireEvent);
	}

	public boolean hasInvestments() {
		try {
			List<Investment> inv = getAll();
			if (inv != null && inv.size() > 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof InvestmentSyncEvent) {
			try {
				log.debug("Uaktualniam cache inwestycji po synchronizacji");
				// Clearing first forces getAll to refetch; if that throws, the cache stays null
				// and the next getAll retries.
				cache = null;
				getAll();
			} catch (PlatformDataException e) {
				e.printStackTrace();
			}			
		}
	}
	
}
