/*
 * The emergency mode ("tryb awaryjny") against the stand-in: the agent's data file the stand-in
 * makes is read back by the program's own OfflinePlatform (rcp.core) with the day's offline key and
 * the agent's password - offers with their details, owners and notes, requests with their customers,
 * and the dictionaries.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.OfflinePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OfflineTest {

	private StandIn server;
	private Platform5000UI ui;

	@Before
	public void start() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:Haslo123:1:Agencja Testowa" });
		reset(Platform5000.class, "self", "session");
		reset(Platform5000UI.class, "self");
		assertTrue(Platform5000.getSession().connect("http://localhost:" + server.getPort() + "/platform5000/",
				"jan.kowalski@agencja.example;1", "Haslo123"));
		ui = Platform5000UI.getDefault();
		Field locales = Platform5000UI.class.getDeclaredField("availableLocale");
		locales.setAccessible(true);
		locales.set(ui, new ArrayList<Locale>(Arrays.asList(Locale.getDefault())));
	}

	@After
	public void stop() throws Exception {
		Platform5000.getSession().disconnect();
		server.stop();
	}

	@Test
	public void readBackup() throws Exception {
		OfferType flats = Platform5000.getInstance().getOfferTypes().get(0);
		Location mokotow = ui.getLocationDAO().getLocationById(353);
		Customer anna = customer("Anna", "Nowak");
		Property p = new Property();
		p.addOfferType(flats);
		p.setSale(true);
		p.setLocation(mokotow);
		p.setSalePrice(new Price(450000f, ui.getCurrencyManagerService().getDefault()));
		p.setLivingArea(52.5f);
		p.setRoomsNr(3);
		p.setCustomer(anna);
		int id = ui.getPropertyDAO().put(p);
		PropertyDescription d = new PropertyDescription();
		d.setOfferId(id);
		d.setDescription("Jasne mieszkanie\nblisko metra");
		d.setNotes("Klucze u dozorcy");
		ui.getPropertyDAO().put(d);
		Request r = new Request();
		r.addOfferType(flats);
		r.setSale(true);
		r.setCustomer(customer("Ewa", "Zielińska"));
		r.getFirstFilter().set(Criteria.in("location", new Comparable[] { mokotow }));
		int rid = ui.getRequestDAO().put(r, Locale.getDefault());

		ServerState state = server.getState();
		Session s = state.getSessions().get(0);
		Session.CURRENT.set(s);
		Field rmiField = StandIn.class.getDeclaredField("rmi");
		rmiField.setAccessible(true);
		byte[] bytes = new OfflineService(state, (RmiHandler) rmiField.get(server)).backup(s, new Date());
		Session.CURRENT.remove();
		File file = File.createTempFile("offline", ".a3k");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		String key = state.data(s.getAgency()).offlineKey(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

		java.io.ByteArrayOutputStream dec = new java.io.ByteArrayOutputStream();
		new com.seldafen.platform3000.model.utils.PlatformEncrypter(key + com.seldafen.platform3000.model.utils.PlatformEncrypter.MD5("Haslo123")).decrypt(new java.io.ByteArrayInputStream(bytes), dec);
		java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(dec.toByteArray()));
		zis.getNextEntry();
		System.out.println(new String(org.apache.commons.io.IOUtils.toByteArray(zis), "UTF-8"));
		OfflinePlatform offline = new OfflinePlatform(file, key, "Haslo123");
		assertTrue(offline.connect());
		Property read = offline.getPropertyDAO().getById(id);
		System.out.println(read.getSecondaryId() + " " + read.getLocation() + " " + read.getSalePrice() + " " + read.getLivingArea() + " " + read.getCustomer());
		System.out.println(((PropertyDescription) offline.getPropertyDAO().getById(PropertyParametrs.DESCRIPTION, id)).getDescription());
		System.out.println(offline.getRequestDAO().getById(rid).getCustomer());
		System.out.println(offline.getCustomerDAO().getCustomers());
		System.out.println(offline.getRemoteInterface(com.seldafen.platform3000.model.interfaces.IDictionaryManager.class, null));
		file.delete();
	}

	private Customer customer(String name, String surname) throws Exception {
		Customer c = new Customer();
		c.setAddress(new Address(0));
		c.setMainEmploye(new Employe(name, surname, "600100200"));
		return ui.getCustomerDAO().getById(ui.getCustomerDAO().put(c));
	}

	private static void reset(Class<?> clazz, String... fields) throws Exception {
		for (String name : fields) {
			Field f = clazz.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
