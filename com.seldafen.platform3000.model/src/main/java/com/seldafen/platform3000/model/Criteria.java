package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Kryterium filtra dla jednego pola (nazwa pola z FieldManager). Relacja jest zbiorem bitów:
 * EQUALS, GREATER, LESS i LIKE porównują z wartością (GREATER+EQUALS to "co najmniej"),
 * BETWEEN z zakresem od-do (brak granicy oznacza zakres otwarty), IN z listą wartości
 * (IN+LIKE - zawiera którykolwiek tekst), NOT odwraca wynik.
 */
public class Criteria implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final int EQUALS = 1;
	public static final int GREATER = 2;
	public static final int LESS = 4;
	public static final int LIKE = 8;
	public static final int BETWEEN = 16;
	public static final int IN = 32;
	public static final int NOT = 64;

	/** Porównanie obiektów (equals / compareTo). */
	public static final int COMPARE_OBJECTS = 0;

	/**
	 * Porównanie wartości: obiekty różne według equals (np. wartości słownikowe wczytane
	 * z zewnętrznych źródeł) są równe, gdy mają ten sam tekst.
	 */
	public static final int COMPARE_VALUES = 1;

	private String name;
	private int relation;
	private Comparable value;
	private Comparable rangeFrom;
	private Comparable rangeTo;
	private Comparable[] items;

	public Criteria(String name, int relation, Comparable value) {
		this.name = name;
		this.relation = relation;
		this.value = value;
	}

	public Criteria(String name, int relation, Comparable rangeFrom, Comparable rangeTo) {
		this.name = name;
		this.relation = relation;
		this.rangeFrom = rangeFrom;
		this.rangeTo = rangeTo;
	}

	public Criteria(String name, int relation, Comparable[] items) {
		this.name = name;
		this.relation = relation;
		this.items = items;
	}

	public static Criteria eq(String name, Comparable value) {
		return new Criteria(name, EQUALS, value);
	}

	public static Criteria like(String name, String value) {
		return new Criteria(name, LIKE, value);
	}

	public static Criteria lt(String name, Comparable value) {
		return new Criteria(name, LESS, value);
	}

	public static Criteria gtEq(String name, Comparable value) {
		return new Criteria(name, GREATER | EQUALS, value);
	}

	public static Criteria between(String name, Comparable from, Comparable to) {
		return new Criteria(name, BETWEEN, from, to);
	}

	public static Criteria in(String name, Comparable[] items) {
		return new Criteria(name, IN, items);
	}

	/**
	 * Wartość ma zawierać którykolwiek z podanych tekstów.
	 */
	public static Criteria inLike(String name, String[] items) {
		return new Criteria(name, IN | LIKE, items);
	}

	public String getName() {
		return name;
	}

	public int getRelation() {
		return relation;
	}

	public Comparable getValue() {
		return value;
	}

	public void setValue(Comparable value) {
		this.value = value;
	}

	public Comparable getRangeFrom() {
		return rangeFrom;
	}

	public void setRangeFrom(Comparable rangeFrom) {
		this.rangeFrom = rangeFrom;
	}

	public Comparable getRangeTo() {
		return rangeTo;
	}

	public void setRangeTo(Comparable rangeTo) {
		this.rangeTo = rangeTo;
	}

	public Comparable[] getItems() {
		return items;
	}

	/**
	 * Czy wartość spełnia kryterium. Wartość null nie spełnia żadnego kryterium (poza
	 * odwróconym przez NOT); kolekcja spełnia, gdy spełnia je którykolwiek jej element.
	 */
	public boolean accept(Object value) {
		return accept(value, COMPARE_OBJECTS);
	}

	boolean accept(Object value, int compareType) {
		boolean result = matches(value, compareType);
		return (relation & NOT) > 0 ? !result : result;
	}

	boolean matches(Object value, int compareType) {
		if( value == null ) {
			return false;
		}
		if( value instanceof Collection ) {
			for( Object o : (Collection)value ) {
				if( matches(o, compareType) ) {
					return true;
				}
			}
			return false;
		}
		if( value instanceof Object[] ) {
			for( Object o : (Object[])value ) {
				if( matches(o, compareType) ) {
					return true;
				}
			}
			return false;
		}

		if( (relation & IN) > 0 ) {
			if( items == null ) {
				return false;
			}
			for( Comparable item : items ) {
				if( item == null ) {
					continue;
				}
				if( (relation & LIKE) > 0 ? containsText(value, item) : equal(value, item, compareType) ) {
					return true;
				}
			}
			return false;
		}
		if( (relation & BETWEEN) > 0 ) {
			if( rangeFrom == null && rangeTo == null ) {
				return false;
			}
			return (rangeFrom == null || compare(value, rangeFrom) >= 0)
					&& (rangeTo == null || compare(value, rangeTo) <= 0);
		}
		if( this.value == null ) {
			return false;
		}
		if( (relation & LIKE) > 0 ) {
			return containsText(value, this.value);
		}
		if( (relation & EQUALS) > 0 && equal(value, this.value, compareType) ) {
			return true;
		}
		if( (relation & (GREATER | LESS)) > 0 ) {
			int c = compare(value, this.value);
			return ((relation & GREATER) > 0 && c > 0) || ((relation & LESS) > 0 && c < 0);
		}
		return false;
	}

	/**
	 * Czy istnieje wartość spełniająca zarówno to kryterium, jak i kryterium other, np. czy cena
	 * oferty z zakresu 180-220 tys. mieści się w cenie poszukiwanej "do 200 tys." albo czy
	 * lokalizacja oferty leży w jednej z poszukiwanych. NOT tego kryterium odwraca wynik.
	 */
	boolean overlaps(Criteria other, int compareType) {
		boolean result = intersects(other, compareType);
		return (relation & NOT) > 0 ? !result : result;
	}

	private boolean intersects(Criteria other, int compareType) {
		Comparable[] mine = values();
		Comparable[] theirs = (other.relation & NOT) > 0 ? null : other.values();
		if( mine != null ) {
			for( Comparable v : mine ) {
				if( v != null && other.accept(v, compareType) ) {
					return true;
				}
			}
		}
		if( theirs != null ) {
			for( Comparable v : theirs ) {
				if( v != null && matches(v, compareType) ) {
					return true;
				}
			}
		}
		if( mine != null || theirs != null ) {
			return false;
		}
		Comparable[] a = bounds();
		Comparable[] b = other.bounds();
		if( a == null || b == null ) {
			return false;
		}
		return (a[0] == null || b[1] == null || compare(a[0], b[1]) <= 0)
				&& (b[0] == null || a[1] == null || compare(b[0], a[1]) <= 0);
	}

	/**
	 * Wartości wyliczone kryterium (lista IN albo pojedyncza wartość EQUALS / LIKE); null dla
	 * kryteriów zakresowych.
	 */
	private Comparable[] values() {
		if( (relation & IN) > 0 ) {
			return items;
		}
		if( (relation & BETWEEN) > 0 || (relation & (GREATER | LESS)) > 0 || value == null ) {
			return null;
		}
		return new Comparable[] { value };
	}

	/**
	 * Granice zakresu kryterium {od, do} (null - bez granicy); null, gdy kryterium nie jest
	 * zakresem.
	 */
	private Comparable[] bounds() {
		if( (relation & BETWEEN) > 0 ) {
			return rangeFrom == null && rangeTo == null ? null : new Comparable[] { rangeFrom, rangeTo };
		}
		if( (relation & IN) > 0 || value == null ) {
			return null;
		}
		if( (relation & GREATER) > 0 ) {
			return new Comparable[] { value, null };
		}
		if( (relation & LESS) > 0 ) {
			return new Comparable[] { null, value };
		}
		if( (relation & EQUALS) > 0 ) {
			return new Comparable[] { value, value };
		}
		return null;
	}

	/**
	 * Tekst pola zawiera tekst kryterium, bez względu na wielkość liter.
	 */
	static boolean containsText(Object value, Object pattern) {
		if( value == null || pattern == null ) {
			return false;
		}
		String p = pattern.toString().trim().toLowerCase();
		return value.toString().toLowerCase().indexOf(p) >= 0;
	}

	/**
	 * Równość wartości. Lokalizacja spełnia też kryterium lokalizacji nadrzędnej (oferta
	 * z Mokotowa jest w Warszawie), teksty są porównywane bez wielkości liter, liczby
	 * niezależnie od typu.
	 */
	static boolean equal(Object value, Object expected, int compareType) {
		if( value == null || expected == null ) {
			return false;
		}
		if( value instanceof Location && expected instanceof Location ) {
			Location l = (Location)value;
			Location e = (Location)expected;
			if( l.equals(e) || e.contains(l) ) {
				return true;
			}
		}
		if( value instanceof Number && expected instanceof Number ) {
			return Double.compare(((Number)value).doubleValue(), ((Number)expected).doubleValue()) == 0;
		}
		if( value instanceof String && expected instanceof String ) {
			return ((String)value).trim().equalsIgnoreCase(((String)expected).trim());
		}
		if( value.equals(expected) ) {
			return true;
		}
		if( compareType == COMPARE_VALUES && value.getClass().equals(expected.getClass()) ) {
			return value.toString() != null && value.toString().trim().equalsIgnoreCase(String.valueOf(expected).trim());
		}
		return false;
	}

	/**
	 * Porządek wartości: liczby po wartości (Integer z Float), daty po czasie, teksty bez
	 * wielkości liter, pozostałe według compareTo, a dla różnych klas - według tekstu.
	 */
	static int compare(Object value, Object other) {
		if( value instanceof Number && other instanceof Number ) {
			return Double.compare(((Number)value).doubleValue(), ((Number)other).doubleValue());
		}
		if( value instanceof Date && other instanceof Date ) {
			return ((Date)value).compareTo((Date)other);
		}
		if( value instanceof String && other instanceof String ) {
			return ((String)value).compareToIgnoreCase((String)other);
		}
		if( value instanceof Comparable && value.getClass().isInstance(other) ) {
			return ((Comparable)value).compareTo(other);
		}
		return String.valueOf(value).compareToIgnoreCase(String.valueOf(other));
	}

	/**
	 * Tekst kryterium do wyświetlenia, np. "Warszawa, Kraków", "od 50 do 80", "do 300000 PLN".
	 */
	public String getDisplayText() {
		StringBuffer sb = new StringBuffer();
		if( (relation & IN) > 0 ) {
			if( items != null ) {
				for( Comparable item : items ) {
					if( item == null ) {
						continue;
					}
					if( sb.length() > 0 ) {
						sb.append(", ");
					}
					sb.append(text(item));
				}
			}
		} else if( (relation & BETWEEN) > 0 ) {
			if( rangeFrom != null ) {
				sb.append("od ").append(text(rangeFrom));
			}
			if( rangeTo != null ) {
				sb.append(rangeFrom != null ? " do " : "do ").append(text(rangeTo));
			}
		} else if( value != null ) {
			if( (relation & GREATER) > 0 ) {
				sb.append("od ");
			} else if( (relation & LESS) > 0 ) {
				sb.append("do ");
			}
			sb.append(text(value));
		}
		if( (relation & NOT) > 0 && sb.length() > 0 ) {
			sb.insert(0, "nie ");
		}
		return sb.toString();
	}

	private static String text(Object o) {
		if( o instanceof Location ) {
			return ((Location)o).getDisplayName();
		}
		if( o instanceof Date ) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date)o);
		}
		return String.valueOf(o);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Criteria c = (Criteria)super.clone();
		if( items != null ) {
			c.items = items.clone();
		}
		return c;
	}

	@Override
	public String toString() {
		return name + "[" + relation + "]: " + getDisplayText();
	}
}
