package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.exceptions.FieldInitException;
import com.seldafen.platform3000.model.interfaces.ITypeAware;

import java.util.List;

/**
 * Pole występujące tylko w niektórych rodzajach ofert (grupy OfferType.getType(), np. 1 -
 * mieszkania, 3 - działki) i ewentualnie tylko przy sprzedaży albo tylko przy wynajmie.
 */
public class FieldInType extends Field {

	private final int[] offerTypes;
	private final boolean forSaleOnly;
	private final boolean forRentOnly;

	FieldInType(Class clazz, int type, String name, String label, int[] offerTypes, boolean forSaleOnly,
			boolean forRentOnly) throws FieldInitException {
		super(clazz, type, name, label);
		this.offerTypes = offerTypes == null ? new int[0] : offerTypes;
		this.forSaleOnly = forSaleOnly;
		this.forRentOnly = forRentOnly;
	}

	/**
	 * Czy pole występuje w danym rodzaju oferty.
	 */
	public boolean isIn(OfferType type) {
		if( type == null ) {
			return false;
		}
		if( offerTypes.length == 0 ) {
			return true;
		}
		for( int t : offerTypes ) {
			if( t == type.getType() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Czy pole dotyczy obiektu: ma on choć jeden rodzaj, w którym pole występuje. Obiekt bez
	 * rodzajów (albo brak obiektu) niczego nie wyklucza.
	 */
	public boolean isFor(ITypeAware object) {
		if( object == null ) {
			return true;
		}
		List<OfferType> types = object.getAllTypes();
		if( types == null || types.isEmpty() ) {
			return true;
		}
		for( OfferType t : types ) {
			if( isIn(t) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isForSaleOnly() {
		return forSaleOnly;
	}

	public boolean isForRentOnly() {
		return forRentOnly;
	}
}
