package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;

/**
 * Display text of an offer or request in titles and messages, e.g.
 * "Oferta 12/OMS, Mieszkanie - sprzedaż, Warszawa" or "Poszukujący 7/OMP, Dom - kupno".
 */
public class OfferTitle {

	private Offer offer;

	public OfferTitle(Offer offer) {
		this.offer = offer;
	}

	/**
	 * Kind ("Oferta" or "Poszukujący") and number, then the type description and, for offers, the
	 * location when they are known.
	 */
	public String toString() {
		if (offer == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(offer instanceof Request ? "Poszukujący" : "Oferta");
		if (offer.getSecondaryId() != null && offer.getSecondaryId().length() > 0) {
			sb.append(' ').append(offer.getSecondaryId());
		}
		String type = offer.getTypeDescription();
		if (type != null && type.trim().length() > 0) {
			sb.append(", ").append(type.trim());
		}
		if (offer instanceof Property) {
			Property property = (Property) offer;
			if (property.getLocation() != null && property.getLocation().getDisplayName() != null
					&& property.getLocation().getDisplayName().trim().length() > 0) {
				sb.append(", ").append(property.getLocation().getDisplayName().trim());
			}
		}
		return sb.toString();
	}
}
