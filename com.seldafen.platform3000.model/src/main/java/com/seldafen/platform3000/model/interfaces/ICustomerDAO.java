package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Kontrahenci agencji (customerManagerService).
 */
public interface ICustomerDAO {

	/**
	 * Aktualna wersja kontrahenta albo null, gdy go nie ma.
	 */
	public Customer getById(int id) throws PlatformException;

	/**
	 * Pełne dane kontrahenta w podanym języku.
	 */
	public Customer getById(int id, Locale locale) throws PlatformException;

	/**
	 * Pełne dane kontrahenta; force wymusza odczyt z bazy.
	 */
	public Customer getById(int id, Boolean force) throws PlatformException;

	/**
	 * Kontrahenci, których numer jest równy któremuś z podanych.
	 */
	public List<Customer> getBySecondaryId(String[] ids) throws PlatformException;

	public int getCustomersCount();

	public List<Customer> getCustomers();

	public List<Customer> getCustomers(Locale locale);

	public List<Customer> getCustomers(int limit, int offset, Locale locale);

	public List<Customer> getCustomers(Filter filter, Locale locale) throws PlatformFilterException;

	/**
	 * Kontrahenci podobni do podanego (kandydaci na duplikaty).
	 */
	public List<Customer> getSimilar(Customer customer);

	/**
	 * Zapisuje kontrahenta; zwraca jego identyfikator.
	 */
	public int put(Customer customer) throws PlatformException;

	/**
	 * Zapisuje kontrahentów; zwraca identyfikatory w kolejności tablicy.
	 */
	public int[] put(Customer[] customers) throws PlatformException;

	public void remove(int id) throws PlatformException;

	public void restore(int id) throws PlatformException;

	/**
	 * Usuwa kontrahentów, którym nie zostały żadne oferty.
	 */
	public void removeFreeCustomer() throws PlatformException;

	public List<Customer> getCustomerHistory(int id) throws PlatformException;

	public List<Employe> getEmployeHistory(int id) throws PlatformException;

	public List<Customer> getByStreet(Street street);

	public List<Customer> getDeletedBetween(Date from, Date to) throws PlatformException;
}
