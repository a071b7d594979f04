/*
 * Preferences, dictionaries, locations and streets against the paid stand-in, through the client's own
 * code as the program joins it: 024's preference stores over 008's remote store (with the change events
 * of other sessions), 024's DictionaryManager and LocationDAO, and the remote translation store.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.agencja3000.common.ui.preferences.AgencyIpsPreferences;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.LocationValueTranslation;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;
import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;
import com.seldafen.platform3000.model.interfaces.ITranslationStoreManager;
import com.seldafen.platform3000.model.utils.VisibleFieldsUtils;
import com.seldafen.platform3000.rcp.client.DictionaryManager;
import com.seldafen.platform3000.rcp.client.LocationDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.AgencyPreferenceStore;
import com.seldafen.platform3000.rcp.preferences.PlatformPreferenceStore;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.LocationFieldEditor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.util.PrefUtil;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class PreferencesLocationsTest {

	private static StandIn server;
	private static Platform5000 platform;

	@BeforeClass
	public static void login() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "anna.nowak@agencja.example:haslo:1:Agencja Testowa" });
		// fresh client singletons; the workbench store the program's stores mirror into is a plain one here
		reset(Platform5000.class, "self");
		reset(Platform5000.class, "session");
		reset(Platform5000UI.class, "self");
		try {
			PrefUtil.setUICallback(new PrefUtil.ICallback() {
				private final IPreferenceStore store = new PreferenceStore();

				public IPreferenceStore getPreferenceStore() {
					return store;
				}

				public void savePreferences() {
				}
			});
		} catch (RuntimeException alreadySet) {
		}
		assertTrue(Platform5000.getSession().connect("http://localhost:" + server.getPort() + "/platform5000/",
				"jan.kowalski@agencja.example;1", "haslo"));
		platform = Platform5000.getInstance();
	}

	@AfterClass
	public static void logout() {
		Platform5000.getSession().disconnect();
		server.stop();
	}

	private static void reset(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The user store is the agent's own, the agency store is shared; a change made in another
	 * session of the agency reaches this one's store as an event.
	 */
	@Test
	public void userAndAgencyStores() throws Exception {
		IRemotePreferenceStore remote = platform.getPreferenceStore();
		AgencyPreferenceStore agency = new AgencyPreferenceStore(remote);
		PlatformPreferenceStore user = new PlatformPreferenceStore(remote, "agent") {
			protected void initDefaults() {
				setDefault("com.seldafen.rcp.main_location", 351);
			}
		};
		assertEquals(0.23, agency.getDouble("vat"), 0.0);
		assertEquals(351, user.getInt("com.seldafen.rcp.main_location"));
		agency.setValue("vat", 0.2);
		user.setValue("com.seldafen.rcp.main_location", 354);
		assertEquals("0.2", remote.getValue("agency", "vat"));
		// the login screen reads the agent's value under "user"
		assertEquals("354", remote.getValue("user", "com.seldafen.rcp.main_location"));

		final List<String> changes = new ArrayList<String>();
		agency.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				changes.add(event.getProperty() + "=" + event.getNewValue());
			}
		});
		Session anna = server.getState().openSession(server.getState().findAccounts("anna.nowak@agencja.example", "haslo").get(0));
		Session.CURRENT.set(anna);
		try {
			PreferenceStoreService annas = new PreferenceStoreService(server.getState());
			assertEquals("0.2", annas.getValue("agency", "vat"));
			assertNull(annas.getValue("agent", "com.seldafen.rcp.main_location"));
			annas.setValue("agency", "ips.allowed", "10.0.0.*");
			annas.setValue("agent", "com.seldafen.rcp.main_location", "352");
		} finally {
			Session.CURRENT.remove();
		}
		for (PlatformEvent e : ((IRemoteEventManager) platform.getRemoteInterface(IRemoteEventManager.class, "remoteEventManagerService"))
				.getRemoteEvents()) {
			platform.publishEvent(e);
		}
		assertEquals("[ips.allowed=10.0.0.*]", changes.toString());
		assertEquals("10.0.0.*", agency.getString("ips.allowed"));
		assertEquals(354, user.getInt("com.seldafen.rcp.main_location"));
		try {
			remote.getValue("global", "vat");
			fail("nieznana kategoria");
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * The agency's IP page opened on a blocked list with no allowed one shows that list and keeps it
	 * on OK.
	 */
	@Test
	public void ipsPageKeepsABlockedList() {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		PreferenceStore store = new PreferenceStore();
		store.setValue("ips.disallowed", "10.0.0.5");
		Shell shell = new Shell(Display.getDefault());
		try {
			AgencyIpsPreferences page = new AgencyIpsPreferences();
			page.setPreferenceStore(store);
			page.createControl(shell);
			assertTrue(page.performOk());
			assertEquals("", store.getString("ips.allowed"));
			assertEquals("10.0.0.5", store.getString("ips.disallowed"));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A location chosen, then "Przywróć domyślne" where the default is no location, then "Zastosuj":
	 * the location is gone from the store.
	 */
	@Test
	public void locationFieldRestoresAnEmptyDefault() {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		PreferenceStore store = new PreferenceStore();
		store.setValue("location", "352");
		Shell shell = new Shell(Display.getDefault());
		try {
			LocationFieldEditor field = new LocationFieldEditor("location", "Lokalizacja:", shell);
			field.setPreferenceStore(store);
			field.load();
			field.loadDefault();
			field.store();
			assertEquals("", store.getString("location"));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The fields the offer form shows are kept per offer type and transaction: what the page saves for
	 * flats for sale is what the form of such an offer reads, and flats for rent keep their own.
	 */
	@Test
	public void visibleFieldsPerOfferType() throws Exception {
		IRemotePreferenceStore remote = platform.getPreferenceStore();
		PlatformPreferenceStore user = new PlatformPreferenceStore(remote, "agent") {
			protected void initDefaults() {
			}
		};
		OfferType flats = platform.getOfferTypes().get(0);
		String forSale = VisibleFieldsUtils.getPreferenceKey("com.seldafen.rcp.visible.fields", flats, true, false);
		String forRent = VisibleFieldsUtils.getPreferenceKey("com.seldafen.rcp.visible.fields", flats, false, true);
		List<com.seldafen.platform3000.model.Field> fields = VisibleFieldsUtils.getFieldsFromPreferences("balcony:on;floor:on");
		fields.get(0).setVisible(false);
		user.setValue(forSale, VisibleFieldsUtils.getPreferenceValue(fields));
		List<com.seldafen.platform3000.model.Field> read = VisibleFieldsUtils.getFieldsFromPreferences(remote.getValue("agent", forSale));
		assertFalse(read.get(0).isVisible());
		assertTrue(read.get(1).isVisible());
		assertEquals("", user.getString(forRent));
	}

	/**
	 * An agency's own value is tied to a canonical one and may be renamed or removed; canonical
	 * values may not, and a text already there is not added twice.
	 */
	@Test
	public void dictionaryValues() throws Exception {
		DictionaryManager dictionaries = new DictionaryManager((IDictionaryManager) platform.getRemoteInterface(IDictionaryManager.class,
				"dictionaryManagerService"));
		Dictionary buildings = dictionaries.getDictionary(2);
		DictionaryValue blok = dictionaries.get(2, "blok");
		DictionaryValue tower = new DictionaryValue(0, "wieżowiec", buildings.getLocale());
		tower.setCanonicalId(blok.getId());
		int id = dictionaries.put(buildings, tower);
		assertEquals(id, dictionaries.put(buildings, new DictionaryValue(0, "Wieżowiec ", buildings.getLocale())));
		DictionaryValue added = value(dictionaries.getDictionaryValues(buildings), id);
		assertFalse(added.isCanonical());
		assertEquals("blok", added.getCanonicalValue());
		added.setValue("wieżowiec wysoki");
		dictionaries.put(buildings, added);
		assertEquals("wieżowiec wysoki", value(dictionaries.getDictionaryValues(buildings), id).getValue());
		for (DictionaryValue canonical : new DictionaryValue[] { blok, dictionaries.get(2, "kamienica") }) {
			try {
				canonical.setValue("zmieniona");
				dictionaries.put(buildings, canonical);
				fail("zmieniono wartość kanoniczną");
			} catch (PlatformDataException expected) {
			}
			try {
				dictionaries.remove(buildings, canonical);
				fail("usunięto wartość kanoniczną");
			} catch (PlatformDataException expected) {
			}
		}
		dictionaries.remove(buildings, added);
		assertNull(value(dictionaries.getDictionaryValues(buildings), id));
	}

	private static DictionaryValue value(List<DictionaryValue> values, int id) {
		for (DictionaryValue v : values) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Import translations: one per source, dictionary (parent) and text, listed per dictionary or per
	 * source and parent; removed one by one.
	 */
	@Test
	public void translations() throws Exception {
		ITranslationStoreManager store = (ITranslationStoreManager) platform.getRemoteInterface(ITranslationStoreManager.class,
				"translationManagerService");
		IDictionaryManager dictionaries = (IDictionaryManager) platform.getRemoteInterface(IDictionaryManager.class, "dictionaryManagerService");
		List<DictionaryValue> buildings = dictionaries.getDictionaryValues(2);
		store.put(new DictionaryValueTranslation("oferty.net", 2, "Blok mieszkalny", buildings.get(1)));
		store.put(new DictionaryValueTranslation("oferty.net", 2, "blok mieszkalny", buildings.get(0)));
		store.put(new DictionaryValueTranslation("agencjanet", 2, "Blok mieszkalny", buildings.get(0)));
		store.put(new DictionaryValueTranslation("oferty.net", 3, "cegła", dictionaries.getDictionaryValues(3).get(0)));
		assertEquals(2, store.getDictionaryTranslations(2).size());
		List<DictionaryValueTranslation> fromOfertyNet = store.getDictionaryTranslations(2, "oferty.net");
		assertEquals(1, fromOfertyNet.size());
		assertEquals(buildings.get(0).getId(), fromOfertyNet.get(0).getTranslateTo().getId());
		store.remove(fromOfertyNet.get(0));
		assertEquals("agencjanet", store.getDictionaryTranslations(2).get(0).getSourceId());

		ILocationDAO locations = platform.getLocationDAO();
		Location warsaw = locations.getLocationById(351);
		store.put(new LocationValueTranslation("oferty.net", locations.getRootLocation(), "W-wa", warsaw));
		store.put(new LocationValueTranslation("oferty.net", warsaw, "Srodmiescie", locations.getLocationById(352)));
		List<LocationValueTranslation> underWarsaw = store.getLocationTranslations(351, "oferty.net");
		assertEquals(1, underWarsaw.size());
		assertEquals("Śródmieście", underWarsaw.get(0).getTranslateTo().getName());
		assertTrue(store.getLocationTranslations(351, "wspon").isEmpty());
	}

	/**
	 * The locations tree as the location dialog changes it: a new quarter of a town, renamed; a taken
	 * name, a location with children and a canonical one are refused.
	 */
	@Test
	public void locationsTree() throws Exception {
		LocationDAO locations = new LocationDAO(platform.getLocationDAO());
		Location warsaw = locations.getLocationById(351);
		int children = locations.getLocationByParent(warsaw).size();
		Location quarter = locations.putLocation(new Location(0, LocationType.QUARTER, warsaw, "Ochota"));
		Location neighbourhood = locations.putLocation(new Location(0, LocationType.NEIGHBORHOOD, quarter, "Szczęśliwice"));
		assertEquals(children + 1, locations.getLocationByParent(warsaw).size());
		assertEquals(neighbourhood, locations.getLocationByName("szczęśliw").get(0));
		quarter.setName("Ochota Zachodnia");
		assertEquals("Ochota Zachodnia", locations.putLocation(quarter).getName());
		refused(locations, new Location(0, LocationType.QUARTER, warsaw, "mokotów"), null);
		refused(locations, null, quarter);
		refused(locations, null, locations.getLocationById(352));
		locations.removeLocation(neighbourhood);
		locations.removeLocation(quarter);
		assertEquals(children, platform.getLocationDAO().getLocationByParent(warsaw).size());
	}

	/**
	 * A quarter added to a town whose quarters were not listed yet joins the others; none vanish.
	 */
	@Test
	public void locationAddedBeforeTheTreeWasListed() throws Exception {
		int children = platform.getLocationDAO().getLocationByParent(platform.getLocationDAO().getLocationById(351)).size();
		LocationDAO locations = new LocationDAO(platform.getLocationDAO());
		Location warsaw = locations.getLocationById(351);
		Location quarter = locations.putLocation(new Location(0, LocationType.QUARTER, warsaw, "Wawer"));
		try {
			assertEquals(children + 1, locations.getLocationByParent(warsaw).size());
		} finally {
			locations.removeLocation(quarter);
		}
	}

	private static void refused(LocationDAO locations, Location put, Location remove) {
		try {
			if (put != null) {
				locations.putLocation(put);
			} else {
				locations.removeLocation(remove);
			}
			fail("przyjęto " + (put != null ? put : remove));
		} catch (PlatformException expected) {
		}
	}

	/**
	 * Streets of a locality as the street page changes them: added once, found as similar, renamed,
	 * and removed after its customers were moved to another street; canonical streets stay.
	 */
	@Test
	public void streets() throws Exception {
		LocationDAO locations = new LocationDAO(platform.getLocationDAO());
		Location warsaw = locations.getLocationById(351);
		// the page lists the streets first
		Street canonical = locations.getStreetByLocation(warsaw).get(0);
		Street lipowa = locations.putStreet(warsaw, "Lipowa");
		assertFalse(lipowa.isCanonical());
		try {
			locations.putStreet(warsaw, "lipowa");
			fail("dodano ulicę drugi raz");
		} catch (PlatformException expected) {
		}
		assertEquals("[Lipowa]", platform.getLocationDAO().getSimilarStreets(new Street(0, "ul. Lipowa", warsaw), warsaw).toString());
		lipowa.setName("Lipowa Dolna");
		assertEquals("Lipowa Dolna", locations.putStreet(warsaw, lipowa).getName());
		try {
			canonical.setName("Inna");
			locations.putStreet(warsaw, canonical);
			fail("zmieniono ulicę kanoniczną");
		} catch (PlatformException expected) {
		}

		ICustomerDAO customers = platform.getCustomerDAO();
		for (int i = 0; i < 2; i++) {
			Customer c = new Customer();
			c.setAddress(new Address(0));
			c.getAddress().setCity(warsaw);
			c.getAddress().setStreet(lipowa);
			customers.put(c);
		}
		List<Customer> onLipowa = customers.getByStreet(lipowa);
		assertEquals(2, onLipowa.size());
		Street target = platform.getLocationDAO().getStreetByName(warsaw, "Grochowska");
		for (Customer c : onLipowa) {
			c.getAddress().setStreet(target);
		}
		customers.put(onLipowa.toArray(new Customer[onLipowa.size()]));
		locations.removeStreet(warsaw, lipowa);
		assertEquals(2, customers.getByStreet(target).size());
		assertFalse(locations.getStreetByLocation(warsaw).contains(lipowa));
		try {
			locations.removeStreet(warsaw, target);
			fail("usunięto ulicę kanoniczną");
		} catch (PlatformException expected) {
		}
	}
}
