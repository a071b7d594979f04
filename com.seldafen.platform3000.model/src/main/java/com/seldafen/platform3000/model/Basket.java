/*
 * Named, saved selection of list items, identified by a type string, an offer type and optional
 * sale and rent flags. addValue keeps the integer id list free of duplicates, and compareTo orders
 * baskets by name.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Zapisane zaznaczenie listy (koszyk): nazwa, typ listy (property, request, customer,
 * globalsearch), opcjonalnie typ oferty i sprzedaż/wynajem oraz identyfikatory zaznaczonych
 * obiektów.
 */
public class Basket implements Serializable, Comparable<Basket> {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String basketType;
	private int offerType;
	/**
	 * Boolean objects allow three states: null means not set, which differs from false.
	 */
	private Boolean sale;
	private Boolean rent;
	/**
	 * getValues hands out this live list, so adding through it skips the duplicate check in
	 * addValue.
	 */
	private List<Integer> values = new ArrayList<Integer>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBasketType() {
		return basketType;
	}

	public void setBasketType(String basketType) {
		this.basketType = basketType;
	}

	public int getOfferType() {
		return offerType;
	}

	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}

	public Boolean getSale() {
		return sale;
	}

	public void setSale(Boolean sale) {
		this.sale = sale;
	}

	public Boolean getRent() {
		return rent;
	}

	public void setRent(Boolean rent) {
		this.rent = rent;
	}

	public List<Integer> getValues() {
		return values;
	}

	/**
	 * Dodaje identyfikator, o ile jeszcze go nie ma.
	 */
	public void addValue(int value) {
		// contains boxes the int and compares by value. The check is a linear scan, so adding n
		// ids one by one costs on the order of n squared.
		if (!values.contains(value)) {
			values.add(value);
		}
	}

	public void addValue(List<Integer> newValues) {
		// A null list is ignored and null elements are skipped. For example, adding [3, null, 3,
		// 5] to [5] leaves [5, 3].
		if (newValues == null) return;
		for (Integer v : newValues) {
			if (v != null) addValue(v.intValue());
		}
	}

	public boolean contains(int value) {
		return values.contains(value);
	}

	/**
	 * Porządek alfabetyczny po nazwie.
	 */
	public int compareTo(Basket o) {
		String n1 = name != null ? name : "";
		String n2 = o.name != null ? o.name : "";
		// This uses the default-locale collator, unlike the fixed Polish one in AgencyDepartment.
		// A null name sorts as "".
		return Collator.getInstance().compare(n1, n2);
	}
}
