package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;

import java.util.ArrayList;
import java.util.List;

/**
 * Zapis listy pól oferty w preferencjach użytkownika, osobno dla rodzaju oferty i transakcji.
 * Wartość to wpisy "nazwa:on" albo "nazwa:off" rozdzielone średnikami, np.
 * "livingArea:on;floor:off".
 */
public class VisibleFieldsUtils {

	/**
	 * Klucz preferencji, np. "com.seldafen.rcp.visible.fields.3.sale" dla podtypu 3 na sprzedaż.
	 */
	public static String getPreferenceKey(String prefix, OfferType type, boolean sale, boolean rent) {
		StringBuffer sb = new StringBuffer(prefix);
		sb.append(".").append(type == null ? 0 : type.getSubType());
		if( sale ) {
			sb.append(".sale");
		}
		if( rent ) {
			sb.append(".rent");
		}
		return sb.toString();
	}

	/**
	 * Wartość preferencji z listy pól: widoczne jako "on", pozostałe jako "off".
	 */
	public static String getPreferenceValue(List<Field> fields) {
		return toValue(fields, false);
	}

	/**
	 * Pola zapisane w preferencji (z ustawioną widocznością); null, gdy nic nie zapisano.
	 */
	public static List<Field> getFieldsFromPreferences(String value) {
		return fromValue(value, false);
	}

	static String toValue(List<Field> fields, boolean printable) {
		StringBuffer sb = new StringBuffer();
		if( fields == null ) {
			return sb.toString();
		}
		for( Field f : fields ) {
			if( f == null ) {
				continue;
			}
			if( sb.length() > 0 ) {
				sb.append(";");
			}
			boolean on = printable ? f.isPrintable() : f.isVisible();
			sb.append(f.getName()).append(on ? ":on" : ":off");
		}
		return sb.toString();
	}

	/**
	 * Pola z wartości preferencji; "on" oznacza pole widoczne albo - przy printable - drukowane,
	 * z kolejnością wydruku równą pozycji wśród drukowanych.
	 */
	static List<Field> fromValue(String value, boolean printable) {
		if( value == null || value.trim().length() == 0 ) {
			return null;
		}
		List<Field> fields = new ArrayList<Field>();
		int order = 0;
		for( String entry : value.split(";") ) {
			String e = entry.trim();
			int i = e.lastIndexOf(':');
			if( i <= 0 ) {
				continue;
			}
			Field f = copy(e.substring(0, i));
			if( f == null ) {
				continue;
			}
			boolean on = "on".equals(e.substring(i + 1));
			if( printable ) {
				f.setPrintable(on);
				f.setPrintOrder(on ? ++order : 0);
			} else {
				f.setVisible(on);
			}
			fields.add(f);
		}
		return fields;
	}

	/**
	 * Kopia opisu pola oferty o danej nazwie (ustawienia kopii nie zmieniają pola
	 * w FieldManager); null dla nieprawidłowej nazwy.
	 */
	static Field copy(String name) {
		String label = name;
		FieldManager manager = FieldManager.getInstance(Property.class);
		try {
			if( manager != null ) {
				label = manager.getField(name).getLabel();
			}
		} catch( FieldException e ) {
			label = name;
		}
		try {
			return new Field(Property.class, Field.TEXT, name, label);
		} catch( FieldException e ) {
			return null;
		}
	}
}
