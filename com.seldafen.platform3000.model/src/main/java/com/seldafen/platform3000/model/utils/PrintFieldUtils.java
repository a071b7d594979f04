package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.OfferType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Zapis pól drukowanych dla rodzaju oferty i transakcji w preferencjach użytkownika.
 * Wartość to wpisy "nazwa:on" (drukowane) albo "nazwa:off" rozdzielone średnikami,
 * w kolejności wydruku. Dawny format: nazwy drukowanych pól rozdzielone przecinkami, pod kluczem
 * "prefiks_podtyp_sprzedaż_wynajem".
 */
public class PrintFieldUtils {

	public static String getPreferenceKey(String prefix, OfferType type, boolean sale, boolean rent) {
		return VisibleFieldsUtils.getPreferenceKey(prefix, type, sale, rent);
	}

	/**
	 * Klucz w dawnym formacie, np. "com.seldafen.rcp.print.fields_3_true_false".
	 */
	public static String getPreferenceKeyOld(String prefix, OfferType type, boolean sale, boolean rent) {
		return prefix + "_" + (type == null ? 0 : type.getSubType()) + "_" + sale + "_" + rent;
	}

	/**
	 * Wartość preferencji z listy pól (w jej kolejności): drukowane jako "on".
	 */
	public static String getPreferenceValue(List<Field> fields) {
		return VisibleFieldsUtils.toValue(fields, true);
	}

	/**
	 * Pola zapisane w preferencji z ustawionym drukowaniem i kolejnością wydruku; null, gdy nic
	 * nie zapisano.
	 */
	public static List<Field> getFieldsFromPreferences(String value) {
		return VisibleFieldsUtils.fromValue(value, true);
	}

	/**
	 * Pola zapisane w dawnym formacie (wszystkie drukowane, w zapisanej kolejności); null, gdy
	 * nic nie zapisano.
	 */
	public static List<Field> getFieldsFromPreferencesOld(String value) {
		if( value == null || value.trim().length() == 0 ) {
			return null;
		}
		List<Field> fields = new ArrayList<Field>();
		int order = 0;
		for( String name : value.split(",") ) {
			if( name.trim().length() == 0 ) {
				continue;
			}
			Field f = VisibleFieldsUtils.copy(name.trim());
			if( f != null ) {
				f.setPrintable(true);
				f.setPrintOrder(++order);
				fields.add(f);
			}
		}
		return fields;
	}

	/**
	 * Parametr wydruku z polami dla ofert: "id:pole1,pole2;id2:pole1", oferty rosnąco po id.
	 */
	public static String getPropertiesPrintFieldsParam(Map<Integer, List<String>> printFields) {
		StringBuffer sb = new StringBuffer();
		if( printFields == null ) {
			return sb.toString();
		}
		for( Map.Entry<Integer, List<String>> e : new TreeMap<Integer, List<String>>(printFields).entrySet() ) {
			if( e.getValue() == null || e.getValue().isEmpty() ) {
				continue;
			}
			if( sb.length() > 0 ) {
				sb.append(";");
			}
			sb.append(e.getKey()).append(":");
			boolean first = true;
			for( String name : e.getValue() ) {
				if( !first ) {
					sb.append(",");
				}
				sb.append(name);
				first = false;
			}
		}
		return sb.toString();
	}
}
