/*
 * Caching client-side location and street access on top of a remote ILocationDAO. Default-locale
 * reads are served from in-memory maps keyed by id, lowercased name, parent, type plus parent, and
 * city id. Most locale-specific overloads go straight to the remote and cache nothing.
 * putLocation, removeLocation, putStreet and removeStreet call the remote first and then patch the
 * cached parent lists, child counts and street lists. Callers must keep this in-place patching in
 * step with the remote state.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.adapters.LocationDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.utils.FormatUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 
 * Klasa dostępu do lokalizacji
 *
 */
public class LocationDAO extends LocationDAOAdapter {

	/**
	 * Backend that receives every cache miss and every write.
	 */
	private ILocationDAO remote;
	/**
	 * Id to location; null remote results are stored too, so a missing id is requested only once.
	 */
	private Map<Integer, Location> locationCache = new HashMap<Integer, Location>();
	/**
	 * Keyed by trimmed, lowercased name alone, not by type or locale, so a lookup for another type
	 * that misses replaces the entry.
	 */
	private Map<String, Location> locationByNameCache = new HashMap<String, Location>();
	private Map<String, Location> localityByNameCache = new HashMap<String, Location>();
	/**
	 * Weak keys: an entry can disappear once its parent Location is no longer referenced
	 * elsewhere, and the next request then refetches it.
	 */
	private Map<Location, List<Location>> cacheByParent = new WeakHashMap<Location, List<Location>>();
	/**
	 * Outer map is weakly keyed by type; each inner map holds per-parent child lists for that
	 * type.
	 */
	private Map<LocationType, Map<Location, List<Location>>> cacheByTypeAndParent = new WeakHashMap<LocationType, Map<Location,List<Location>>>();
	private Location rootLocation;

	/**
	 * City id to street list; the stored list is the same object handed to callers.
	 */
	private Map<Integer, List<Street>> streetCache = new HashMap<Integer, List<Street>>();
	
	public LocationDAO(ILocationDAO remote) {
		this.remote = remote;
		log.debug("Uruchomienie");
	}
	
	@Override
	public Location getRootLocation() {
		// Fetched once and kept; a null answer is retried on the next call.
		if (rootLocation == null) {
			rootLocation = remote.getRootLocation();
		}
		return rootLocation;
	}
	
	@Override
	public Location getRootLocation(Locale locale) {
		log.debug("Pobranie głównej lokalizacji");
		return remote.getRootLocation(locale);
	}

	@Override
	public Location getLocationById(int id) {
		if (locationCache.containsKey(id)) {
			// Before a cached location is returned, its child count is refreshed from the size of
			// its cached child list, because put/remove change those lists in place.
			if (locationCache.get(id) != null && cacheByParent.containsKey(locationCache.get(id))) {
				locationCache.get(id).setChildCount(cacheByParent.get(locationCache.get(id)).size());
			}
			return locationCache.get(id);
		} else {
			log.debug("Pobranie lokalizacji " + id);
			Location loc = remote.getLocationById(id);
			// Stored even when null, matching the containsKey check above.
			locationCache.put(id, loc);
			return loc;
		}
	}
	
	@Override
	public Location getLocationById(int id, Locale locale) {
		log.debug("Pobranie lokalizacji " + id);
		return remote.getLocationById(id, locale);
	}

	@Override
	public List<Location> getLocationByParent(Location parent) {
		List<Location> locations;
		if (!cacheByParent.containsKey(parent)) {
			// The remote list itself is cached and returned, so callers and later put/remove calls
			// share and mutate it.
			locations = remote.getLocationByParent(parent);
			cacheByParent.put(parent, locations);
		} else {
			locations = cacheByParent.get(parent);
		}
		// For each child whose own children are cached, getLocationByParent recurses, so child
		// counts are refreshed down the whole cached subtree.
		for (Location l : locations) {
			if (cacheByParent.containsKey(l)) {
				l.setChildCount(getLocationByParent(l).size());
			}
		}
		return locations;
	}
	
	@Override
	public List<Location> getLocationByParent(Location parent, Locale locale) {
		return remote.getLocationByParent(parent, locale);
	}
	
