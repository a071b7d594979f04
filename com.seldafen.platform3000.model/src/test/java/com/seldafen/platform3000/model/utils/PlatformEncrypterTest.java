/*
 * Pins down PlatformEncrypter's behaviour: MD5 comes out as lowercase hex, string encryption
 * round-trips across instances and keeps empty or null input as the empty string, and stream
 * encryption restores the bytes only under the same passphrase.
 */
package com.seldafen.platform3000.model.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class PlatformEncrypterTest {

	@Test
	public void md5GivesLowercaseHexOfUtf8() {
		// The expected values are fixed lowercase hex strings, so uppercase output would fail
		// here; a 16-byte digest prints as 32 hex digits.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", PlatformEncrypter.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PlatformEncrypter.MD5("abc"));
		// offline file names are MD5 of the agent id
		assertEquals(32, PlatformEncrypter.MD5("17").length());
	}

	@Test
	public void stringsRoundTrip() {
		PlatformEncrypter encrypter = new PlatformEncrypter("");
		String secret = "hasło SMTP: zażółć gęślą jaźń";
		String encrypted = encrypter.encrypt(secret);
		assertFalse(encrypted.contains("zażółć"));
		assertEquals(secret, encrypter.decrypt(encrypted));
		// A second instance decrypts the text too, so decryption needs nothing from the encrypting
		// instance but the passphrase.
		assertEquals(secret, new PlatformEncrypter("").decrypt(encrypted));
		// an empty preference stays empty
		assertEquals("", encrypter.decrypt(encrypter.encrypt("")));
		assertEquals("", encrypter.decrypt(""));
		assertEquals("", encrypter.decrypt(null));
	}

	@Test
	public void streamsRoundTripOnlyWithTheSamePassphrase() throws Exception {
		// The length is 100 KiB plus 7 bytes (102407), which is not a multiple of 1024 or 16; the
		// fixed seed makes the data the same on every run.
		byte[] data = new byte[100 * 1024 + 7];
		new Random(42).nextBytes(data);
		PlatformEncrypter encrypter = new PlatformEncrypter("klucz" + PlatformEncrypter.MD5("haslo"));

		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		encrypter.encrypt(new ByteArrayInputStream(data), encrypted);
		assertFalse(Arrays.equals(data, Arrays.copyOfRange(encrypted.toByteArray(), 16, 16 + data.length)));

		ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
		new PlatformEncrypter("klucz" + PlatformEncrypter.MD5("haslo"))
				.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
		assertArrayEquals(data, decrypted.toByteArray());

		ByteArrayOutputStream wrong = new ByteArrayOutputStream();
		new PlatformEncrypter("klucz" + PlatformEncrypter.MD5("zle"))
				.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), wrong);
		// Decrypting with another passphrase must return normally, because the test would error on
		// an exception, yet it must give other bytes.
		assertFalse(Arrays.equals(data, wrong.toByteArray()));
	}
}
