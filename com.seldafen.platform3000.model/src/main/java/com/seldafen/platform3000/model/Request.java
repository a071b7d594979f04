package com.seldafen.platform3000.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Poszukujący: zlecenie kontrahenta na znalezienie nieruchomości. Czego szuka, opisują filtry
 * ofert; pierwszy filtr wyznacza też rodzaj transakcji, rodzaje nieruchomości i zakresy cen
 * poszukującego.
 */
public class Request extends Offer implements Cloneable {
	private static final long serialVersionUID = 1L;

	private static final String SALE_PRICE = "salePrice";
	private static final String RENT_PRICE = "rentPrice";

	private List<OfferFilter> filters = new ArrayList<OfferFilter>();
	private String description;
	private String notes;
	private Agent broker;
	private Date agreementDate;
	private String loginAgreement;
	private boolean offerBank;
	private Locale locale = Locale.getDefault();
	private boolean fullLoaded;
	private boolean deleted;
	private Date deleteDate;
	private Agent deletedBy;

	public Request() {
	}

	public Request(int id) {
		super(id);
	}

	public List<OfferFilter> getFilterList() {
		return filters;
	}

	public void addFilter(RequestFilter filter) {
		if (filter != null && !filters.contains(filter)) {
			filters.add(filter);
		}
	}

	/**
	 * Pierwszy filtr poszukującego; poszukujący bez filtrów dostaje nowy, pusty filtr.
	 */
	public OfferFilter getFirstFilter() {
		if (filters.isEmpty()) {
			filters.add(new RequestFilter());
		}
		return filters.get(0);
	}

	/*
	 * Rodzaj transakcji i rodzaje nieruchomości poszukującego są przechowywane w jego pierwszym
	 * filtrze, tak jak je ustawia kreator poszukującego.
	 */

	public boolean isSale() {
		return getFirstFilter().isSale();
	}

	public void setSale(boolean sale) {
		getFirstFilter().setSale(sale);
	}

	public boolean isRent() {
		return getFirstFilter().isRent();
	}

	public void setRent(boolean rent) {
		getFirstFilter().setRent(rent);
	}

	public List<OfferType> getAllTypes() {
		return getFirstFilter().getAllTypes();
	}

	public void addOfferType(OfferType type) {
		getFirstFilter().addOfferType(type);
	}

	public void removeOfferType(OfferType type) {
		getAllTypes().remove(type);
	}

	public boolean isType(int type) {
		return getFirstFilter().isType(type);
	}

	/**
	 * Nazwy poszukiwanych rodzajów nieruchomości rozdzielone przecinkami.
	 */
	public String getTypeDescription() {
		StringBuffer sb = new StringBuffer();
		for (OfferType t : getAllTypes()) {
			if (t == null || t.getName() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(t.getName());
		}
		return sb.toString();
	}

	public Price getSalePriceFrom() {
		return getPriceFrom(SALE_PRICE);
	}

	public void setSalePriceFrom(Price price) {
		setPriceRange(SALE_PRICE, price, getSalePriceTo());
	}

	public Price getSalePriceTo() {
		return getPriceTo(SALE_PRICE);
	}

	public void setSalePriceTo(Price price) {
		setPriceRange(SALE_PRICE, getSalePriceFrom(), price);
	}

	public Price getRentPriceFrom() {
		return getPriceFrom(RENT_PRICE);
	}

	public void setRentPriceFrom(Price price) {
		setPriceRange(RENT_PRICE, price, getRentPriceTo());
	}

	public Price getRentPriceTo() {
		return getPriceTo(RENT_PRICE);
	}

	public void setRentPriceTo(Price price) {
		setPriceRange(RENT_PRICE, getRentPriceFrom(), price);
	}

	/**
	 * Dolna granica ceny z kryterium pierwszego filtru: "od" przedziału, wartość kryterium
	 * "większe niż" albo wartość kryterium "równe".
	 */
	private Price getPriceFrom(String name) {
		Criteria c = getFirstFilter().getCriteria(name);
		if (c == null) {
			return null;
		}
		Object value = null;
		if ((c.getRelation() & Criteria.BETWEEN) > 0) {
			value = c.getRangeFrom();
		} else if ((c.getRelation() & Criteria.GREATER) > 0
				|| ((c.getRelation() & Criteria.EQUALS) > 0 && (c.getRelation() & Criteria.LESS) == 0)) {
			value = c.getValue();
		}
		return value instanceof Price ? (Price) value : null;
	}

	/**
	 * Górna granica ceny z kryterium pierwszego filtru: "do" przedziału, wartość kryterium
	 * "mniejsze niż" albo wartość kryterium "równe".
	 */
	private Price getPriceTo(String name) {
		Criteria c = getFirstFilter().getCriteria(name);
		if (c == null) {
			return null;
		}
		Object value = null;
		if ((c.getRelation() & Criteria.BETWEEN) > 0) {
			value = c.getRangeTo();
		} else if ((c.getRelation() & Criteria.LESS) > 0
				|| ((c.getRelation() & Criteria.EQUALS) > 0 && (c.getRelation() & Criteria.GREATER) == 0)) {
			value = c.getValue();
		}
		return value instanceof Price ? (Price) value : null;
	}

	/**
	 * Zapisuje przedział cen jako kryterium "między" pierwszego filtru; bez obu granic kryterium
	 * jest usuwane.
	 */
	private void setPriceRange(String name, Price from, Price to) {
		if (from == null && to == null) {
			getFirstFilter().remove(name);
		} else {
			getFirstFilter().set(Criteria.between(name, from, to));
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Pośrednik (agent z licencją) odpowiedzialny za poszukującego.
	 */
	public Agent getBroker() {
		return broker;
	}

	public void setBroker(Agent broker) {
		this.broker = broker;
	}

	public Date getAgreementDate() {
		return agreementDate;
	}

	public void setAgreementDate(Date agreementDate) {
		this.agreementDate = agreementDate;
	}

	public String getLoginAgreement() {
		return loginAgreement;
	}

	public void setLoginAgreement(String loginAgreement) {
		this.loginAgreement = loginAgreement;
	}

	/**
	 * Czy poszukujący jest udostępniony w wymianie ofert.
	 */
	public boolean isOfferBank() {
		return offerBank;
	}

	public void setOfferBank(boolean offerBank) {
		this.offerBank = offerBank;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Czy poszukujący został wczytany w całości (a nie tylko jako nagłówek listy).
	 */
	public boolean isFullLoaded() {
		return fullLoaded;
	}

	public void setFullLoaded(boolean fullLoaded) {
		this.fullLoaded = fullLoaded;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public Agent getDeletedBy() {
		return deletedBy;
	}

	public void setDeletedBy(Agent deletedBy) {
		this.deletedBy = deletedBy;
	}
}
