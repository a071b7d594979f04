/*
 * Value object pairing an OfferType with sale and rent flags. equals compares the type and both
 * flags, while hashCode combines the type's subtype with the flags. toString builds a Polish
 * label, and all three need the type to be set.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.OfferType;

public class OfferTypeSelection implements Cloneable {

	private OfferType type = null;
	private boolean sale = false;
	private boolean rent = false;
	
	public OfferTypeSelection() {
	}
	
	public OfferTypeSelection(OfferType type, boolean sale, boolean rent) {
		this.type = type;
		this.sale = sale;
		this.rent = rent;
	}
	
	public boolean isRent() {
		return rent;
	}

	public void setRent(boolean rent) {
		this.rent = rent;
	}

	public boolean isSale() {
		return sale;
	}

	public void setSale(boolean sale) {
		this.sale = sale;
	}

	public OfferType getType() {
		return type;
	}
	
	public void setType(OfferType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Each set flag adds its own suffix; for rent, a type whose getType() is 3 gets the "pod
		// dzierżawę" wording instead of "na wynajem".
		return getType().getName() + (isSale() ? " na sprzedaż" : "") + (isRent() ? (getType().getType() == 3 ? " pod dzierżawę" : " na wynajem") : "");
	}
	
	@Override
	public int hashCode() {
		// Flags occupy the hundreds and thousands: subtype 5 with sale only gives 105, rent only
		// gives 1005, and both give 1105.
		return getType().getSubType() + 100 * (isSale() ? 1 : 0) + 1000 * (isRent() ? 1 : 0);
	}
	
	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof OfferTypeSelection) {
			OfferTypeSelection ots = (OfferTypeSelection)arg0;
			if (ots.getType().equals(getType()) &&
					ots.isRent() == isRent() &&
					ots.isSale() == isSale()) {
				return true;
			} else {
				return false;
			}
		}
		// For any other kind of object this falls back to Object.equals, which is reference
		// identity, so the result is false.
		return super.equals(arg0);
	}
	
}
