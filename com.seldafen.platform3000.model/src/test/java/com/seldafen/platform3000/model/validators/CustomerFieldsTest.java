/*
 * Checks the field metadata that FieldManager gives for Customer and Employe: which fields are
 * required and with what message. It also checks that the nip, website, pesel and email validators
 * let empty, blank and null values through, accept well-formed values and reject the rest with a
 * message naming the value.
 */
package com.seldafen.platform3000.model.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;

import org.junit.Test;

/**
 * Reguły pól formularza kontrahenta (MFormUtils.isValid): wymagane imię i nazwisko osoby, puste
 * pola nieobowiązkowe przechodzą, wpisane wartości są sprawdzane.
 */
public class CustomerFieldsTest {

	@Test
	public void personNamesAreRequired() throws Exception {
		FieldManager persons = FieldManager.getInstance(Employe.class);
		assertTrue(persons.getField("name").isRequired());
		assertTrue(persons.getField("surname").isRequired());
		// The required message quotes the field's label, here "Nazwisko" for surname.
		assertEquals("Pole \"Nazwisko\" jest wymagane!", persons.getField("surname").getRequiredMessage());
		assertFalse(persons.getField("pesel").isRequired());
		assertFalse(FieldManager.getInstance(Customer.class).getField("nip").isRequired());
	}

	@Test
	public void emptyOptionalFieldsPassGivenValuesAreChecked() throws Exception {
		FieldManager customers = FieldManager.getInstance(Customer.class);
		FieldManager persons = FieldManager.getInstance(Employe.class);
		PlatformValidator[] validators = { customers.getField("nip").getValidator(), customers.getField("website").getValidator(),
				persons.getField("pesel").getValidator(), persons.getField("email").getValidator() };
		for (PlatformValidator v : validators) {
			// The result of isValid is not checked, so these calls pass as long as none of them
			// throws.
			v.isValid("");
			v.isValid("  ");
			v.isValid(null);
		}
		customers.getField("nip").getValidator().isValid("123-456-32-18");
		persons.getField("pesel").getValidator().isValid("44051401359");
		customers.getField("website").getValidator().isValid("www.nowak.example.pl");
		// Each row holds the field name, the rejected value and the expected message, which ends
		// with the rejected value itself.
		String[][] wrong = { { "nip", "1234563219", "Nieprawidłowy numer NIP: 1234563219" },
				{ "website", "nowak", "Nieprawidłowy adres strony WWW: nowak" } };
		for (String[] w : wrong) {
			try {
				customers.getField(w[0]).getValidator().isValid(w[1]);
				fail(w[1]);
			} catch (PlatformValidatorException e) {
				assertEquals(w[2], e.getMessage());
			}
		}
		try {
			// Differs from the accepted 44051401359 only in the last digit.
			persons.getField("pesel").getValidator().isValid("44051401358");
			fail("PESEL z błędną cyfrą kontrolną");
		} catch (PlatformValidatorException e) {
			assertEquals("Nieprawidłowy numer PESEL: 44051401358", e.getMessage());
		}
	}
}
