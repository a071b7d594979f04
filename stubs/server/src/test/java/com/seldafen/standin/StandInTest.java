/*
 * Stand-in for the platform5000 server: logs in to it through the client's own code (com.seldafen.platform3000.client
 * Platform5000/ClientSession, the splash's JSON request through HttpUtils) - paid, unpaid, wrong password.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.ClientSession;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IPingService;
import com.seldafen.platform3000.model.utils.HttpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StandInTest {

	private static StandIn paid;
	private static StandIn unpaid;

	@BeforeClass
	public static void startServers() throws Exception {
		String[] args = { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa" };
		paid = PaidStandIn.start(args);
		unpaid = StandIn.create(args);
		unpaid.start();
	}

	@AfterClass
	public static void stopServers() {
		paid.stop();
		unpaid.stop();
	}

	/**
	 * Platform5000 and its session are singletons that start their event thread once: a fresh pair
	 * for each login.
	 */
	@Before
	public void freshClient() throws Exception {
		for (String name : new String[] { "self", "session" }) {
			Field f = Platform5000.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void paidLogin() throws Exception {
		ClientSession session = Platform5000.getSession();
		assertTrue(session.connect(url(paid), "jan.kowalski@agencja.example;1", "haslo"));
		Platform5000 platform = Platform5000.getInstance();
		Agency agency = session.getAgencyData();
		assertEquals(1, agency.getId());
		assertEquals("AgencjaProfessional", agency.getUsedProgram());
		assertEquals("agencja-testowa", platform.getAgencyLogin());
		assertEquals("Jan", session.getAgentData().getName());
		assertTrue(platform.getSessionID() != null);
		assertEquals(201, ((IPingService) platform.getRemoteInterface(IPingService.class, "pingService")).getModelVersion());
		List<OfferType> types = platform.getOfferTypes();
		assertEquals(6, types.size());
		assertEquals(1, types.get(0).getSubType());
		List<DictionaryValue> states = ((IDictionaryManager) platform.getRemoteInterface(IDictionaryManager.class,
				"dictionaryManagerService")).getDictionaryValues(43);
		assertEquals("aktualna", states.get(0).getValue());
		ILocationDAO locations = platform.getLocationDAO();
		assertEquals("Warszawa", locations.getLocationById(351).getName());
		assertEquals(5, locations.getLocationByParent(locations.getLocationById(351)).size());
		assertTrue(platform.getPropertyDAO().getHeaders(Locale.getDefault()).isEmpty());
		assertTrue(session.disconnect());
	}

	@Test
	public void unpaidLogin() throws Exception {
		ClientSession session = Platform5000.getSession();
		assertTrue(session.connect(url(unpaid), "jan.kowalski@agencja.example;1", "haslo"));
		assertNull(session.getAgencyData().getUsedProgram());
		assertTrue(session.disconnect());
	}

	@Test
	public void wrongPassword() throws Exception {
		try {
			Platform5000.getSession().connect(url(paid), "jan.kowalski@agencja.example;1", "zle");
			fail("zalogowano złym hasłem");
		} catch (PlatformConnectException e) {
			assertEquals("Niepoprawne dane logowania lub sesja już istnieje.", e.getMessage());
		}
	}

	@Test
	public void companyList() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "jan.kowalski@agencja.example");
		params.put("password", "haslo");
		// the splash joins the server address and "/api/..." as they are
		JSONObject data = JSONObject.fromObject(HttpUtils.sendPostRequest(url(paid) + "/api/auth/userauthorizedcompanylistget", params))
				.getJSONObject("data");
		assertEquals(1, data.size());
		JSONObject agency = data.getJSONObject((String) data.keys().next());
		assertEquals("1", agency.get("agency_id"));
		assertEquals("Agencja Testowa", agency.get("agency_name"));
		params.put("password", "zle");
		assertTrue(JSONObject.fromObject(HttpUtils.sendPostRequest(url(paid) + "/api/auth/userauthorizedcompanylistget", params))
				.getJSONObject("data").isEmpty());
	}

	private static String url(StandIn server) {
		return "http://localhost:" + server.getPort() + "/platform5000/";
	}
}
