package com.seldafen.platform3000.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cena sprzedaży i czynsz oferty niosą jej flagi "na sprzedaż" / "na wynajem" jako pole tak/nie:
 * formularz oferty (PropertyMainEditPart) bierze z nich pole wyboru przed ceną i widoczność pól
 * sprzedaży i wynajmu, a zapisuje je w ofercie (EditFieldBase.updateObject: flaga, potem cena).
 */
public class OfferPriceFieldTest {

	@Test
	public void priceFieldsCarryTheSaleAndRentFlags() throws Exception {
		FieldManager m = FieldManager.getInstance(Property.class);
		Field salePrice = m.getField("salePrice");
		Field rentPrice = m.getField("rentPrice");
		Property p = new Property();
		p.setSale(true);
		p.setSalePrice(new Price(620000f, new Currency("PLN", 1f)));

		assertEquals(Boolean.TRUE, salePrice.getBoolValue(p));
		assertEquals(Boolean.FALSE, rentPrice.getBoolValue(p));
		assertFalse(salePrice.getBoolField().isAllowNull());

		// an emptied price leaves the offer for sale
		salePrice.getBoolField().setValue(p, Boolean.TRUE);
		salePrice.setValue(p, null);
		assertTrue(p.isSale());
		assertNull(p.getSalePrice());
		assertEquals("tak", salePrice.getText(p));

		rentPrice.getBoolField().setValue(p, Boolean.TRUE);
		assertTrue(p.isRent());
		salePrice.getBoolField().setValue(p, Boolean.FALSE);
		assertFalse(p.isSale());
	}
}
