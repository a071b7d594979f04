/*
 * Wraps a location DAO for imports. Most calls are forwarded unchanged, but name lookups that miss
 * get a fallback. For a missed child name under a parent, it first checks a per-parent cache
 * seeded from stored translations for the current offer source. Then, according to the agency
 * preference "import.autotranslation", it returns the parent, creates the location, or asks the
 * user in TranslateLocationDialog on the UI thread. Answers from the dialog are cached and, when
 * an offer source is set, saved as LocationValueTranslation. selectLocationFor does the same for
 * free-text names under the root with LocationSelectDialog, and missing streets are created on
 * demand. The cache, failed loads, dialog status and last selection persist for the instance's
 * lifetime, so setOfferSource and setOffer should precede lookups.
 */
package com.seldafen.platform3000.importer.core.file;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.LocationValueTranslation;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.adapters.LocationDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.ILocationTranslationDAO;
import com.seldafen.platform3000.model.interfaces.ITranslationStoreManager;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.xml.IOfferSourceAware;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.LocationSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class TranslateLocationDAO extends LocationDAOAdapter implements ILocationTranslationDAO, IOfferSourceAware {

	/**
	 * When false, name lookups only forward to the wrapped DAO: no cache, no dialogs, no street
	 * creation.
	 */
	private boolean autoFill = true;
	
	protected boolean isAutoFill() {
		return autoFill;
	}

	protected void setAutoFill(boolean autoFill) {
		this.autoFill = autoFill;
	}

	private ILocationDAO locationDAO;
	private Source offerSource = null;
	private ITranslationStoreManager translationManager = null;
	private Offer offer;
	/**
	 * Holds the last return code of TranslateLocationDialog. Once it is ABORT_ID ("Akceptuj wszystkie"),
	 * this instance stops prompting. The start value only needs to differ from ABORT_ID.
	 */
	private int choicesStatus = 99999;
	/**
	 * Keyed by the parent Location, so it relies on Location's equals and hashCode; the inner map
	 * goes from an imported name to the location it resolves to.
	 */
	private Map<Location, Map<String, Location>> map = new HashMap<Location, Map<String, Location>>();
	/** Parents whose stored translations could not be loaded yet. */
	private Set<Location> failedLoads = new HashSet<Location>();
	/**
	 * Last location picked in selectLocationFor, used to preselect the next LocationSelectDialog.
	 */
	private Location selected = null;

	public TranslateLocationDAO(ILocationDAO dao) {
		this.locationDAO = dao;
	}

	public Location getLocationById(int id, Locale locale) {
		return locationDAO.getLocationById(id, locale);
	}

	public Location getLocationById(int id) {
		return locationDAO.getLocationById(id);
	}

	public Location getLocalityByName(String text) {
		return locationDAO.getLocalityByName(text);
	}
	
	public Location getLocationByName(final String name, final Location parent, Locale locale) {
		Location location = locationDAO.getLocationByName(name, parent, locale);
		if (location == null && isAutoFill() && name != null) {									
			final Map<String, Location> locationMap = getLocationMap(parent);
			// Tries the trimmed name, then its lower-case form. For example, " Kraków " tries
			// "Kraków" and then "kraków". Stored translations are keyed exactly as saved, so the
			// second key hits only entries saved in lower case.
			if (locationMap.containsKey(name.trim())) {
				return locationMap.get(name.trim());
			}
			if (locationMap.containsKey(name.trim().toLowerCase())) {
				return locationMap.get(name.trim().toLowerCase());
			}
			int autoTranslationType = Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("import.autotranslation");
			// A value of 2 resolves the name to the parent itself, 1 creates a child, and any
			// other value, such as 0, prompts the user.
			if (autoTranslationType == 2) {
				// skip!
				return parent;
			}
			if (autoTranslationType == 1) {								
				// add new location automatically
				LocationType newType = LocationType.getNewChildrenType(parent);
				// A null type means the parent cannot take a new child, so the name stays
				// unresolved. This path neither caches nor stores a translation.
				if (newType == null)
					return null;
				Location newlocation = new Location(0, newType, name.trim());
				newlocation.setParent(parent);
				try {
					location = locationDAO.putLocation(newlocation);
				} catch (PlatformException e) {
					e.printStackTrace();
					return null;
				}				
			} else {
				// Runs on the UI thread through syncExec, which blocks the import thread until
				// done; the result comes back only through locationMap.
				Runnable r = new Runnable() {

					public void run() {
						Location location = null;
						TranslateLocationDialog tld = new TranslateLocationDialog(Display.getDefault().getActiveShell(), locationDAO, parent, name);
						tld.setOffer(getOffer());							
						// ABORT_ID: the user chose to add the remaining locations without asking
						if (choicesStatus != IDialogConstants.ABORT_ID) {
							choicesStatus = tld.open();
							// Any code other than OK or ABORT_ID leaves location null, which ends
							// in the exception below.
							if (choicesStatus == Dialog.OK) {										
								if (tld.getLocation() != null)
									location = tld.getLocation();
							}
						}
						if (choicesStatus == IDialogConstants.ABORT_ID) {								
							// add new location automatically
							LocationType newType = LocationType.getNewChildrenType(parent);
							if (newType != null && !"".equals(name)) {
								location = new Location(0, newType, name);
								location.setParent(parent);
							}
						}
						locationDAO.getRootLocation();
						if (location != null) {
							// Id 0 marks a location not yet saved; it is saved first so the cache
							// and the stored translation point to the persisted one. If saving
							// fails, nothing is cached, and the caller gets the wrapped DAO's
							// null.
							if (location.getId() == 0) {
								// nowa lokalizacja!
								try {
									location = locationDAO.putLocation(location);
								} catch (PlatformException e) {
									log.warn("Błąd dodawania lokalizacji "+name+" do "+parent+": "+e.getMessage());
									e.printStackTrace();
									return;
								}
							}
							// Cached under the trimmed name, the same key checked after syncExec.
							locationMap.put(name.trim(), location);
							if (getOfferSource() != null) {
								getTranslationManager().put(new LocationValueTranslation(getOfferSource().getId(), parent, name.trim(), location));
							}
						} else
							throw new RuntimeException("Przerwanie na życzenie użytkownika!");
					}
					
				};
				Display.getDefault().syncExec(r);
				// The runnable cannot return a value, so the answer is read back from the cache
				// under the same trimmed key.
				if (locationMap.containsKey(name.trim())) {
					return locationMap.get(name.trim());
				}
			}
		}			
		return location;
	}

	private Map<String, Location> getLocationMap(final Location parent) {
		// The entry is created even when there is no source or the parent is null. So the store is
		// queried once per parent, and again on the next call only after a data error.
		if (!map.containsKey(parent) || failedLoads.contains(parent)) {
			if (!map.containsKey(parent))
				map.put(parent, new HashMap<String, Location>());
			if (getOfferSource() != null && parent != null) {
				try {
					Map<String, Location> locationMap = map.get(parent);
					// Loads only translations for this parent id and the current source id; each
					// is keyed by its stored value, overwriting entries already there on a retry.
					List<LocationValueTranslation> locationTranslations = getTranslationManager().getLocationTranslations(parent.getId(), getOfferSource().getId());
					for (LocationValueTranslation translation : locationTranslations) 
						locationMap.put(translation.getValue(), translation.getTranslateTo());
					failedLoads.remove(parent);
				} catch (PlatformDataException e) {
					failedLoads.add(parent);
					e.printStackTrace();
				}
			}
		}
		return map.get(parent);
	}
	
	public Location selectLocationFor(final String location, final String customMessage) {
		log.debug("Select location for: "+location);
		// Kept so that a cancelled dialog restores the earlier pick for the next preselection.
		Location last = selected;
		// Root-level cache, keyed by the untrimmed string: exact form first, then lower case.
		Map<String, Location> locationMap = getLocationMap(getRootLocation());
		if (locationMap.containsKey(location))
			return locationMap.get(location);
		if (locationMap.containsKey(location.toLowerCase()))
			return locationMap.get(location.toLowerCase());
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				LocationSelectDialog dlg = new LocationSelectDialog(Display.getDefault().getActiveShell(), getRootLocation());
				dlg.create();
				dlg.setLocation(selected);
				if (customMessage != null) 
					dlg.setMessage(customMessage);
				else
					dlg.setMessage("Nie mogę znaleźć lokalizacji "+location+". Wybierz lokalizację z listy.");
				// Cleared after preselection, so only OK with a chosen location sets it again.
				selected = null;
				if (dlg.open() == Dialog.OK) {
					if (dlg.getLocation() != null)
						selected = dlg.getLocation();
				}						
			}				
		});
		Location resolved = selected;
		if (resolved != null) {
			selected = resolved;
			log.debug("Wybrałem lokalizację: "+selected.getFullName()+" dla "+location);
			// Cached and stored under the root location with the raw string, so the same text is
			// not asked about again.
			locationMap.put(location, resolved);
			if (getOfferSource() != null) 
				getTranslationManager().put(new LocationValueTranslation(getOfferSource().getId(), getRootLocation(), location, resolved));
		} else
			selected = last;
		return resolved;
	}
	
	public Location getLocationByName(String text, Location parent) {
		return getLocationByName(text, parent, Platform5000UI.getDefaultLocale());
	}

	public Location getLocationByName(String text, LocationType type, Locale locale) {
		return locationDAO.getLocationByName(text, type, locale);
	}

	public Location getLocationByName(String text, LocationType type) {
		return locationDAO.getLocationByName(text, type);
	}

	public List<Location> getLocationByParent(Location parent, Locale locale) {
		return locationDAO.getLocationByParent(parent, locale);
	}

	public List<Location> getLocationByParent(Location parent) {
		return locationDAO.getLocationByParent(parent);
	}

	public List<Location> getLocationByType(int type, Location parent, Locale locale) {
		return locationDAO.getLocationByType(type, parent, locale);
	}

	public List<Location> getLocationByType(int type, Location parent) {
		return locationDAO.getLocationByType(type, parent);
	}

	public List<Location> getLocationByType(LocationType type, Location parent, Locale locale) {
		return locationDAO.getLocationByType(type, parent, locale);
	}

	public List<Location> getLocationByType(LocationType type, Location parent) {
		return locationDAO.getLocationByType(type, parent);
	}

	public Location getRootLocation() {
		return locationDAO.getRootLocation();
	}

	public Location getRootLocation(Locale locale) {
		return locationDAO.getRootLocation(locale);
	}

	public Street getStreetById(int id, Locale locale) {
		return locationDAO.getStreetById(id, locale);
	}

	public Street getStreetById(int id) {
		return locationDAO.getStreetById(id);
	}

	public List<Street> getStreetByLocation(Location city, Locale locale) {
		return locationDAO.getStreetByLocation(city, locale);
	}

	public List<Street> getStreetByLocation(Location city, String starts, Locale locale) {
		return locationDAO.getStreetByLocation(city, starts, locale);
	}

	public List<Street> getStreetByLocation(Location city, String starts) {
		return locationDAO.getStreetByLocation(city, starts);
	}

	public List<Street> getStreetByLocation(Location city) {
		return locationDAO.getStreetByLocation(city);
	}

	public Street getStreetByName(Location city, String name, Locale locale) {
		Street s = null;
		s = locationDAO.getStreetByName(city, name, locale);
		// Only names longer than two characters are created: "ul" is skipped, "Oak" is added. A
		// failed insert is logged and null is returned.
		if (s == null && isAutoFill() && name != null && name.length() > 2) {
			try {
				s = locationDAO.putStreet(city, name);
			} catch (StreetUpdateException e) {
				log.warn("Błąd dodawania ulicy do "+city);
			}	
		}
		return s;
	}

	public Street getStreetByName(Location city, String name) {
		return getStreetByName(city, name, Platform5000UI.getDefaultLocale());
	}

	public Location putLocation(Location location) throws PlatformException {
		return locationDAO.putLocation(location);
	}

	public Street putStreet(Location city, String text, Locale locale) throws StreetUpdateException {
		return locationDAO.putStreet(city, text, locale);
	}

	public Street putStreet(Location city, String text) throws StreetUpdateException {
		return locationDAO.putStreet(city, text);
	}

	public Street putStreet(Location city, Street street) throws StreetUpdateException {
		return locationDAO.putStreet(city, street);
	}

	public void removeStreet(Location city, Street street) throws PlatformException {
		locationDAO.removeStreet(city, street);	
	}

	public void removeLocation(Location location) throws PlatformException {
		locationDAO.removeLocation(location);
	}

	public Source getOfferSource() {
		return offerSource;
	}

	public void setOfferSource(Source offerSource) {
		this.offerSource = offerSource;
	}

	public ITranslationStoreManager getTranslationManager() {
		// Fetched lazily from the remote service "translationManagerService" on first use, unless
		// one was injected through the setter.
		if (translationManager == null)
			translationManager = (ITranslationStoreManager)Platform5000UI.getDefault().
				getRemoteInterface(ITranslationStoreManager.class, "translationManagerService");
		return translationManager;
	}

	public void setTranslationManager(
			ITranslationStoreManager translationManager) {
		this.translationManager = translationManager;
	}

	public Location resolveLocation(String province, String district, String commune, String town, String qurter) {
		return locationDAO.resolveLocation(province, district, commune, town, qurter);
	}

	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public List<Location> getLocationHavingStreets(Locale locale) {
		return locationDAO.getLocationHavingStreets(locale);
	}

	@Override
	public List<Location> getLocationByName(String name) {		
		return locationDAO.getLocationByName(name);
	}

	public List<Street> getSimilarStreets(Street street, Location currentLocation) {
		List<Street> allStreets = getStreetByLocation(currentLocation);
		List<Street> similarStreets = new ArrayList<Street>();
		for (Street s : allStreets) {
			// Substring match on cleaned, lower-cased names; the first "ul." in the query is
			// removed and the rest trimmed. For example, "ul. Polna" matches any street whose
			// cleaned name contains "polna", such as "Polna Górna".
			if (FormatUtils.cleanString(s.getName()).toLowerCase().contains(
					FormatUtils.cleanString(street.getName().replaceFirst("ul\\.", "").trim()).toLowerCase()))
				similarStreets.add(s);
		}
		return similarStreets;
	}
}
