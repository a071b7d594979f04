/*
 * Default read side of a customer DAO, built on the single list from getCustomers(). A subclass
 * can override that method; by default it yields no customers. Every lookup, count, page and
 * filter scans this list, and list() turns a null result into an empty one. The locale and force
 * overloads drop the extra argument by default. History and deletion queries return empty lists,
 * and every write throws PlatformDataException with the message shared from PropertiesDAOAdapter.
 */
package com.seldafen.platform3000.model.adapters;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.CustomerFilterImpl;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Podstawa DAO kontrahentów. Odczyty są wyprowadzane z listy getCustomers(), którą podaje
 * podklasa (domyślnie brak danych). Zapis nie jest obsługiwany i kończy się
 * PlatformDataException.
 */
public abstract class CustomerDAOAdapter implements ICustomerDAO {

	/**
	 * Uses getClass(), so each subclass logs under its own class name.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Wszyscy kontrahenci źródła.
	 */
	public List<Customer> getCustomers() {
		return new ArrayList<Customer>();
	}

	/**
	 * Lista kontrahentów; force wymusza odświeżenie tam, gdzie jest pamięć podręczna.
	 */
	public List<Customer> getCustomers(boolean force) {
		return getCustomers();
	}

	public List<Customer> getCustomers(Locale locale) {
		return getCustomers();
	}

	public List<Customer> getCustomers(int limit, int offset, Locale locale) {
		List<Customer> all = list(getCustomers(locale));
		// The offset is clamped to the range 0..size, and a limit of 0 or less means "all
		// remaining". Example: with 10 customers, limit 3 and offset 8 give from 8 and to min(10,
		// 11) = 10, so 2 customers. An offset of -5 starts at 0.
		int from = Math.min(Math.max(offset, 0), all.size());
		int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
		// Copies the subList, so the caller does not hold a view backed by the subclass's list.
		return new ArrayList<Customer>(all.subList(from, to));
	}

	public int getCustomersCount() {
		return list(getCustomers()).size();
	}

	public List<Customer> getCustomers(Filter filter) throws PlatformFilterException {
		return filter(filter, list(getCustomers()));
	}

	public List<Customer> getCustomers(Filter filter, Locale locale) throws PlatformFilterException {
		return filter(filter, list(getCustomers(locale)));
	}

	/**
	 * Linear scan that returns the first customer with this id, or null if there is none.
	 */
	public Customer getById(int id) throws PlatformException {
		for (Customer c : list(getCustomers())) {
			if (c.getId() == id) {
				return c;
			}
		}
		return null;
	}

	public Customer getById(int id, Locale locale) throws PlatformException {
		return getById(id);
	}

	public Customer getById(int id, Boolean force) throws PlatformException {
		return getById(id);
	}

	/**
	 * The break adds each customer at most once, even if ids repeats a value. Customers without a
	 * secondary id never match. The result follows getCustomers() order.
	 */
	public List<Customer> getBySecondaryId(String[] ids) throws PlatformException {
		List<Customer> result = new ArrayList<Customer>();
		for (Customer c : list(getCustomers())) {
			if (c.getSecondaryId() != null) {
				for (String id : ids) {
					if (c.getSecondaryId().equals(id)) {
						result.add(c);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Kontrahenci tego samego rodzaju z tym samym numerem NIP, nazwą firmy albo adresem e-mail.
	 */
	public List<Customer> getSimilar(Customer customer) {
		List<Customer> result = new ArrayList<Customer>();
		// The NIP is compared by its digits only, so "123-456-78-90" matches "1234567890". A
		// missing or digit-less NIP gives "", and the nip.length() check below then stops it from
		// matching.
		String nip = customer.getNip() != null ? FormatUtils.getOnlyNumbers(customer.getNip()) : "";
		for (Customer c : list(getCustomers())) {
			// Skips customers of another type and the customer itself, matched by id.
			if (c.getType() != customer.getType() || c.getId() == customer.getId()) {
				continue;
			}
			// Any one of the three tests is enough. Company name and e-mail are compared trimmed
			// and case-insensitively, and a blank value never matches.
			if ((nip.length() > 0 && c.getNip() != null && nip.equals(FormatUtils.getOnlyNumbers(c.getNip())))
					|| equalText(customer.getCompanyName(), c.getCompanyName())
					|| equalText(customer.getEmail(), c.getEmail())) {
				result.add(c);
			}
		}
		return result;
	}

	public List<Customer> getByStreet(Street street) {
		List<Customer> result = new ArrayList<Customer>();
		for (Customer c : list(getCustomers())) {
			// Uses Street.equals: saved streets match by id, and unsaved streets (id 0) match by
			// name. A null street returns an empty list.
			if (street != null && c.getAddress() != null && street.equals(c.getAddress().getStreet())) {
				result.add(c);
			}
		}
		return result;
	}

	/**
	 * Kontrahenci z listy, do których agent ma dostęp; źródło nie ogranicza dostępu.
	 */
	public List<Customer> getAccessibleCustomerList(List<Customer> customers) {
		// Returns a copy, so the caller can change it without touching the list it passed in.
		return new ArrayList<Customer>(customers);
	}

	/**
	 * Źródło nie przechowuje wersji kontrahentów.
	 */
	public List<Customer> getCustomerHistory(int id) throws PlatformException {
		return new ArrayList<Customer>();
	}

	public List<Employe> getEmployeHistory(int id) throws PlatformException {
		return new ArrayList<Employe>();
	}

	/**
	 * Źródło nie przechowuje usuniętych kontrahentów.
	 */
	public List<Customer> getDeletedBetween(Date from, Date to) throws PlatformException {
		return new ArrayList<Customer>();
	}

	public int put(Customer customer) throws PlatformException {
		// All five write operations here throw PlatformDataException with the shared message.
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public int[] put(Customer[] customers) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void remove(int id) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void restore(int id) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void removeFreeCustomer() throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	private List<Customer> filter(Filter filter, List<Customer> customers) throws PlatformFilterException {
		// Builds a new CustomerFilterImpl for each call and binds it to this DAO. It returns the
		// given customers that match the filter.
		CustomerFilterImpl impl = new CustomerFilterImpl();
		impl.setCustomerDao(this);
		return impl.accept(filter, customers);
	}

	private static boolean equalText(String a, String b) {
		// The first value must be non-blank; both are trimmed. For example, " Foo " equals "foo",
		// but "  " never matches anything.
		return a != null && b != null && a.trim().length() > 0 && a.trim().equalsIgnoreCase(b.trim());
	}

	private static List<Customer> list(List<Customer> customers) {
		// Turns a null list from a subclass into an empty one, so the loops above never hit a
		// null.
		return customers != null ? customers : new ArrayList<Customer>();
	}
}
