/*
 * Stand-in for the outside portal Oferty.net (http://www.oferty.net/, https://www.oferty.net/) and its
 * offer links service (http://www.portal.example/), served under <context> (/ofertynet/) of the stand-in's
 * HTTP server. It holds the Oferty.net accounts and the agencies' offers of data/ofertynet.xml (format at
 * its top) and answers, for the login the program adds to each request (?login=, the agency's Oferty.net
 * login; an unknown or missing login gets 403):
 *   xml-download.php?a3k=1&lista_agencji=zgloszenia[&timestamp=yyyyMMddHHmmss][&do_kiedy=yyyyMMddHHmmss][&typ=mieszkania,domy,dzialki,komercyjne]
 *       the offers of the agencies the account takes, modified in the range, of the types asked (offer bank);
 *   a3k-import.php                              the account's own offers (the one-off import);
 *   a3k-daj-odnosniki-oferty.php?idi=<number>   an HTML list of the pages of the account's offer on portals;
 *   zdjecia/...                                 the photos the offers name (small JPEGs made on request).
 * Offers go out as platform5k documents with the photos' absolute addresses.
 */
package com.seldafen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfertyNetHandler implements HttpHandler {

	private final String context;
	/** account login -> logins of the agencies whose offers it takes */
	private final Map<String, List<String>> accounts = new LinkedHashMap<String, List<String>>();
	/** agency login -> its agency element */
	private final Map<String, Element> agencies = new LinkedHashMap<String, Element>();
	private final Set<String> photos = new HashSet<String>();

	OfertyNetHandler(File data, String context) throws IOException {
		this.context = context;
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
		} catch (Exception e) {
			throw new IOException("Nie można odczytać danych Oferty.net " + data + ": " + e.getMessage(), e);
		}
		for (Element a : elements(doc.getDocumentElement(), "account")) {
			accounts.put(a.getAttribute("login"), Arrays.asList(a.getAttribute("zgloszenia").trim().split("\\s*,\\s*")));
		}
		for (Element a : elements(doc.getDocumentElement(), "agency")) {
			agencies.put(a.getAttribute("login"), a);
		}
		for (Element p : elements(doc.getDocumentElement(), "photo")) {
			photos.add(p.getAttribute("src"));
		}
		// the offers' dates move on by whole days, so that the newest is of today: the program asks for
		// at most the last 14 days
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		List<Element> dates = elements(doc.getDocumentElement(), "modificationDate");
		LocalDate newest = null;
		for (Element d : dates) {
			LocalDate day = LocalDateTime.parse(d.getTextContent().trim(), format).toLocalDate();
			if (newest == null || day.isAfter(newest)) {
				newest = day;
			}
		}
		for (Element d : dates) {
			d.setTextContent(LocalDateTime.parse(d.getTextContent().trim(), format).plusDays(ChronoUnit.DAYS.between(newest, LocalDate.now())).format(format));
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			RmiHandler.readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().substring(context.length());
			Map<String, String> q = StandIn.query(exchange.getRequestURI().getRawQuery());
			System.out.println("Oferty.net: " + exchange.getRequestURI());
			if (path.startsWith("zdjecia/")) {
				photo(exchange, path);
				return;
			}
			String login = q.get("login");
			if (login == null || !accounts.containsKey(login)) {
				StandIn.sendText(exchange, 403, "Nieznany login Oferty.net: " + (login != null ? login : "(brak)"));
			} else if ("xml-download.php".equals(path)) {
				download(exchange, q, login);
			} else if ("a3k-import.php".equals(path)) {
				sendXml(exchange, offers(Arrays.asList(login), null, null, null, base(exchange)));
			} else if ("a3k-daj-odnosniki-oferty.php".equals(path)) {
				links(exchange, login, q.get("idi"));
			} else {
				StandIn.sendText(exchange, 404, "Nie ma: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			StandIn.sendText(exchange, 500, "Błąd serwera zastępczego Oferty.net: " + e);
		} finally {
			exchange.close();
		}
	}

	private void download(HttpExchange exchange, Map<String, String> q, String login) throws IOException {
		if (!"1".equals(q.get("a3k"))) {
			StandIn.sendText(exchange, 400, "Obsługiwany jest tylko format Agencji3000 (a3k=1)");
			return;
		}
		if (!"zgloszenia".equals(q.get("lista_agencji"))) {
			StandIn.sendText(exchange, 400, "Nieznana lista agencji: " + q.get("lista_agencji"));
			return;
		}
		Date from, to;
		try {
			from = q.get("timestamp") != null ? new SimpleDateFormat("yyyyMMddHHmmss").parse(q.get("timestamp")) : null;
			to = q.get("do_kiedy") != null ? new SimpleDateFormat("yyyyMMddHHmmss").parse(q.get("do_kiedy")) : null;
		} catch (ParseException e) {
			StandIn.sendText(exchange, 400, "Zła data: " + e.getMessage());
			return;
		}
		Set<String> types = null;
		if (q.get("typ") != null) {
			types = new HashSet<String>();
			for (String t : q.get("typ").split(",")) {
				types.add("dzialki".equals(t) ? "działki" : t);
			}
		}
		sendXml(exchange, offers(accounts.get(login), from, to, types, base(exchange)));
	}

	/**
	 * A platform5k document with the agencies' offers modified in [from, to] (either may be null) of one
	 * of the types (null: all); the links are left out, photos get absolute addresses under base.
	 */
	private Document offers(List<String> agencyLogins, Date from, Date to, Set<String> types, String base) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Element root = doc.createElement("platform5k");
		root.setAttribute("version", "0.7");
		root.setAttribute("type", "export");
		root.setAttribute("source", "oferty.net");
		root.setAttribute("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		doc.appendChild(root);
		for (String login : agencyLogins) {
			Element held = agencies.get(login);
			if (held == null) {
				continue;
			}
			Element agency = (Element) doc.importNode(held, true);
			for (Element p : elements(agency, "property")) {
				if (!matches(p, from, to, types)) {
					p.getParentNode().removeChild(p);
					continue;
				}
				for (Element links : elements(p, "links")) {
					p.removeChild(links);
				}
				for (Element photo : elements(p, "photo")) {
					photo.setAttribute("src", base + photo.getAttribute("src"));
				}
			}
			root.appendChild(agency);
		}
		return doc;
	}

	private static boolean matches(Element property, Date from, Date to, Set<String> types) {
		if (from != null || to != null) {
			List<Element> dates = elements(property, "modificationDate");
			Date modified;
			try {
				modified = dates.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dates.get(0).getTextContent().trim());
			} catch (ParseException e) {
				modified = null;
			}
			if (modified == null || (from != null && modified.before(from)) || (to != null && modified.after(to))) {
				return false;
			}
		}
		if (types != null) {
			for (Element t : elements(property, "type")) {
				if (types.contains(t.getAttribute("type"))) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private void links(HttpExchange exchange, String login, String number) throws IOException {
		if (number == null || number.trim().length() == 0) {
			StandIn.sendText(exchange, 400, "Brak numeru oferty (idi)");
			return;
		}
		Element offer = null;
		Element agency = agencies.get(login);
		for (Element p : agency != null ? elements(agency, "property") : new ArrayList<Element>()) {
			if (number.trim().equalsIgnoreCase(p.getAttribute("number").trim())) {
				offer = p;
			}
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
		List<Element> links = offer != null ? elements(offer, "link") : new ArrayList<Element>();
		if (offer == null) {
			html.append("<p>Oferta ").append(escape(number)).append(" nie jest opublikowana w serwisach WWW.</p>");
		} else if (links.isEmpty()) {
			html.append("<p>Oferta ").append(escape(number)).append(" nie ma jeszcze odnośników w serwisach WWW.</p>");
		} else {
			html.append("<ul>");
			for (Element link : links) {
				String href = link.getTextContent().trim();
				html.append("<li>").append(escape(link.getAttribute("portal"))).append(": <a href=\"").append(escape(href)).append("\">")
						.append(escape(href)).append("</a></li>");
			}
			html.append("</ul>");
		}
		byte[] body = html.append("</body></html>").toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A photo an offer names: a small JPEG in a colour of its own with its name written on it.
	 */
	private void photo(HttpExchange exchange, String path) throws IOException {
		if (!photos.contains(path)) {
			StandIn.sendText(exchange, 404, "Nie ma zdjęcia: " + path);
			return;
		}
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f)));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
		g.drawString(new File(path).getName(), 20, 125);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.size());
		OutputStream out = exchange.getResponseBody();
		jpeg.writeTo(out);
		out.close();
	}

	private String base(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort()) + context;
	}

	private static void sendXml(HttpExchange exchange, Document doc) throws IOException {
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(xml));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, xml.size());
		OutputStream out = exchange.getResponseBody();
		xml.writeTo(out);
		out.close();
	}

	/** The descendant elements of that name (a copy, so they may be removed while iterating). */
	private static List<Element> elements(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList list = parent.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				result.add((Element) list.item(i));
			}
		}
		return result;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
