/*
 * Checks the filtering rules with JUnit: single Criteria relations, how OfferFilter replaces and
 * merges criteria and offer types, and which items the property, request and customer filter
 * implementations keep from a list. Every test builds its own filters and lists from shared
 * fixtures: one currency, two offer types and a location tree in which Mokotów lies under
 * Warszawa, and Warszawa and Kraków lie under Polska. The property helper makes sale offers, and
 * the filters return the kept items in input order.
 */
package com.seldafen.platform3000.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Zasady stosowania kryteriów i filtrów, na których opierają się listy ofert, poszukujących
 * i kontrahentów.
 */
public class FilterTest {

	/**
	 * One currency for every price, so price bounds compare in the same units.
	 */
	private static final Currency PLN = new Currency("PLN", 1f);
	private static final OfferType FLATS = new OfferType(1, 1, true, true);
	private static final OfferType HOUSES = new OfferType(2, 2, true, true);

	private final Location poland = new Location(1, LocationType.ROOT, "Polska");
	private final Location warsaw = new Location(2, LocationType.TOWN, poland, "Warszawa");
	private final Location mokotow = new Location(3, LocationType.QUARTER, warsaw, "Mokotów");
	private final Location cracow = new Location(4, LocationType.TOWN, poland, "Kraków");

	@Test
	public void criteriaRelations() {
		// open range, numbers of different types
		Criteria area = Criteria.between("livingArea", Integer.valueOf(40), null);
		// 55.5 is above 40 and passes, 30 is below it, and a missing value fails the range.
		assertTrue(area.accept(Float.valueOf(55.5f)));
		assertFalse(area.accept(Float.valueOf(30f)));
		assertFalse(area.accept(null));

		assertTrue(Criteria.like("surname", "kow").accept("Kowalski"));
		// Matches when any of the words occurs anywhere in the value, ignoring case: "kowal" lies
		// inside "Jan Kowalski".
		assertTrue(Criteria.inLike("name", new String[] { "nowak", "kowal" }).accept("Jan Kowalski"));
		// String equality ignores case, and the NOT flag combined with EQUALS reverses that
		// result.
		assertTrue(Criteria.eq("secondaryId", "m/12").accept("M/12"));
		assertFalse(new Criteria("secondaryId", Criteria.NOT | Criteria.EQUALS, "m/12").accept("M/12"));
		assertTrue(Criteria.lt("completePercent", Integer.valueOf(100)).accept(Integer.valueOf(60)));
		assertFalse(Criteria.gtEq("completePercent", Integer.valueOf(100)).accept(Integer.valueOf(60)));
		assertTrue(Criteria.eq("done", Boolean.TRUE).accept(Boolean.TRUE));

		// a city criterion covers its quarters, not the other way round
		assertTrue(Criteria.eq("location", warsaw).accept(mokotow));
		assertFalse(Criteria.eq("location", mokotow).accept(warsaw));
		// An in criterion passes when any listed location covers the value; here Warszawa covers
		// Mokotów.
		assertTrue(Criteria.in("location", new Comparable[] { cracow, warsaw }).accept(mokotow));

		Criteria price = Criteria.between("salePrice", new Price(100000f, PLN), new Price(200000f, PLN));
		assertTrue(price.accept(new Price(150000f, PLN)));
		assertFalse(price.accept(new Price(250000f, PLN)));
	}

