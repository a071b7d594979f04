/*
 * Prices read from text by the client's currency manager (without a server it knows PLN only), as
 * amounts are typed and shown in the Polish locale.
 */
package com.seldafen.platform3000.rcp.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrencyManagerTest {

	@Test
	public void priceWithFractionAndSign() {
		CurrencyManager currencies = new CurrencyManager(null);
		assertEquals(350000.5f, currencies.getPrice("350 000,50 PLN").getValue(), 0f);
		assertEquals(12.5f, currencies.getPrice("12.50").getValue(), 0f);
		assertEquals(-30f, currencies.getPrice("-30 PLN").getValue(), 0f);
		assertEquals("PLN", currencies.getPrice("30 PLN").getCurrency().getSymbol());
	}
}