	@Override
	public List<Location> getLocationByType(LocationType type, Location parent) {
		log.debug("Pobranie lokalizacji typu " + type.getName() + " i podrzednych do " + parent);
		Map<Location, List<Location>> childItems;
		// The per-type inner map is created lazily on the first request for that type.
		if (!cacheByTypeAndParent.containsKey(type)) {
			childItems = new WeakHashMap<Location, List<Location>>();
			cacheByTypeAndParent.put(type, childItems);
		} else {
			childItems = cacheByTypeAndParent.get(type);
		}
		List<Location> locations;
		if (!childItems.containsKey(parent)) {
			locations = remote.getLocationByType(type.getId(), parent);
			childItems.put(parent, locations);
		} else {
			locations = childItems.get(parent);
		}
		return locations;
	}
	
	@Override
	public List<Location> getLocationByType(LocationType type, Location parent, Locale locale) {
		log.debug("Pobranie lokalizacji typu " + type.getName() + " i podrzednych do " + parent.getName() + " (bez cach-a)");
		// Only the default locale goes through the cache; any other locale is fetched fresh.
		if (locale.equals(Platform5000UI.getDefaultLocale())) {
			return getLocationByType(type, parent);
		} else {
			return remote.getLocationByType(type.getId(), parent, locale);
		}
	}

	@Override
	public List<Location> getLocationByType(int type, Location parent) {
		log.debug("Pobranie lokalizacji typu " + type + " i podrzednych do " + parent.getName());
		return remote.getLocationByType(type, parent);
	}
	
	@Override
	public List<Location> getLocationByType(int type, Location parent, Locale locale) {
		log.debug("Pobranie lokalizacji typu " + type + " i podrzednych do " + parent.getName());
		return remote.getLocationByType(type, parent, locale);
	}

	@Override
	public Street getStreetById(int streetId) {
		// Uses the default locale and goes to the remote; street lookups by id are not cached.
		return getStreetById(streetId, Platform5000UI.getDefaultLocale());
	}
	
	@Override
	public Street getStreetById(int streetId, Locale locale) {
		return remote.getStreetById(streetId, locale);
	}
	
	@Override
	public Street putStreet(Location city, String streetName) throws StreetUpdateException {
		return putStreet(city, streetName, Platform5000UI.getDefaultLocale());
	}
	
	@Override
	public Street putStreet(Location city, String streetName, Locale locale) throws StreetUpdateException {
		Street s = remote.putStreet(city, streetName, locale);
		// If the city's streets are cached, the new street is appended and the list re-sorted by
		// Street's own ordering; otherwise the next getStreetByLocation loads it from the remote.
		if (streetCache.containsKey(city.getId())) {
			streetCache.get(city.getId()).add(s);
			Collections.sort(streetCache.get(city.getId()));
		}
		return s;
	}
	
	@Override
	public Street putStreet(Location city, Street street) throws StreetUpdateException {
		Street s = remote.putStreet(city, street);
		if (!streetCache.containsKey(city.getId())) {
			return s;
		}
		// Removing the equal element first keeps one entry per street and swaps in the object the
		// remote returned.
		if (streetCache.get(city.getId()).contains(s)) {
			streetCache.get(city.getId()).remove(s);
		}
		streetCache.get(city.getId()).add(s);
		Collections.sort(streetCache.get(city.getId()));
		return s;
	}

	@Override
	public void removeStreet(Location city, Street street) throws PlatformException {
		log.debug("Usunięcie ulicy " + street.getName() + " z lokalizacji " + city.getDisplayName());
		remote.removeStreet(city, street);
		// A city whose streets were never loaded has no list to patch.
		if (streetCache.get(city.getId()) != null) {
			if (streetCache.get(city.getId()).contains(street)) {
				streetCache.get(city.getId()).remove(street);
			}
		}
	}
	
	/**
	 * Sorts in place with a Collator for the default locale on lowercased names, so accented
	 * letters sort beside their base letters instead of after 'z' as plain String comparison would
	 * put them; a null list passes through.
	 */
	private List<Street> sortStreet(List<Street> list) {
		if (list == null) {
			return null;
		}
		Collections.sort(list, new Comparator<Street>() {
			@Override
			public int compare(Street arg0, Street arg1) {
				return Collator.getInstance(Platform5000UI.getDefaultLocale()).compare(arg0.getName().toLowerCase(), arg1.getName().toLowerCase());
			}
		});
		return list;
	}
	