	@Test
	public void filterCriteriaAndTypes() {
		OfferFilter f = new OfferFilter();
		assertTrue(f.isActive());
		f.set(Criteria.like("street", "puła"));
		f.set(Criteria.eq("location", warsaw));
		f.set(Criteria.eq("street", "Puławska"));
		// Setting a criterion whose name is already present replaces it, so the like on street
		// gives way to the equality and keeps its first position.
		assertEquals(2, f.getCriteria().size());
		assertEquals("street", f.getCriteria().get(0).getName());
		assertEquals(Criteria.EQUALS, f.getCriteria("street").getRelation());

		// a filter without types takes them over, a typed one is narrowed
		OfferFilter selection = new OfferFilter();
		selection.addOfferType(FLATS);
		selection.setSale(true);
		OfferFilter combined = new OfferFilter();
		// combined starts empty, so after the merge it holds FLATS for sale only.
		combined.addFrom(selection);
		assertEquals(Arrays.asList(FLATS), combined.getAllTypes());
		assertTrue(combined.isSale());
		OfferFilter wanted = new OfferFilter();
		wanted.addOfferType(FLATS);
		wanted.addOfferType(HOUSES);
		wanted.setSale(true);
		wanted.setRent(true);
		wanted.set(Criteria.eq("location", warsaw));
		// Merging FLATS and HOUSES for sale or rent into FLATS for sale leaves FLATS and sale
		// only, an intersection, while the location criterion is copied as the same object.
		combined.addFrom(wanted);
		assertEquals(Arrays.asList(FLATS), combined.getAllTypes());
		assertTrue(combined.isSale());
		assertFalse(combined.isRent());
		assertSame(warsaw, combined.getCriteria("location").getValue());

		// clear(true) drops the criteria but keeps the one type; plain clear() also drops the
		// types and the sale flag.
		combined.clear(true);
		assertTrue(combined.isEmpty());
		assertEquals(1, combined.getAllTypes().size());
		combined.clear();
		assertTrue(combined.getAllTypes().isEmpty());
		assertFalse(combined.isSale());
	}

	@Test
	public void typedFiltersWithoutCommonTypeAcceptNothing() {
		// a list of flats for sale joined with a filter saved for houses
		OfferFilter combined = new OfferFilter();
		combined.addOfferType(FLATS);
		combined.setSale(true);
		OfferFilter houses = new OfferFilter();
		houses.addOfferType(HOUSES);
		houses.setSale(true);
		combined.addFrom(houses);
		// FLATS intersected with HOUSES leaves no type, and then neither offer passes, rather than
		// every type being allowed.
		assertFalse(combined.acceptType(property(1, FLATS, warsaw, 250000f)));
		assertFalse(combined.acceptType(property(2, HOUSES, warsaw, 250000f)));
	}

	@Test
	public void propertyFilter() throws Exception {
		final PropertyDetails withElevator = new PropertyDetails();
		withElevator.setElevator(Boolean.TRUE);
		Property flat = property(1, FLATS, mokotow, 250000f);
		Property otherFlat = property(2, FLATS, cracow, 250000f);
		Property house = property(3, HOUSES, warsaw, 250000f);
		Property noPrice = property(4, FLATS, warsaw, 0f);
		noPrice.setSalePrice(null);
		List<Property> all = Arrays.asList(flat, otherFlat, house, noPrice);

		PropertyFilterImpl impl = new PropertyFilterImpl();
		impl.setPropertyDao(new PropertiesDAOAdapter() {
			public OfferParametrs getById(Class clazz, int id) {
				// The stub gives details only for offer 1, so every other offer has no details
				// object.
				return PropertyDetails.class.equals(clazz) && id == 1 ? withElevator : null;
			}
		});

		OfferFilter f = new OfferFilter();
		f.addOfferType(FLATS);
		f.setSale(true);
		f.set(Criteria.in("location", new Comparable[] { warsaw }));
		f.set(Criteria.between("salePrice", new Price(200000f, PLN), new Price(300000f, PLN)));
		// not a property field (search option), ignored
		f.set(Criteria.eq("searchLocal", Boolean.TRUE));
		// Only flat passes: Kraków is outside Warszawa, the house has the wrong type and noPrice
		// has no sale price.
		assertEquals(Arrays.asList(flat), impl.accept(f, all));

		f.setAcceptNull(true);
		// With acceptNull a missing sale price counts as a match, so noPrice joins and keeps its
		// list position.
		assertEquals(Arrays.asList(flat, noPrice), impl.accept(f, all));

		// a details field is read from the object the DAO gives for the offer
		f.set(Criteria.eq("elevator", Boolean.TRUE));
		f.setAcceptNull(false);
		// The flat's details say elevator, while noPrice, which has no details, drops out again
		// once acceptNull is off.
		assertEquals(Arrays.asList(flat), impl.accept(f, all));

		f.setActive(false);
		// An inactive filter returns the whole list.
		assertEquals(all, impl.accept(f, all));
	}

