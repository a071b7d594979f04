/*
 * Serves customers to the offline client from the map an OfferFileParser has already loaded.
 * Lookups by id read that map directly, while list queries go through a list copied from it on
 * first use and kept afterwards, so paging and counting see the same order. Locale and web
 * arguments are accepted to satisfy the interface but ignored.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.adapters.CustomerDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.xml.OfferFileParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileCustomerDAO extends CustomerDAOAdapter {

	private OfferFileParser parser;
	/**
	 * Filled once by getCustomers and never refreshed, so customers the parser gains later do not
	 * appear in lists.
	 */
	private ArrayList<Customer> customerList;
	
	public FileCustomerDAO(OfferFileParser parser) {
		this.parser = parser;
	}
	
	@Override
	public Customer getById(int companyID) throws PlatformDataException {
		// Id 0 yields null before the parser is consulted; an id the parser lacks throws instead.
		if (companyID == 0) return null;
		if (this.parser == null) return null;
		Map<Integer, Customer> hash = this.parser.getCustomers();
		
		if (hash.containsKey(companyID)) {
			return hash.get(companyID);
		} else {
			throw new PlatformDataException("Nie odnalazłem kontrahenta!");
		}
	}

	@Override
	public Customer getById(int companyID, Locale locale) throws PlatformDataException {
		return getById(companyID);
	}

	@Override
	public Customer getById(int companyID, Boolean web)
			throws PlatformDataException {
		return getById(companyID);
	}

	@Override
	public List<Customer> getBySecondaryId(String[] id) throws PlatformException {
		List<Customer> ret = new ArrayList<Customer>();
		List<Customer> customers = getCustomers();
		if (customers == null) return ret;
		
		// Linear scan; the break keeps each customer in the result once, even if several requested
		// ids match it.
		for (Customer cust : customers) {
			if (cust.getSecondaryId() != null) {
				for (String s : id) {
					if (cust.getSecondaryId().equals(s)) {
						ret.add(cust);
						break;
					}
				}
			}
		}
		
		return ret;
	}

	@Override
	public List<Customer> getCustomers() {
		if (this.parser == null) return null;
		if (this.customerList == null) {
			this.customerList = new ArrayList<Customer>();
			Map<Integer, Customer> hash = this.parser.getCustomers();
			for (Customer cust : hash.values()) {
				this.customerList.add(cust);
			}
		}
		return this.customerList;
	}

	@Override
	public List<Customer> getCustomers(int limit, int offset, Locale locale) {
		if (limit > 0) {
			// The last page may hold fewer than limit customers. The result is a view backed by
			// the cached list.
			List<Customer> customers = getCustomers();
			if (customers == null) return null;
			// Example: 25 customers, limit 10, offset 20 gives subList(20, 25); an offset past the
			// size makes subList throw IndexOutOfBoundsException.
			return customers.subList(offset, Math.min(offset + limit, customers.size()));
		} else {
			return getCustomers();
		}
	}

	@Override
	public int getCustomersCount() {
		// Counts the list getCustomers builds from the parser; 0 without a parser.
		List<Customer> customers = getCustomers();
		return customers == null ? 0 : customers.size();
	}

	@Override
	public List<Customer> getCustomers(Locale locale) {
		return getCustomers();
	}
}
