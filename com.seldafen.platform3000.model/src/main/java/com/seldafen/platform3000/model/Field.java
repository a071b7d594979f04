/*
 * Describes one attribute of a model class and reads or writes it by reflection, following a
 * dotted property path from the object through public getters. Getter lookups are cached per
 * runtime class and path segment in a map guarded by its own lock, so one Field can be used from
 * several threads and over several classes. getValue and getTypeClass walk the path to read a
 * value or its declared type. setValue walks all but the last segment, then picks and calls a
 * setter, converting the value to its parameter type. getText turns a read value into Polish
 * display text, falling back to the companion yes/no field when the value is absent.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.exceptions.FieldAccessException;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.FieldInitException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.model.validators.PlatformValidator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Opis pola (atrybutu) obiektu: oferty, poszukującego, kontrahenta itd. Pole ma nazwę
 * (właściwość JavaBean klasy getClazz(), czytaną i ustawianą przez getter i setter), etykietę,
 * typ oraz ustawienia wyświetlania i wydruku. Typy pól: 10 liczba, 20 tekst, 30 tak/nie,
 * 40 cena, 50 wartość słownikowa (słownik getDictionary()), 60 data, 70 agent, 75 osoba
 * kontrahenta, 77 oddział agencji, 80 lokalizacja, 90 ulica, 100 kontrahent, 110 inwestycja.
 * Pole może mieć pole towarzyszące tak/nie (getBoolField()), mówiące o obecności cechy, której
 * wartość opisuje to pole (np. gaz - rodzaj gazu).
 */
public class Field {

	public static final int NUMBER = 10;
	public static final int TEXT = 20;
	public static final int BOOLEAN = 30;
	public static final int PRICE = 40;
	public static final int DICTIONARY = 50;
	public static final int DATE = 60;
	public static final int AGENT = 70;
	public static final int EMPLOYE = 75;
	public static final int DEPARTMENT = 77;
	public static final int LOCATION = 80;
	public static final int STREET = 90;
	public static final int CUSTOMER = 100;
	public static final int INVESTMENT = 110;

	/**
	 * Every code the constructor accepts. A new type constant must also be listed here, or
	 * constructing a Field of that type fails.
	 */
	private static final int[] TYPES = { NUMBER, TEXT, BOOLEAN, PRICE, DICTIONARY, DATE, AGENT,
			EMPLOYE, DEPARTMENT, LOCATION, STREET, CUSTOMER, INVESTMENT };

	private final Class clazz;
	private final int type;
	private final String name;
	private final String label;

	/** Ścieżka właściwości, gdy wartość nie leży pod nazwą pola (np. "actualAgent.agencyDepartment"). */
	private String property;
	private String unitSymbol;
	private int dictionary;
	private Field boolField;
	/**
	 * Boxed so that null means not set, letting isAllowNull fall back to the property's type.
	 */
	private Boolean allowNull;
	private boolean allowZero;
	private boolean showZero;
	private boolean required;
	private boolean visible = true;
	private boolean printable;
	private int printOrder;
	private boolean allowVisibilityChange;
	private PlatformValidator validator;

	/**
	 * Cache from "className#segment" to the public getter found. It also holds null for a missing
	 * getter, so failed lookups are not repeated.
	 */
	private final Map<String, Method> getters = new HashMap<String, Method>();

