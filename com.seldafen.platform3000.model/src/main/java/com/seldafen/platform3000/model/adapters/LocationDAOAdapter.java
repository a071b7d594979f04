/*
 * Default read side of a location DAO. A subclass supplies the root through getRootLocation(), the
 * children through getLocationByParent() and the streets through getStreetByLocation(); by default
 * there is no root, no children and no streets. Other lookups walk the tree breadth-first from the
 * root with subtree(), or scan one location's streets, so each call reads the tree again. The
 * locale overloads drop the locale by default. putStreet only returns existing streets, and
 * putLocation and both remove methods throw PlatformDataException.
 */
package com.seldafen.platform3000.model.adapters;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Podstawa DAO lokalizacji. Wyszukiwanie przechodzi drzewo od getRootLocation() przez
 * getLocationByParent(), a ulice biorą się z getStreetByLocation(); te trzy metody podaje
 * podklasa (domyślnie brak danych). Warianty z językiem korzystają z wariantów bez języka.
 * Zmiany lokalizacji i usuwanie ulic nie są obsługiwane i kończą się PlatformDataException.
 */
public abstract class LocationDAOAdapter implements ILocationDAO {

	/**
	 * Uses getClass(), so each subclass logs under its own class name.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * A null root means there is no tree: every lookup that starts from the root returns null or
	 * an empty list.
	 */
	public Location getRootLocation() {
		return null;
	}

	public Location getRootLocation(Locale locale) {
		return getRootLocation();
	}

	public List<Location> getLocationByParent(Location parent) {
		return new ArrayList<Location>();
	}

	public List<Location> getLocationByParent(Location parent, Locale locale) {
		return getLocationByParent(parent);
	}

	public Location getLocationById(int id) {
		// Scans the whole tree from the root and returns the first match in breadth-first order.
		for (Location location : subtree(getRootLocation())) {
			if (location.getId() == id) {
				return location;
			}
		}
		return null;
	}

	public Location getLocationById(int id, Locale locale) {
		return getLocationById(id);
	}

	public List<Location> getLocationByType(LocationType type, Location parent) {
		// The type must not be null, because its id is read directly.
		return getLocationByType(type.getId(), parent);
	}

	public List<Location> getLocationByType(LocationType type, Location parent, Locale locale) {
		return getLocationByType(type, parent);
	}

	/**
	 * Lokalizacje danego rodzaju leżące poniżej parent (null - w całym drzewie).
	 */
	public List<Location> getLocationByType(int type, Location parent) {
		List<Location> result = new ArrayList<Location>();
		// A null parent searches the whole tree and can include the root. Otherwise the identity
		// check leaves out the parent and keeps only its descendants.
		for (Location location : subtree(parent != null ? parent : getRootLocation())) {
			if (location != parent && location.getType() != null && location.getType().getId() == type) {
				result.add(location);
			}
		}
		return result;
	}

	public List<Location> getLocationByType(int type, Location parent, Locale locale) {
		return getLocationByType(type, parent);
	}

	public List<Location> getLocationByName(String name) {
		List<Location> result = new ArrayList<Location>();
		for (Location location : subtree(getRootLocation())) {
			// Case-insensitive substring match, so "war" finds every name containing "War" or
			// "war". A null name returns an empty list.
			if (name != null && location.getName() != null
					&& location.getName().toLowerCase().contains(name.toLowerCase())) {
				result.add(location);
			}
		}
		return result;
	}

	public Location getLocationByName(String name, LocationType type) {
		if (name == null || type == null) {
			return null;
		}
		// Searches the whole tree for locations of this type and returns the first exact,
		// case-insensitive name match in breadth-first order.
		for (Location location : getLocationByType(type, null)) {
			if (name.equalsIgnoreCase(location.getName())) {
				return location;
			}
		}
		return null;
	}

	public Location getLocationByName(String name, LocationType type, Locale locale) {
		return getLocationByName(name, type);
	}

	public Location getLocationByName(String name, Location parent) {
		if (name == null || parent == null) {
			return null;
		}
		// Looks only at the direct children of parent, not at deeper levels.
		for (Location location : list(getLocationByParent(parent))) {
			if (name.equalsIgnoreCase(location.getName())) {
				return location;
			}
		}
		return null;
	}

	public Location getLocationByName(String name, Location parent, Locale locale) {
		return getLocationByName(name, parent);
	}

