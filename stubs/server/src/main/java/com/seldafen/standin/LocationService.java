/*
 * Stand-in for the platform5000 server: ILocationDAO (locationManagerService) - the location tree and the
 * streets of the data file (canonical), plus locations and streets an agency adds, which only that
 * agency sees and may change or remove. The data file has one language, so the variants with a Locale
 * answer the same.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;
import com.seldafen.platform3000.model.utils.FormatUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LocationService {

	private final ServerState state;
	private final Map<Integer, Location> locations;
	private final Map<Integer, Street> streets;
	/** Agency that added a non-canonical location or street, by its id. */
	private final Map<Integer, Integer> locationOwners = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> streetOwners = new HashMap<Integer, Integer>();

	LocationService(ServerState state) {
		this.state = state;
		this.locations = state.getReference().locations;
		this.streets = state.getReference().streets;
	}

	public Location getRootLocation() {
		return counted(state.getReference().root);
	}

	public Location getRootLocation(Locale locale) {
		return getRootLocation();
	}

	public Location getLocationById(int id) {
		Location l = locations.get(id);
		return l != null && visible(l) ? counted(l) : null;
	}

	public Location getLocationById(int id, Locale locale) {
		return getLocationById(id);
	}

	public List<Location> getLocationByParent(Location parent) {
		List<Location> result = new ArrayList<Location>();
		if (parent != null) {
			for (Location l : locations.values()) {
				if (visible(l) && l.getParent() != null && l.getParent().getId() == parent.getId()) {
					result.add(counted(l));
				}
			}
		}
		return sorted(result);
	}

	public List<Location> getLocationByParent(Location parent, Locale locale) {
		return getLocationByParent(parent);
	}

	public List<Location> getLocationByType(LocationType type, Location parent) {
		return getLocationByType(type != null ? type.getId() : 0, parent);
	}

	public List<Location> getLocationByType(LocationType type, Location parent, Locale locale) {
		return getLocationByType(type, parent);
	}

	/**
	 * Locations of the type below parent at any depth (null parent: the whole tree).
	 */
	public List<Location> getLocationByType(int type, Location parent) {
		List<Location> result = new ArrayList<Location>();
		Location p = parent != null ? locations.get(parent.getId()) : null;
		if (parent != null && p == null) {
			return result;
		}
		for (Location l : locations.values()) {
			if (visible(l) && l.getType() != null && l.getType().getId() == type && (p == null || p.contains(l))) {
				result.add(counted(l));
			}
		}
		return sorted(result);
	}

	public List<Location> getLocationByType(int type, Location parent, Locale locale) {
		return getLocationByType(type, parent);
	}

	/**
	 * Locations whose name contains the text (any case).
	 */
	public List<Location> getLocationByName(String name) {
		List<Location> result = new ArrayList<Location>();
		String text = name != null ? name.trim().toLowerCase() : "";
		for (Location l : locations.values()) {
			if (visible(l) && text.length() > 0 && l.getName().toLowerCase().contains(text)) {
				result.add(counted(l));
			}
		}
		return sorted(result);
	}

	public Location getLocationByName(String name, LocationType type) {
		for (Location l : locations.values()) {
			if (visible(l) && l.getName().equalsIgnoreCase(trim(name)) && (type == null || type.equals(l.getType()))) {
				return counted(l);
			}
		}
		return null;
	}

	public Location getLocationByName(String name, LocationType type, Locale locale) {
		return getLocationByName(name, type);
	}

	public Location getLocationByName(String name, Location parent) {
		for (Location l : getLocationByParent(parent)) {
			if (l.getName().equalsIgnoreCase(trim(name))) {
				return l;
			}
		}
		return null;
	}

	public Location getLocationByName(String name, Location parent, Locale locale) {
		return getLocationByName(name, parent);
	}

	public Location getLocalityByName(String name) {
		for (LocationType type : LocationType.LOCALITY_TYPES) {
			Location l = getLocationByName(name, type);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Goes down the tree by the given names (empty ones skipped), each looked for below the location
	 * found so far, the nearest first; a name not found is passed over. Null when no name matched.
	 */
	public Location resolveLocation(String province, String district, String commune, String town, String quarter) {
		Location current = state.getReference().root;
		boolean matched = false;
		for (String name : new String[] { province, district, commune, town, quarter }) {
			if (trim(name).length() == 0) {
				continue;
			}
			Location best = null;
			int bestDepth = Integer.MAX_VALUE;
			for (Location l : locations.values()) {
				if (visible(l) && l.getName().equalsIgnoreCase(trim(name)) && current.contains(l) && depth(l) < bestDepth) {
					best = l;
					bestDepth = depth(l);
				}
			}
			if (best != null) {
				current = best;
				matched = true;
			}
		}
		return matched ? counted(current) : null;
	}

	/**
	 * Adds a location below its parent (id 0) or renames one the agency added.
	 */
	public Location putLocation(Location location) throws PlatformException {
		String name = trim(location.getName());
		if (name.length() == 0) {
			throw new PlatformDataException("Podaj nazwę lokalizacji.");
		}
		if (location.getId() == 0) {
			Location parent = location.getParent() != null ? locations.get(location.getParent().getId()) : null;
			if (parent == null || !visible(parent)) {
				throw new PlatformDataException("Nieznana lokalizacja nadrzędna.");
			}
			LocationType type = location.getType() != null ? location.getType() : LocationType.getNewChildrenType(parent);
			if (type == null) {
				throw new PlatformDataException("W lokalizacji " + parent.getName() + " nie można dodawać lokalizacji.");
			}
			checkFree(name, parent, 0);
			Location l = new Location(state.nextId(), type, parent, name);
			locations.put(l.getId(), l);
			locationOwners.put(l.getId(), agencyId());
			return counted(l);
		}
		Location l = own(location.getId());
		checkFree(name, l.getParent(), l.getId());
		l.setName(name);
		return counted(l);
	}

	/**
	 * Removes a location the agency added, when it has no sub-locations and no streets.
	 */
	public void removeLocation(Location location) throws PlatformException {
		Location l = own(location.getId());
		for (Location c : locations.values()) {
			if (c.getParent() == l) {
				throw new PlatformDataException("Lokalizacja " + l.getName() + " ma lokalizacje podrzędne.");
			}
		}
		for (Street s : streets.values()) {
			if (s.getCity() == l) {
				throw new PlatformDataException("Lokalizacja " + l.getName() + " ma ulice.");
			}
		}
		locations.remove(l.getId());
		locationOwners.remove(l.getId());
	}

	public List<Location> getLocationHavingStreets(Locale locale) {
		List<Location> result = new ArrayList<Location>();
		for (Street s : streets.values()) {
			if (visible(s) && !result.contains(s.getCity())) {
				result.add(s.getCity());
			}
		}
		for (Location l : result) {
			counted(l);
		}
		return sorted(result);
	}

	public Street getStreetById(int id) {
		Street s = streets.get(id);
		return s != null && visible(s) ? s : null;
	}

	public Street getStreetById(int id, Locale locale) {
		return getStreetById(id);
	}

	public List<Street> getStreetByLocation(Location city) {
		return getStreetByLocation(city, "");
	}

	public List<Street> getStreetByLocation(Location city, Locale locale) {
		return getStreetByLocation(city);
	}

	/**
	 * Streets of the city whose name starts with the letters (any case).
	 */
	public List<Street> getStreetByLocation(Location city, String firstLetters) {
		List<Street> result = new ArrayList<Street>();
		String prefix = trim(firstLetters).toLowerCase();
		for (Street s : streets.values()) {
			if (city != null && visible(s) && s.getCity().getId() == city.getId() && s.getName().toLowerCase().startsWith(prefix)) {
				result.add(s);
			}
		}
		Collections.sort(result);
		return result;
	}

	public List<Street> getStreetByLocation(Location city, String firstLetters, Locale locale) {
		return getStreetByLocation(city, firstLetters);
	}

	public Street getStreetByName(Location city, String name) {
		for (Street s : getStreetByLocation(city)) {
			if (s.getName().equalsIgnoreCase(trim(name))) {
				return s;
			}
		}
		return null;
	}

	public Street getStreetByName(Location city, String name, Locale locale) {
		return getStreetByName(city, name);
	}

	/**
	 * Streets of the city whose name contains the given one without a leading "ul." (letters and
	 * digits only, any case) - the program's own rule.
	 */
	public List<Street> getSimilarStreets(Street street, Location city) {
		List<Street> result = new ArrayList<Street>();
		String text = FormatUtils.cleanString(trim(street.getName()).replaceFirst("ul\\.", "").trim()).toLowerCase();
		for (Street s : getStreetByLocation(city)) {
			if (FormatUtils.cleanString(s.getName()).toLowerCase().contains(text)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Adds a street to the city; a street of that name already there is refused (the program looks a
	 * name up before it adds it, and its street cache takes every added street as new).
	 */
	public Street putStreet(Location city, String name) throws StreetUpdateException {
		Location c = city != null ? locations.get(city.getId()) : null;
		if (c == null || !visible(c)) {
			throw new StreetUpdateException("Nieznana miejscowość ulicy.");
		}
		if (trim(name).length() == 0) {
			throw new StreetUpdateException("Podaj nazwę ulicy.");
		}
		if (getStreetByName(c, name) != null) {
			throw new StreetUpdateException("Ulica " + trim(name) + " już jest w " + c.getName() + ".");
		}
		Street s = new Street(state.nextId(), trim(name), c);
		streets.put(s.getId(), s);
		streetOwners.put(s.getId(), agencyId());
		return s;
	}

	public Street putStreet(Location city, String name, Locale locale) throws StreetUpdateException {
		return putStreet(city, name);
	}

	/**
	 * Saves a street: a new one (id 0) is added, one the agency added is renamed; streets of the data
	 * file cannot be changed.
	 */
	public Street putStreet(Location city, Street street) throws StreetUpdateException {
		if (street.getId() == 0) {
			return putStreet(city, street.getName());
		}
		Street s = streets.get(street.getId());
		if (s == null || !visible(s)) {
			throw new StreetUpdateException("Nie ma takiej ulicy.");
		}
		if (s.isCanonical()) {
			throw new StreetUpdateException("Ulicy " + s.getName() + " ze słownika serwera nie można zmieniać.");
		}
		String name = trim(street.getName());
		Street other = getStreetByName(s.getCity(), name);
		if (name.length() == 0 || (other != null && other != s)) {
			throw new StreetUpdateException("Ulica " + name + " już jest w " + s.getCity().getName() + ".");
		}
		s.setName(name);
		return s;
	}

	public void removeStreet(Location city, Street street) throws PlatformException {
		Street s = streets.get(street.getId());
		if (s == null || !visible(s)) {
			throw new PlatformDataException("Nie ma takiej ulicy.");
		}
		if (s.isCanonical()) {
			throw new PlatformDataException("Ulicy " + s.getName() + " ze słownika serwera nie można usunąć.");
		}
		streets.remove(s.getId());
		streetOwners.remove(s.getId());
	}

	private Location own(int id) throws PlatformDataException {
		Location l = locations.get(id);
		if (l == null || !visible(l)) {
			throw new PlatformDataException("Nie ma takiej lokalizacji.");
		}
		if (l.isCanonical()) {
			throw new PlatformDataException("Lokalizacji " + l.getName() + " ze słownika serwera nie można zmieniać.");
		}
		return l;
	}

	private void checkFree(String name, Location parent, int id) throws PlatformDataException {
		for (Location l : locations.values()) {
			if (visible(l) && l.getParent() == parent && l.getId() != id && l.getName().equalsIgnoreCase(name)) {
				throw new PlatformDataException("Lokalizacja " + name + " już jest w " + parent.getName() + ".");
			}
		}
	}

	private boolean visible(Location l) {
		return l.isCanonical() || Integer.valueOf(agencyId()).equals(locationOwners.get(l.getId()));
	}

	private boolean visible(Street s) {
		return (s.isCanonical() || Integer.valueOf(agencyId()).equals(streetOwners.get(s.getId()))) && visible(s.getCity());
	}

	private static int agencyId() {
		return Session.current().getAgency().getId();
	}

	/**
	 * The location with its child count as the calling agency sees it.
	 */
	private Location counted(Location location) {
		int count = 0;
		for (Location l : locations.values()) {
			if (l.getParent() == location && visible(l)) {
				count++;
			}
		}
		location.setChildCount(count);
		return location;
	}

	private static int depth(Location l) {
		int depth = 0;
		for (Location p = l.getParent(); p != null; p = p.getParent()) {
			depth++;
		}
		return depth;
	}

	private static List<Location> sorted(List<Location> list) {
		final Collator collator = Collator.getInstance(new Locale("pl", "PL"));
		Collections.sort(list, new Comparator<Location>() {
			public int compare(Location a, Location b) {
				return collator.compare(a.getName(), b.getName());
			}
		});
		return list;
	}

	private static String trim(String s) {
		return s != null ? s.trim() : "";
	}
}
