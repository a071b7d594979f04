/*
 * Stand-in for the old YouTube GData API (version 2) that the video tab's upload reaches through the GData
 * client library (007's YouTubeUploadVideoApi): a stand-in, not YouTube. Served under /youtube/ (the
 * client's system property com.seldafen.youtube.url), with the accounts of data/youtube.txt:
 *   accounts/ClientLogin             POST Email, Passwd: checked against the accounts; "Auth=<token>" or
 *                                    403 "Error=BadAuthentication"
 *   feeds/api/users/default/uploads  POST multipart/related (the Atom entry, then the video) with the header
 *                                    "Authorization: GoogleLogin auth=<token>": stores the video with its title,
 *                                    description, category, keywords and developer tags, gives it an id and
 *                                    answers its Atom entry (201), a draft while the file is being checked
 *   feeds/api/videos/<id>            GET the video's Atom entry: processing, then public, or failed (empty file,
 *                                    not a video format) or rejected (the account's duplicate)
 *   watch?v=<id>                     the video's page (the entry's html link); videoplayback?v=<id> the file
 * State is held in memory.
 */
package com.seldafen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class YouTubeHandler implements HttpHandler {

	static final String MEDIA = "http://search.yahoo.com/mrss/";
	static final String CATEGORIES = "http://gdata.youtube.com/schemas/2007/categories.cat";
	static final String DEVELOPER_TAGS = "http://gdata.youtube.com/schemas/2007/developertags.cat";
	/** YouTube's video categories (terms of categories.cat). */
	static final List<String> CATEGORY_TERMS = Arrays.asList("Film", "Autos", "Music", "Animals", "Sports", "Travel",
			"Games", "People", "Comedy", "Entertainment", "News", "Howto", "Education", "Tech", "Nonprofit");
	/** Beginnings of the video container formats YouTube takes: offset, bytes. */
	private static final Object[][] FORMATS = { { 8, "AVI " }, { 4, "ftyp" }, { 4, "moov" }, { 4, "mdat" }, { 4, "wide" },
			{ 0, "FLV" }, { 0, "\u0030\u0026\u00b2\u0075\u008e\u0066\u00cf\u0011" }, { 0, "\u0000\u0000\u0001\u00ba" },
			{ 0, "\u0000\u0000\u0001\u00b3" }, { 0, "\u001a\u0045\u00df\u00a3" } };

	static class Video {
		String id;
		String owner;
		String title;
		String description;
		String category;
		List<String> keywords = new ArrayList<String>();
		List<String> developerTags = new ArrayList<String>();
		String fileName;
		String contentType;
		byte[] content;
		String md5;
		Date uploaded = new Date();
		/** processing, failed, rejected or null (public) */
		String state = "processing";
		String reasonCode;
		String reason;
	}

	private final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * The accounts of the data file: "login:password" a line, "#" begins a comment line.
	 */
	YouTubeHandler(File data) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				int colon = line.indexOf(':');
				if (!line.trim().startsWith("#") && colon > 0) {
					accounts.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1));
				}
			}
		} finally {
			in.close();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = RmiHandler.readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length())
					.replaceAll("/+", "/").replaceAll("^/", "");
			String method = exchange.getRequestMethod();
			// the address it listens on (a dotted host, as the video tab's link check wants)
			String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort()
					+ exchange.getHttpContext().getPath();
			Map<String, String> query = StandIn.query(exchange.getRequestURI().getRawQuery());
			if ("accounts/ClientLogin".equals(path) && "POST".equals(method)) {
				clientLogin(exchange, StandIn.query(new String(body, "UTF-8")));
			} else if (path.matches("feeds/api/users/[^/]+/uploads") && "POST".equals(method)) {
				upload(exchange, path.split("/")[3], body, base);
			} else if (path.startsWith("feeds/api/videos/") && "GET".equals(method)) {
				Video video = video(path.substring(17));
				if (video == null) {
					StandIn.sendText(exchange, 404, "Video not found");
				} else {
					send(exchange, 200, "application/atom+xml; charset=UTF-8", entry(video, base).getBytes("UTF-8"));
				}
			} else if ("watch".equals(path) && video(query.get("v")) != null) {
				send(exchange, 200, "text/html; charset=UTF-8", page(video(query.get("v")), base).getBytes("UTF-8"));
			} else if ("videoplayback".equals(path) && video(query.get("v")) != null) {
				Video video = video(query.get("v"));
				send(exchange, 200, video.contentType, video.content);
			} else {
				StandIn.sendText(exchange, 404, "Nie ma: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			StandIn.sendText(exchange, 500, "Błąd serwera zastępczego YouTube: " + e);
		} finally {
			exchange.close();
		}
	}

	private synchronized Video video(String id) {
		return id != null ? videos.get(id) : null;
	}

	private void clientLogin(HttpExchange exchange, Map<String, String> form) throws IOException {
		String login = form.get("Email") != null ? form.get("Email").trim().toLowerCase() : null;
		if (login == null || form.get("Passwd") == null || !form.get("Passwd").equals(accounts.get(login))) {
			System.out.println("YouTube: nieudane logowanie " + login);
			StandIn.sendText(exchange, 403, "Error=BadAuthentication\n");
			return;
		}
		String token = newId(32);
		synchronized (this) {
			tokens.put(token, login);
		}
		System.out.println("YouTube: zalogowano " + login);
		StandIn.sendText(exchange, 200, "SID=" + newId(32) + "\nLSID=" + newId(32) + "\nAuth=" + token + "\nYouTubeUser=" + login + "\n");
	}

	private void upload(HttpExchange exchange, String user, byte[] body, String base) throws IOException {
		String owner = owner(exchange);
		if (owner == null) {
			error(exchange, 401, "yt:authentication", "InvalidToken", "Authorization: GoogleLogin");
			return;
		}
		if (!"default".equals(user) && !user.toLowerCase().equals(owner)) {
			error(exchange, 403, "GData", "ServiceForbiddenException", "Uploads of another user");
			return;
		}
		List<Object[]> parts = parts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		if (parts.size() != 2 || !String.valueOf(parts.get(0)[0]).startsWith("application/atom+xml")) {
			error(exchange, 400, "GData", "InvalidRequestUriException", "An Atom entry and the video (multipart/related) expected");
			return;
		}
		Video video = new Video();
		video.owner = owner;
		video.contentType = String.valueOf(parts.get(1)[0]);
		video.content = (byte[]) parts.get(1)[1];
		video.fileName = exchange.getRequestHeaders().getFirst("Slug");
		Element group;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			group = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream((byte[]) parts.get(0)[1]))
					.getElementsByTagNameNS(MEDIA, "group").item(0);
		} catch (Exception e) {
			error(exchange, 400, "GData", "ParseException", "Atom entry: " + e.getMessage());
			return;
		}
		video.title = text(group, "title");
		video.description = text(group, "description");
		String keywords = text(group, "keywords");
		for (String k : keywords != null ? keywords.split(",") : new String[0]) {
			if (k.trim().length() > 0) {
				video.keywords.add(k.trim());
			}
		}
		NodeList categories = group != null ? group.getElementsByTagNameNS(MEDIA, "category") : null;
		for (int i = 0; categories != null && i < categories.getLength(); i++) {
			Element c = (Element) categories.item(i);
			if (CATEGORIES.equals(c.getAttribute("scheme"))) {
				video.category = c.getTextContent().trim();
			} else if (DEVELOPER_TAGS.equals(c.getAttribute("scheme"))) {
				video.developerTags.add(c.getTextContent().trim());
			}
		}
		if (video.title == null || video.title.trim().length() == 0) {
			error(exchange, 400, "yt:validation", "required", "media:group/media:title/text()");
		} else if (video.title.length() > 100) {
			error(exchange, 400, "yt:validation", "too_long", "media:group/media:title/text()");
		} else if (video.description != null && video.description.length() > 5000) {
			error(exchange, 400, "yt:validation", "too_long", "media:group/media:description/text()");
		} else if (!CATEGORY_TERMS.contains(video.category)) {
			error(exchange, 400, "yt:validation", "invalid_value", "media:group/media:category[@scheme='" + CATEGORIES + "']/text()");
		} else {
			synchronized (this) {
				video.id = newId(11);
				videos.put(video.id, video);
			}
			System.out.println("YouTube: " + owner + " przesłał film " + video.id + " \"" + video.title + "\" (" + video.content.length + " B)");
			exchange.getResponseHeaders().set("Location", base + "feeds/api/videos/" + video.id);
			send(exchange, 201, "application/atom+xml; charset=UTF-8", entry(video, base).getBytes("UTF-8"));
			process(video, base);
		}
	}

	/**
	 * YouTube's processing of an uploaded file, in the background: an empty file or one of no video
	 * format fails, the same file as another of the account's videos is rejected, else the video is public.
	 */
	private void process(final Video video, final String base) {
		new Thread("YouTube " + video.id) {
			public void run() {
				String md5 = md5(video.content);
				String state = null, reasonCode = null, reason = null;
				synchronized (YouTubeHandler.this) {
					for (Video other : videos.values()) {
						if (other != video && other.owner.equals(video.owner) && md5.equals(other.md5) && other.state == null) {
							state = "rejected";
							reasonCode = "duplicate";
							reason = "film jest duplikatem filmu " + base + "watch?v=" + other.id;
						}
					}
				}
				if (video.content.length == 0) {
					state = "failed";
					reasonCode = "empty";
					reason = "plik jest pusty";
				} else if (!isVideo(video.content)) {
					state = "failed";
					reasonCode = "invalidFormat";
					reason = "nieobsługiwany format pliku";
				}
				synchronized (YouTubeHandler.this) {
					video.md5 = md5;
					video.state = state;
					video.reasonCode = reasonCode;
					video.reason = reason;
				}
				System.out.println("YouTube: film " + video.id + ": " + (state != null ? state + " (" + reason + ")" : "publiczny"));
			}
		}.start();
	}

	static boolean isVideo(byte[] content) {
		for (Object[] f : FORMATS) {
			int offset = (Integer) f[0];
			String magic = (String) f[1];
			boolean match = content.length >= offset + magic.length();
			for (int i = 0; match && i < magic.length(); i++) {
				match = (content[offset + i] & 0xff) == magic.charAt(i);
			}
			if (match) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The account of the request's "GoogleLogin auth=<token>", or null.
	 */
	private synchronized String owner(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("GoogleLogin auth=") ? tokens.get(auth.substring(17).trim()) : null;
	}

	/**
	 * The parts of a multipart body: {content type, bytes}.
	 */
	private static List<Object[]> parts(String contentType, byte[] body) throws IOException {
		List<Object[]> parts = new ArrayList<Object[]>();
		int b = contentType != null && contentType.startsWith("multipart/related") ? contentType.indexOf("boundary=") : -1;
		if (b < 0) {
			return parts;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (start >= 0) {
			start += delimiter.length - 2;
			int end = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (end < 0 || headersEnd < 0 || headersEnd > end) {
				break;
			}
			String type = null;
			for (String header : new String(body, start, headersEnd - start, "ISO-8859-1").split("\r\n")) {
				if (header.toLowerCase().startsWith("content-type:")) {
					type = header.substring(13).trim();
				}
			}
			parts.add(new Object[] { type, Arrays.copyOfRange(body, headersEnd + 4, end) });
			start = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(Element group, String name) {
		NodeList list = group != null ? group.getElementsByTagNameNS(MEDIA, name) : null;
		return list != null && list.getLength() > 0 ? list.item(0).getTextContent() : null;
	}

	/**
	 * The video's Atom entry as the GData library reads it (VideoEntry), with app:control while it is a draft.
	 */
	private synchronized String entry(Video v, String base) {
		StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<entry xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:app='http://www.w3.org/2007/app' xmlns:media='" + MEDIA + "' xmlns:yt='http://gdata.youtube.com/schemas/2007'>");
		x.append("<id>tag:youtube.com,2008:video:").append(v.id).append("</id>");
		x.append("<published>").append(date(v.uploaded)).append("</published><updated>").append(date(v.uploaded)).append("</updated>");
		if (v.state != null) {
			x.append("<app:control><app:draft>yes</app:draft><yt:state name='").append(v.state).append("'");
			if (v.reasonCode != null) {
				x.append(" reasonCode='").append(v.reasonCode).append("' helpUrl='").append(xml(base + "watch?v=" + v.id)).append("'>")
						.append(xml(v.reason)).append("</yt:state>");
			} else {
				x.append("/>");
			}
			x.append("</app:control>");
		}
		x.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://gdata.youtube.com/schemas/2007#video'/>");
		x.append("<category scheme='").append(CATEGORIES).append("' term='").append(v.category).append("'/>");
		for (String tag : v.developerTags) {
			x.append("<category scheme='").append(DEVELOPER_TAGS).append("' term='").append(xml(tag)).append("'/>");
		}
		x.append("<title>").append(xml(v.title)).append("</title>");
		x.append("<content type='").append(xml(v.contentType)).append("' src='").append(xml(base + "videoplayback?v=" + v.id)).append("'/>");
		x.append("<link rel='alternate' type='text/html' href='").append(xml(base + "watch?v=" + v.id)).append("'/>");
		x.append("<link rel='self' type='application/atom+xml' href='").append(xml(base + "feeds/api/videos/" + v.id)).append("'/>");
		x.append("<author><name>").append(xml(v.owner)).append("</name></author>");
		x.append("<media:group><media:title type='plain'>").append(xml(v.title)).append("</media:title>");
		x.append("<media:description type='plain'>").append(xml(v.description)).append("</media:description>");
		x.append("<media:keywords>").append(xml(join(v.keywords))).append("</media:keywords>");
		x.append("<media:category scheme='").append(CATEGORIES).append("'>").append(v.category).append("</media:category>");
		x.append("<media:player url='").append(xml(base + "watch?v=" + v.id)).append("'/>");
		x.append("<yt:uploaded>").append(date(v.uploaded)).append("</yt:uploaded><yt:videoid>").append(v.id).append("</yt:videoid>");
		return x.append("</media:group></entry>").toString();
	}

	/**
	 * The video's page: its player, title, description and keywords, or its state.
	 */
	private synchronized String page(Video v, String base) {
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>").append(xml(v.title))
				.append(" - YouTube (serwer zastępczy)</title></head><body style='font-family:sans-serif'><h2>").append(xml(v.title)).append("</h2>");
		if (v.state == null) {
			h.append("<video controls width='600' src='").append(xml(base + "videoplayback?v=" + v.id)).append("'></video>");
		} else {
			h.append("<p><b>Stan filmu: ").append(v.state).append(v.reason != null ? " - " + xml(v.reason) : "").append("</b></p>");
		}
		h.append("<p>Przesłał: ").append(xml(v.owner)).append(", ").append(v.fileName != null ? xml(v.fileName) + ", " : "")
				.append(v.content.length).append(" B, kategoria ").append(v.category).append("</p>");
		h.append("<p style='white-space:pre-wrap'>").append(xml(v.description)).append("</p>");
		return h.append("<p>Słowa kluczowe: ").append(xml(join(v.keywords))).append("</p></body></html>").toString();
	}

	private static void error(HttpExchange exchange, int status, String domain, String code, String location) throws IOException {
		send(exchange, status, "application/vnd.google.gdata.error+xml", ("<?xml version='1.0' encoding='UTF-8'?><errors xmlns='"
				+ "http://schemas.google.com/g/2005'><error><domain>" + domain + "</domain><code>" + code + "</code><location type='xpath'>"
				+ xml(location) + "</location></error></errors>").getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String newId(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(sb.length() > 0 ? ", " : "").append(s);
		}
		return sb.toString();
	}

	private static String date(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