	@Override
	public List<Street> getStreetByLocation(Location city) {
		log.debug("Pobranie ulicy w " + city);
		// A null city yields a fresh empty list that is not cached.
		if (city == null) {
			return new ArrayList<Street>();
		}
		if (streetCache.containsKey(city.getId())) {
			// Returned without re-sorting: the list was sorted in place on first load, and
			// putStreet re-sorts after each change.
			return streetCache.get(city.getId());
		}
		
		log.debug("Pobranie listy ulic dla " + city.getName());
		List<Street> list = remote.getStreetByLocation(city);
		// The list is cached before sortStreet runs, but because the sort is in place the cached
		// copy ends up sorted too.
		streetCache.put(city.getId(), list);
		return sortStreet(list);
	}

	@Override
	public List<Street> getStreetByLocation(Location city, Locale locale) {
		log.debug("Pobranie ulicy w " + city);
		return sortStreet(remote.getStreetByLocation(city, locale));
	}

	@Override
	public List<Street> getStreetByLocation(Location city, String firstLetters) {
		log.debug("Pobranie ulicy w " + city + " zaczynajacej sie od " + firstLetters);
		return sortStreet(remote.getStreetByLocation(city, firstLetters));
	}
	
	@Override
	public Street getStreetByName(Location location, String streetName) {
		// Case-insensitive exact match over the cached street list of the location; returns null
		// when nothing matches.
		List<Street> streets = getStreetByLocation(location);
		for (Street s : streets) {
			if (s.getName().toLowerCase().equals(streetName.toLowerCase())) {
				return s;
			}
		}
		return null;
	}

	@Override
	public Street getStreetByName(Location location, String streetName, Locale locale) {
		return remote.getStreetByName(location, streetName, locale);
	}
	
	@Override
	public List<Street> getStreetByLocation(Location city, String firstLetters, Locale locale) {
		log.debug("Pobranie ulicy w " + city + " zaczynajacej sie od " + firstLetters);
		return sortStreet(remote.getStreetByLocation(city, firstLetters, locale));
	}
	
	@Override
	public Location getLocalityByName(String name) {
		// The cache key is trimmed and lowercased, but the remote receives the raw name; null
		// answers are cached as well.
		String n = name.toLowerCase().trim();
		if (localityByNameCache.containsKey(n)) {
			return localityByNameCache.get(n);
		} else {
			Location l = remote.getLocalityByName(name);
			localityByNameCache.put(n, l);
			return l;
		}
	}
	
	@Override
	public Location getLocationByName(String name, LocationType typeOfLocation) {
		log.debug("Pobranie lokalizacji o nazwie " + name + " w " + typeOfLocation);
		return getLocationByName(name, typeOfLocation, Platform5000UI.getDefaultLocale());
	}
	
	@Override
	public Location getLocationByName(String name, Location parent) {
		log.debug("Pobranie lokalizacji o nazwie " + name + " w " + parent);
		return getLocationByName(name, parent, Platform5000UI.getDefaultLocale());
	}
	
	@Override
	public Location getLocationByName(String name, LocationType typeOfLocation, Locale locale) {
		log.debug("Pobranie lokalizacji o nazwie " + name + " w " + typeOfLocation + " [" + locale.getLanguage() + "] ");
		// Null or empty names return null without asking the remote.
		if (name == null || "".equals(name)) {
			return null;
		}
		String n = name.toLowerCase().trim();
		if (locationByNameCache.containsKey(n)) {
			Location l = locationByNameCache.get(n);
			log.debug(" z cache-a = " + name + " / " + l);
			// A cached hit is used only if its type equals the requested one. For example, if
			// "Lipno" is cached as a town and then requested as a commune, the remote is asked and
			// its answer overwrites the entry.
			if (l != null && l.getType().equals(typeOfLocation)) {
				log.debug("Wybrałem: " + l);
				return l;
			}
		}
		Location l = remote.getLocationByName(name, typeOfLocation, locale);
		locationByNameCache.put(n, l);
		return l;
	}
	
	@Override
	public Location getLocationByName(String name, Location parent, Locale locale) {
		log.debug("Pobranie lokalizacji o nazwie " + name + " w " + parent);
		return remote.getLocationByName(name, parent, locale);
	}

