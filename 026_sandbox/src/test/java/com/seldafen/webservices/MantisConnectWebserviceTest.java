package com.seldafen.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The error report's way to the bug tracker: MantisConnectWebservice (Axis) against a MantisConnect
 * peer on loopback that answers the calls SendErrorReportAction makes, in the SOAP of a Mantis
 * server, and files the issues it receives.
 */
public class MantisConnectWebserviceTest {

	private static HttpServer server;
	private static final List<String> issues = new ArrayList<String>();

	@BeforeClass
	public static void startPeer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/mantis/api/soap/mantisconnect.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("<(?:\\w+:)?(mc_\\w+)[\\s>]").matcher(body);
				String method = m.find() ? m.group(1) : "?";
				byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
						+ " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
						+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
						+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
						+ " xmlns:tns=\"http://futureware.biz/mantisconnect\"><SOAP-ENV:Body><ns1:" + method
						+ "Response xmlns:ns1=\"http://futureware.biz/mantisconnect\">" + answer(method, body) + "</ns1:" + method
						+ "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		System.setProperty(MantisConnectWebservice.URL_PROPERTY,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/mantis/api/soap/mantisconnect.php");
	}

	@AfterClass
	public static void stopPeer() {
		server.stop(0);
		System.clearProperty(MantisConnectWebservice.URL_PROPERTY);
	}

	private static String ref(String tag, int id, String name) {
		return "<" + tag + " xsi:type=\"tns:ObjectRef\"><id xsi:type=\"xsd:integer\">" + id + "</id><name xsi:type=\"xsd:string\">"
				+ name + "</name></" + tag + ">";
	}

	private static String array(String type, int n, String items) {
		return "<return xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"tns:" + type + "[" + n + "]\">" + items + "</return>";
	}

	private static String answer(String method, String body) {
		if ("mc_projects_get_user_accessible".equals(method)) {
			// project 311 is a subproject
			return array("ProjectData", 1, "<item xsi:type=\"tns:ProjectData\"><id xsi:type=\"xsd:integer\">300</id>"
					+ "<name xsi:type=\"xsd:string\">Programy</name><subprojects xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"tns:ProjectData[1]\">"
					+ "<item xsi:type=\"tns:ProjectData\"><id xsi:type=\"xsd:integer\">311</id><name xsi:type=\"xsd:string\">Agencja3000</name>"
					+ "</item></subprojects></item>");
		}
		if ("mc_enum_severities".equals(method)) {
			return array("ObjectRef", 2, ref("item", 10, "feature") + ref("item", 60, "major"));
		}
		if ("mc_enum_priorities".equals(method)) {
			return array("ObjectRef", 1, ref("item", 30, "normal"));
		}
		if ("mc_project_get_custom_fields".equals(method)) {
			StringBuilder items = new StringBuilder();
			int[] ids = { 25, 19, 6, 2 };
			for (int id : ids) {
				items.append("<item xsi:type=\"tns:CustomFieldDefinitionData\">").append(ref("field", id, "pole" + id))
						.append("<default_value xsi:type=\"xsd:string\">b.d.</default_value></item>");
			}
			return array("CustomFieldDefinitionData", ids.length, items.toString());
		}
		if ("mc_issue_add".equals(method)) {
			synchronized (issues) {
				issues.add(body);
				return "<return xsi:type=\"xsd:integer\">" + (1000 + issues.size()) + "</return>";
			}
		}
		throw new IllegalArgumentException(method);
	}

	@Test
	public void reportIsFiledUnderTheNumberTheTrackerGives() throws Exception {
		MantisConnectWebservice mantis = MantisConnectWebservice.getInstance();
		ObjectRef project = mantis.getProjectRefById(new BigInteger("311"));
		assertEquals("Agencja3000", project.getName());
		ObjectRef severity = mantis.getSeverityRefById(new BigInteger("60"));
		assertEquals("major", severity.getName());

		CustomFieldValueForIssueData[] fields = mantis.getCustomFields(project.getId(),
				new BigInteger[] { new BigInteger("2"), new BigInteger("6"), new BigInteger("19") });
		// the asked fields in the project's order, with their defaults
		assertEquals(3, fields.length);
		assertEquals(new BigInteger("19"), fields[0].getField().getId());
		assertEquals(new BigInteger("2"), fields[2].getField().getId());
		assertEquals("b.d.", fields[1].getValue());
		fields[0].setValue("agencja-testowa");

		IssueData issue = new IssueData();
		issue.setProject(project);
		issue.setSeverity(severity);
		issue.setPriority(mantis.getPriorityRefById(new BigInteger("30")));
		issue.setCategory("b\u0142\u0105d");
		issue.setSummary("{www.product-portal.example} [Agencja Testowa/Jan Kowalski] Mapa nie zapisuje pozycji");
		issue.setDescription("Szczeg\u00f3\u0142owy opis");
		issue.setCustom_fields(fields);
		assertEquals(new BigInteger("1001"), mantis.addIssue(issue));
		assertEquals(new BigInteger("1002"), mantis.addIssue(issue));

		String filed = issues.get(0);
		assertTrue(filed, filed.contains("[Agencja Testowa/Jan Kowalski] Mapa nie zapisuje pozycji</summary>"));
		assertTrue(filed, filed.contains(">agencja-testowa</value>"));
	}

	@Test
	public void unknownIdsAreSentAsTheyStand() throws Exception {
		MantisConnectWebservice mantis = MantisConnectWebservice.getInstance();
		ObjectRef project = mantis.getProjectRefById(new BigInteger("999"));
		assertEquals(new BigInteger("999"), project.getId());
		assertNull(project.getName());
		ObjectRef priority = mantis.getPriorityRefById(new BigInteger("20"));
		assertEquals(new BigInteger("20"), priority.getId());
		assertNull(priority.getName());
		// none of the asked fields in the project: no custom values at all
		assertNull(mantis.getCustomFields(new BigInteger("311"), new BigInteger[] { new BigInteger("7") }));
	}
}
