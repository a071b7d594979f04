/*
 * Fixed set of four ownership types for the payment calculator, with ids 1 to 4 and no instances
 * of the holder class. getCalcOwnershipType picks one by lower-casing in Polish and matching
 * substrings of a property's market type and ownership text.
 */
package com.seldafen.platform3000.model;

import java.util.Locale;

/**
 * Formy własności dostępne w kalkulatorze opłat.
 */
public final class CalcPaymentOwnershipTypeList {

	private static final CalcPaymentOwnershipType OWNERSHIP = new CalcPaymentOwnershipType(1, "Własność", false, false);
	private static final CalcPaymentOwnershipType COOPERATIVE = new CalcPaymentOwnershipType(2,
			"Spółdzielcze własnościowe prawo do lokalu", false, true);
	private static final CalcPaymentOwnershipType PERPETUAL_USUFRUCT = new CalcPaymentOwnershipType(3,
			"Użytkowanie wieczyste", false, false);
	private static final CalcPaymentOwnershipType PRIMARY_MARKET = new CalcPaymentOwnershipType(4,
			"Rynek pierwotny (zakup od dewelopera)", true, false);

	public static final CalcPaymentOwnershipType[] ALL = { OWNERSHIP, COOPERATIVE, PERPETUAL_USUFRUCT, PRIMARY_MARKET };

	private static final Locale PL = new Locale("pl", "PL");

	/**
	 * Forma własności oferty według rynku (szczegóły oferty) i formy własności oferty; null, gdy
	 * oferta nie ma żadnej z tych informacji.
	 */
	public static CalcPaymentOwnershipType getCalcOwnershipType(Property property, PropertyDetails details) {
		// The market type is checked first, so a value such as "Pierwotny" becomes "pierwotny",
		// matches "pierwotn" and yields PRIMARY_MARKET whatever the ownership is. details may be
		// null.
		if (details != null && details.getMarketType() != null && details.getMarketType().getValue() != null
				&& details.getMarketType().getValue().toLowerCase(PL).contains("pierwotn")) {
			return PRIMARY_MARKET;
		}
		if (property == null || property.getOwnershipType() == null || property.getOwnershipType().getValue() == null) {
			return null;
		}
		// The order of the checks matters: "spółdziel" is tested before "użytkowanie"/"wieczyst",
		// so "Użytkowanie wieczyste" gives PERPETUAL_USUFRUCT. Any other non-null text, even "",
		// falls back to OWNERSHIP.
		String ownership = property.getOwnershipType().getValue().toLowerCase(PL);
		if (ownership.contains("spółdziel")) {
			return COOPERATIVE;
		}
		if (ownership.contains("użytkowanie") || ownership.contains("wieczyst")) {
			return PERPETUAL_USUFRUCT;
		}
		return OWNERSHIP;
	}

	private CalcPaymentOwnershipTypeList() {
	}
}
