package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filtr: lista kryteriów (co najwyżej jedno na nazwę pola), łączonych warunkiem "i".
 * Nieaktywny filtr nie zawęża listy. Flaga acceptNull mówi, czy obiekt bez wartości pola
 * spełnia kryterium tego pola. Kryteria o nazwach nieznanych danemu rodzajowi obiektów są
 * pomijane przy filtrowaniu.
 */
public class Filter implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private List<Criteria> criteria = new ArrayList<Criteria>();
	private boolean active = true;
	private boolean acceptNull = false;

	public Filter() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Criteria> getCriteria() {
		return criteria;
	}

	/**
	 * Kryterium danego pola albo null.
	 */
	public Criteria getCriteria(String name) {
		if( name == null ) {
			return null;
		}
		for( Criteria c : criteria ) {
			if( name.equals(c.getName()) ) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Dodaje kryterium; kryterium tego samego pola jest zastępowane w miejscu.
	 */
	public void set(Criteria c) {
		if( c == null || c.getName() == null ) {
			return;
		}
		for( int i = 0; i < criteria.size(); i++ ) {
			if( c.getName().equals(criteria.get(i).getName()) ) {
				criteria.set(i, c);
				return;
			}
		}
		criteria.add(c);
	}

	public void remove(String name) {
		Criteria c = getCriteria(name);
		if( c != null ) {
			criteria.remove(c);
		}
	}

	public void clear() {
		criteria.clear();
	}

	public boolean isEmpty() {
		return criteria.isEmpty();
	}

	/**
	 * Dokłada kryteria innego filtra (kryteria tych samych pól są zastępowane).
	 */
	public void addFrom(Filter filter) {
		if( filter == null || filter == this ) {
			return;
		}
		for( Criteria c : filter.getCriteria() ) {
			set(c);
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAcceptNull() {
		return acceptNull;
	}

	public void setAcceptNull(boolean acceptNull) {
		this.acceptNull = acceptNull;
	}

	/**
	 * Czy wartość pola spełnia kryterium; brak wartości (null, pusty tekst, pusta lista)
	 * spełnia je tylko przy acceptNull.
	 */
	boolean acceptValue(Criteria c, Object value, int compareType) {
		if( value == null || (value instanceof String && ((String)value).trim().length() == 0)
				|| (value instanceof Collection && ((Collection)value).isEmpty()) ) {
			return acceptNull;
		}
		return c.accept(value, compareType);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName());
		sb.append(active ? " (aktywny)" : " (nieaktywny)");
		for( Criteria c : criteria ) {
			sb.append("; ").append(c);
		}
		return sb.toString();
	}
}
