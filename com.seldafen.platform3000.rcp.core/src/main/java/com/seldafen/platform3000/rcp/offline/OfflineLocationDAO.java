/*
 * Keeps an in-memory registry of locations and streets for offline work, and creates entries when
 * a lookup by name finds nothing, so parsed offer data can always be attached to a node. Locations
 * are indexed three ways: by id, by type and by parent id. Streets are indexed by id and by city
 * id. putLocation is the single place that assigns location ids and fills the three location
 * indexes, and every create path goes through it. createLocation walks province, town or district,
 * quarter or commune, then neighborhood, reusing existing children and creating missing ones. The
 * id counters are static, so ids keep rising across all instances of this DAO.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.adapters.LocationDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.xml.OfferFileParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OfflineLocationDAO extends LocationDAOAdapter {
	/**
	 * Fixed top of the hierarchy with id 1, which putLocation accepts as a parent. It is never put
	 * into the id, type or parent indexes; lookups by name under ROOT see only the provinces
	 * stored with parent id 1.
	 */
	public final static Location ROOT = new Location(1, LocationType.ROOT, "Polska");

	private OfferFileParser parser;

	/**
	 * Starts at 2 so generated ids never clash with ROOT's id 1; putLocation post-increments it.
	 */
	private static int maxid = 2;

	/**
	 * Street id counter, post-incremented by getStreetByName for each new street.
	 */
	private static int maxstreetid = 2;

	private Map<Integer, Location> locationById = new HashMap<Integer, Location>();

	private Map<LocationType, List<Location>> locationsByType = new HashMap<LocationType, List<Location>>();

	private Map<Integer, List<Location>> locationsByParent = new HashMap<Integer, List<Location>>();

	private Map<Integer, Street> streetById = new HashMap<Integer, Street>();

	private Map<Integer, List<Street>> streetByCity = new HashMap<Integer, List<Street>>();

	public OfflineLocationDAO(OfferFileParser parser) {
		this.parser = parser;
		for (LocationType type : LocationType.ALL_TYPES) {
			// Pre-creating a list per type lets getLocationByName(text, type) tell a known type
			// with no entries (empty list) from a type outside ALL_TYPES (no key, returns null).
			locationsByType.put(type, new ArrayList<Location>());
		}
	}

	public Location getLocationById(int id, Locale locale) {
		return getLocationById(id);
	}

	/**
	 * Substring match against the lower-cased stored name, so only lower-case search text can
	 * match names with capitals; an empty string matches every stored location.
	 */
	public List<Location> getLocationByName(String name) {
		List<Location> ll = new ArrayList<Location>();
		for (Location l : locationById.values()) {
			if (l.getName().toLowerCase().contains(name)) {
				ll.add(l);
			}
		}
		return ll;
	}

	/**
	 * Tries each locality type in LOCALITY_TYPES order and returns the first exact name match. On
	 * a miss it builds a parentless TOWN, and any PlatformDataException from putLocation makes
	 * this return null.
	 */
	public Location getLocalityByName(String text) {
		for (int i = 0; i < LocationType.LOCALITY_TYPES.length; i++) {
			Location city = getLocationByName(text, LocationType.LOCALITY_TYPES[i]);
			if (city != null) {
				return city;
			}
		}
		try {
			return putLocation(new Location(0, LocationType.TOWN, text));
		} catch (PlatformDataException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Exact match, ignoring case, among locations of the given type, first found wins. Only
	 * PROVINCE misses are created, under ROOT; for other types a miss returns null.
	 */
	public Location getLocationByName(String text, LocationType type) {
		if (type == null || text == null) {
			return null;
		}
		if (!locationsByType.containsKey(type)) {
			return null;
		}
		for (Location location : locationsByType.get(type)) {
			if (location.getName().equalsIgnoreCase(text)) {
				return location;
			}
		}
		if (LocationType.PROVINCE.equals(type)) {
			try {
				List<Location> locations = locationsByType.get(type);
				if (locations == null) {
					locations = new ArrayList<Location>();
				}
				locationsByType.put(type, locations);
				// The id is left at 0 so putLocation assigns one and records the province in the
				// parent, type and id indexes.
				Location province = new Location(0, type, text);
				province.setParent(ROOT);
				province = putLocation(province);
				return province;
			} catch (PlatformDataException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Searches only the direct children of parent. A miss creates a QUARTER under a TOWN or a
	 * NEIGHBORHOOD under a QUARTER; under any other parent type, ROOT included, a miss returns
	 * null. The parent must be non-null.
	 */
	public Location getLocationByName(String text, Location parent) {
		List<Location> locationList = locationsByParent.get(parent.getId());
		if (locationList != null && locationList.size() > 0) {
			for (Location location : locationList) {
				if (location.getName().equalsIgnoreCase(text)) {
					return location;
				}
			}
		}
		LocationType newtype = null;
		if (LocationType.TOWN.equals(parent.getType())) {
			newtype = LocationType.QUARTER;
		} else if (LocationType.QUARTER.equals(parent.getType())) {
			newtype = LocationType.NEIGHBORHOOD;
		}
		if (newtype != null) {
			Location newlocation = new Location(0, newtype, text);
			newlocation.setParent(parent);
			try {
				return putLocation(newlocation);
			} catch (PlatformDataException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public Location getLocationByName(String text, LocationType type, Locale locale) {
		return getLocationByName(text, type);
	}

	public Location getLocationByName(String text, Location parent, Locale locale) {
		return getLocationByName(text, parent);
	}

	public List<Location> getLocationByParent(Location parent, Locale locale) {
		return getLocationByParent(parent);
	}

	public List<Location> getLocationByType(LocationType type, Location parent, Locale locale) {
		return getLocationByType(type, parent);
	}

	public List<Location> getLocationByType(int type, Location parent, Locale locale) {
		return getLocationByType(type, parent);
	}

	public Location getRootLocation() {
		return ROOT;
	}

	public Location getRootLocation(Locale locale) {
		return getRootLocation();
	}

	public Street getStreetById(int id) {
		return streetById.get(id);
	}

	public Street getStreetById(int id, Locale locale) {
		return getStreetById(id);
	}

	public List<Street> getStreetByLocation(Location city) {
		// Returns the stored list itself, so changes by the caller alter the index, and returns
		// null for a city with no streets yet.
		return streetByCity.get(city.getId());
	}

	public List<Street> getStreetByLocation(Location city, Locale locale) {
		return getStreetByLocation(city);
	}

	public List<Street> getStreetByLocation(Location city, String starts) {
		List<Street> source = streetByCity.get(city.getId());
		List<Street> result = new ArrayList<Street>();
		if (source != null) {
			for (Street street : source) {
				// The prefix test runs on lower-cased names, so starts must be lower case to
				// match; an empty prefix returns every street of the city.
				if (street.getName().toLowerCase().startsWith(starts)) {
					result.add(street);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	public List<Street> getStreetByLocation(Location city, String starts, Locale locale) {
		return getStreetByLocation(city, starts);
	}

	/**
	 * Returns the first street in the city whose name matches, ignoring case. Otherwise it creates
	 * one with the next static id and records it in both street indexes. Put back into
	 * streetByCity so a city's first street creates its list.
	 */
	public Street getStreetByName(Location city, String name) {
		List<Street> streetList = streetByCity.get(city.getId());
		if (streetList == null) {
			streetList = new ArrayList<Street>();
		}
		for (Street street : streetList) {
			if (street.getName().equalsIgnoreCase(name)) {
				return street;
			}
		}
		Street s = new Street(maxstreetid++, name, city);
		streetList.add(s);
		streetById.put(s.getId(), s);
		streetByCity.put(city.getId(), streetList);
		return s;
	}

	public Street getStreetByName(Location city, String name, Locale locale) {
		return getStreetByName(city, name);
	}

	/**
	 * Checks run in order: null location or name, then missing parent or parent id 0, then blank
	 * name, then null type. A location that already has an id is returned as is, without indexing.
	 * Only id 0 gets a fresh id, so callers build new locations with id 0 and a parent that is
	 * ROOT or already stored.
	 */
	public Location putLocation(Location location) throws PlatformDataException {
		if (location == null || location.getName() == null) {
			throw new PlatformDataException("Brak lokalizacji");
		} else if (location.getParent() == null || location.getParent().getId() == 0) {
			throw new PlatformDataException("Brak lokalizacji nadrzędnej");
		} else if ("".equals(location.getName().trim())) {
			throw new PlatformDataException("Nieprawidłowa nazwa lokalizacji");
		} else if (location.getType() == null) {
			throw new PlatformDataException("Nieprawidłowy typ lokalizacji");
		} else if (location.getId() != 0) {
			log.warn("nie zaimplementowane uaktualnianie lokalizacji");
			return location;
		}
		location.setId(maxid++);
		List<Location> byParent = locationsByParent.get(location.getParent().getId());
		if (byParent == null) {
			byParent = new ArrayList<Location>();
			locationsByParent.put(location.getParent().getId(), byParent);
		}
		byParent.add(location);
		List<Location> byType = locationsByType.get(location.getType());
		if (byType == null) {
			byType = new ArrayList<Location>();
			locationsByType.put(location.getType(), byType);
		}
		byType.add(location);
		locationById.put(location.getId(), location);
		return location;
	}

	/**
	 * Same as createLocation without a neighborhood, turning a PlatformDataException into a
	 * printed trace and null.
	 */
	public Location resolveLocation(String provinceName, String districtName, String communeName, String townName,
			String quarterName) {
		try {
			return createLocation(provinceName, districtName, communeName, townName, quarterName, null);
		} catch (PlatformDataException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the deepest node it resolves, or null when both province and town names are null.
	 * Example on an empty DAO with province "A", town "B" and quarter "C": province gets id 2,
	 * town id 3, quarter id 4, and the quarter is returned.
	 */
	public Location createLocation(String provinceName, String distrinctName, String communeName, String townName,
			String quarterName, String neighborhoodName) throws PlatformDataException {
		Location result = null;
		if (provinceName == null && townName == null) {
			return null;
		}
		// ROOT has type ROOT, so this lookup only finds an existing province and never creates
		// one; creation happens just below.
		Location province = getLocationByName(provinceName, ROOT);
		Location town = null;
		Location quarter = null;
		Location distrinct = null;
		Location commune = null;
		Location neighborhood = null;

		if (province == null && provinceName != null && !"".equals(provinceName)) {
			province = new Location(0, LocationType.PROVINCE, provinceName);
			province.setParent(ROOT);
			province = putLocation(province);
			result = province;
		}
		// A town name takes precedence: the district and commune names are read only when the town
		// name is null or empty.
		if (townName != null && !"".equals(townName)) {
			if (province != null) {
				town = getLocationByName(townName, province);
			} else {
				// Without a province the town is looked up by type across all parents and is never
				// created, so an unknown town leaves result at the province, or null.
				town = getLocationByName(townName, LocationType.TOWN);
			}
			if (town == null && province != null) {
				town = new Location(0, LocationType.TOWN, townName);
				town.setParent(province);
				town = putLocation(town);
			}
			if (town != null) {
				result = town;
			}
			if (town != null) {
				if (quarterName != null && !"".equals(quarterName)) {
					// With a TOWN parent this lookup already creates a missing QUARTER, so the
					// explicit creation below runs only if that creation failed.
					quarter = getLocationByName(quarterName, town);
					if (quarter == null && quarterName != null && !"".equals(quarterName)) {
						quarter = new Location(0, LocationType.QUARTER, quarterName);
						quarter.setParent(town);
						quarter = putLocation(quarter);
					}
					result = quarter;
				}
			}
		} else if (distrinctName != null && !"".equals(distrinctName)) {
			if (province != null) {
				distrinct = getLocationByName(distrinctName, province);
			} else {
				distrinct = getLocationByName(distrinctName, LocationType.DISTRICT);
			}
			if (distrinct == null && province != null) {
				distrinct = new Location(0, LocationType.DISTRICT, distrinctName);
				distrinct.setParent(province);
				distrinct = putLocation(distrinct);
			}
			result = distrinct;

			if (distrinct != null) {
				if (communeName != null && !"".equals(communeName)) {
					commune = getLocationByName(communeName, distrinct);
					if (commune == null) {
						// A new commune is always typed COMMUNE_MIXED, because the source data
						// gives no commune kind.
						commune = new Location(0, LocationType.COMMUNE_MIXED, communeName);
						commune.setParent(distrinct);
						commune = putLocation(commune);
					}

					result = commune;
				}
			}
		}
		// A neighborhood is attached only below a commune or a quarter. With any other result, for
		// example a bare town, neighborhoodName is ignored.
		if (result != null
				&& (LocationType.COMMUNE_TOWN.equals(result.getType())
						|| LocationType.COMMUNE_MIXED.equals(result.getType())
						|| LocationType.COMMUNE_VILLAGE.equals(result.getType()) || LocationType.QUARTER
							.equals(result.getType())) && neighborhoodName != null && !"".equals(neighborhoodName)) {
			neighborhood = getLocationByName(neighborhoodName, result);
			if (neighborhood == null) {
				neighborhood = new Location(0, LocationType.NEIGHBORHOOD, neighborhoodName);
				neighborhood.setParent(result);
				neighborhood = putLocation(neighborhood);
			}

			result = neighborhood;
		}
		return result;
	}

	public List<Street> getSimilarStreets(Street street, Location currentLocation) {
		List<Street> allStreets = getStreetByLocation(currentLocation);
		List<Street> similarStreets = new ArrayList<Street>();
		if (allStreets == null) {
			return similarStreets;
		}
		for (Street s : allStreets) {
			if (FormatUtils.cleanString(s.getName()).toLowerCase()
					.contains(FormatUtils.cleanString(street.getName().replaceFirst("ul\\.", "").trim()).toLowerCase())) {
				similarStreets.add(s);
			}
		}
		return similarStreets;
	}
}
