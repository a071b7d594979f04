/*
 * Customers and requests against the stand-in, through the client's own remote proxies (com.seldafen.platform3000.client
 * Platform5000) as the program's DAO wrappers call them: the lists, adding and editing with the change
 * history, the phone search, deleting a customer with its offers and requests, the offers and requests
 * of a customer and their "Usuń" in the customer's tab, the events the calling session hears of its own
 * changes, and offers for a request from the MLS offer bank of another agency.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.agencja3000.common.ui.list.CustomerOfferTable;
import com.seldafen.agencja3000.common.ui.views.tabs.CustomerEditTab;
import com.seldafen.agencja3000.common.ui.wizards.NewCustomerAddPage;
import com.seldafen.agencja3000.core.standard.views.tabs.CustomerPropertyTable;
import com.seldafen.agencja3000.core.standard.views.tabs.CustomerRequestTable;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankDAO;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.interfaces.ISourceAgencyDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class CustomersRequestsTest {

	private static final Locale PL = new Locale("pl", "PL");

	private StandIn server;
	private Platform5000 platform;

	@Before
	public void start() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "ewa.zielinska@druga.example:haslo2:3:Agencja Druga" });
	}

	@After
	public void stop() throws Exception {
		logout();
		server.stop();
	}

	@Test
	public void addEditListAndHistory() throws Exception {
		login("jan.kowalski@agencja.example;1", "haslo");
		ICustomerDAO customers = platform.getCustomerDAO();
		Customer anna = customer("Anna", "Nowak", "601202303");
		Employe piotr = new Employe("Piotr", "Nowak", "602303404");
		anna.getEmployes().add(piotr);
		int id = customers.put(anna);
		customers.put(customer("Jan", "Wiśniewski", "700800900"));

		assertEquals(2, customers.getCustomersCount());
		assertEquals(1, customers.getCustomers(1, 1, PL).size());
		anna = customers.getById(id, PL);
		assertEquals("1", anna.getSecondaryId());
		assertTrue(anna.isFullLoaded());
		Date added = anna.getEmployes().get(0).getModifyDate();
		assertEquals("Jan", anna.getEmployes().get(0).getModifiedBy().getName());

		// the customer changes, the person does not; then the person changes
		anna.getMainEmploye().setMobile("501501501");
		customers.put(anna);
		Thread.sleep(5);
		anna = customers.getById(id, PL);
		assertEquals(added, anna.getEmployes().get(0).getModifyDate());
		anna.getEmployes().get(0).setMobile("603111222");
		customers.put(anna);

		assertEquals(3, customers.getCustomerHistory(id).size());
		assertEquals("501501501", customers.getCustomerHistory(id).get(1).getMainEmploye().getMobile());
		// the main person is one of the customer's persons: Piotr, Anna, Anna changed, Piotr changed
		List<Employe> persons = customers.getEmployeHistory(id);
		assertEquals(4, persons.size());
		assertNull(persons.get(0).getMobile());
		assertEquals("501501501", persons.get(2).getMobile());
		assertEquals("603111222", persons.get(3).getMobile());
		assertTrue(persons.get(3).getModifyDate().after(added));
	}

	@Test
	public void phoneSearchLooksInEveryPhone() throws Exception {
		login("jan.kowalski@agencja.example;1", "haslo");
		ICustomerDAO customers = platform.getCustomerDAO();
		Customer anna = customer("Anna", "Nowak", "601202303");
		anna.getMainEmploye().setMobile("501-501-501");
		customers.put(anna);
		Customer marek = customer("Marek", "Nowak", "700800900");
		marek.getAddress().setPhone2("22 501 59 15");
		customers.put(marek);
		customers.put(customer("Jan", "Wiśniewski", "600100200"));

		Filter f = new Filter();
		f.set(Criteria.like("phone", "501 501"));
		assertEquals(Arrays.asList("Anna"), names(customers.getCustomers(f, PL)));
		f.set(Criteria.like("phone", "5015"));
		assertEquals(Arrays.asList("Anna", "Marek"), names(customers.getCustomers(f, PL)));
		// the other criteria still apply
		f.set(Criteria.like("name", "mar"));
		assertEquals(Arrays.asList("Marek"), names(customers.getCustomers(f, PL)));
		f.remove("phone");
		f.set(Criteria.like("surname", "wiś"));
		f.remove("name");
		assertEquals(Arrays.asList("Jan"), names(customers.getCustomers(f, PL)));
	}

	@Test
	public void requestsAndOffersOfACustomer() throws Exception {
		login("jan.kowalski@agencja.example;1", "haslo");
		IRequestDAO requests = platform.getRequestDAO();
		Customer anna = platform.getCustomerDAO().getById(platform.getCustomerDAO().put(customer("Anna", "Nowak", "601202303")), PL);
		Customer marek = platform.getCustomerDAO().getById(platform.getCustomerDAO().put(customer("Marek", "Nowak", "700800900")), PL);
		int flat = requests.put(request(anna, 0, true), PL);
		requests.put(request(anna, 1, false), PL);
		requests.put(request(marek, 0, true), PL);

		platform.getPropertyDAO().put(property(marek, 500000f, false));
		assertEquals(3, requests.getHeaders(PL).size());
		assertEquals(2, requests.getHeaders(anna, PL).size());
		assertEquals(1, platform.getPropertyDAO().getHeaders(marek, PL).size());
		assertTrue(platform.getPropertyDAO().getHeaders(anna, PL).isEmpty());
		Request r = requests.getById(flat, PL);
		assertEquals("1", r.getSecondaryId());
		r.setDescription("Szuka mieszkania blisko metra.");
		requests.put(r, PL);
		assertEquals("Szuka mieszkania blisko metra.", requests.getBySecondaryId(new String[] { "1" }).get(0).getDescription());

		requests.remove(flat);
		assertNull(requests.getById(flat, PL));
		assertEquals(1, requests.getHeaders(anna, PL).size());
		assertEquals(1, requests.getDeletedBetween(null, null).size());
	}

	@Test
	public void deletingACustomerDeletesItsOffersAndRequests() throws Exception {
		login("jan.kowalski@agencja.example;1", "haslo");
		ICustomerDAO customers = platform.getCustomerDAO();
		Customer anna = customers.getById(customers.put(customer("Anna", "Nowak", "601202303")), PL);
		Customer marek = customers.getById(customers.put(customer("Marek", "Nowak", "700800900")), PL);
		int request = platform.getRequestDAO().put(request(anna, 0, true), PL);
		int others = platform.getRequestDAO().put(request(marek, 0, true), PL);
		int offer = platform.getPropertyDAO().put(property(anna, 500000f, false));

		customers.remove(anna.getId());
		assertNull(customers.getById(anna.getId(), PL));
		assertNull(platform.getRequestDAO().getById(request, PL));
		assertNull(platform.getPropertyDAO().getById(offer));
		assertEquals(marek.getId(), platform.getRequestDAO().getById(others, PL).getCustomer().getId());
		assertEquals(1, customers.getDeletedBetween(null, null).size());
		try {
			customers.remove(anna.getId());
			fail("usunięto usuniętego kontrahenta");
		} catch (PlatformDataException e) {
			assertEquals("Nie ma kontrahenta " + anna.getId(), e.getMessage());
		}
		customers.restore(anna.getId());
		assertEquals("Anna", customers.getById(anna.getId(), PL).getMainEmploye().getName());
	}

	@Test
	public void removeInACustomersTabAsksThenDeletes() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		// the delete jobs go through Platform5000UI: a fresh one, logged in to this stand-in
		platform = ClientFixture.login(server);
		Customer anna = platform.getCustomerDAO().getById(platform.getCustomerDAO().put(customer("Anna", "Nowak", "601202303")), PL);
		Property offer = platform.getPropertyDAO().getById(platform.getPropertyDAO().put(property(anna, 500000f, false)));
		Request request = platform.getRequestDAO().getById(platform.getRequestDAO().put(request(anna, 0, true), PL), PL);
		Shell shell = new Shell(Display.getDefault());
		try {
			// "Usuń" of the "Oferty i poszukujący" tab: Cancel keeps the offer, OK deletes it; then the request
			CustomerOfferTable offers = new CustomerPropertyTable(null, shell, anna);
			assertTrue(removeInTab(offers, offer, "Cancel").contains("wybraną ofertę (1)"));
			assertEquals(1, platform.getPropertyDAO().getHeaders(anna, PL).size());
			removeInTab(offers, offer, "OK");
			assertTrue(removeInTab(new CustomerRequestTable(null, shell, anna), request, "OK").contains("wybranego poszukującego (1)"));
			long end = System.currentTimeMillis() + 10000;
			while (!(platform.getPropertyDAO().getHeaders(anna, PL).isEmpty() && platform.getRequestDAO().getHeaders(anna, PL).isEmpty()
					&& Job.getJobManager().isIdle())) {
				assertTrue("not deleted", System.currentTimeMillis() < end);
				try {
					Display.getDefault().readAndDispatch();
				} catch (SWTException noWorkbench) {
					// the delete jobs end by refreshing the workbench's lists; these tests have none
				}
				Thread.sleep(50);
			}
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The add page of the customer wizards shown before it is given the search data: the company
	 * form, incomplete until the company is named, and a company once filled.
	 */
	@Test
	public void customerAddPageWithoutSearchData() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		platform = ClientFixture.login(server);
		Shell shell = new Shell(Display.getDefault());
		try {
			NewCustomerAddPage page = new NewCustomerAddPage(null);
			page.createControl(shell);
			page.setVisible(true);
			assertEquals("Podaj nazwę firmy!", page.getMessage());
			assertFalse(page.isPageComplete());
			assertEquals(2, page.getCustomer().getType());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * The customer tab (CustomerEditTab) of a company customer without a main employee saves the
	 * owner typed in its fields as the customer's main employee.
	 */
	@Test
	public void customerTabSavesTheOwnerOfACustomerWithoutOne() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		platform = ClientFixture.login(server);
		// no workbench: the agent's preferences (the contacts table's columns) are a plain store
		Field store = Platform5000UI.class.getDeclaredField("userPreferenceStore");
		store.setAccessible(true);
		store.set(Platform5000UI.getDefault(), new PreferenceStore());
		final Customer company = new Customer(0);
		company.setType(2);
		final MFormToolkit toolkit = new MFormToolkit(Display.getDefault());
		Shell shell = new Shell(Display.getDefault());
		// the forms' section layout asks the OSGi platform for the system, which isn't here
		shell.setLayoutDeferred(true);
		try {
			CustomerEditTab tab = new CustomerEditTab();
			tab.createTabControl(ClientFixture.editor(company, toolkit), shell);
			Field ownerSurname = CustomerEditTab.class.getDeclaredField("ownerSurname");
			ownerSurname.setAccessible(true);
			((Text) ownerSurname.get(tab)).setText("Wrona");
			tab.doSave();
			assertEquals("Wrona", company.getMainEmploye().getSurname());
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
	}

	/** The tab's "Usuń" on the item, its question answered with the button; the question's text. */
	private static String removeInTab(CustomerOfferTable tab, Offer item, final String button) throws Exception {
		Method select = CustomerOfferTable.class.getDeclaredMethod("setSelectedOffer", Offer.class);
		select.setAccessible(true);
		select.invoke(tab, item);
		final StringBuilder asked = new StringBuilder();
		Display.getDefault().timerExec(300, new Runnable() {
			public void run() {
				for (Shell s : Display.getDefault().getShells()) {
					if (s.isVisible() && "Usuń".equals(s.getText())) {
						read(s, button, asked).notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		});
		Method remove = tab.getClass().getDeclaredMethod("performRemove");
		remove.setAccessible(true);
		remove.invoke(tab);
		return asked.toString();
	}

	/** Reads the labels of the dialog; its button of that text. */
	private static Button read(Composite c, String button, StringBuilder asked) {
		Button found = null;
		for (Control child : c.getChildren()) {
			if (child instanceof Label) {
				asked.append(((Label) child).getText());
			} else if (child instanceof Button && button.equals(((Button) child).getText())) {
				found = (Button) child;
			} else if (child instanceof Composite) {
				Button inside = read((Composite) child, button, asked);
				found = inside != null ? inside : found;
			}
		}
		return found;
	}

	@Test
	public void theCallingSessionHearsOfItsOwnChanges() throws Exception {
		// its lists learn only so of a restored request or customer, and a customer's offer table of a saved request
		login("jan.kowalski@agencja.example;1", "haslo");
		IRemoteEventManager queue = (IRemoteEventManager) platform.getRemoteInterface(IRemoteEventManager.class, "remoteEventManagerService");
		Customer anna = platform.getCustomerDAO().getById(platform.getCustomerDAO().put(customer("Anna", "Nowak", "601202303")), PL);
		int request = platform.getRequestDAO().put(request(anna, 0, true), PL);
		platform.getRequestDAO().remove(request);
		platform.getRequestDAO().restore(request);

		List<PlatformEvent> heard = queue.getRemoteEvents();
		assertEquals(4, heard.size());
		assertEquals(anna.getId(), ((CustomerEvent) heard.get(0)).getCustomerId());
		assertTrue(((RequestEvent) heard.get(1)).isInsert());
		assertTrue(((RequestEvent) heard.get(2)).isDelete());
		assertEquals(request, ((RequestEvent) heard.get(3)).getRequestId());
		assertTrue(((RequestEvent) heard.get(3)).isInsert());
	}

	@Test
	public void offersForARequestFromTheOfferBank() throws Exception {
		login("ewa.zielinska@druga.example;3", "haslo2");
		Customer owner = platform.getCustomerDAO().getById(platform.getCustomerDAO().put(customer("Ewa", "Kowalczyk", "600100200")), PL);
		int shared = platform.getPropertyDAO().put(property(owner, 500000f, true));
		platform.getPropertyDAO().put(property(owner, 900000f, true));
		platform.getPropertyDAO().put(property(owner, 450000f, false));
		logout();

		login("jan.kowalski@agencja.example;1", "haslo");
		IOfferBankDAO bank = (IOfferBankDAO) platform.getRemoteInterface(IOfferBankDAO.class, "offerBankService");
		List<OfferBankAgency> agencies = bank.getAllAgenciesFromFlow();
		assertEquals(1, agencies.size());
		assertEquals("Agencja Druga", agencies.get(0).getName());

		// the criteria of a request: a flat for sale for 400-650 thousand
		OfferFilter f = new OfferFilter();
		f.addOfferType(flat());
		f.setSale(true);
		f.set(Criteria.between("salePrice", new Price(400000f, pln()), new Price(650000f, pln())));
		List<Property> found = bank.getProperties("mls.agencja3000.com", f, agencies, true);
		assertEquals(1, found.size());
		Property p = found.get(0);
		assertEquals(String.valueOf(shared), p.getOryginalId());
		assertEquals("mls.agencja3000.com", p.getOfferSource());
		assertNull(p.getCustomer());
		ISourceAgencyDAO sources = (ISourceAgencyDAO) platform.getRemoteInterface(ISourceAgencyDAO.class, "sourceAgencyService");
		assertEquals("Agencja Druga", sources.getSourceAgency(p.getOfferSource(), p.getSourceAgencyLogin()).getName());

		assertEquals(1, bank.getProperties("mls.agencja3000.com", f, null, true).size());
		assertTrue(bank.getProperties("mls.agencja3000.com", f, Collections.singletonList(new OfferBankAgency(7, "Inna")), true).isEmpty());
		// own offers are not in the own offer bank
		platform.getPropertyDAO().put(property(platform.getCustomerDAO().getById(platform.getCustomerDAO().put(customer("Jan", "Lis", "1")), PL), 500000f, true));
		assertEquals(1, bank.getProperties("mls.agencja3000.com", f, null, true).size());
	}

	private void login(String user, String password) throws Exception {
		platform = ClientFixture.connect(server, user, password);
	}

	private void logout() {
		if (platform != null) {
			Platform5000.getSession().disconnect();
			platform = null;
		}
	}

	private static Customer customer(String name, String surname, String phone) {
		Customer c = new Customer(0);
		c.setMainEmploye(new Employe(name, surname, phone));
		c.setAddress(new Address(0));
		return c;
	}

	private Request request(Customer customer, int type, boolean sale) {
		Request r = new Request();
		r.setCustomer(customer);
		r.addOfferType(platform.getOfferTypes().get(type));
		r.setSale(sale);
		r.setRent(!sale);
		return r;
	}

	private Property property(Customer customer, float price, boolean exchanged) {
		Property p = new Property();
		p.setCustomer(customer);
		p.addOfferType(flat());
		p.setSale(true);
		p.setSalePrice(new Price(price, pln()));
		p.setOfferBank(exchanged);
		return p;
	}

	private OfferType flat() {
		return platform.getOfferTypes().get(0);
	}

	private Currency pln() {
		return ((ICurrencyManager) platform.getRemoteInterface(ICurrencyManager.class, "currencyManagerService")).getDefault();
	}

	private static List<String> names(List<Customer> customers) {
		List<String> result = new java.util.ArrayList<String>();
		for (Customer c : customers) {
			result.add(c.getMainEmploye().getName());
		}
		Collections.sort(result);
		return result;
	}
}
