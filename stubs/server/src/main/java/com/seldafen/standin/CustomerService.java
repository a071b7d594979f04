/*
 * Stand-in for the platform5000 server: ICustomerDAO (customerManagerService) - the agency's customers
 * with their persons: saving with ids, numbers and change data (of the persons too), lists and pages,
 * filtering with the model's CustomerFilterImpl (phones by their digits), soft delete (with the
 * customer's offers and requests) and restore, versions. The sessions of the agency, the calling one too, learn of
 * changes through CustomerEvents. Customers are stored in one version, so the variants with a Locale
 * answer the same.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.CustomerFilterImpl;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class CustomerService {

	private final ServerState state;

	CustomerService(ServerState state) {
		this.state = state;
	}

	public Customer getById(int id) throws PlatformException {
		Customer c = data().customers.get(id);
		if (c != null) {
			c.setFullLoaded(true);
		}
		return c;
	}

	public Customer getById(int id, Locale locale) throws PlatformException {
		return getById(id);
	}

	public Customer getById(int id, Boolean force) throws PlatformException {
		return getById(id);
	}

	/**
	 * Customers whose number is one of the given (any case).
	 */
	public List<Customer> getBySecondaryId(String[] ids) throws PlatformException {
		List<Customer> result = new ArrayList<Customer>();
		for (Customer c : data().customers.getAll()) {
			for (String id : ids) {
				if (id != null && c.getSecondaryId() != null && c.getSecondaryId().trim().equalsIgnoreCase(id.trim())) {
					result.add(c);
					break;
				}
			}
		}
		return result;
	}

	public int getCustomersCount() {
		return data().customers.size();
	}

	public List<Customer> getCustomers() {
		return data().customers.getAll();
	}

	public List<Customer> getCustomers(Locale locale) {
		return getCustomers();
	}

	public List<Customer> getCustomers(int limit, int offset, Locale locale) {
		return PropertiesService.page(getCustomers(), limit, offset);
	}

	/**
	 * Filters with the model's CustomerFilterImpl, except a phone criterion (the program sends
	 * every phone search here): its digits are looked for in every phone of the customer - the
	 * persons' phones and mobiles and the address phones.
	 */
	public List<Customer> getCustomers(Filter filter, Locale locale) throws PlatformFilterException {
		Criteria phone = filter != null && filter.isActive() ? filter.getCriteria("phone") : null;
		String digits = phone != null && phone.getValue() != null ? FormatUtils.getOnlyNumbers(phone.getValue().toString()) : "";
		if (digits.length() == 0) {
			return new CustomerFilterImpl().accept(filter, getCustomers());
		}
		Filter rest = new Filter();
		rest.addFrom(filter);
		rest.remove("phone");
		rest.setAcceptNull(filter.isAcceptNull());
		List<Customer> result = new ArrayList<Customer>();
		for (Customer c : new CustomerFilterImpl().accept(rest, getCustomers())) {
			List<String> phones = new ArrayList<String>();
			List<Employe> persons = new ArrayList<Employe>(c.getEmployes());
			persons.add(c.getMainEmploye());
			for (Employe e : persons) {
				if (e != null) {
					phones.add(e.getPhone());
					phones.add(e.getMobile());
				}
			}
			if (c.getAddress() != null) {
				phones.add(c.getAddress().getPhone());
				phones.add(c.getAddress().getPhone2());
				phones.add(c.getAddress().getPhone3());
			}
			for (String p : phones) {
				if (FormatUtils.getOnlyNumbers(p).contains(digits)) {
					result.add(c);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Saves a customer: a new one (id 0) gets an id, a number when it has none, creation date and
	 * author, new persons get ids; every save sets the modification date and agent.
	 */
	public int put(Customer customer) throws PlatformException {
		Session s = Session.current();
		AgencyData d = data();
		Agent agent = s.getAgent();
		Date now = new Date();
		boolean insert = customer.getId() == 0;
		if (insert) {
			customer.setId(state.nextId());
			customer.setCreateDate(now);
			customer.setCreatedBy(agent);
		} else if (!d.customers.contains(customer.getId())) {
			throw new PlatformDataException("Nie ma kontrahenta " + customer.getId());
		}
		if (customer.getSecondaryId() == null || customer.getSecondaryId().trim().length() == 0) {
			customer.setSecondaryId(d.nextNumber("customer"));
		}
		if (customer.getMainEmploye() != null && customer.getMainEmploye().getId() == 0) {
			customer.getMainEmploye().setId(state.nextId());
		}
		// the main person is one of the customer's people (the print recipient page lists them)
		customer.add(customer.getMainEmploye());
		for (Employe e : customer.getEmployes()) {
			if (e.getId() == 0) {
				e.setId(state.nextId());
			}
		}
		stampEmployes(customer, insert ? null : d.customers.get(customer.getId()), agent, now);
		customer.setModifyDate(now);
		customer.setModifiedBy(agent);
		customer.setFullLoaded(true);
		d.customers.put(customer.getId(), customer);
		publish(customer, insert ? PlatformEvent.INSERT : PlatformEvent.UPDATE);
		return customer.getId();
	}

	public int[] put(Customer[] customers) throws PlatformException {
		int[] ids = new int[customers.length];
		for (int i = 0; i < customers.length; i++) {
			ids[i] = put(customers[i]);
		}
		return ids;
	}

	/**
	 * Deletes the customer with all its offers and requests (archived ones too). The calling
	 * session learns of the offers and requests deleted with it through events as well.
	 */
	public void remove(int id) throws PlatformException {
		AgencyData d = data();
		if (!d.customers.contains(id)) {
			throw new PlatformDataException("Nie ma kontrahenta " + id);
		}
		Session s = Session.current();
		for (Property p : d.properties.getAll()) {
			if (p.getCustomer() != null && p.getCustomer().getId() == id) {
				d.properties.remove(p.getId());
				PropertyEvent event = new PropertyEvent(p, PlatformEvent.DELETE);
				s.addEvent(event);
				state.publish(s, event, false);
			}
		}
		for (Request r : d.requests.getAll()) {
			if (r.getCustomer() != null && r.getCustomer().getId() == id) {
				d.requests.remove(r.getId());
				r.setDeleted(true);
				r.setDeleteDate(new Date());
				r.setDeletedBy(s.getAgent());
				RequestEvent event = new RequestEvent(r, PlatformEvent.DELETE);
				s.addEvent(event);
				state.publish(s, event, false);
			}
		}
		Customer c = d.customers.remove(id);
		c.setDeleted(true);
		c.setDeleteDate(new Date());
		c.setDeletedBy(Session.current().getAgent());
		publish(c, PlatformEvent.DELETE);
	}

	public void restore(int id) throws PlatformException {
		Customer c = data().customers.restore(id);
		if (c == null) {
			throw new PlatformDataException("Kontrahent " + id + " nie jest usunięty");
		}
		c.setDeleted(false);
		c.setDeleteDate(null);
		c.setDeletedBy(null);
		publish(c, PlatformEvent.INSERT);
	}

	/**
	 * Deletes the customers no offer and no request (archived ones included) refers to.
	 */
	public void removeFreeCustomer() throws PlatformException {
		AgencyData d = data();
		Set<Integer> used = new HashSet<Integer>();
		List<Offer> offers = new ArrayList<Offer>();
		offers.addAll(d.properties.getAll());
		offers.addAll(d.requests.getAll());
		for (Offer o : offers) {
			if (o.getCustomer() != null) {
				used.add(o.getCustomer().getId());
			}
		}
		for (Customer c : d.customers.getAll()) {
			if (!used.contains(c.getId())) {
				remove(c.getId());
			}
		}
	}

	/**
	 * Saved versions of the customer, oldest first.
	 */
	public List<Customer> getCustomerHistory(int id) throws PlatformException {
		return data().customers.getHistory(id);
	}

	/**
	 * The versions of the customer's persons: each person once per change (oldest first).
	 */
	public List<Employe> getEmployeHistory(int id) throws PlatformException {
		List<Employe> result = new ArrayList<Employe>();
		Set<String> seen = new HashSet<String>();
		for (Customer c : data().customers.getHistory(id)) {
			for (Employe e : c.getEmployes()) {
				if (seen.add(e.getId() + "/" + (e.getModifyDate() != null ? e.getModifyDate().getTime() : 0))) {
					result.add(e);
				}
			}
		}
		return result;
	}

	/**
	 * A person keeps the change data of its stored version unless it is new or changed; then it
	 * gets the date and agent of this save.
	 */
	private static void stampEmployes(Customer customer, Customer stored, Agent agent, Date now) {
		List<Employe> persons = new ArrayList<Employe>(customer.getEmployes());
		if (customer.getMainEmploye() != null) {
			persons.add(customer.getMainEmploye());
		}
		for (Employe e : persons) {
			Employe before = null;
			if (stored != null) {
				List<Employe> storedPersons = new ArrayList<Employe>(stored.getEmployes());
				storedPersons.add(stored.getMainEmploye());
				for (Employe candidate : storedPersons) {
					if (candidate != null && candidate.getId() == e.getId()) {
						before = candidate;
					}
				}
			}
			if (before != null && samePerson(before, e)) {
				e.setModifyDate(before.getModifyDate());
				e.setModifiedBy(before.getModifiedBy());
			} else {
				e.setModifyDate(now);
				e.setModifiedBy(agent);
			}
		}
	}

	private static boolean samePerson(Employe a, Employe b) {
		String[][] values = { { a.getName(), b.getName() }, { a.getSurname(), b.getSurname() },
				{ a.getPersonPosition(), b.getPersonPosition() }, { a.getPesel(), b.getPesel() },
				{ a.getEmail(), b.getEmail() }, { a.getPhone(), b.getPhone() }, { a.getMobile(), b.getMobile() },
				{ a.getGg(), b.getGg() }, { a.getSkype(), b.getSkype() } };
		for (String[] v : values) {
			if (!PropertiesService.same(v[0], v[1])) {
				return false;
			}
		}
		return a.isDeleted() == b.isDeleted();
	}

	/**
	 * Customers whose address is in the street.
	 */
	public List<Customer> getByStreet(Street street) {
		List<Customer> result = new ArrayList<Customer>();
		for (Customer c : getCustomers()) {
			if (street != null && c.getAddress() != null && c.getAddress().getStreet() != null
					&& c.getAddress().getStreet().getId() == street.getId()) {
				result.add(c);
			}
		}
		return result;
	}

	public List<Customer> getDeletedBetween(Date from, Date to) throws PlatformException {
		return data().customers.getDeletedBetween(from, to);
	}

	private void publish(Customer customer, int type) {
		CustomerEvent event = new CustomerEvent(customer, type);
		Session.current().addEvent(event);
		state.publish(Session.current(), event, false);
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
