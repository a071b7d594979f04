/*
 * Client-side cache in front of a remote basket DAO, keyed by basket id. The first list query
 * loads every basket from the server into the map, and later list queries filter that map in
 * memory by basket type, offer type and, optionally, sale and rent flags. getById fills the map
 * one entry at a time, while put and remove keep it in step with the remote store. A map from
 * workbench view ids to basket type strings lets a workbench part look up the baskets that belong
 * to its view.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IBasketDAO;
import com.seldafen.platform3000.rcp.client.interfaces.ISelectionTypeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPart;

public class BasketDAO implements IBasketDAO { 

	private IBasketDAO remoteDAO;
	/**
	 * Baskets by id, filled by doCacheBaskets, getById and put.
	 */
	private Map<Integer, Basket> baskets = new HashMap<Integer, Basket>();
	private boolean basketsCached = false;
	private Map<String, String> viewTypes = new HashMap<String, String>();
	
	public BasketDAO(IBasketDAO remoteDAO) {
		this.remoteDAO = remoteDAO;
		// Built-in view-id-to-basket-type mappings; addViewType can add more or overwrite these.
		addViewType("com.seldafen.agencja3000.property.list", "property");
		addViewType("com.seldafen.agencja3000.request.list",  "request");
		addViewType("com.seldafen.agencja3000.customer.list", "customer");
		addViewType("com.seldafen.agencja3000.search.list",   "globalsearch");
		
	}
	
	public void addViewType(String viewID, String typeId) {
		viewTypes.put(viewID, typeId);
	}
	
	protected IBasketDAO getRemoteDAO() {
		return remoteDAO;
	}

	/**
	 * Asks the server only on a cache miss; a null remote result is not stored, so the call
	 * returns null and the next call asks the server again.
	 */
	public Basket getById(int id) throws PlatformDataException {
		if(!baskets.containsKey(id)) {
			Basket b = getRemoteDAO().getById(id);
			if(b != null)
				baskets.put(b.getId(), b);
		}
		return baskets.get(id);
	}

	public List<Basket> getBaskets(String basketType, int offerType) throws PlatformDataException {
		// A null or empty type gives null, not an empty list.
		if(basketType == null || "".equals(basketType))
			return null;
		
		// Offer type 0 means no offer-type filter, so only the basket type is matched.
		if(offerType == 0)
			return getBaskets(basketType);
		// The full list is fetched until one fetch succeeds; after that, only put, remove and
		// getById change it.
		if(!basketsCached)
			doCacheBaskets();
		List<Basket> result = new ArrayList<Basket>();
		for(Basket b : baskets.values()) {
			if(basketType.equals(b.getBasketType()) && b.getOfferType() == offerType)
				result.add(b);
		}
		return result;
	}

	/**
	 * Returns null when the part has no site or its view id has no mapping; parts implementing
	 * ISelectionTypeList are filtered by the selection's subtype and sale/rent flags.
	 */
	public List<Basket> getBasketByView(IWorkbenchPart part) throws PlatformDataException {
		if(part == null || part.getSite() == null)
			return null;
		String type = getBasketType(part.getSite().getId());
		if(type == null)
			return null;
		if(part instanceof ISelectionTypeList) {
			OfferTypeSelection selection = ((ISelectionTypeList)part).getSelection();
			return getBaskets(type, selection.getType().getSubType(), selection.isSale(), selection.isRent());
		}
		
		return getBaskets(type);
	}
	
	public String getBasketType(String viewID) {
		return viewTypes.get(viewID);
	}

	public List<Basket> getBaskets(String basketType, int offerType, Boolean sale, Boolean rent) throws PlatformDataException {
		// If either flag is null, sale/rent filtering is skipped entirely.
		if(sale == null || rent == null)
			return getBaskets(basketType, offerType);
		if(basketType == null || "".equals(basketType))
			return null;
		if(offerType == 0)
			return getBaskets(basketType);
		if(!basketsCached)
			doCacheBaskets();
		List<Basket> result = new ArrayList<Basket>();
		for(Basket b : baskets.values()) {
			if(basketType.equals(b.getBasketType()) && b.getOfferType() == offerType && sale.equals(b.getSale()) && rent.equals(b.getRent()) )
				result.add(b);
		}
		return result;
	}

	public List<Basket> getBaskets(String basketType) throws PlatformDataException {
		if(basketType == null || "".equals(basketType))
			return null;
		if(!basketsCached)
			doCacheBaskets();
		List<Basket> result = new ArrayList<Basket>();
		for(Basket b : baskets.values()) {
			if(basketType.equals(b.getBasketType()))
				result.add(b);
		}
		return result;
	}

	/**
	 * Always goes to the server and does not update the cache.
	 */
	public List<Basket> getAll() throws PlatformDataException {
		return getRemoteDAO().getAll();
	}

	public int put(Basket b) throws PlatformDataException {
		int id = getRemoteDAO().put(b);
		// A non-positive id is treated as a failed save and leaves the cache untouched; on success
		// the object passed in replaces any cached copy with that id.
		if(id > 0) {
			b.setId(id);
			if(baskets.containsKey(b.getId()))
				baskets.remove(b.getId());
			baskets.put(b.getId(), b);
		}
		return id;
	}

	public void remove(Basket b) throws PlatformDataException {
		// The cached copy is dropped before the remote call, so it is gone even if the remote
		// remove throws.
		if(baskets.containsKey(b.getId()))
			baskets.remove(b.getId());
		getRemoteDAO().remove(b);
	}
	
	/**
	 * On a null result or an exception the flag stays false, so the next list query retries the
	 * full fetch; errors are only printed, and callers then get results filtered from whatever the
	 * map already holds.
	 */
	private void doCacheBaskets() {
		try {
			List<Basket> allBaskets = getAll();
			if(allBaskets == null)
				return;
			baskets.clear();
			for(Basket b : allBaskets)
				baskets.put(b.getId(), b);
			basketsCached = true;
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
	}
	
	public int checkAvailableBasket(Basket basket) throws PlatformDataException{

		// Returns the id of the first basket of the same type whose name matches
		// case-insensitively, trimming only the candidate's name, or 0 if none matches; for
		// example " Favourites " matches a stored "favourites".
		List<Basket> allBaskets = getBaskets(basket.getBasketType());
		if(allBaskets == null || allBaskets.size() == 0) {
			return 0;
		}else {
			for(Basket b : allBaskets) {
				if(b.getName().toLowerCase().equals(basket.getName().trim().toLowerCase())) {
					return b.getId();
				}
			}
		}
	
		return 0;
	}
	
	

}
