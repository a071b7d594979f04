/*
 * Stand-in for a MantisBT bug tracker's SOAP service (MantisConnect, <context>api/soap/mantisconnect.php), to
 * which the program sends its error reports and suggestions (026's MantisConnectWebservice, at the system
 * property com.seldafen.mantis.url). It is a stand-in, not Mantis: it serves only the calls the client makes -
 * mc_projects_get_user_accessible, mc_enum_severities, mc_enum_priorities, mc_project_get_custom_fields and
 * mc_issue_add - in the rpc/encoded SOAP that Axis 1.4 sends (multiRef elements resolved) and parses. Every call
 * logs in with the account it names (none: the anonymous account); accounts, projects with their categories
 * and custom fields, severities and priorities come from data/mantis.txt (format at its top). The issues it
 * files are checked as Mantis checks them, numbered from 1, held in memory and printed on its output.
 */
package com.seldafen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MantisHandler implements HttpHandler {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** A Mantis call refused with a SOAP fault (faultcode Client, the text as Mantis words it). */
	static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	static class Project {
		BigInteger id;
		BigInteger parentId;
		String name;
		final List<String> categories = new ArrayList<String>();
		final List<BigInteger> fields = new ArrayList<BigInteger>();
	}

	static class Issue {
		BigInteger id;
		String reporter;
		Project project;
		String category;
		String severity;
		String priority;
		String summary;
		String description;
		String os;
		String osBuild;
		/** Custom field name - value, in the order sent. */
		final Map<String, String> customFields = new LinkedHashMap<String, String>();
	}

	private final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private String anonymous;
	private final Map<BigInteger, String> severities = new LinkedHashMap<BigInteger, String>();
	private final Map<BigInteger, String> priorities = new LinkedHashMap<BigInteger, String>();
	/** Custom field id - {name, default value}. */
	private final Map<BigInteger, String[]> fields = new LinkedHashMap<BigInteger, String[]>();
	private final Map<BigInteger, Project> projects = new LinkedHashMap<BigInteger, Project>();
	final List<Issue> issues = new ArrayList<Issue>();

	MantisHandler(File data) throws IOException {
		ReferenceData.readRecords(data, new ReferenceData.Records() {
			public void add(String[] fields) {
				MantisHandler.this.add(fields);
			}
		});
	}

	private void add(String[] f) {
		String kind = f[0];
		if ("account".equals(kind)) {
			accounts.put(f[1], f[2]);
		} else if ("anonymous".equals(kind)) {
			anonymous = f[1];
		} else if ("severity".equals(kind)) {
			severities.put(new BigInteger(f[1]), f[2]);
		} else if ("priority".equals(kind)) {
			priorities.put(new BigInteger(f[1]), f[2]);
		} else if ("field".equals(kind)) {
			fields.put(new BigInteger(f[1]), new String[] { f[2], f[3] });
		} else if ("project".equals(kind)) {
			Project p = new Project();
			p.id = new BigInteger(f[1]);
			p.parentId = f[2].length() > 0 ? new BigInteger(f[2]) : null;
			p.name = f[3];
			projects.put(p.id, p);
		} else if ("category".equals(kind)) {
			projects.get(new BigInteger(f[1])).categories.add(f[2]);
		} else if ("projectfield".equals(kind)) {
			BigInteger field = new BigInteger(f[2]);
			if (!fields.containsKey(field)) {
				throw new IllegalArgumentException("nie ma pola " + field);
			}
			projects.get(new BigInteger(f[1])).fields.add(field);
		} else {
			throw new IllegalArgumentException("nieznany rodzaj wiersza " + kind);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = RmiHandler.readAll(exchange.getRequestBody());
			if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/api/soap/mantisconnect.php")) {
				StandIn.sendText(exchange, 404, "Nie ma: " + exchange.getRequestURI().getPath());
				return;
			}
			String method = "?";
			String answer;
			int status = 200;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
				Element call = first(doc.getDocumentElement().getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
				method = call.getLocalName();
				answer = "<ns1:" + method + "Response xmlns:ns1=\"http://futureware.biz/mantisconnect\">" + call(method, call)
						+ "</ns1:" + method + "Response>";
			} catch (Fault e) {
				System.out.println("Mantis: " + method + " odrzucone: " + e.getMessage());
				answer = fault("Client", e.getMessage());
				status = 500;
			} catch (Exception e) {
				e.printStackTrace(System.out);
				answer = fault("Server", "Błąd serwera zastępczego: " + e);
				status = 500;
			}
			byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
					+ " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:SOAP-ENV=\"" + SOAP_ENV + "\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\""
					+ " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:tns=\"http://futureware.biz/mantisconnect\">"
					+ "<SOAP-ENV:Body>" + answer + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} finally {
			exchange.close();
		}
	}

	private String call(String method, Element call) throws Fault {
		String user = login(text(call, "username"), text(call, "password"));
		if ("mc_projects_get_user_accessible".equals(method)) {
			// Every project is listed whatever the account, while Mantis lists only the projects
			// the logged-in user may access; the user returned by login is not used here.
			return projectArray("return", null);
		}
		if ("mc_enum_severities".equals(method)) {
			return refArray(severities);
		}
		if ("mc_enum_priorities".equals(method)) {
			return refArray(priorities);
		}
		if ("mc_project_get_custom_fields".equals(method)) {
			Project project = project(integer(text(call, "project_id")));
			StringBuilder items = new StringBuilder();
			for (BigInteger id : project.fields) {
				// Each item carries only the field's id, name and default value, while the
				// CustomFieldDefinitionData items Mantis returns also describe the field's type,
				// possible values and other settings.
				items.append("<item xsi:type=\"tns:CustomFieldDefinitionData\">").append(ref("field", id, fields.get(id)[0]))
						.append("<default_value xsi:type=\"xsd:string\">").append(escape(fields.get(id)[1])).append("</default_value></item>");
			}
			return array("return", "CustomFieldDefinitionData", project.fields.size(), items);
		}
		if ("mc_issue_add".equals(method)) {
			Issue issue = addIssue(user, child(call, "issue"));
			return "<return xsi:type=\"xsd:integer\">" + issue.id + "</return>";
		}
		System.out.println("Brak metody: Mantis " + method);
		throw new Fault("Serwer zastępczy nie obsługuje metody " + method);
	}

	/**
	 * The account name the call works as; as Mantis, a call without a user name works as the anonymous account.
	 */
	private String login(String user, String password) throws Fault {
		if (user == null || user.length() == 0) {
			if (anonymous != null) {
				return anonymous;
			}
		} else if (accounts.containsKey(user) && accounts.get(user).equals(password != null ? password : "")) {
			return user;
		}
		throw new Fault("Access denied");
	}

	private Project project(BigInteger id) throws Fault {
		Project project = id != null ? projects.get(id) : null;
		if (project == null) {
			throw new Fault("Project '" + id + "' does not exist.");
		}
		return project;
	}

	private Issue addIssue(String user, Element data) throws Fault {
		if (data == null) {
			throw new Fault("Mandatory field 'issue' is missing.");
		}
		Issue issue = new Issue();
		issue.reporter = user;
		// Only that the project exists is checked here; Mantis also refuses the issue when the
		// reporter's account lacks the access level its configuration requires for reporting in
		// that project.
		issue.project = project(refId(child(data, "project")));
		issue.category = text(data, "category");
		if (issue.category == null || issue.category.length() == 0) {
			throw new Fault("Category field must be supplied.");
		}
		if (!issue.project.categories.contains(issue.category)) {
			throw new Fault("Category '" + issue.category + "' not found for project '" + issue.project.id + "'.");
		}
		issue.summary = text(data, "summary");
		issue.description = text(data, "description");
		if (issue.summary == null || issue.summary.trim().length() == 0) {
			throw new Fault("Mandatory field 'summary' is missing.");
		}
		if (issue.description == null || issue.description.trim().length() == 0) {
			throw new Fault("Mandatory field 'description' is missing.");
		}
		issue.severity = enumName(severities, refId(child(data, "severity")));
		issue.priority = enumName(priorities, refId(child(data, "priority")));
		issue.os = text(data, "os");
		issue.osBuild = text(data, "os_build");
		Element values = child(data, "custom_fields");
		if (values != null) {
			for (Element value : items(values)) {
				BigInteger id = refId(child(value, "field"));
				if (id == null || !fields.containsKey(id)) {
					throw new Fault("Custom field '" + id + "' not found.");
				}
				if (!issue.project.fields.contains(id)) {
					throw new Fault("Permission denied");
				}
				String v = text(value, "value");
				issue.customFields.put(fields.get(id)[0], v != null ? v : fields.get(id)[1]);
			}
		}
		synchronized (issues) {
			// The id is the issue's position in this list, so numbering starts again at 1 each
			// time the process starts, whereas Mantis takes issue ids from its database.
			issue.id = BigInteger.valueOf(issues.size() + 1);
			issues.add(issue);
		}
		System.out.println("Mantis: zgłoszenie " + issue.id + " w projekcie " + issue.project.name + " (kategoria " + issue.category
				+ ", waga " + issue.severity + ", priorytet " + issue.priority + ", zgłaszający " + issue.reporter + "): " + issue.summary);
		System.out.println("  system: " + issue.os + (issue.osBuild != null ? " " + issue.osBuild : ""));
		for (Map.Entry<String, String> e : issue.customFields.entrySet()) {
			System.out.println("  " + e.getKey() + ": " + e.getValue());
		}
		System.out.println("  " + issue.description.replace("\n", "\n  "));
		return issue;
	}

	/** The enumeration's name of the id; the first value for none, "@id@" (as Mantis shows it) for an unknown one. */
	private static String enumName(Map<BigInteger, String> values, BigInteger id) {
		if (id == null) {
			return values.values().iterator().next();
		}
		return values.containsKey(id) ? values.get(id) : "@" + id + "@";
	}

	private String projectArray(String tag, BigInteger parent) {
		StringBuilder items = new StringBuilder();
		int n = 0;
		for (Project p : projects.values()) {
			if (parent == null ? p.parentId == null : parent.equals(p.parentId)) {
				items.append("<item xsi:type=\"tns:ProjectData\"><id xsi:type=\"xsd:integer\">").append(p.id)
						.append("</id><name xsi:type=\"xsd:string\">").append(escape(p.name)).append("</name>")
						.append(projectArray("subprojects", p.id)).append("</item>");
				n++;
			}
		}
		return array(tag, "ProjectData", n, items);
	}

	private static String refArray(Map<BigInteger, String> values) {
		StringBuilder items = new StringBuilder();
		for (Map.Entry<BigInteger, String> e : values.entrySet()) {
			items.append(ref("item", e.getKey(), e.getValue()));
		}
		return array("return", "ObjectRef", values.size(), items);
	}

	private static String ref(String tag, BigInteger id, String name) {
		return "<" + tag + " xsi:type=\"tns:ObjectRef\"><id xsi:type=\"xsd:integer\">" + id + "</id><name xsi:type=\"xsd:string\">"
				+ escape(name) + "</name></" + tag + ">";
	}

	private static String array(String tag, String type, int n, CharSequence items) {
		return "<" + tag + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"tns:" + type + "[" + n + "]\">" + items + "</" + tag + ">";
	}

	private static String fault(String code, String text) {
		return "<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring></SOAP-ENV:Fault>";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The element itself or, for a reference (href="#id"), the multiRef element it points to. */
	private static Element resolve(Element e) {
		String href = e.getAttribute("href");
		if (href.startsWith("#")) {
			for (Node n = e.getOwnerDocument().getElementsByTagNameNS(SOAP_ENV, "Body").item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && href.substring(1).equals(((Element) n).getAttribute("id"))) {
					return (Element) n;
				}
			}
		}
		return e;
	}

	private static Element first(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The child element of that name, resolved; null when absent or nil. */
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				Element e = resolve((Element) n);
				return "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e;
			}
		}
		return null;
	}

	private static List<Element> items(Element array) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = array.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				result.add(resolve((Element) n));
			}
		}
		return result;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e != null ? e.getTextContent() : null;
	}

	private static BigInteger integer(String s) throws Fault {
		try {
			return s != null && s.trim().length() > 0 ? new BigInteger(s.trim()) : null;
		} catch (NumberFormatException e) {
			throw new Fault("Invalid number '" + s + "'.");
		}
	}

	/** The id of an ObjectRef; null when none is given. */
	private static BigInteger refId(Element ref) throws Fault {
		return ref != null ? integer(text(ref, "id")) : null;
	}
}
