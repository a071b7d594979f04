/*
 * Filtering, matching, saved filters and baskets of the own lists (jobs.md 2.8), through the client's
 * own code as the program joins it - the caching DAO wrappers of rcp.core (Platform5000UI), the
 * handlers and converters of core.standard and the filter action of common.ui - against an
 * in-process stand-in.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.agencja3000.common.ui.actions.UserFilterAction;
import com.seldafen.agencja3000.common.ui.views.IAutoFilterConverter;
import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.core.standard.actions.CustomerToFilter;
import com.seldafen.agencja3000.core.standard.actions.PropertyToFilter;
import com.seldafen.agencja3000.core.standard.actions.RequestToFilter;
import com.seldafen.agencja3000.core.standard.handlers.FilterClearHandler;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IBasketDAO;
import com.seldafen.platform3000.model.interfaces.IOfferFilterDAO;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.rcp.client.BasketDAO;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;
import com.seldafen.platform3000.rcp.client.RequestDAO;
import com.seldafen.platform3000.rcp.client.SelectionFilter;
import com.seldafen.platform3000.rcp.client.interfaces.ISelectionTypeList;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FilteringTest {

	private static final String PROPERTY_LIST = "com.seldafen.agencja3000.property.list";
	private static final String REQUEST_LIST = "com.seldafen.agencja3000.request.list";

	private static StandIn server;
	private static Platform5000UI ui;
	private static OfferType flats;
	private static Location warsaw, mokotow, wola, center;
	private static com.seldafen.platform3000.model.Currency pln;
	private static Customer anna, piotr, ewa;
	/** Mokotów 450 000, Wola 620 000, Śródmieście 890 000, Mokotów 380 000, Wola 520 000 (imported) */
	private static Property p1, p2, p3, p4, p5;
	/** Mokotów 300-500 thousand, Warszawa 700 thousand - 1 million */
	private static Request r1, r2;

	@BeforeClass
	public static void startAndFill() throws Exception {
		server = StandIn.create(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa" });
		server.start();
		// fresh client singletons (StandInTest logs in through the same ones)
		reset(Platform5000.class, "self", "session");
		reset(Platform5000UI.class, "self");
		assertTrue(Platform5000.getSession().connect("http://localhost:" + server.getPort() + "/platform5000/",
				"jan.kowalski@agencja.example;1", "haslo"));
		ui = Platform5000UI.getDefault();
		// the offer languages come from the agency's settings, kept in the workbench's store
		Field locales = Platform5000UI.class.getDeclaredField("availableLocale");
		locales.setAccessible(true);
		locales.set(ui, new ArrayList<Locale>(Arrays.asList(Locale.getDefault())));
		flats = Platform5000.getInstance().getOfferTypes().get(0);
		warsaw = ui.getLocationDAO().getLocationById(351);
		center = ui.getLocationDAO().getLocationById(352);
		mokotow = ui.getLocationDAO().getLocationById(353);
		wola = ui.getLocationDAO().getLocationById(354);
		pln = ui.getCurrencyManagerService().getDefault();

		anna = customer("Anna", "Nowak");
		piotr = customer("Piotr", "Wiśniewski");
		ewa = customer("Ewa", "Zielińska");
		p1 = property(mokotow, 450000f, anna);
		p2 = property(wola, 620000f, anna);
		p3 = property(center, 890000f, piotr);
		p4 = property(mokotow, 380000f, piotr);
		p5 = new Property();
		p5.setOfferSource("oferty.net");
		p5.setSourceAgencyLogin("dom-nieruchomosci");
		p5 = property(p5, wola, 520000f, piotr);
		r1 = request(mokotow, 300000f, 500000f);
		r2 = request(warsaw, 700000f, 1000000f);
	}

	@AfterClass
	public static void stop() throws Exception {
		Platform5000.getSession().disconnect();
		server.stop();
	}

	/**
	 * Filter dialog: the criteria its fields write (locations, price range, offer source), with the
	 * offer types the handler seeds, narrow the offer list; a price range on the request list keeps the
	 * requests whose wanted price overlaps it. The offer-source tab lists the source agencies.
	 */
	@Test
	public void filterDialogCriteria() throws Exception {
		OfferFilter f = typed();
		f.set(Criteria.in("location", new Comparable[] { mokotow, wola }));
		f.set(Criteria.between("salePrice", new Price(400000f, pln), new Price(600000f, pln)));
		assertOffers(f, p1, p5);
		f.clear(true);
		f.set(Criteria.in("location", new Comparable[] { warsaw }));
		f.set(Criteria.eq("offerSource", "oferty.net"));
		assertOffers(f, p5);

		List<SourceAgency> agencies = ui.getSourceAgencyDAO().getAll();
		assertEquals(1, agencies.size());
		assertEquals("dom-nieruchomosci", agencies.get(0).getLogin());
		assertEquals("oferty.net", agencies.get(0).getSource());
		assertSame(agencies.get(0), ui.getSourceAgencyDAO().getSourceAgency("oferty.net", "dom-nieruchomosci"));

		OfferFilter wanted = typed();
		wanted.set(Criteria.between("salePrice", new Price(400000f, pln), new Price(450000f, pln)));
		assertRequests(wanted, r1);
	}

	/**
	 * Clear filter: the handler switches the list's filter off (its criteria stay for the next
	 * "filter like selected" to drop) and forgets the chosen saved filter; the list shows all again.
	 */
	@Test
	public void clearFilter() throws Exception {
		FakeList list = new FakeList(PROPERTY_LIST);
		list.filter.set(Criteria.eq("location", mokotow));
		list.selected = new UserFilter(PROPERTY_LIST);
		assertOffers(list.filter, p1, p4);

		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_PART_NAME, list);
		new FilterClearHandler().execute(new ExecutionEvent(null, new HashMap(), null, context));

		assertFalse(list.filter.isActive());
		assertEquals(1, list.filter.getCriteria().size());
		assertNull(list.selected);
		assertOffers(list.filter, p1, p2, p3, p4, p5);
	}

	/**
	 * Filter like / not like the selected cell: an equal location (a city cell covers its
	 * quarters), its negation, and the negated 2.5% band around a selected price, as the handler
	 * builds them from the list's own objects.
	 */
	@Test
	public void likeAndNotLikeSelected() throws Exception {
		Location cell = header(p2).getLocation();
		OfferFilter f = typed();
		f.set(new Criteria("location", Criteria.EQUALS, cell));
		assertOffers(f, p2, p5);
		f.set(new Criteria("location", Criteria.NOT | Criteria.EQUALS, cell));
		assertOffers(f, p1, p3, p4);
		f.set(new Criteria("location", Criteria.EQUALS, warsaw));
		assertOffers(f, p1, p2, p3, p4, p5);

		Price price = header(p4).getSalePrice();
		int delta = (int) (0.025 * price.getValue());
		f.clear(true);
		f.set(new Criteria("salePrice", Criteria.NOT | Criteria.BETWEEN, new Price(price.getValue() - delta, pln),
				new Price(price.getValue() + delta, pln)));
		assertOffers(f, p1, p2, p3, p5);
	}

	/**
	 * Automatic matching: a selected request filters the offers, a selected offer the requests (a
	 * request without criteria for some of the offer's fields only when empty values are accepted)
	 * and a selected customer his offers.
	 */
	@Test
	public void automaticMatching() throws Exception {
		String[] fields = IAutoFilterConverter.DEFAULT_FILTER_FIELDS;
		assertOffers(new RequestToFilter(fields, 0).getFilter((Object) r1), p1, p4);
		assertOffers(new RequestToFilter(fields, 0).getFilter((Object) r2), p3);

		Filter fromOffer = new PropertyToFilter(fields, 0).getFilter((Object) ui.getPropertyDAO().getById(p3.getId()));
		fromOffer.setAcceptNull(false);
		assertRequests(fromOffer);
		fromOffer.setAcceptNull(true);
		assertRequests(fromOffer, r2);

		assertOffers(new CustomerToFilter().getFilter((Object) anna), p1, p2);
		assertOffers(new CustomerToFilter().getFilter((Object) piotr), p3, p4, p5);
		assertNull(new RequestToFilter(fields, 0).getFilter((Object) anna));
	}

	/**
	 * The matching tolerance widens prices and areas (not other numbers) by the percent; a percent
	 * outside (0, 1] widens nothing.
	 */
	@Test
	public void matchingTolerance() throws Exception {
		String[] fields = { "salePrice", "livingArea", "roomsNr", "location" };
		Property offer = ui.getPropertyDAO().getById(p1.getId());
		Filter f = new PropertyToFilter(fields, 0.1).getFilter((Object) offer);
		Criteria price = f.getCriteria("salePrice");
		assertEquals(Criteria.BETWEEN, price.getRelation());
		assertEquals(405000f, ((Price) price.getRangeFrom()).getValue(), 0.5f);
		assertEquals(495000f, ((Price) price.getRangeTo()).getValue(), 0.5f);
		assertEquals(45f, ((Float) f.getCriteria("livingArea").getRangeFrom()).floatValue(), 0.01f);
		assertEquals(Criteria.EQUALS, f.getCriteria("roomsNr").getRelation());
		assertEquals(Criteria.EQUALS, new PropertyToFilter(fields, 1.5).getFilter((Object) offer).getCriteria("salePrice").getRelation());

		// the request's 300-500 thousand widened by 10% reaches the offer for 520 thousand in Wola
		Request wide = request(warsaw, 300000f, 500000f);
		assertOffers(new RequestToFilter(fields, 0).getFilter((Object) wide), p1, p4);
		assertOffers(new RequestToFilter(fields, 0.1).getFilter((Object) wide), p1, p4, p5);
		assertEquals(300000f, ((Price) wide.getFirstFilter().getCriteria("salePrice").getRangeFrom()).getValue(), 0.5f);
		ui.getRequestDAO().remove(wide.getId());
	}

	/**
	 * Request headers the server fails to give, none loaded before: the filtered list reports the
	 * failure instead of showing no requests, and a look-up by the original number asks the server.
	 */
	@Test
	public void requestHeadersThatFailToLoad() throws Exception {
		final IRequestDAO remote = Platform5000.getInstance().getRequestDAO();
		RequestDAO dao = new RequestDAO((IRequestDAO) Proxy.newProxyInstance(FilteringTest.class.getClassLoader(),
				new Class[] { IRequestDAO.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getHeadersCount")) {
							throw new PlatformDataException("Serwer niedostępny");
						}
						try {
							return method.invoke(remote, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				}));
		try {
			dao.getHeaders(new OfferFilter());
			fail("brak błędu");
		} catch (PlatformDataException expected) {
		}
		assertNull(dao.getByOryginalId("oferty.net", "dom-nieruchomosci", "x"));
	}

	/**
	 * Save the current filter under a name, as the save handler builds it (bound to the list, with
	 * the list's criteria and offer types); it comes back with its criteria.
	 */
	@Test
	public void saveFilter() throws Exception {
		IOfferFilterDAO dao = ui.getFilterDAO();
		UserFilter saved = userFilter("Mokotów tanio", Criteria.eq("location", mokotow),
				Criteria.between("salePrice", null, new Price(400000f, pln)));
		assertTrue(saved.getId() > 0);
		UserFilter back = find(dao.getUserFilters(), saved.getId());
		assertEquals("Mokotów tanio", back.getName());
		assertEquals(PROPERTY_LIST, back.getView());
		assertTrue(back.isSubtype(flats));
		assertOffers(back, p4);
		dao.remove(saved);
	}

	/**
	 * Manage saved filters: rename and delete; deleting or storing a filter the server no longer has
	 * is refused.
	 */
	@Test
	public void manageSavedFilters() throws Exception {
		IOfferFilterDAO dao = ui.getFilterDAO();
		UserFilter a = userFilter("Wola", Criteria.eq("location", wola));
		UserFilter b = userFilter("Śródmieście", Criteria.eq("location", center));
		a.setName("Wola i okolice");
		assertEquals(a.getId(), dao.put(a));
		assertEquals("Wola i okolice", find(dao.getUserFilters(), a.getId()).getName());
		dao.remove(a);
		assertNull(find(dao.getUserFilters(), a.getId()));
		assertTrue(find(dao.getUserFilters(), b.getId()) != null);
		try {
			dao.remove(a);
			fail("usunięto filtr, którego nie ma");
		} catch (PlatformDataException e) {
			assertEquals("Nie ma filtra " + a.getId(), e.getMessage());
		}
		try {
			dao.put(a);
			fail("zapisano filtr, którego nie ma");
		} catch (PlatformDataException e) {
			assertEquals("Nie ma filtra " + a.getId(), e.getMessage());
		}
		dao.remove(b);
	}

	/**
	 * Apply a saved filter: the menu action puts the saved criteria (in place of the list's) into the
	 * list's filter, switches it on and marks the filter chosen.
	 */
	@Test
	public void applySavedFilter() throws Exception {
		UserFilter saved = userFilter("Drogie", Criteria.between("salePrice", new Price(600000f, pln), null));
		final OfferFilter filter = new OfferFilter();
		filter.set(Criteria.eq("location", mokotow));
		filter.setActive(false);
		final UserFilter[] selected = new UserFilter[1];
		// the list's filter functions only: no list to refresh
		IViewPart list = (IViewPart) Proxy.newProxyInstance(FilteringTest.class.getClassLoader(), new Class[] {
				IViewPart.class, IUserFilter.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if ("getUserFilter".equals(method.getName())) {
					return filter;
				}
				if ("setSelectedFilter".equals(method.getName())) {
					selected[0] = (UserFilter) args[0];
				}
				return null;
			}
		});
		new UserFilterAction(saved, list).run();
		assertTrue(filter.isActive());
		assertNull(filter.getCriteria("location"));
		assertSame(saved, selected[0]);
		assertOffers(filter, p2, p3);
		ui.getFilterDAO().remove(saved);
	}

	/**
	 * Baskets: the checked rows saved under a name for the list and offer type they come from; each
	 * list gets its own baskets, a second basket of the same name is found, rename and delete.
	 */
	@Test
	public void baskets() throws Exception {
		BasketDAO dao = (BasketDAO) ui.getBasketDAO();
		OfferTypeSelection selection = new OfferTypeSelection(flats, true, false);
		Basket basket = basket(dao, PROPERTY_LIST, "Do pokazania", selection, p1, p3);
		Basket other = basket(dao, REQUEST_LIST, "Pilni", selection, r1);

		List<Basket> ofList = dao.getBasketByView(part(PROPERTY_LIST, selection));
		assertEquals(1, ofList.size());
		assertEquals(Arrays.asList(p1.getId(), p3.getId()), ofList.get(0).getValues());
		assertTrue(dao.getBasketByView(part(PROPERTY_LIST, new OfferTypeSelection(flats, false, true))).isEmpty());
		List<Basket> ofRequests = dao.getBasketByView(part(REQUEST_LIST, selection));
		assertEquals(1, ofRequests.size());
		assertEquals(other.getId(), ofRequests.get(0).getId());

		Basket same = new Basket();
		same.setName("Do pokazania");
		same.setBasketType("property");
		assertEquals(basket.getId(), dao.checkAvailableBasket(same));

		basket.setName("Pokazane");
		dao.put(basket);
		assertEquals("Pokazane", dao.getBasketByView(part(PROPERTY_LIST, selection)).get(0).getName());
		dao.remove(basket);
		dao.remove(other);
		assertTrue(dao.getAll().isEmpty());
	}

	/**
	 * A client that opened one basket by id (a fresh start) still lists all the baskets of the list.
	 */
	@Test
	public void basketsListedAfterOneOpenedById() throws Exception {
		BasketDAO dao = (BasketDAO) ui.getBasketDAO();
		OfferTypeSelection selection = new OfferTypeSelection(flats, true, false);
		Basket first = basket(dao, PROPERTY_LIST, "Pierwszy", selection, p1);
		Basket second = basket(dao, PROPERTY_LIST, "Drugi", selection, p3);
		try {
			BasketDAO fresh = new BasketDAO((IBasketDAO) ui.getRemoteInterface(IBasketDAO.class, "basketManagerService"));
			assertEquals("Pierwszy", fresh.getById(first.getId()).getName());
			assertEquals(2, fresh.getBaskets("property").size());
		} finally {
			dao.remove(first);
			dao.remove(second);
		}
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * The offer list (flats for sale) with the filter, as the list joins them: its offer type
	 * selection, then the filter when it is on.
	 */
	private static void assertOffers(Filter f, Property... expected) throws Exception {
		Filter list = new OfferFilter();
		list.addFrom(new SelectionFilter(new OfferTypeSelection(flats, true, false)));
		if (f.isActive()) {
			list.addFrom(f);
		}
		list.setAcceptNull(f.isAcceptNull());
		assertEquals(ids(expected), ids(ui.getPropertyDAO().getHeaders(list).toArray(new Offer[0])));
	}

	private static void assertRequests(Filter f, Request... expected) throws Exception {
		assertEquals(ids(expected), ids(ui.getRequestDAO().getHeaders(f).toArray(new Offer[0])));
	}

	private static List<Integer> ids(Offer... offers) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Offer o : offers) {
			ids.add(o.getId());
		}
		java.util.Collections.sort(ids);
		return ids;
	}

	/** The offer as the list shows it (its header). */
	private static Property header(Property p) {
		for (Property h : ui.getPropertyDAO().getHeaders()) {
			if (h.getId() == p.getId()) {
				return h;
			}
		}
		return null;
	}

	/** A filter with the offer types of the list (flats for sale), as the filter handler seeds it. */
	private static OfferFilter typed() {
		OfferFilter f = new OfferFilter();
		f.addOfferType(flats);
		f.setSale(true);
		return f;
	}

	private static UserFilter userFilter(String name, Criteria... criteria) throws Exception {
		UserFilter f = new UserFilter(PROPERTY_LIST);
		f.setName(name);
		f.addFrom(typed());
		for (Criteria c : criteria) {
			f.set(c);
		}
		f.setId(ui.getFilterDAO().put(f));
		return f;
	}

	private static UserFilter find(List<UserFilter> filters, int id) {
		for (UserFilter f : filters) {
			if (f.getId() == id) {
				return f;
			}
		}
		return null;
	}

	private static Basket basket(BasketDAO dao, String view, String name, OfferTypeSelection selection, Offer... offers)
			throws Exception {
		Basket b = new Basket();
		b.setName(name);
		b.setBasketType(dao.getBasketType(view));
		b.setOfferType(selection.getType().getSubType());
		b.setSale(selection.isSale());
		b.setRent(selection.isRent());
		for (Offer o : offers) {
			b.addValue(o.getId());
		}
		dao.put(b);
		return b;
	}

	/** A list part of the given view id showing the given offer type selection. */
	private static IWorkbenchPart part(final String viewId, final OfferTypeSelection selection) {
		return (IWorkbenchPart) Proxy.newProxyInstance(FilteringTest.class.getClassLoader(),
				new Class[] { IWorkbenchPart.class, ISelectionTypeList.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getSite".equals(method.getName())) {
							return site(viewId);
						}
						return "getSelection".equals(method.getName()) ? selection : null;
					}
				});
	}

	private static IViewSite site(final String viewId) {
		return (IViewSite) Proxy.newProxyInstance(FilteringTest.class.getClassLoader(), new Class[] { IViewSite.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getId".equals(method.getName()) ? viewId : null;
					}
				});
	}

	/** A list view (not shown) with its user filter, as the filter handlers see it. */
	static class FakeList extends ListViewPart<Property> implements IUserFilter {
		final OfferFilter filter = new OfferFilter();
		UserFilter selected;

		FakeList(String viewId) throws Exception {
			init(site(viewId));
			filter.setActive(true);
		}

		public void refresh(boolean force, boolean interactive) {
		}

		public Filter getUserFilter() {
			return filter;
		}

		public UserFilter getSelectedFilter() {
			return selected;
		}

		public void setSelectedFilter(UserFilter selectedFilter) {
			selected = selectedFilter;
		}
	}

	private static Customer customer(String name, String surname) throws Exception {
		Customer c = new Customer();
		c.setAddress(new Address(0));
		c.setMainEmploye(new Employe(name, surname, "600100200"));
		return ui.getCustomerDAO().getById(ui.getCustomerDAO().put(c));
	}

	private static Property property(Location location, float price, Customer customer) throws Exception {
		return property(new Property(), location, price, customer);
	}

	private static Property property(Property p, Location location, float price, Customer customer) throws Exception {
		p.addOfferType(flats);
		p.setSale(true);
		p.setLocation(location);
		p.setSalePrice(new Price(price, pln));
		p.setLivingArea(50f);
		p.setRoomsNr(2);
		p.setCustomer(customer);
		PropertyDAO dao = ui.getPropertyDAO();
		return dao.getById(dao.put(p));
	}

	private static Request request(Location location, float from, float to) throws Exception {
		Request r = new Request();
		r.addOfferType(flats);
		r.setSale(true);
		r.setCustomer(ewa);
		r.getFirstFilter().set(Criteria.in("location", new Comparable[] { location }));
		r.setSalePriceFrom(new Price(from, pln));
		r.setSalePriceTo(new Price(to, pln));
		RequestDAO dao = ui.getRequestDAO();
		return dao.getById(dao.put(r, Locale.getDefault()));
	}

	private static void reset(Class<?> clazz, String... fields) throws Exception {
		for (String name : fields) {
			Field f = clazz.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
