package com.seldafen.platform3000.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Kalkulator kosztów zakupu nieruchomości: podatek od czynności cywilnoprawnych, maksymalna
 * taksa notarialna, opłaty sądowe za księgę wieczystą i prowizja agencji, z VAT.
 * Opłaty liczone są od ceny w walucie domyślnej.
 */
public class CalcPayment {

	/** Podatek od czynności cywilnoprawnych przy zakupie na rynku wtórnym. */
	private static final double PCC_RATE = 0.02;
	/** Opłata sądowa za wpis własności (użytkowania wieczystego) do księgi wieczystej. */
	private static final double COURT_FEE_OWNERSHIP = 200;
	/** Opłata sądowa za wpis spółdzielczego własnościowego prawa do lokalu. */
	private static final double COURT_FEE_COOPERATIVE = 150;
	/** Opłata sądowa za założenie księgi wieczystej. */
	private static final double COURT_FEE_NEW_REGISTER = 100;

	private int id;
	private CalcPaymentOwnershipType ownershipType;
	private Price price;
	private Price priceInDefaultCurrency;
	private double commission;
	private double vat;

	/**
	 * @param commission prowizja agencji w procentach ceny
	 * @param vat stawka VAT jako ułamek, np. 0.23
	 */
	public CalcPayment(int id, CalcPaymentOwnershipType ownershipType, Price price, Price priceInDefaultCurrency,
			double commission, double vat) {
		this.id = id;
		this.ownershipType = ownershipType;
		this.price = price;
		this.priceInDefaultCurrency = priceInDefaultCurrency;
		this.commission = commission;
		this.vat = vat;
	}

	public int getId() {
		return id;
	}

	/**
	 * Pozycje kosztów; ostatnia, "Suma", to łączny koszt transakcji (bez ceny).
	 */
	public List<LabelValueItem> getValues() {
		List<LabelValueItem> values = new ArrayList<LabelValueItem>();
		Price base = priceInDefaultCurrency != null ? priceInDefaultCurrency : price;
		if (base == null) {
			return values;
		}
		Currency currency = base.getCurrency();
		double value = base.getValue();
		double vatPercent = round(vat * 100);

		values.add(new LabelValueItem("Cena", price != null ? price : base));
		if (price != null && price.getCurrency() != null && !price.getCurrency().equals(currency)) {
			values.add(new LabelValueItem("Cena w walucie " + currency, base));
		}

		double sum = 0;
		boolean primary = ownershipType != null && ownershipType.isPrimaryMarket();

		if (!primary) {
			double pcc = round(value * PCC_RATE);
			values.add(new LabelValueItem("Podatek od czynności cywilnoprawnych (2%)", price(pcc, currency)));
			sum += pcc;
		}

		double notary = round(primary ? getMaxNotaryFee(value) / 2 : getMaxNotaryFee(value));
		double notaryVat = round(notary * vat);
		values.add(new LabelValueItem("Taksa notarialna (maksymalna)", price(notary, currency)));
		values.add(new LabelValueItem("VAT od taksy notarialnej (" + format(vatPercent) + "%)", price(notaryVat, currency)));
		sum += notary + notaryVat;

		if (primary) {
			values.add(new LabelValueItem("Opłata sądowa za założenie księgi wieczystej",
					price(COURT_FEE_NEW_REGISTER, currency)));
			sum += COURT_FEE_NEW_REGISTER;
		}
		double courtFee = ownershipType != null && ownershipType.isCooperative() ? COURT_FEE_COOPERATIVE : COURT_FEE_OWNERSHIP;
		values.add(new LabelValueItem("Opłata sądowa za wpis do księgi wieczystej", price(courtFee, currency)));
		sum += courtFee;

		if (commission > 0) {
			double fee = round(value * commission / 100);
			double feeVat = round(fee * vat);
			values.add(new LabelValueItem("Prowizja agencji (" + format(commission) + "%)", price(fee, currency)));
			values.add(new LabelValueItem("VAT od prowizji (" + format(vatPercent) + "%)", price(feeVat, currency)));
			sum += fee + feeVat;
		}

		values.add(new LabelValueItem("Suma", price(round(sum), currency)));
		return values;
	}

	/**
	 * Maksymalna taksa notarialna od wartości przedmiotu umowy (progi rozporządzenia w sprawie
	 * maksymalnych stawek taksy notarialnej), nie więcej niż 10 000 zł.
	 */
	private static double getMaxNotaryFee(double value) {
		if (value <= 3000) {
			return 100;
		}
		if (value <= 10000) {
			return 100 + (value - 3000) * 0.03;
		}
		if (value <= 30000) {
			return 310 + (value - 10000) * 0.02;
		}
		if (value <= 60000) {
			return 710 + (value - 30000) * 0.01;
		}
		if (value <= 1000000) {
			return 1010 + (value - 60000) * 0.004;
		}
		if (value <= 2000000) {
			return 4770 + (value - 1000000) * 0.002;
		}
		return Math.min(6770 + (value - 2000000) * 0.0025, 10000);
	}

	private static double round(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static String format(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	private static Price price(double value, Currency currency) {
		return new Price((float) value, currency);
	}
}
