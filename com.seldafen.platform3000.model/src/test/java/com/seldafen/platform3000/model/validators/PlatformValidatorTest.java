package com.seldafen.platform3000.model.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Zasady pól konta agenta i ustawień agencji: maski adresów IP oraz hasło w oknie logowania.
 */
public class PlatformValidatorTest {

	@Test
	public void ipMasks() {
		// "*" is what the account tab and the agency page put in for "every address"
		assertTrue(PlatformValidator.isValidIpMasks("*"));
		assertTrue(PlatformValidator.isValidIpMasks("192.168.1.*, 10.0.0.1-20,127.0.0.1"));
		assertFalse(PlatformValidator.isValidIpMasks("300.1.1.1"));
		assertFalse(PlatformValidator.isValidIpMasks("10.0.0.20-1"));
		assertFalse(PlatformValidator.isValidIpMasks("10.0.0"));
		assertFalse(PlatformValidator.isValidIpMasks(""));
	}

	@Test
	public void loginDialogAcceptsEveryValidPassword() {
		// the login dialog checks the password with isValidOfflineKey
		for (String password : new String[] { "MojeHaslo1", "Haslo123^", "Haslo%#$#" }) {
			assertTrue(PlatformValidator.isValidPassword(password));
			assertTrue(password, PlatformValidator.isValidOfflineKey(password));
		}
		assertTrue(PlatformValidator.isValidOfflineKey("haslo"));
		assertFalse(PlatformValidator.isValidOfflineKey("abc"));
		assertFalse(PlatformValidator.isValidOfflineKey("ma spacje"));
	}
}
