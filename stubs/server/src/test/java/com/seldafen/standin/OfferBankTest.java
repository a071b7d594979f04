/*
 * The MLS offer bank against the stand-in, through the client's own remote proxies (008_client Platform5000)
 * as the program calls them (Platform5000UI.getOfferBankManager and getOfferBankCommentDAO, used by
 * OfferBankMLSAgencja3000, the offer-bank view, its contact action and the comments tab): an offer another
 * agency put into the exchange, with its detail objects and the agent who leads it, and the comments of the
 * agencies on it.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.IOfferBankCommentDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OfferBankTest {

	private static final String MLS = "mls.agencja3000.com";

	private StandIn server;
	private Platform5000 platform;

	@Before
	public void start() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "ewa.zielinska@druga.example:haslo2:3:Agencja Druga", "--account", "piotr.nowak@druga.example:haslo3:3:Agencja Druga" });
	}

	@After
	public void stop() throws Exception {
		logout();
		server.stop();
	}

	@Test
	public void anOfferOfAnotherAgencyWithItsDetailsAndLeadingAgent() throws Exception {
		login("ewa.zielinska@druga.example;3", "haslo2");
		Agent piotr = null;
		for (Agent a : Platform5000.getSession().getLoginManager().getAgentList()) {
			piotr = a.getName().equals("Piotr") ? a : piotr;
		}
		Property p = exchanged(520000f);
		p.setActualAgent(piotr);
		int id = platform.getPropertyDAO().put(p);
		PropertyDescription description = new PropertyDescription();
		description.setOfferId(id);
		description.setDescription("Słoneczne mieszkanie przy parku");
		// as the program saves the detail objects of an offer: null for those it lacks
		platform.getPropertyDAO().put(new OfferParametrs[] { description, null });
		logout();

		login("jan.kowalski@agencja.example;1", "haslo");
		IOfferBankDAO bank = (IOfferBankDAO) platform.getRemoteInterface(IOfferBankDAO.class, "offerBankService");
		String login = bank.getProperties(MLS, null, null, true).get(0).getSourceAgencyLogin();
		Property found = bank.getByOryginalId(MLS, login, String.valueOf(id));
		assertEquals(MLS, found.getOfferSource());
		assertEquals(String.valueOf(id), found.getOryginalId());
		assertNull(found.getCustomer());
		assertEquals("Słoneczne mieszkanie przy parku",
				((PropertyDescription) bank.getByOryginalId(PropertyDescription.class, MLS, login, String.valueOf(id))).getDescription());
		assertNull(bank.getByOryginalId(PropertyDetails.class, MLS, login, String.valueOf(id)));
		OfferBankAgent contact = bank.getContactAgent(MLS, login, String.valueOf(id));
		assertEquals("Piotr", contact.getName());
		assertEquals("piotr.nowak@druga.example", contact.getEmail());
		// another agency's login, a number that is no offer, or an offer that left the exchange: nothing
		assertNull(bank.getByOryginalId(MLS, "agencja-testowa", String.valueOf(id)));
		assertNull(bank.getByOryginalId(MLS, login, "x"));
		logout();
		login("ewa.zielinska@druga.example;3", "haslo2");
		p = platform.getPropertyDAO().getById(id);
		p.setOfferBank(false);
		platform.getPropertyDAO().put(p);
		logout();
		login("jan.kowalski@agencja.example;1", "haslo");
		bank = (IOfferBankDAO) platform.getRemoteInterface(IOfferBankDAO.class, "offerBankService");
		assertNull(bank.getByOryginalId(MLS, login, String.valueOf(id)));
		assertNull(bank.getContactAgent(MLS, login, String.valueOf(id)));
	}

	@Test
	public void commentsOnAnMlsOffer() throws Exception {
		login("ewa.zielinska@druga.example;3", "haslo2");
		int id = platform.getPropertyDAO().put(exchanged(450000f));
		Property own = platform.getPropertyDAO().getById(id);
		logout();

		login("jan.kowalski@agencja.example;1", "haslo");
		IOfferBankDAO bank = (IOfferBankDAO) platform.getRemoteInterface(IOfferBankDAO.class, "offerBankService");
		Property mls = bank.getProperties(MLS, null, null, true).get(0);
		IOfferBankCommentDAO comments = comments();
		assertFalse(comments.hasComments(mls));
		comments.put(comment("Czy cena do negocjacji?", false), mls);
		int note = comments.put(comment("Oddzwonić w piątek", true), mls);
		List<OfferBankComment> all = comments.getAll(mls);
		assertEquals(2, all.size());
		assertEquals("Agencja Testowa", all.get(0).getAgencyName());
		assertEquals("Jan", all.get(0).getCreatedBy().getName());
		assertEquals("Oddzwonić w piątek", comments.getLatest(mls).getText());
		OfferBankComment edited = all.get(0);
		edited.setText("Czy cena jest do negocjacji?");
		comments.put(edited, mls);
		assertEquals("Czy cena jest do negocjacji?", comments.getAll(mls).get(0).getText());
		logout();

		// the owner sees the public comment on her own offer, not the private one, and may not remove it
		login("ewa.zielinska@druga.example;3", "haslo2");
		comments = comments();
		assertTrue(comments.hasComments(own));
		all = comments.getAll(own);
		assertEquals(1, all.size());
		assertEquals("Czy cena jest do negocjacji?", all.get(0).getText());
		try {
			comments.remove(all.get(0).getId());
			fail("usunięty cudzy komentarz");
		} catch (PlatformDataException e) {
			assertEquals(1, comments.getAll(own).size());
		}
		logout();

		login("jan.kowalski@agencja.example;1", "haslo");
		comments = comments();
		comments.remove(comments.getAll(mls).get(0).getId());
		comments.remove(note);
		assertFalse(comments.hasComments(mls));
		assertNull(comments.getLatest(mls));
	}

	private void login(String user, String password) throws Exception {
		for (String name : new String[] { "self", "session" }) {
			Field field = Platform5000.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		assertTrue(Platform5000.getSession().connect("http://localhost:" + server.getPort() + "/platform5000/", user, password));
		platform = Platform5000.getInstance();
	}

	private void logout() {
		if (platform != null) {
			Platform5000.getSession().disconnect();
			platform = null;
		}
	}

	private IOfferBankCommentDAO comments() {
		return (IOfferBankCommentDAO) platform.getRemoteInterface(IOfferBankCommentDAO.class, "offerBankCommentService");
	}

	private static OfferBankComment comment(String text, boolean privateComment) {
		OfferBankComment c = new OfferBankComment();
		c.setText(text);
		c.setPrivateComment(privateComment);
		return c;
	}

	private Property exchanged(float price) throws Exception {
		Customer owner = new Customer(0);
		owner.setMainEmploye(new Employe("Olga", "Wrona", "501502503"));
		owner.setAddress(new Address(0));
		Property p = new Property();
		p.setCustomer(platform.getCustomerDAO().getById(platform.getCustomerDAO().put(owner)));
		p.addOfferType(platform.getOfferTypes().get(0));
		p.setSale(true);
		p.setSalePrice(new Price(price, ((ICurrencyManager) platform.getRemoteInterface(ICurrencyManager.class, "currencyManagerService")).getDefault()));
		p.setOfferBank(true);
		return p;
	}
}
