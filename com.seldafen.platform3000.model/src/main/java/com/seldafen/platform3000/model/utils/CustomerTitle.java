package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Customer;

/**
 * Display text of a customer in titles and messages: the company name for companies (type 2),
 * otherwise the main employee's name and surname; the number follows in brackets, e.g.
 * "Jan Kowalski (K/12)".
 */
public class CustomerTitle {

	private static final int COMPANY = 2;

	private Customer customer;

	public CustomerTitle(Customer customer) {
		this.customer = customer;
	}

	public String toString() {
		if (customer == null) {
			return "";
		}
		String person = "";
		if (customer.getMainEmploye() != null) {
			person = ((customer.getMainEmploye().getName() != null ? customer.getMainEmploye().getName().trim() : "")
					+ " " + (customer.getMainEmploye().getSurname() != null ? customer.getMainEmploye().getSurname().trim() : ""))
					.trim();
		}
		String company = customer.getCompanyName() != null ? customer.getCompanyName().trim() : "";
		String name = customer.getType() == COMPANY && company.length() > 0 ? company : person;
		if (name.length() == 0) {
			name = company;
		}
		String number = customer.getSecondaryId();
		if (number == null || number.trim().length() == 0) {
			return name;
		}
		return name.length() > 0 ? name + " (" + number.trim() + ")" : number.trim();
	}
}