	@Test
	public void requestMatchesOfferCriteria() throws Exception {
		Request request = new Request(7);
		request.addOfferType(FLATS);
		request.setSale(true);
		request.getFirstFilter().set(Criteria.in("location", new Comparable[] { warsaw }));
		request.getFirstFilter().set(new Criteria("salePrice", Criteria.LESS | Criteria.EQUALS, new Price(300000f, PLN)));
		Request rent = new Request(8);
		rent.addOfferType(FLATS);
		rent.setRent(true);
		List<Request> requests = Arrays.asList(request, rent);

		// filter made from an offer on Mokotów for 280 000, widened by 10%
		OfferFilter fromOffer = new OfferFilter();
		fromOffer.addOfferType(FLATS);
		fromOffer.setSale(true);
		fromOffer.set(Criteria.eq("location", mokotow));
		fromOffer.set(Criteria.between("salePrice", new Price(252000f, PLN), new Price(308000f, PLN)));
		RequestFilterImpl impl = new RequestFilterImpl();
		// Request 7 matches: its Warszawa covers Mokotów and its limit of 300 000 lies inside 252
		// 000 to 308 000; request 8 is for rent only.
		assertEquals(Arrays.asList(request), impl.accept(fromOffer, requests));

		fromOffer.set(Criteria.between("salePrice", new Price(400000f, PLN), new Price(440000f, PLN)));
		// A range starting at 400 000 is above the request limit of 300 000, so nothing matches.
		assertTrue(impl.accept(fromOffer, requests).isEmpty());

		// a request without the criterion passes only with acceptNull
		fromOffer.remove("salePrice");
		fromOffer.set(Criteria.eq("buildYear", Integer.valueOf(2005)));
		// Neither request has a build year, so with acceptNull off none passes; with it on only
		// request 7 does, and request 8 stays out.
		assertTrue(impl.accept(fromOffer, requests).isEmpty());
		fromOffer.setAcceptNull(true);
		assertEquals(Arrays.asList(request), impl.accept(fromOffer, requests));
	}

	@Test
	public void customerFilter() throws Exception {
		Customer c1 = new Customer(1);
		c1.setMainEmploye(new Employe("Jan", "Kowalski", "601 100 100"));
		Customer c2 = new Customer(2);
		c2.setMainEmploye(new Employe("Anna", "Nowak", null));
		c2.getEmployes().add(new Employe("Piotr", "Kowalczyk", null));
		Address address = new Address(0);
		address.setPhone("22 555 66 77");
		c2.setAddress(address);
		List<Customer> all = new ArrayList<Customer>(Arrays.asList(c1, c2));

		CustomerFilterImpl impl = new CustomerFilterImpl();
		Filter f = new Filter();
		f.set(Criteria.like("surname", "kowal"));
		// Both customers match "kowal": c2 through its additional employee Kowalczyk, not its main
		// one.
		assertEquals(all, impl.accept(f, all));
		f.set(Criteria.like("phone", "555"));
		// Criteria are combined: c1's phone lacks 555, while c2's address phone has it and c2
		// still matches the surname.
		assertEquals(Arrays.asList(c2), impl.accept(f, all));
		// criteria the lists check themselves are skipped
		f.clear();
		f.set(Criteria.eq("hasProperties", Boolean.TRUE));
		assertEquals(all, impl.accept(f, all));
	}

	private static Property property(int id, OfferType type, Location location, float price) {
		// Builds a sale offer of one type, at one location, with its price in PLN.
		Property p = new Property(id);
		p.addOfferType(type);
		p.setSale(true);
		p.setLocation(location);
		p.setSalePrice(new Price(price, PLN));
		return p;
	}
}