	/**
	 * Pierwsza miejscowość o podanej nazwie, w kolejności LocationType.LOCALITY_TYPES.
	 */
	public Location getLocalityByName(String name) {
		// When several locality types share a name, the order of LOCALITY_TYPES decides which one
		// is returned.
		for (LocationType type : LocationType.LOCALITY_TYPES) {
			Location location = getLocationByName(name, type);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	/**
	 * Schodzi od korzenia po kolejnych nazwach; nazwa pusta lub nieznaleziona na danym poziomie
	 * jest pomijana. Zwraca null, gdy nie pasuje żadna nazwa.
	 */
	public Location resolveLocation(String province, String district, String commune, String town, String quarter) {
		// Example: province "A" is found under the root. District "" is skipped. Commune "X" is
		// not found under A, so the search stays at A. Town "B" is then looked up under A. If B is
		// found, B is returned; if not, A is returned.
		Location root = getRootLocation();
		if (root == null) {
			return null;
		}
		Location current = root;
		for (String name : new String[] {province, district, commune, town, quarter}) {
			if (name != null && !"".equals(name.trim())) {
				Location found = getLocationByName(name.trim(), current);
				if (found != null) {
					current = found;
				}
			}
		}
		// The root is never returned, so null means that no name matched at any level.
		return current != root ? current : null;
	}

	public Location putLocation(Location location) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void removeLocation(Location location) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public List<Location> getLocationHavingStreets(Locale locale) {
		List<Location> result = new ArrayList<Location>();
		for (Location location : subtree(getRootLocation())) {
			// Calls getStreetByLocation once for every node in the tree, passing the locale.
			if (list(getStreetByLocation(location, locale)).size() > 0) {
				result.add(location);
			}
		}
		return result;
	}

	public List<Street> getStreetByLocation(Location city) {
		return new ArrayList<Street>();
	}

	public List<Street> getStreetByLocation(Location city, Locale locale) {
		return getStreetByLocation(city);
	}

	public List<Street> getStreetByLocation(Location city, String firstLetters) {
		List<Street> result = new ArrayList<Street>();
		for (Street street : list(getStreetByLocation(city))) {
			// A null prefix returns every street. Otherwise the match is a case-insensitive
			// prefix, and "" matches every street that has a name.
			if (firstLetters == null || (street.getName() != null
					&& street.getName().toLowerCase().startsWith(firstLetters.toLowerCase()))) {
				result.add(street);
			}
		}
		return result;
	}

	public List<Street> getStreetByLocation(Location city, String firstLetters, Locale locale) {
		return getStreetByLocation(city, firstLetters);
	}

	public Street getStreetById(int id) {
		// Scans the streets of every location in breadth-first order and returns the first street
		// with this id.
		for (Location city : subtree(getRootLocation())) {
			for (Street street : list(getStreetByLocation(city))) {
				if (street.getId() == id) {
					return street;
				}
			}
		}
		return null;
	}

	public Street getStreetById(int id, Locale locale) {
		return getStreetById(id);
	}

	public Street getStreetByName(Location city, String name) {
		for (Street street : list(getStreetByLocation(city))) {
			// Exact, case-insensitive match; a null name never matches.
			if (name != null && name.equalsIgnoreCase(street.getName())) {
				return street;
			}
		}
		return null;
	}

	public Street getStreetByName(Location city, String name, Locale locale) {
		return getStreetByName(city, name);
	}

	/**
	 * Ulice miejscowości, których nazwa zawiera nazwę podanej ulicy (bez "ul.").
	 */
	public List<Street> getSimilarStreets(Street street, Location city) {
		List<Street> result = new ArrayList<Street>();
		// Removes the first "ul." and trims, so "ul. Długa" becomes "długa". That then matches
		// "Długa" and "Długa Boczna". An empty result matches every street that has a name.
		String name = street.getName() != null ? street.getName().replaceFirst("ul\\.", "").trim().toLowerCase() : "";
		for (Street s : list(getStreetByLocation(city))) {
			if (s.getName() != null && s.getName().toLowerCase().contains(name)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Zwraca istniejącą ulicę o tej nazwie; nowych ulic źródło nie zapisuje.
	 */
	public Street putStreet(Location city, String name) throws StreetUpdateException {
		// Only an existing street with this name is returned; a missing one throws
		// StreetUpdateException.
		Street street = getStreetByName(city, name);
		if (street == null) {
			throw new StreetUpdateException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
		}
		return street;
	}

	public Street putStreet(Location city, String name, Locale locale) throws StreetUpdateException {
		return putStreet(city, name);
	}

	public Street putStreet(Location city, Street street) throws StreetUpdateException {
		// Looks the street up by name only; the given street's id is ignored.
		return putStreet(city, street.getName());
	}

	public void removeStreet(Location city, Street street) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	/**
	 * Lokalizacja wraz ze wszystkimi podrzędnymi (wszerz).
	 */
	private List<Location> subtree(Location top) {
		List<Location> result = new ArrayList<Location>();
		if (top == null) {
			return result;
		}
		result.add(top);
		// The result list grows during the loop and serves as the queue. The contains check, which
		// uses equals, keeps a node that is reached twice from being added again.
		for (int i = 0; i < result.size(); i++) {
			for (Location child : list(getLocationByParent(result.get(i)))) {
				if (!result.contains(child)) {
					result.add(child);
				}
			}
		}
		return result;
	}

	private static <T> List<T> list(List<T> items) {
		// Turns a null list from a subclass into an empty one, so the loops never hit a null.
		return items != null ? items : new ArrayList<T>();
	}
}