	@Override
	public Location putLocation(Location location) throws PlatformException {
    	// An id of 0 marks a new location; the flag is only logged.
    	boolean insert = (location.getId() == 0);
    	Location newLocation = remote.putLocation(location);
    	log.debug("Dodałem / uaktualniłem lokalizację: " + newLocation + "(inserrt = " + insert + ")");
    	if (newLocation != null) {
    		// If the parent's children are not cached yet, they are loaded from the remote, and
    		// that list may already include the new location.
    		if (!cacheByParent.containsKey(newLocation.getParent())) {
    			cacheByParent.put(newLocation.getParent(), remote.getLocationByParent(newLocation.getParent()));
    		}
    		log.debug("Dodanie nowej lokalizacji do cache-u!");
    		List<Location> list = cacheByParent.get(newLocation.getParent());
    		// The contains check prevents a double add. The count is then written to both the
    		// returned parent object and the instance held in locationCache.
    		if (!list.contains(newLocation)) {
    			list.add(newLocation);
    			newLocation.getParent().setChildCount(list.size());
    			getLocationById(newLocation.getParent().getId()).setChildCount(list.size());
    		}
    		// Every type map that already holds a list for this parent gets the location appended
    		// and the parent's count updated.
    		for (Map<Location, List<Location>> l : cacheByTypeAndParent.values()) {
    			if (l.containsKey(newLocation.getParent())) {
				  	log.debug("Dodanie nowej lokalizacji do 2 cache-u!");
    	    		list = l.get(newLocation.getParent());
    	    		if (!list.contains(newLocation)) {
    	    			list.add(newLocation);
    	    			newLocation.getParent().setChildCount(list.size());
    	    			getLocationById(newLocation.getParent().getId()).setChildCount(list.size());
    	    		}
    			}
    		}
    		
    		
    		// The final count written to the cached parent comes from the per-parent list,
    		// overriding whatever a type list set above.
    		Location loc = locationCache.get(newLocation.getParent().getId());
    		if (loc != null) {
    			list = cacheByParent.get(loc);
    			loc.setChildCount(list != null ? list.size() : 0);
    		}
    	} else {
    		log.warn("Dodana lokalizacja nie została zwrócona poprawnie !");
    	}
		return newLocation;
	}
	
    @Override
	public void removeLocation(Location location) throws PlatformException {
		log.debug("Usunięcie lokalizacji " + location + "(" + location.getId() + ", " + location.isCanonical() + ") ");
		// The remote call runs first; if it throws, no cache is touched.
		remote.removeLocation(location);
		// The location is dropped from the cached parent lists and the parent's child count
		// recomputed, mirroring putLocation.
		if (cacheByParent.containsKey(location.getParent())) {
		  	log.debug("Usunięcie lokalizacji z 1 cache-u!");
			List<Location> list = cacheByParent.get(location.getParent());
			list.remove(location);
			location.getParent().setChildCount(list.size());
			getLocationById(location.getParent().getId()).setChildCount(list.size());
		}
		for (Map<Location, List<Location>> l : cacheByTypeAndParent.values()) {
			if (l.containsKey(location.getParent())) {
			  	log.debug("Usunięcie lokalizacji z 2 cache-u!");
	    		List<Location> list = l.get(location.getParent());
	    		list.remove(location);
	    		location.getParent().setChildCount(list.size());
	    		getLocationById(location.getParent().getId()).setChildCount(list.size());
			}
		}
		
		if (locationCache.containsKey(location.getId())) {
			locationCache.remove(location.getId());
		}
		// The name key is built as in getLocationByName, so the entry for this name is dropped
		// regardless of its type.
		if (locationByNameCache.containsKey(location.getName().trim().toLowerCase())) {
			locationByNameCache.remove(location.getName().trim().toLowerCase());
		}
	}
    
    @Override
	public Location resolveLocation(String province, String district,
			String commune, String town, String qurter) {
		// Resolution from address parts is not cached.
		return remote.resolveLocation(province, district, commune, town, qurter);
	}
    
    @Override
    public List<Location> getLocationHavingStreets(Locale locale) {
    	log.debug("Pobranie lokalizacji posiadających ulice");
    	return remote.getLocationHavingStreets(locale);
    }



	@Override
	public List<Location> getLocationByName(String name) {
		return remote.getLocationByName(name);
	}
	
	@Override
	public List<Street> getSimilarStreets(Street streetToBeFound, Location currentLocation) {
		List<Street> allStreets = getStreetByLocation(currentLocation);
		List<Street> similarStreets = new ArrayList<Street>();
		for (Street s : allStreets) {
			
			// Substring match after FormatUtils.cleanString on both names; the first "ul." is
			// stripped from the searched name first, so "ul. Lipowa" is searched as "Lipowa".
			if ( 
					FormatUtils.cleanString(s.getName()).toLowerCase().contains(
						FormatUtils.cleanString(streetToBeFound.getName().replaceFirst("ul\\.", "").trim()).toLowerCase()
							)
			) {
				similarStreets.add(s);
			}			
		}
		return similarStreets;
	}

	
}
