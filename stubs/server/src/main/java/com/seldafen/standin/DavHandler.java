/*
 * Stand-in for the platform5000 server: the WebDAV subset under <context>dav/documents/<agencyLogin>/
 * that the client's Slide library uses - PROPFIND with Depth 0 (a 207 multistatus with displayname,
 * getcontentlength, getcontenttype, resourcetype and getlastmodified), GET, PUT (into an existing
 * directory; directories are made through IDocumentManager.makeDirectory) and DELETE. A call is
 * authenticated by the session cookie JSESSIONID, else by HTTP Basic "e-mail;agencyId" (401 with a
 * challenge otherwise); an agent works in the tree of its own agency only.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DavHandler {

	private final ServerState state;

	DavHandler(ServerState state) {
		this.state = state;
	}

	/**
	 * Serves one request; path is the part after "dav/documents/" ("<agencyLogin>/<path>").
	 */
	void handle(HttpExchange exchange, String path) throws IOException {
		byte[] body = RmiHandler.readAll(exchange.getRequestBody());
		int slash = path.indexOf('/');
		String login = slash < 0 ? path : path.substring(0, slash);
		String relative = DocumentStore.normalize(slash < 0 ? "" : path.substring(slash + 1));
		Agent agent = authenticate(exchange);
		if (agent == null) {
			return;
		}
		Agency agency = agent.getAgency();
		if (!agency.getLogin().equals(login)) {
			StandIn.sendText(exchange, 403, "Brak dostępu do plików agencji " + login);
			return;
		}
		if (relative == null) {
			StandIn.sendText(exchange, 400, "Niedozwolona ścieżka");
			return;
		}
		String method = exchange.getRequestMethod();
		synchronized (state) {
			DocumentStore store = state.data(agency).documents;
			if ("PROPFIND".equals(method)) {
				propfind(exchange, store, relative);
			} else if ("GET".equals(method)) {
				get(exchange, store, relative);
			} else if ("PUT".equals(method)) {
				put(exchange, store, relative, body);
			} else if ("DELETE".equals(method)) {
				int status = store.delete(relative) ? 204 : 404;
				exchange.sendResponseHeaders(status, -1);
			} else {
				exchange.getResponseHeaders().set("Allow", "PROPFIND, GET, PUT, DELETE");
				StandIn.sendText(exchange, 405, "Metoda " + method + " nie jest obsługiwana");
			}
		}
	}

	/**
	 * The agent of the call: by the session cookie, else by valid Basic credentials. Sends 401 with
	 * a Basic challenge or 403 (disabled agent or agency) and returns null otherwise.
	 */
	private Agent authenticate(HttpExchange exchange) throws IOException {
		String sid = StandIn.cookie(exchange, "JSESSIONID");
		Session session = sid != null ? state.getSession(sid) : null;
		if (session != null) {
			return session.getAgent();
		}
		ServerState.Account account = RmiHandler.basicAccount(state, exchange);
		if (account == null) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"platform5000\"");
			StandIn.sendText(exchange, 401, "Wymagane logowanie");
			return null;
		}
		if (!account.getAgent().isEnabled() || !account.getAgent().getAgency().isEnabled()) {
			StandIn.sendText(exchange, 403, "Konto zablokowane");
			return null;
		}
		return account.getAgent();
	}

	private void propfind(HttpExchange exchange, DocumentStore store, String path) throws IOException {
		String depth = exchange.getRequestHeaders().getFirst("Depth");
		if (depth != null && !"0".equals(depth.trim())) {
			StandIn.sendText(exchange, 403, "Obsługiwany jest tylko PROPFIND z nagłówkiem Depth: 0");
			return;
		}
		boolean directory = store.isDirectory(path);
		if (!directory && !store.isFile(path)) {
			StandIn.sendText(exchange, 404, "Nie ma: " + path);
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
		xml.append("<D:response><D:href>").append(escape(exchange.getRequestURI().getRawPath())).append("</D:href>");
		xml.append("<D:propstat><D:prop>");
		xml.append("<D:displayname>").append(escape(path.length() > 0 ? DocumentStore.name(path) : "")).append("</D:displayname>");
		if (directory) {
			xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
			xml.append("<D:getlastmodified>").append(httpDate(store.getDirectoryDate(path))).append("</D:getlastmodified>");
		} else {
			DocumentStore.FileEntry file = store.getFile(path);
			xml.append("<D:resourcetype/>");
			xml.append("<D:getcontentlength>").append(file.content.length).append("</D:getcontentlength>");
			xml.append("<D:getcontenttype>").append(contentType(path)).append("</D:getcontenttype>");
			xml.append("<D:getlastmodified>").append(httpDate(file.modified)).append("</D:getlastmodified>");
		}
		xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n</D:multistatus>\n");
		byte[] bytes = xml.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(207, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void get(HttpExchange exchange, DocumentStore store, String path) throws IOException {
		DocumentStore.FileEntry file = store.getFile(path);
		if (file == null) {
			StandIn.sendText(exchange, store.isDirectory(path) ? 405 : 404, "Nie ma pliku: " + path);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(path));
		exchange.getResponseHeaders().set("Last-Modified", httpDate(file.modified));
		exchange.sendResponseHeaders(200, file.content.length > 0 ? file.content.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(file.content);
		out.close();
	}

	/**
	 * 201 for a new file, 204 for a replaced one; 409 when its directory is missing, 405 for a
	 * directory.
	 */
	private void put(HttpExchange exchange, DocumentStore store, String path, byte[] body) throws IOException {
		if (path.length() == 0 || store.isDirectory(path)) {
			StandIn.sendText(exchange, 405, "To jest katalog: " + path);
			return;
		}
		boolean existed = store.isFile(path);
		if (!store.write(path, body)) {
			StandIn.sendText(exchange, 409, "Nie ma katalogu: " + DocumentStore.parent(path));
			return;
		}
		exchange.sendResponseHeaders(existed ? 204 : 201, -1);
	}

	static String contentType(String path) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(DocumentStore.name(path).toLowerCase());
		return type != null ? type : "application/octet-stream";
	}

	private static String httpDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
