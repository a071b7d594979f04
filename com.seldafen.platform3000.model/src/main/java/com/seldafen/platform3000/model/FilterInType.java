package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.ITypeAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtr ofert danych rodzajów (OfferType) i rodzaju transakcji. Filtr bez rodzajów i bez
 * zaznaczonej sprzedaży i wynajmu nie ogranicza rodzaju; w przeciwnym razie obiekt musi mieć
 * jeden z rodzajów filtra (o ile filtr jakieś ma) i zaznaczoną sprzedaż lub wynajem tak jak filtr.
 */
public class FilterInType extends Filter implements ITypeAware {

	private static final long serialVersionUID = 1L;

	private List<OfferType> types = new ArrayList<OfferType>();
	private boolean sale;
	private boolean rent;

	public FilterInType() {
	}

	public List<OfferType> getAllTypes() {
		return types;
	}

	public void addOfferType(OfferType type) {
		if( type != null && !types.contains(type) ) {
			types.add(type);
		}
	}

	/**
	 * Czy filtr obejmuje rodzaj oferty o tym podtypie.
	 */
	public boolean isSubtype(OfferType type) {
		if( type == null ) {
			return false;
		}
		for( OfferType t : types ) {
			if( t != null && t.getSubType() == type.getSubType() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Czy filtr obejmuje rodzaj z danej grupy (OfferType.getType()), np. 4 - lokale.
	 */
	public boolean isType(int type) {
		for( OfferType t : types ) {
			if( t != null && t.getType() == type ) {
				return true;
			}
		}
		return false;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public boolean isRent() {
		return rent;
	}

	public void setRent(boolean rent) {
		this.rent = rent;
	}

	/**
	 * Usuwa kryteria, rodzaje ofert i rodzaj transakcji.
	 */
	@Override
	public void clear() {
		super.clear();
		types.clear();
		sale = false;
		rent = false;
	}

	/**
	 * Usuwa kryteria; przy keepTypes rodzaje ofert i rodzaj transakcji zostają.
	 */
	public void clear(boolean keepTypes) {
		if( keepTypes ) {
			super.clear();
		} else {
			clear();
		}
	}

	/**
	 * Dokłada kryteria innego filtra. Rodzaje i transakcję filtra bez nich przejmuje z filtra
	 * z rodzajami; filtr, który już je ma, jest zawężany: zostają rodzaje wspólne oraz sprzedaż
	 * i wynajem zaznaczone w obu.
	 */
	@Override
	public void addFrom(Filter filter) {
		super.addFrom(filter);
		if( !(filter instanceof FilterInType) || filter == this ) {
			return;
		}
		FilterInType f = (FilterInType)filter;
		if( !f.isTyped() ) {
			return;
		}
		if( !isTyped() ) {
			for( OfferType t : f.getAllTypes() ) {
				addOfferType(t);
			}
			sale = f.isSale();
			rent = f.isRent();
		} else {
			if( !f.getAllTypes().isEmpty() ) {
				if( types.isEmpty() ) {
					types.addAll(f.getAllTypes());
				} else {
					List<OfferType> common = new ArrayList<OfferType>(types);
					common.retainAll(f.getAllTypes());
					if( common.isEmpty() ) {
						// brak wspólnych rodzajów: bez sprzedaży i wynajmu filtr nie przepuszcza żadnej oferty
						sale = false;
						rent = false;
					} else {
						types.retainAll(f.getAllTypes());
					}
				}
			}
			sale = sale && f.isSale();
			rent = rent && f.isRent();
		}
	}

	boolean isTyped() {
		return !types.isEmpty() || sale || rent;
	}

	/**
	 * Czy obiekt ma rodzaj i transakcję zgodne z filtrem.
	 */
	boolean acceptType(ITypeAware object) {
		if( !isTyped() ) {
			return true;
		}
		if( object == null ) {
			return false;
		}
		if( !((sale && object.isSale()) || (rent && object.isRent())) ) {
			return false;
		}
		if( types.isEmpty() ) {
			return true;
		}
		List<OfferType> objectTypes = object.getAllTypes();
		if( objectTypes == null ) {
			return false;
		}
		for( OfferType t : objectTypes ) {
			if( types.contains(t) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("; rodzaje: ").append(types);
		if( sale ) {
			sb.append(", sprzedaż");
		}
		if( rent ) {
			sb.append(", wynajem");
		}
		return sb.toString();
	}
}
