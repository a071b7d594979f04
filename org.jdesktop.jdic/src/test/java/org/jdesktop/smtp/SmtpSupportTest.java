/*
 * Sending an offer printout by e-mail through SMTP (SmtpSupport, the path DesktopEmail takes for the
 * "SMTP" mail client) to a local GreenMail server; the settings it refuses.
 */
package org.jdesktop.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.seldafen.platform3000.model.SmtpServerDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sends real messages through SmtpSupport to an in-process SMTP server and inspects what arrived.
 * The last test checks the exact refusal messages for bad settings.
 */
public class SmtpSupportTest {

	private GreenMail mail;

	@Before
	public void startServer() {
		// Port 0 with dynamicPort lets the server take a free port, which each test reads back
		// through getSmtp().getPort().
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
	}

	@After
	public void stopServer() {
		// Stopped after every test, so received messages never carry over between tests.
		mail.stop();
	}

	/**
	 * The port is passed as text so that a non-numeric value can be tried.
	 */
	private SmtpServerDefinition server(String port) {
		// as PrintJob builds it from the e-mail settings: no login, STARTTLS offered (the server has none)
		return new SmtpServerDefinition("127.0.0.1", "false", "", "", port, "true", "false");
	}

	@Test
	public void sendsPrintoutWithCopyToSender() throws Exception {
		// The attachment name keeps the .html suffix, and the file is removed when the JVM exits.
		File printout = File.createTempFile("oferta_1_Warszawa_", ".html");
		printout.deleteOnExit();
		FileOutputStream out = new FileOutputStream(printout);
		out.write("<html><body><h2>Oferta 1, Mieszkanie, Warszawa</h2></body></html>".getBytes("UTF-8"));
		out.close();

		SmtpSupport.postMail(server(String.valueOf(mail.getSmtp().getPort())), new String[] { "marek.klient@poczta.example" },
				new String[] { "jan.kowalski@agencja.example" }, null, "Oferta mieszkania - Śródmieście", "Dzień dobry,\nw załączniku oferta.",
				"jan.kowalski@agencja.example", new File[] { printout }, false);

		MimeMessage[] received = mail.getReceivedMessages();
		// one delivery for each recipient
		assertEquals(2, received.length);
		// Both deliveries are the same message, so the first one is enough to check the headers
		// and parts.
		MimeMessage m = received[0];
		assertEquals("Oferta mieszkania - Śródmieście", m.getSubject());
		assertEquals("jan.kowalski@agencja.example", m.getFrom()[0].toString());
		assertEquals("marek.klient@poczta.example", m.getRecipients(MimeMessage.RecipientType.TO)[0].toString());
		assertEquals("jan.kowalski@agencja.example", m.getRecipients(MimeMessage.RecipientType.CC)[0].toString());
		// The attachment makes the content multipart: the text first, then the file.
		Multipart parts = (Multipart) m.getContent();
		assertEquals(2, parts.getCount());
		// Line ends come back as CRLF after SMTP transfer, so they are turned back into LF before
		// comparing.
		assertEquals("Dzień dobry,\nw załączniku oferta.", String.valueOf(parts.getBodyPart(0).getContent()).replace("\r\n", "\n"));
		assertEquals(Part.ATTACHMENT, parts.getBodyPart(1).getDisposition());
		// attachFile names the part after the file itself.
		assertEquals(printout.getName(), parts.getBodyPart(1).getFileName());
		assertTrue(String.valueOf(parts.getBodyPart(1).getContent()).contains("Oferta 1, Mieszkanie, Warszawa"));
	}

	@Test
	public void htmlBodyWithoutAttachmentToSeveralAddresses() throws Exception {
		// A single TO entry holding two comma-separated addresses; cc, bcc and attachments are
		// null.
		SmtpSupport.postMail(server(String.valueOf(mail.getSmtp().getPort())), new String[] { "a@poczta.example, b@poczta.example" }, null,
				null, "Oferty: 1, 2", "<p>Oferta</p>", "jan.kowalski@agencja.example", null, true);

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(2, received.length);
		Address[] to = received[0].getRecipients(MimeMessage.RecipientType.TO);
		assertEquals(Arrays.asList("a@poczta.example", "b@poczta.example"), Arrays.asList(to[0].toString(), to[1].toString()));
		// The html flag with no files gives a single text/html part whose content is the string
		// itself.
		assertTrue(received[0].getContentType().startsWith("text/html"));
		assertEquals("<p>Oferta</p>", received[0].getContent());
	}

	@Test
	public void refusesIncompleteSettings() {
		// A blank host is refused before the port or the recipients are looked at.
		assertRefused(new SmtpServerDefinition("", "false", "", "", "25", "false", "false"), new String[] { "a@poczta.example" },
				"Nie podano adresu serwera SMTP.");
		assertRefused(server("dwadzieścia"), new String[] { "a@poczta.example" }, "Nieprawidłowy port serwera SMTP: dwadzieścia");
		// The settings pass, but a blank-only recipient list is refused before connecting.
		assertRefused(server(String.valueOf(mail.getSmtp().getPort())), new String[] { " " }, "Nie podano adresata wiadomości.");
		// None of the refused sends reached the server.
		assertEquals(0, mail.getReceivedMessages().length);
	}

	private static void assertRefused(SmtpServerDefinition server, String[] to, String message) {
		try {
			SmtpSupport.postMail(server, to, null, null, "Temat", "Treść", "jan.kowalski@agencja.example", null, false);
			// fail throws AssertionError, not MessagingException, so a send that succeeds is not
			// caught and fails the test.
			fail("wysłano mimo błędnych ustawień: " + message);
		} catch (MessagingException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
