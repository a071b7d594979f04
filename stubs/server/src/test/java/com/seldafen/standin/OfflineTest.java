/*
 * The emergency mode ("tryb awaryjny") against the stand-in, through the program's own code: the data
 * file asked for as the offline wizard and the scheduler ask (IOfflineManager), announced by
 * BackupReady on the event queue and downloaded over WebDAV by the program's document manager, read
 * by the program's OfflinePlatform (rcp.core) with the day's key from the admin panel's key list and
 * the agent's password - offers with their details, owners and notes, requests with their customers,
 * the customers and the dictionaries; wrong password, key or file; what the offline permissions put
 * into the file.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.BackupReady;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IOfflineManager;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.events.BackupFileDownloaded;
import com.seldafen.platform3000.rcp.offline.OfflineExportScheduler;
import com.seldafen.platform3000.rcp.offline.OfflineFileManager;
import com.seldafen.platform3000.rcp.offline.OfflinePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IPath;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OfflineTest {

	private static final String PASSWORD = "Haslo123";

	private StandIn server;
	private Platform5000UI ui;
	private OfferType flats;
	private Location mokotow;
	private final List<File> files = new ArrayList<File>();

	@Before
	public void start() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account",
				"jan.kowalski@agencja.example:" + PASSWORD + ":1:Agencja Testowa" });
		reset(Platform5000.class, "self", "session");
		reset(Platform5000UI.class, "self");
		assertTrue(Platform5000.getSession().connect("http://localhost:" + server.getPort() + "/platform5000/",
				"jan.kowalski@agencja.example;1", PASSWORD));
		ui = Platform5000UI.getDefault();
		// the offer languages come from the agency's settings, kept in the workbench's store
		Field locales = Platform5000UI.class.getDeclaredField("availableLocale");
		locales.setAccessible(true);
		locales.set(ui, new ArrayList<Locale>(Arrays.asList(Locale.getDefault())));
		flats = Platform5000.getInstance().getOfferTypes().get(0);
		mokotow = ui.getLocationDAO().getLocationById(353);
	}

	@After
	public void stop() throws Exception {
		location(null);
		Platform5000.getSession().disconnect();
		server.stop();
		for (File f : files) {
			FileUtils.deleteQuietly(f);
		}
	}

	/**
	 * Create the file now, then start offline from it: what the agency has is read back from the
	 * file with the day's key and the password.
	 */
	@Test
	public void createAndReadOffline() throws Exception {
		DictionaryValue ownership = dictionary().getDictionaryValues(3).get(1);
		Customer anna = customer("Anna", "Nowak", "601202303");
		Property flat = property(mokotow, 450000f, anna, ownership);
		PropertyDescription d = new PropertyDescription();
		d.setOfferId(flat.getId());
		d.setDescription("Jasne mieszkanie\nblisko metra");
		d.setNotes("Klucze u dozorcy");
		ui.getPropertyDAO().put(d);
		Property second = property(ui.getLocationDAO().getLocationById(354), 620000f, customer("Piotr", "Wiśniewski", "700800900"), null);
		Request r = new Request();
		r.addOfferType(flats);
		r.setSale(true);
		r.setCustomer(customer("Ewa", "Zielińska", "600100200"));
		r.getFirstFilter().set(Criteria.in("location", new Comparable[] { mokotow }));
		r.setDescription("Szuka mieszkania z balkonem");
		int rid = ui.getRequestDAO().put(r, Locale.getDefault());

		OfflinePlatform offline = new OfflinePlatform(backupFile(), key(0), PASSWORD);
		assertTrue(offline.connect());
		assertEquals(2, offline.getPropertyDAO().getHeadersCount());
		Property read = offline.getPropertyDAO().getById(flat.getId());
		assertEquals(flat.getSecondaryId(), read.getSecondaryId());
		assertEquals("Warszawa, Mokotów", read.getLocation().getDisplayName());
		assertEquals(450000f, read.getSalePrice().getValue(), 0.01f);
		assertEquals(ownership.getValue(), read.getOwnershipType().getValue());
		assertEquals("aktualna", read.getOfferState().getValue());
		assertTrue(read.getSourceAgencyLogin() == null || read.getSourceAgencyLogin().length() == 0);
		assertEquals("Nowak Anna", read.getCustomer().toString());
		PropertyDescription readDescription = (PropertyDescription) offline.getPropertyDAO().getById(PropertyParametrs.DESCRIPTION,
				flat.getId());
		assertEquals("Jasne mieszkanie\r\nblisko metra\r\n", readDescription.getDescription());
		assertEquals("Klucze u dozorcy\r\n", readDescription.getNotes());
		assertEquals("Warszawa, Wola", offline.getPropertyDAO().getById(second.getId()).getLocation().getDisplayName());

		Request readRequest = offline.getRequestDAO().getById(rid);
		assertEquals("Zielińska Ewa", readRequest.getCustomer().toString());
		assertEquals("600100200", readRequest.getCustomer().getMainEmploye().getPhone());
		Location wanted = (Location) readRequest.getFirstFilter().getCriteria("location").getItems()[0];
		assertEquals("Warszawa, Mokotów", wanted.getDisplayName());
		// CustomerListView asks for the count before the list
		assertEquals(3, offline.getCustomerDAO().getCustomersCount());
		assertEquals(3, offline.getCustomerDAO().getCustomers().size());

		IDictionaryManager offlineDictionary = (IDictionaryManager) offline.getRemoteInterface(IDictionaryManager.class, null);
		assertEquals(dictionary().getDictionaryValues(43).size(), offlineDictionary.getDictionaryValues(43).size());
	}

	/**
	 * The file opens only with the agent's password and the key of the day it was made; a missing
	 * file is no start.
	 */
	@Test
	public void wrongPasswordKeyOrFile() throws Exception {
		property(mokotow, 300000f, customer("Anna", "Nowak", "601202303"), null);
		File file = backupFile();
		assertRefused(new OfflinePlatform(file, key(0), "Haslo124"));
		assertRefused(new OfflinePlatform(file, key(-1), PASSWORD));
		assertFalse(new OfflinePlatform(new File(file.getPath() + ".brak"), key(0), PASSWORD).connect());
		assertTrue(new OfflinePlatform(file, key(0), PASSWORD).connect());
	}

	/**
	 * Owners and customers go into the file only for an agent allowed to work offline with the
	 * identification data; an agent allowed neither kind of offline work gets no file.
	 */
	@Test
	public void offlinePermissions() throws Exception {
		Property flat = property(mokotow, 300000f, customer("Anna", "Nowak", "601202303"), null);
		allow(ActivityList.WORK_OFFLINE_WITH_ID, false);
		OfflinePlatform offline = new OfflinePlatform(backupFile(), key(0), PASSWORD);
		assertTrue(offline.connect());
		assertNull(offline.getPropertyDAO().getById(flat.getId()).getCustomer());
		assertTrue(offline.getCustomerDAO().getCustomers().isEmpty());

		allow(ActivityList.WORK_OFFLINE, false);
		offlineManager().createOfflineBackup();
		assertTrue(events().isEmpty());
	}

	/**
	 * Automatic download: the scheduler, hearing BackupReady from the event queue, saves the file as
	 * <workspace>/offline/<MD5 of the agent id>.a3k with its description and tells the program
	 * (BackupFileDownloaded, what the offline wizard waits for); the emergency login lists it.
	 */
	@Test
	public void schedulerSavesTheFile() throws Exception {
		property(mokotow, 300000f, customer("Anna", "Nowak", "601202303"), null);
		File workspace = File.createTempFile("workspace", "");
		workspace.delete();
		files.add(workspace);
		location(IPath.fromOSString(workspace.getPath()));
		final List<Object> downloaded = new ArrayList<Object>();
		ui.addPlatformEventListener(new IPlatformEventListener() {
			public void onPlatformEvent(PlatformEvent event) {
				if (event instanceof BackupFileDownloaded) {
					downloaded.add(event.getSource());
				}
			}
		});
		new OfflineExportScheduler();

		// what the scheduler's thread asks for every 90 minutes, then the events as the program's
		// event thread hands them on
		offlineManager().createOfflineBackup();
		for (PlatformEvent e : events()) {
			ui.publishEvent(e);
		}
		File file = new File(workspace, "offline/" + PlatformEncrypter.MD5(Platform5000.getSession().getAgentData().getId() + "")
				+ ".a3k");
		assertEquals(Arrays.asList(file), downloaded);
		Map<String, File> list = OfflineFileManager.getFiles();
		assertEquals(1, list.size());
		assertTrue(list.keySet().iterator().next().startsWith("Jan Kowalski (Agencja Testowa), "));
		assertEquals(file, list.values().iterator().next());
		assertTrue(new OfflinePlatform(file, key(0), PASSWORD).connect());
	}

	/**
	 * As the offline wizard and scheduler: asks for the file, waits for BackupReady on the event
	 * queue, downloads it through the program's document manager.
	 */
	private File backupFile() throws Exception {
		offlineManager().createOfflineBackup();
		String name = null;
		for (PlatformEvent e : events()) {
			if (e instanceof BackupReady) {
				name = ((BackupReady) e).getFilename();
			}
		}
		if (name == null) {
			fail("brak zdarzenia BackupReady");
		}
		InputStream in = ui.getDocumentManager().get(name);
		File file = File.createTempFile("offline", ".a3k");
		files.add(file);
		FileOutputStream out = new FileOutputStream(file);
		IOUtils.copy(in, out);
		out.close();
		in.close();
		return file;
	}

	/**
	 * The offline key of today plus the given number of days, from the admin panel's key list.
	 */
	private String key(int days) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		Map<Date, String> keys = ui.getAgencyAdminManager().getOfflineKeyList(c.getTime(), c.getTime());
		assertEquals(1, keys.size());
		return keys.values().iterator().next();
	}

	private static void assertRefused(OfflinePlatform offline) {
		try {
			offline.connect();
			fail("otwarto plik");
		} catch (PlatformConnectException e) {
			assertEquals("Nieprawidłowe hasło!", e.getMessage());
		}
	}

	private void allow(Activity activity, boolean allow) {
		ServerState state = server.getState();
		for (Group g : state.getGroups(Platform5000.getSession().getAgentData())) {
			state.getGroupActivity(g, activity).setAllow(allow);
		}
	}

	private IOfflineManager offlineManager() {
		return (IOfflineManager) ui.getRemoteInterface(IOfflineManager.class, "offlineManagerService");
	}

	private List<PlatformEvent> events() {
		return ((IRemoteEventManager) ui.getRemoteInterface(IRemoteEventManager.class, "remoteEventManagerService"))
				.getRemoteEvents();
	}

	private IDictionaryManager dictionary() {
		return (IDictionaryManager) ui.getRemoteInterface(IDictionaryManager.class, "dictionaryManagerService");
	}

	private Customer customer(String name, String surname, String phone) throws Exception {
		Customer c = new Customer();
		c.setAddress(new Address(0));
		c.setMainEmploye(new Employe(name, surname, phone));
		return ui.getCustomerDAO().getById(ui.getCustomerDAO().put(c));
	}

	private Property property(Location location, float price, Customer owner, DictionaryValue ownership) throws Exception {
		Property p = new Property();
		p.addOfferType(flats);
		p.setSale(true);
		p.setLocation(location);
		p.setSalePrice(new Price(price, ui.getCurrencyManagerService().getDefault()));
		p.setLivingArea(52.5f);
		p.setRoomsNr(3);
		p.setOwnershipType(ownership);
		p.setOfferState(dictionary().getDictionaryValues(43).get(0));
		p.setCustomer(owner);
		int id = ui.getPropertyDAO().put(p);
		// as the new offer wizard: the offer's details saved with it
		PropertyDetails details = new PropertyDetails();
		details.setOfferId(id);
		ui.getPropertyDAO().put(details);
		return ui.getPropertyDAO().getById(id);
	}

	/**
	 * The workspace the program's Platform.getLocation() gives (running without OSGi it has none).
	 */
	private static void location(IPath path) throws Exception {
		Field f = InternalPlatform.class.getDeclaredField("cachedInstanceLocation");
		f.setAccessible(true);
		f.set(InternalPlatform.getDefault(), path);
	}

	private static void reset(Class<?> clazz, String... fields) throws Exception {
		for (String name : fields) {
			Field f = clazz.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
