/*
 * Stand-in for org.jdesktop.jdic.desktop.Desktop (JDIC), which no registry serves: opens the system browser
 * and the default mail program. It hands on to java.awt.Desktop; a mail with attachments goes through
 * xdg-email where that command exists, since a mailto: address cannot carry files, and so does any mail
 * where Java offers no mail action (desktops without GNOME libraries); likewise xdg-open opens an address
 * where Java offers no browse action. Written from what the callers in this repository use.
 */
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Desktop {

	private Desktop() {
	}

	/**
	 * Opens the address in the system browser; through xdg-open where Java offers no browse action.
	 */
	public static void browse(URL url) throws DesktopException {
		boolean awtBrowse = java.awt.Desktop.isDesktopSupported()
				&& java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE);
		File xdgOpen = awtBrowse ? null : findOnPath("xdg-open");
		if (xdgOpen != null) {
			ProcessBuilder pb = new ProcessBuilder(xdgOpen.getPath(), url.toString());
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			try {
				Process process = pb.start();
				if (process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() != 0) {
					throw new DesktopException("Nie można otworzyć przeglądarki (xdg-open zakończył się kodem "
							+ process.exitValue() + ").");
				}
			} catch (IOException e) {
				throw new DesktopException("Nie można otworzyć przeglądarki: " + e.getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return;
		}
		java.awt.Desktop desktop = awtDesktop(java.awt.Desktop.Action.BROWSE);
		try {
			desktop.browse(url.toURI());
		} catch (URISyntaxException e) {
			throw new DesktopException("Nieprawidłowy adres: " + url);
		} catch (IOException e) {
			throw new DesktopException("Nie można otworzyć przeglądarki: " + e.getMessage());
		}
	}

	/**
	 * Opens a new mail in the default mail program, filled in from the message.
	 */
	public static void mail(Message message) throws DesktopException {
		boolean awtMail = java.awt.Desktop.isDesktopSupported()
				&& java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MAIL);
		if (!message.getAttachments().isEmpty() || !awtMail) {
			File xdgEmail = findOnPath("xdg-email");
			if (xdgEmail != null) {
				xdgEmail(xdgEmail, message);
				return;
			}
		}
		java.awt.Desktop desktop = awtDesktop(java.awt.Desktop.Action.MAIL);
		try {
			desktop.mail(new URI(mailto(message)));
		} catch (URISyntaxException e) {
			throw new DesktopException("Nieprawidłowy adres e-mail: " + e.getMessage());
		} catch (IOException e) {
			throw new DesktopException("Nie można uruchomić programu pocztowego: " + e.getMessage());
		}
	}

	private static java.awt.Desktop awtDesktop(java.awt.Desktop.Action action) throws DesktopException {
		if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(action)) {
			throw new DesktopException(action == java.awt.Desktop.Action.MAIL
					? "System nie udostępnia domyślnego programu pocztowego."
					: "System nie udostępnia domyślnej przeglądarki internetowej.");
		}
		return java.awt.Desktop.getDesktop();
	}

	/**
	 * mailto:to1,to2?subject=...&body=... with every part percent-encoded (RFC 6068).
	 */
	private static String mailto(Message message) {
		StringBuilder sb = new StringBuilder("mailto:");
		List<String> to = message.getToAddrs();
		for (int i = 0; i < to.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(encode(to.get(i).trim()).replace("%40", "@"));
		}
		char separator = '?';
		if (message.getSubject() != null) {
			sb.append(separator).append("subject=").append(encode(message.getSubject()));
			separator = '&';
		}
		if (message.getBody() != null) {
			String body = message.getBody().replace("\r\n", "\n").replace("\n", "\r\n");
			sb.append(separator).append("body=").append(encode(body));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static void xdgEmail(File command, Message message) throws DesktopException {
		List<String> args = new ArrayList<String>();
		args.add(command.getPath());
		args.add("--utf8");
		if (message.getSubject() != null) {
			args.add("--subject");
			args.add(message.getSubject());
		}
		if (message.getBody() != null) {
			args.add("--body");
			args.add(message.getBody());
		}
		for (String path : message.getAttachments()) {
			args.add("--attach");
			args.add(path);
		}
		for (String to : message.getToAddrs()) {
			args.add(to.trim());
		}
		ProcessBuilder pb = new ProcessBuilder(args);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		try {
			Process process = pb.start();
			// xdg-email may stay until the mail program closes; only a quick failure is reported.
			if (process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() != 0) {
				throw new DesktopException("Nie można uruchomić programu pocztowego (xdg-email zakończył się kodem "
						+ process.exitValue() + ").");
			}
		} catch (IOException e) {
			throw new DesktopException("Nie można uruchomić programu pocztowego: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static File findOnPath(String name) {
		String path = System.getenv("PATH");
		if (path == null) {
			return null;
		}
		for (String dir : path.split(File.pathSeparator)) {
			File f = new File(dir, name);
			if (f.isFile() && f.canExecute()) {
				return f;
			}
		}
		return null;
	}

}
