package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Forma własności nieruchomości w kalkulatorze opłat; od niej zależą podatek, taksa notarialna
 * i opłaty sądowe (lista w {@link CalcPaymentOwnershipTypeList}).
 */
public class CalcPaymentOwnershipType implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private boolean primaryMarket;
	private boolean cooperative;

	/**
	 * @param primaryMarket zakup na rynku pierwotnym: bez podatku PCC, połowa taksy notarialnej,
	 *        założenie księgi wieczystej
	 * @param cooperative spółdzielcze własnościowe prawo do lokalu (niższa opłata za wpis)
	 */
	public CalcPaymentOwnershipType(int id, String title, boolean primaryMarket, boolean cooperative) {
		this.id = id;
		this.title = title;
		this.primaryMarket = primaryMarket;
		this.cooperative = cooperative;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isPrimaryMarket() {
		return primaryMarket;
	}

	public boolean isCooperative() {
		return cooperative;
	}

	public String toString() {
		return title;
	}
}