	public Field(Class clazz, int type, String name, String label) throws FieldInitException {
		if( clazz == null ) {
			throw new FieldInitException("Brak klasy pola " + name + "!");
		}
		if( name == null || name.trim().length() == 0 ) {
			throw new FieldInitException("Brak nazwy pola!");
		}
		// Scans all of TYPES without stopping early; the result only needs to know whether the
		// code appeared at all.
		boolean known = false;
		for( int t : TYPES ) {
			if( t == type ) {
				known = true;
			}
		}
		if( !known ) {
			throw new FieldInitException("Nieznany typ pola " + name + ": " + type);
		}
		this.clazz = clazz;
		this.type = type;
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	/**
	 * Klasa obiektu, z którego pole jest czytane (np. PropertyDetails dla szczegółów oferty).
	 */
	public Class getClazz() {
		return clazz;
	}

	public String getUnitSymbol() {
		return unitSymbol;
	}

	void setUnitSymbol(String unitSymbol) {
		this.unitSymbol = unitSymbol;
	}

	/**
	 * Identyfikator słownika pola typu 50.
	 */
	public int getDictionary() {
		return dictionary;
	}

	void setDictionary(int dictionary) {
		this.dictionary = dictionary;
	}

	void setProperty(String property) {
		this.property = property;
	}

	public boolean hasBoolField() {
		return boolField != null;
	}

	public Field getBoolField() {
		return boolField;
	}

	void setBoolField(Field boolField) {
		this.boolField = boolField;
	}

	/**
	 * Czy pole tak/nie może być nieokreślone; domyślnie tak, gdy właściwość ma typ Boolean.
	 */
	public boolean isAllowNull() {
		if( allowNull != null ) {
			return allowNull.booleanValue();
		}
		// An unset flag follows the type. A primitive boolean getter gives false and a Boolean
		// getter gives true; a path with a missing getter resolves to Object and also gives true.
		return !getTypeClass().isPrimitive();
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = Boolean.valueOf(allowNull);
	}

	/**
	 * Czy zero jest wartością (np. piętro 0 - parter), a nie brakiem wartości.
	 */
	public boolean isAllowZero() {
		return allowZero;
	}

	void setAllowZero(boolean allowZero) {
		this.allowZero = allowZero;
	}

	/**
	 * Czy zero jest wyświetlane.
	 */
	public boolean isShowZero() {
		return showZero;
	}

	void setShowZero(boolean showZero) {
		this.showZero = showZero;
	}

	public boolean isRequired() {
		return required;
	}

	void setRequired(boolean required) {
		this.required = required;
	}

	public String getRequiredMessage() {
		return "Pole \"" + label + "\" jest wymagane!";
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isPrintable() {
		return printable;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public int getPrintOrder() {
		return printOrder;
	}

	public void setPrintOrder(int printOrder) {
		this.printOrder = printOrder;
	}

	/**
	 * Czy użytkownik może ukryć pole w formularzach (ustawienia widoczności pól).
	 */
	public boolean isAllowVisibilityChange() {
		return allowVisibilityChange;
	}

	void setAllowVisibilityChange(boolean allowVisibilityChange) {
		this.allowVisibilityChange = allowVisibilityChange;
	}

	public PlatformValidator getValidator() {
		return validator;
	}

	void setValidator(PlatformValidator validator) {
		this.validator = validator;
	}

	/**
	 * Sprawdza wpisaną wartość walidatorem pola (pusta wartość jest zawsze poprawna).
	 */
	public void isValidValue(Object value) throws PlatformValidatorException {
		if( validator == null || value == null ) {
			return;
		}
		// The value is turned into text and trimmed, so " 12 " reaches the validator as "12".
		// Blank text skips validation.
		String text = value.toString();
		if( text.trim().length() > 0 ) {
			validator.isValid(text.trim());
		}
	}

	/**
	 * Typ właściwości (typ zwracany przez getter w klasie pola); Object, gdy klasa nie ma
	 * gettera.
	 */
	public Class getTypeClass() {
		Class c = clazz;
		// Uses declared return types, not runtime values, so it works without an object. For a
		// path "a.b", b is searched in the return type of a's getter.
		for( String p : path() ) {
			Method getter = getter(c, p);
			if( getter == null ) {
				return Object.class;
			}
			c = getter.getReturnType();
		}
		return c;
	}

	/**
	 * Wartość pola w obiekcie; null dla obiektu null.
	 */
	public Object getValue(Object object) throws FieldException {
		if( object == null ) {
			return null;
		}
		Object o = object;
		for( String p : path() ) {
			// A null in the middle of the path, e.g. actualAgent being null for
			// "actualAgent.agencyDepartment", makes the whole value null instead of failing.
			if( o == null ) {
				return null;
			}
			// Looks the getter up on the runtime class, so getters that exist only on a subclass
			// are still found.
			Method getter = getter(o.getClass(), p);
			if( getter == null ) {
				throw new FieldAccessException("Brak pola \"" + name + "\" w klasie " + o.getClass().getName());
			}
			o = invoke(getter, o);
		}
		return o;
	}

	/**
	 * Ustawia wartość pola, zamieniając liczby na typ właściwości (np. Integer na Float),
	 * a null we właściwości prostego typu na 0 albo false.
	 */
	public void setValue(Object object, Object value) throws FieldException {
		if( object == null ) {
			throw new FieldAccessException("Nieprawidłowy obiekt!");
		}
		String[] path = path();
		Object target = object;
		for( int i = 0; i < path.length - 1; i++ ) {
			Method getter = getter(target.getClass(), path[i]);
			if( getter == null ) {
				throw new FieldAccessException("Brak pola \"" + name + "\" w klasie " + target.getClass().getName());
			}
			target = invoke(getter, target);
			// Unlike getValue, a null intermediate object is an error here, since there is nothing
			// to set the last segment on.
			if( target == null ) {
				throw new FieldAccessException("Brak obiektu dla pola \"" + name + "\"");
			}
		}
		String p = path[path.length - 1];
		Method getter = getter(target.getClass(), p);
		Method setter = null;
		// Only the first character is capitalised, e.g. "floor" becomes "setFloor".
		String setterName = "set" + Character.toUpperCase(p.charAt(0)) + p.substring(1);
		for( Method m : target.getClass().getMethods() ) {
			if( !m.getName().equals(setterName) || m.getParameterTypes().length != 1 ) {
				continue;
			}
			// The first public one-argument match is taken, but a later one whose parameter type
			// equals the getter's return type replaces it. Among overloads, the one matching the
			// getter therefore wins.
			if( setter == null || (getter != null && m.getParameterTypes()[0].equals(getter.getReturnType())) ) {
				setter = m;
			}
		}
		if( setter == null ) {
			throw new FieldAccessException("Nie można ustawić pola \"" + name + "\" w klasie " + target.getClass().getName());
		}
		// Conversion targets the chosen setter's parameter type, so the same value may be stored
		// as an int, a Float or a String depending on that setter.
		Object v = convert(value, setter.getParameterTypes()[0]);
		try {
			setter.invoke(target, new Object[] { v });
		} catch( IllegalAccessException e ) {
			throw new FieldAccessException("Brak dostępu do pola \"" + name + "\"", e);
		} catch( IllegalArgumentException e ) {
			throw new FieldAccessException("Nieprawidłowa wartość pola \"" + name + "\": " + value, e);
		} catch( InvocationTargetException e ) {
			// The setter's own exception is unwrapped and kept as the cause.
			throw new FieldAccessException("Błąd ustawiania pola \"" + name + "\"", e.getTargetException());
		}
	}

	/**
	 * Wartość pola towarzyszącego tak/nie; null, gdy pole go nie ma albo jest nieokreślone.
	 */
	public Boolean getBoolValue(Object object) throws FieldException {
		if( boolField == null ) {
			return null;
		}
		Object v = boolField.getValue(object);
		// A companion value of any other type, or null, counts as undetermined.
		return v instanceof Boolean ? (Boolean)v : null;
	}

	/**
	 * Wartość jako tekst: liczby bez zbędnych zer po przecinku, "tak"/"nie", daty, listy
	 * rozdzielone przecinkami. Bez wartości - "tak"/"nie" z pola towarzyszącego albo null.
	 */
	public String getText(Object object) throws FieldException {
		Object value = getValue(object);
		if( value == null ) {
			// Only an absent main value consults the companion field; e.g. a null gas type with
			// gas present set to true gives "tak".
			Boolean present = getBoolValue(object);
			if( present != null ) {
				return present.booleanValue() ? "tak" : "nie";
			}
			return null;
		}
		return text(value);
	}

	private static String text(Object value) {
		if( value instanceof Boolean ) {
			return ((Boolean)value).booleanValue() ? "tak" : "nie";
		}
		if( value instanceof Float || value instanceof Double ) {
			// The pattern "0.##" with Polish symbols drops trailing zeros and keeps at most two
			// decimals: 2.0 gives "2" and 3.456 gives "3,46".
			DecimalFormat f = new DecimalFormat("0.##", new DecimalFormatSymbols(new Locale("pl", "PL")));
			return f.format(((Number)value).doubleValue());
		}
		if( value instanceof Date ) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date)value);
			// Time is shown only when the hour or minute is non-zero in the default time zone; a
			// value at exactly midnight prints as a date alone.
			boolean time = c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0;
			return new SimpleDateFormat(time ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format((Date)value);
		}
		if( value instanceof Collection ) {
			StringBuffer sb = new StringBuffer();
			for( Object o : (Collection)value ) {
				// Null elements are skipped without a separator, and the others are formatted
				// recursively, e.g. [true, null, 2.5] gives "tak, 2,5".
				if( o == null ) {
					continue;
				}
				if( sb.length() > 0 ) {
					sb.append(", ");
				}
				sb.append(text(o));
			}
			return sb.toString();
		}
		// Integers, strings and other objects such as dictionary values use their own toString.
		return value.toString();
	}

	private String[] path() {
		// Splits the explicit property path if one is set, otherwise the name, on dots; a plain
		// name yields one segment.
		return (property != null ? property : name).split("\\.");
	}

	private Method getter(Class c, String p) {
		if( c == null ) {
			return null;
		}
		String key = c.getName() + "#" + p;
		// Lookup and insertion happen under the same lock, so concurrent callers never see a
		// half-filled map.
		synchronized( getters ) {
			if( getters.containsKey(key) ) {
				return getters.get(key);
			}
			String cap = Character.toUpperCase(p.charAt(0)) + p.substring(1);
			Method m = null;
			try {
				// Tries "get" before "is", so a property with both uses the get form. Only public
				// methods are found, including inherited ones.
				m = c.getMethod("get" + cap, new Class[0]);
			} catch( NoSuchMethodException e ) {
				try {
					m = c.getMethod("is" + cap, new Class[0]);
				} catch( NoSuchMethodException e1 ) {
					m = null;
				}
			}
			// A null result is stored too; the containsKey check above tells it apart from an
			// uncached key.
			getters.put(key, m);
			return m;
		}
	}

	private Object invoke(Method getter, Object o) throws FieldAccessException {
		try {
			return getter.invoke(o, new Object[0]);
		} catch( IllegalAccessException e ) {
			throw new FieldAccessException("Brak dostępu do pola \"" + name + "\"", e);
		} catch( InvocationTargetException e ) {
			// Unwraps the getter's own exception, so the cause points at the failing model code
			// rather than at reflection.
			throw new FieldAccessException("Błąd odczytu pola \"" + name + "\"", e.getTargetException());
		}
	}

	private Object convert(Object value, Class target) throws FieldAccessException {
		if( value == null ) {
			// Null cannot be passed to a setter with a primitive parameter. A boolean gets false,
			// and other primitives go through the numeric branch with 0, e.g. 0.0f for float.
			if( target == boolean.class ) {
				return Boolean.FALSE;
			}
			if( target.isPrimitive() ) {
				return convert(Integer.valueOf(0), target);
			}
			return null;
		}
		if( value instanceof Number ) {
			Number n = (Number)value;
			// Numbers are narrowed or widened with the Number accessors, so Float 2.7 into an int
			// property becomes 2, truncated rather than rounded.
			if( target == int.class || target == Integer.class ) {
				return Integer.valueOf(n.intValue());
			}
			if( target == float.class || target == Float.class ) {
				return Float.valueOf(n.floatValue());
			}
			if( target == double.class || target == Double.class ) {
				return Double.valueOf(n.doubleValue());
			}
			if( target == long.class || target == Long.class ) {
				return Long.valueOf(n.longValue());
			}
			if( target == short.class || target == Short.class ) {
				return Short.valueOf(n.shortValue());
			}
		}
		if( value instanceof Boolean && (target == boolean.class || target == Boolean.class) ) {
			return value;
		}
		// Any value can go into a String property as its toString, e.g. Integer 5 becomes "5".
		if( target == String.class ) {
			return value.toString();
		}
		// Last resort: the value is passed as is if the parameter type already accepts it;
		// anything else is rejected.
		if( target.isInstance(value) ) {
			return value;
		}
		throw new FieldAccessException("Nieprawidłowa wartość pola \"" + name + "\": " + value);
	}
}
