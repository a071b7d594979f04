package com.seldafen.platform3000.model.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void pluralPicksPolishForms() {
		assertEquals("oferta", Plural.get(1, "oferta", "oferty", "ofert"));
		for (int n : new int[] {2, 3, 4, 22, 23, 24, 104, 1002}) {
			assertEquals("n=" + n, "oferty", Plural.get(n, "oferta", "oferty", "ofert"));
		}
		for (int n : new int[] {0, 5, 11, 12, 13, 14, 21, 25, 111, 112, 1000}) {
			assertEquals("n=" + n, "ofert", Plural.get(n, "oferta", "oferty", "ofert"));
		}
	}

	@Test
	public void alphanumComparatorSortsNumbersByValue() {
		List<String> ids = new ArrayList<String>(Arrays.asList("100/oms", "9/oms", "10/oms", "a10", "a2", "b1"));
		Collections.sort(ids, new AlphanumComparator());
		assertEquals(Arrays.asList("9/oms", "10/oms", "100/oms", "a2", "a10", "b1"), ids);
		assertEquals(0, new AlphanumComparator().compare("abc12", "abc12"));
	}

	@Test
	public void soundexDifferenceFindsSimilarNames() {
		assertEquals(4, Soundex.difference("Robert", "Rupert"));
		assertEquals(4, Soundex.difference("Kowalski", "Kowalsky"));
		assertEquals(4, Soundex.difference("Łukasz", "Lukasz"));
		assertTrue(Soundex.difference("Nowak", "Zieliński") < 4);
		assertEquals(0, Soundex.difference(null, "Nowak"));
	}

	@Test
	public void arraysConvertToTextAndBack() {
		// table layouts: "110;100|1;1|0;1"
		assertEquals("110;100;0", ArrayConvertUtils.arrayToString(new int[] {110, 100, 0}));
		assertArrayEquals(new int[] {110, 100, 0}, ArrayConvertUtils.stringToNumberArray("110;100;0"));
		assertEquals("3,7", ArrayConvertUtils.arrayToString(new Integer[] {3, 7}, ","));
		assertArrayEquals(new int[] {74, 148, 255}, ArrayConvertUtils.stringToNumberArray("74,148,255", ","));
		assertArrayEquals(new Integer[] {3, 7}, ArrayConvertUtils.intToInteger(new int[] {3, 7}));
		try {
			ArrayConvertUtils.stringToNumberArray("1,x,3", ",");
			throw new AssertionError("NumberFormatException expected");
		} catch (NumberFormatException e) {
			// ConvertColor relies on this
		}
	}

	@Test
	public void normalizeMapsRangesLinearly() {
		assertEquals(1.0, NormUtils.normalize(32f, 255f, 0f, 1f, 255), 1e-9);
		assertEquals(0.0, NormUtils.normalize(32f, 255f, 0f, 1f, 32), 1e-9);
		assertEquals(50.0, NormUtils.normalize(0, 100, 0, 100, 50), 1e-9);
		// an unset preference (0) must still give a valid opacity
		assertEquals(0.0, NormUtils.normalize(32f, 255f, 0f, 1f, 0), 1e-9);
	}

	@Test
	public void formatUtilsCleansText() {
		assertEquals("48221234567", FormatUtils.getOnlyNumbers("+48 (22) 123-45-67"));
		assertEquals("12_OMS", FormatUtils.cleanString("12/OMS"));
		assertEquals("Warszawa_Mokotow", FormatUtils.cleanString("Warszawa, Mokotów"));
		assertEquals("a\tb", FormatUtils.stripNonValidXMLCharacters("a\u0001\tb"));
	}
}
