/*
 * The error report's way to the bug tracker: 026's MantisConnectWebservice (Axis) makes the calls
 * SendErrorReportAction makes, against the stand-in's MantisConnect peer (context /mantis/), which
 * files the issues it receives.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;

import com.seldafen.webservices.MantisConnectWebservice;

import java.math.BigInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ErrorReportTest {

	private static StandIn server;

	@BeforeClass
	public static void start() throws Exception {
		server = ClientFixture.start();
		System.setProperty(MantisConnectWebservice.URL_PROPERTY,
				"http://localhost:" + server.getPort() + "/mantis/api/soap/mantisconnect.php");
	}

	@AfterClass
	public static void stop() {
		server.stop();
		System.clearProperty(MantisConnectWebservice.URL_PROPERTY);
	}

	@After
	public void anonymous() {
		System.clearProperty(MantisConnectWebservice.USERNAME_PROPERTY);
		System.clearProperty(MantisConnectWebservice.PASSWORD_PROPERTY);
	}

	private static BigInteger id(int id) {
		return BigInteger.valueOf(id);
	}

	/** An issue as SendErrorReportAction fills it: an error ("błąd", 60) or a suggestion ("uwagi", 10). */
	private static IssueData report(boolean bug, String message) throws Exception {
		MantisConnectWebservice mantis = MantisConnectWebservice.getInstance();
		ObjectRef project = mantis.getProjectRefById(id(311));
		CustomFieldValueForIssueData[] fields = mantis.getCustomFields(project.getId(), new BigInteger[] { id(2), id(6), id(19) });
		for (CustomFieldValueForIssueData field : fields) {
			if (field.getField().getId().equals(id(19))) {
				field.setValue("agencja-testowa");
			}
		}
		IssueData issue = new IssueData();
		issue.setProject(project);
		issue.setSeverity(mantis.getSeverityRefById(id(bug ? 60 : 10)));
		issue.setPriority(mantis.getPriorityRefById(id(30)));
		issue.setCategory(bug ? "b\u0142\u0105d" : "uwagi");
		issue.setSummary("{www.product-portal.example} [Agencja Testowa/Jan Kowalski] " + message);
		issue.setDescription("Szczeg\u00f3\u0142owy opis: " + message);
		issue.setOs("Linux");
		issue.setCustom_fields(fields);
		return issue;
	}

	@Test
	public void reportsAreFiledUnderTheNumbersTheTrackerGives() throws Exception {
		MantisConnectWebservice mantis = MantisConnectWebservice.getInstance();
		// project 311 is a subproject of the account's projects
		ObjectRef project = mantis.getProjectRefById(id(311));
		assertEquals("Agencja3000", project.getName());
		assertEquals("major", mantis.getSeverityRefById(id(60)).getName());

		// the asked fields in the project's order, with their defaults
		CustomFieldValueForIssueData[] fields = mantis.getCustomFields(project.getId(), new BigInteger[] { id(2), id(6), id(19) });
		assertEquals(3, fields.length);
		assertEquals(id(19), fields[0].getField().getId());
		assertEquals(id(2), fields[2].getField().getId());

		int before = server.mantis.issues.size();
		BigInteger bug = mantis.addIssue(report(true, "Mapa nie zapisuje pozycji"));
		BigInteger suggestion = mantis.addIssue(report(false, "Wyszukiwanie po samej ulicy"));
		assertEquals(bug.add(BigInteger.ONE), suggestion);

		MantisHandler.Issue filed = server.mantis.issues.get(before);
		assertEquals(bug, filed.id);
		assertEquals("anonymous", filed.reporter);
		assertEquals("Agencja3000", filed.project.name);
		assertEquals("b\u0142\u0105d", filed.category);
		assertEquals("major", filed.severity);
		assertEquals("normal", filed.priority);
		assertTrue(filed.summary, filed.summary.endsWith("[Agencja Testowa/Jan Kowalski] Mapa nie zapisuje pozycji"));
		assertEquals("agencja-testowa", filed.customFields.get("Login aplikacji"));
		assertEquals("", filed.customFields.get("Pracownik"));
		filed = server.mantis.issues.get(before + 1);
		assertEquals("uwagi", filed.category);
		assertEquals("feature", filed.severity);
	}

	@Test
	public void unknownIdsAreSentAsTheyStand() throws Exception {
		MantisConnectWebservice mantis = MantisConnectWebservice.getInstance();
		ObjectRef project = mantis.getProjectRefById(id(999));
		assertEquals(id(999), project.getId());
		assertNull(project.getName());
		ObjectRef priority = mantis.getPriorityRefById(id(25));
		assertEquals(id(25), priority.getId());
		assertNull(priority.getName());
		// none of the asked fields in the project: no custom values at all
		assertNull(mantis.getCustomFields(id(311), new BigInteger[] { id(7) }));
	}

	@Test
	public void refusedReportsFailWithTheTrackersReason() throws Exception {
		int before = server.mantis.issues.size();
		IssueData issue = report(true, "Kategoria spoza projektu");
		issue.setCategory("inne");
		refused(issue, "Category 'inne' not found for project '311'.");
		issue = report(true, "");
		issue.setDescription(" ");
		refused(issue, "Mandatory field 'description' is missing.");

		System.setProperty(MantisConnectWebservice.USERNAME_PROPERTY, "zglaszajacy");
		System.setProperty(MantisConnectWebservice.PASSWORD_PROPERTY, "zle");
		refused(issue, "Access denied");
		System.setProperty(MantisConnectWebservice.PASSWORD_PROPERTY, "raport");
		MantisConnectWebservice.getInstance().addIssue(report(false, "Z konta"));
		assertEquals(before + 1, server.mantis.issues.size());
		assertEquals("zglaszajacy", server.mantis.issues.get(before).reporter);
	}

	private static void refused(IssueData issue, String reason) {
		try {
			MantisConnectWebservice.getInstance().addIssue(issue);
			fail("przyjęte: " + issue.getSummary());
		} catch (Exception e) {
			assertEquals(reason, e.getMessage());
		}
	}
}
