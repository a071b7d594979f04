/*
 * Printing offers: the program's print manager (024 PrintManager, as PrintJob uses it) takes the
 * stand-in's templates and posts the printout to print/index.shtml; what the printout holds for the
 * template, the recipient and the options, and what the print page refuses.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.interfaces.IPrintManager;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.utils.PrintFieldUtils;
import com.seldafen.platform3000.rcp.client.PrintManager;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PrintTest {

	private static StandIn server;
	private Platform5000 platform;
	private PrintManager printManager;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ClientFixture.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		platform = ClientFixture.login(server);
		printManager = new PrintManager((IPrintManager) platform.getRemoteInterface(IPrintManager.class, "printManagerService"));
	}

	@After
	public void logout() {
		Platform5000.getSession().disconnect();
	}

	private Property flat(String houseNo, float price, int rooms, int floor) throws Exception {
		IPropertiesDAO dao = platform.getPropertyDAO();
		Property p = new Property();
		p.addOfferType(platform.getOfferTypes().get(0));
		p.setSale(true);
		p.setLocation(platform.getLocationDAO().getLocationById(353));
		p.setSalePrice(new Price(price, new Currency("PLN", 1)));
		p.setRoomsNr(rooms);
		p.setFloor(floor);
		p.setLivingArea(48f);
		p.setLocationNo(houseNo);
		int id = dao.put(p);
		PropertyDetails2 details2 = new PropertyDetails2();
		details2.setOfferId(id);
		details2.setCommisionMLS(2.5f);
		dao.put(details2);
		return dao.getById(id);
	}

	private String print(PrintTemplate template, Map<Integer, List<String>> printFields) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		printManager.print(out, template, printFields);
		return out.toString("UTF-8");
	}

	private PrintTemplate template(boolean idData) throws Exception {
		for (PrintTemplate t : printManager.getAll()) {
			if (t.hasIdData() == idData) {
				return t;
			}
		}
		throw new AssertionError("brak szablonu");
	}

	@Test
	public void printsSelectedOffersForCustomer() throws Exception {
		Customer ewa = new Customer();
		ewa.setMainEmploye(new Employe("Ewa", "Lis", "502300400"));
		ewa = platform.getCustomerDAO().getById(platform.getCustomerDAO().put(ewa));
		Property first = flat("12", 650000, 3, 4);
		Property second = flat("7", 899000, 2, 1);

		assertEquals(2, printManager.getAll().size());
		PrintTemplate template = printManager.getDefault();
		assertFalse(template.hasIdData());
		template.setProperties(Arrays.asList(first, second));
		template.setCustomer(ewa);
		template.setAgencyHeader(true);
		template.setCalcPayment(true);
		// the print fields page stores "name:on|off" per offer type; printed are the "on" ones in order
		Map<Integer, List<String>> printFields = new HashMap<Integer, List<String>>();
		List<String> names = new ArrayList<String>();
		for (Field f : PrintFieldUtils.getFieldsFromPreferences("floor:on;livingArea:off;roomsNr:on")) {
			if (f.isPrintable()) {
				names.add(f.getName());
			}
		}
		printFields.put(first.getId(), names);

		String html = print(template, printFields);

		assertTrue(html.contains("<b>Agencja Testowa</b>"));
		assertTrue(html.contains("Oferta przygotowana dla: <b>Ewa Lis (" + ewa.getSecondaryId() + ")</b>"));
		String one = html.substring(html.indexOf("<h2>Oferta " + first.getSecondaryId() + ","), html.indexOf("<h2>Oferta " + second.getSecondaryId() + ","));
		String two = html.substring(html.indexOf("<h2>Oferta " + second.getSecondaryId() + ","));
		assertTrue(one.contains("<td>Warszawa, Mokotów</td>"));
		assertTrue(one.indexOf("Piętro") < one.indexOf("Liczba pokoi"));
		assertFalse(one.contains("Powierzchnia mieszkalna"));
		// the second offer has no posted fields: the template's printable ones
		assertTrue(two.contains("<td class=\"l\">Powierzchnia mieszkalna</td><td>48 m²</td>"));
		assertTrue(two.contains("<td>899000 PLN</td>"));
		assertTrue(one.contains("Podatek od czynności cywilnoprawnych (2%)</td><td>13000 PLN"));
		assertTrue(one.contains("Prowizja agencji (2.5%)</td><td>16250 PLN"));
		assertFalse(html.contains("Numer budynku"));
	}

	@Test
	public void identificationDataOnlyOnTheirTemplate() throws Exception {
		Property p = flat("15", 540000, 2, 0);
		PrintTemplate withId = template(true);
		withId.setProperties(Arrays.asList(p));
		String html = print(withId, null);
		assertTrue(html.contains("<td class=\"l\">Numer budynku</td><td>15</td>"));
		// nothing asked for beyond the offer: no header, recipient or calculation
		assertFalse(html.contains("class=\"header\""));
		assertFalse(html.contains("przygotowana dla"));
		assertFalse(html.contains("Kalkulacja"));
	}

	@Test
	public void refusesUnknownTemplateOfferOrSession() throws Exception {
		PrintTemplate unknown = new PrintTemplate();
		unknown.setId(99);
		unknown.setProperties(new ArrayList<Property>());
		assertEquals("Nieznany szablon wydruku: 99", print(unknown, null));

		PrintTemplate template = printManager.getDefault();
		Property other = new Property(987654);
		template.setProperties(Arrays.asList(other));
		assertTrue(print(template, null).contains("Brak oferty o identyfikatorze 987654."));

		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/platform5000/print/index.shtml")
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write("template=1&properties=1".getBytes("UTF-8"));
		assertEquals(401, c.getResponseCode());
	}
}
