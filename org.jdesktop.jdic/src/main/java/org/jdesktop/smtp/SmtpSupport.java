/*
 * Builds one MIME message from the server settings, address lists, body and optional files, and
 * sends it over a single SMTP connection. Settings are checked first, and bad input ends in a
 * MessagingException with a Polish message before any connection is made. The context class loader
 * is switched to the mail bundle's loader for the whole session and restored afterwards. Blank
 * entries are skipped throughout, and null arrays count as empty.
 */
package org.jdesktop.smtp;

import com.seldafen.platform3000.model.SmtpServerDefinition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends an e-mail through the SMTP server described by SmtpServerDefinition (javax.mail).
 * Boolean settings of the definition are the strings "true"/"false" of the preferences.
 */
public class SmtpSupport {

	/**
	 * Charset used for both the subject and the text part.
	 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Milliseconds, used for the connect, read and write timeouts; it is kept as a string because
	 * these Properties values are strings.
	 */
	private static final String TIMEOUT = "60000";

	/**
	 * Static helper only; never instantiated.
	 */
	private SmtpSupport() {
	}

	/**
	 * Each address entry may hold several addresses separated by commas. cc, bcc and attachments
	 * may be null. A failed login surfaces as javax.mail.AuthenticationFailedException.
	 */
	public static void postMail(SmtpServerDefinition server, String[] to, String[] cc, String[] bcc,
			String subject, String body, String from, File[] attachments, boolean html) throws MessagingException {
		if (server == null || isEmpty(server.getHost()))
			throw new MessagingException("Nie podano adresu serwera SMTP.");

		boolean ssl = isTrue(server.getSsl());
		boolean starttls = isTrue(server.getStarttlsEnabled());
		// Login happens only when the flag is "true" and a username is set; a set flag with a
		// blank username connects without logging in.
		boolean auth = isTrue(server.getAuth()) && !isEmpty(server.getUsername());
		// The default is 465 for SSL and 25 otherwise; a port setting overrides it after trimming,
		// so " 587 " gives 587 and "dwadzieścia" is refused.
		int port = ssl ? 465 : 25;
		if (!isEmpty(server.getPort())) {
			try {
				port = Integer.parseInt(server.getPort().trim());
			} catch (NumberFormatException e) {
				throw new MessagingException("Nieprawidłowy port serwera SMTP: " + server.getPort());
			}
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", server.getHost().trim());
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", String.valueOf(auth));
		props.put("mail.smtp.connectiontimeout", TIMEOUT);
		props.put("mail.smtp.timeout", TIMEOUT);
		props.put("mail.smtp.writetimeout", TIMEOUT);
		// SSL and STARTTLS flags are set independently, so both may be on at once.
		if (ssl)
			props.put("mail.smtp.ssl.enable", "true");
		if (starttls)
			props.put("mail.smtp.starttls.enable", "true");

		// javax.mail finds its providers and the mailcap through the context class loader; in
		// OSGi that has to be the loader of the mail bundle itself.
		Thread thread = Thread.currentThread();
		ClassLoader oldLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(Session.class.getClassLoader());
		try {
			// Session.getInstance makes a new session for each call, so these properties are not
			// shared with other mail code.
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			if (!isEmpty(from))
				message.setFrom(new InternetAddress(from.trim()));
			Address[] toAddresses = parse(to);
			// The count is taken after parsing, so a recipient list holding only blank entries,
			// such as { " " }, is refused here.
			if (toAddresses.length == 0)
				throw new MessagingException("Nie podano adresata wiadomości.");
			message.setRecipients(Message.RecipientType.TO, toAddresses);
			Address[] ccAddresses = parse(cc);
			if (ccAddresses.length > 0)
				message.setRecipients(Message.RecipientType.CC, ccAddresses);
			Address[] bccAddresses = parse(bcc);
			if (bccAddresses.length > 0)
				message.setRecipients(Message.RecipientType.BCC, bccAddresses);
			// A null subject or body is sent as empty text.
			message.setSubject(subject != null ? subject : "", CHARSET);
			message.setSentDate(new Date());

			String text = body != null ? body : "";
			String subtype = html ? "html" : "plain";
			List<File> files = new ArrayList<File>();
			if (attachments != null) {
				for (File f : attachments) {
					if (f != null)
						files.add(f);
				}
			}
			// With no usable files, null entries being skipped, the message is a single text/plain
			// or text/html part.
			if (files.isEmpty()) {
				message.setText(text, CHARSET, subtype);
			} else {
				// The text part comes first, then one attachment part for each file in the given
				// order.
				Multipart multipart = new MimeMultipart();
				MimeBodyPart textPart = new MimeBodyPart();
				textPart.setText(text, CHARSET, subtype);
				multipart.addBodyPart(textPart);
				for (File f : files) {
					MimeBodyPart filePart = new MimeBodyPart();
					try {
						filePart.attachFile(f);
					} catch (IOException e) {
						// An unreadable file aborts the whole send before any connection is made.
						throw new MessagingException("Nie można dołączyć pliku " + f.getAbsolutePath(), e);
					}
					multipart.addBodyPart(filePart);
				}
				message.setContent(multipart);
			}
			// saveChanges updates the MIME headers from the content before sending.
			message.saveChanges();

			Transport transport = session.getTransport("smtp");
			try {
				if (auth)
					transport.connect(server.getHost().trim(), port, server.getUsername(),
							server.getPassword() != null ? server.getPassword() : "");
				else
					transport.connect(server.getHost().trim(), port, null, null);
				// getAllRecipients gathers TO, CC and BCC, so every address receives the message.
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				// The connection is closed even when the connect or the send fails.
				transport.close();
			}
		} finally {
			// Restored in finally so the caller's thread gets its own loader back even after an
			// error.
			thread.setContextClassLoader(oldLoader);
		}
	}

	/**
	 * Each entry may hold several addresses; "a@x, b@x" yields two addresses. Malformed syntax
	 * throws AddressException, which is a MessagingException.
	 */
	private static Address[] parse(String[] addresses) throws MessagingException {
		List<Address> result = new ArrayList<Address>();
		if (addresses != null) {
			for (String a : addresses) {
				if (isEmpty(a))
					continue;
				for (InternetAddress ia : InternetAddress.parse(a.trim(), false))
					result.add(ia);
			}
		}
		return result.toArray(new Address[result.size()]);
	}

	private static boolean isTrue(String value) {
		// Case-insensitive after trimming, so " TRUE " counts as true and null counts as false.
		return value != null && "true".equalsIgnoreCase(value.trim());
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
