/*
 * The MLS offer bank against the stand-in, through the client's own remote proxies (com.seldafen.platform3000.client Platform5000)
 * as the program calls them (Platform5000UI.getOfferBankManager and getOfferBankCommentDAO, used by
 * OfferBankMLSAgencja3000, the offer-bank view, its contact and photo actions, the comments tab and the
 * import job): an offer another agency put into the exchange, with its detail objects, the agent who leads
 * it and its photos (read over WebDAV from the other agency's tree, copied to an imported offer), and the
 * comments of the agencies on it. Photos are put as the program does, with thumbnails made through SWT, so
 * that test needs a display.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.client.webdav.PlatformWebdavResource;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.IOfferBankCommentDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankPhotoManager;
import com.seldafen.platform3000.model.interfaces.ISourceAgencyDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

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

	@Test
	public void photosOfAnMlsOfferReadAndImported() throws Exception {
		login("ewa.zielinska@druga.example;3", "haslo2");
		int id = platform.getPropertyDAO().put(exchanged(520000f));
		File kitchen = jpeg("kuchnia.jpg", 400, 300);
		platform.getPropertyPhotoManager().put(id, kitchen, new Photo(0, "kuchnia.jpg"));
		platform.getPropertyPhotoManager().put(id, jpeg("salon.jpg", 300, 200), new Photo(0, "salon.jpg"));
		assertTrue(platform.getDocumentManager().put(kitchen, "myfiles/umowa.jpg"));
		logout();

		login("jan.kowalski@agencja.example;1", "haslo");
		IOfferBankDAO bank = (IOfferBankDAO) platform.getRemoteInterface(IOfferBankDAO.class, "offerBankService");
		Property mls = bank.getProperties(MLS, null, null, true).get(0);
		assertEquals(2, mls.getPhotoCount());
		List<Photo> photos = bank.getPhotos(MLS, mls.getSourceAgencyLogin(), mls.getOryginalId());
		assertEquals(2, photos.size());
		assertEquals("photos/" + id + "/salon.jpg", photos.get(1).getFilename());
		// read as OfferBankMLSAgencja3000.downloadPhotos does, from the other agency's tree
		InputStream in = new PlatformWebdavResource(platform.getDocumentHttpURL(photos.get(0).getFilename(), mls.getSourceAgencyLogin()))
				.getMethodData();
		assertArrayEquals(read(new FileInputStream(kitchen)), read(in));
		// only photos of exchanged offers, and only read
		String base = "http://localhost:" + server.getPort() + "/platform5000/dav/documents/" + mls.getSourceAgencyLogin() + "/";
		assertEquals(200, status("GET", base + "photos/" + id + "/mini_salon.jpg"));
		assertEquals(403, status("PUT", base + "photos/" + id + "/salon.jpg"));
		assertEquals(403, status("GET", base + "myfiles/umowa.jpg"));

		// the import job saves the offer, then has the photos copied to it; a second import replaces both
		Property imported = exchanged(520000f);
		// as ImportXmlFileJob gives an offer without a customer: a new one, saved with the offer
		imported.setCustomer(new Customer(0));
		imported.getCustomer().setMainEmploye(new Employe("Brak", "Danych", ""));
		Property own = platform.getPropertyDAO().getById(platform.getPropertyDAO().importProperty(imported));
		assertEquals("Danych", platform.getCustomerDAO().getById(own.getCustomer().getId()).getMainEmploye().getSurname());
		int offers = platform.getPropertyDAO().getHeadersCount();
		own.setSalePrice(new Price(499000f, own.getSalePrice().getCurrency()));
		assertEquals(own.getId(), platform.getPropertyDAO().importProperty(own));
		assertEquals(offers, platform.getPropertyDAO().getHeadersCount());
		assertEquals(499000f, platform.getPropertyDAO().getById(own.getId()).getSalePrice().getValue(), 0f);
		IOfferBankPhotoManager photoManager = (IOfferBankPhotoManager) platform.getRemoteInterface(IOfferBankPhotoManager.class,
				"offerBankPhotoManagerService");
		photos.get(0).setSendToInternet(true);
		photoManager.importPhotos(MLS, own.getId(), photos, mls.getSourceAgencyLogin());
		photoManager.importPhotos(MLS, own.getId(), photos, mls.getSourceAgencyLogin());
		List<Photo> copies = platform.getPropertyPhotoManager().get(own.getId());
		assertEquals(2, copies.size());
		assertEquals("photos/" + own.getId() + "/kuchnia.jpg", copies.get(0).getFilename());
		assertTrue(copies.get(0).isSendToInternet());
		assertArrayEquals(read(new FileInputStream(kitchen)), read(platform.getPropertyPhotoManager().getPhoto(copies.get(0).getId())));
		assertTrue(platform.getDocumentManager().fileExists("photos/" + own.getId() + "/mini_salon.jpg"));
		assertEquals(2, platform.getPropertyDAO().getById(own.getId()).getPhotoCount());
		logout();

		// once out of the exchange, its photos are neither listed nor readable
		login("ewa.zielinska@druga.example;3", "haslo2");
		Property p = platform.getPropertyDAO().getById(id);
		p.setOfferBank(false);
		platform.getPropertyDAO().put(p);
		logout();
		login("jan.kowalski@agencja.example;1", "haslo");
		bank = (IOfferBankDAO) platform.getRemoteInterface(IOfferBankDAO.class, "offerBankService");
		assertTrue(bank.getPhotos(MLS, mls.getSourceAgencyLogin(), mls.getOryginalId()).isEmpty());
		assertEquals(403, status("GET", base + "photos/" + id + "/salon.jpg"));
	}

	@Test
	public void sourceAgenciesSyncedAfterARestart() throws Exception {
		// the program's own cache of source agencies (SourceAgencyDAO), fed by lookups as the offer-bank
		// list and form make them, and stored at the session's end
		platform = ClientFixture.login(server);
		int gone = platform.getPropertyDAO().put(imported("biuro-x"));
		platform.getPropertyDAO().put(imported("biuro-y"));
		ISourceAgencyDAO cache = Platform5000UI.getDefault().getSourceAgencyDAO();
		assertEquals("Agencja Druga", cache.getSourceAgency(MLS, "agencja-druga").getName());
		assertEquals("biuro-x", cache.getSourceAgency("oferty.net", "biuro-x").toString());
		assertEquals("biuro-y", cache.getSourceAgency("oferty.net", "biuro-y").toString());
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		assertTrue(Platform5000UI.getDefault().getPersistence().store(stored));
		Date storedAt = new Date();
		Thread.sleep(100);
		platform.getPropertyDAO().remove(gone);
		platform.getPropertyDAO().put(imported("biuro-z"));
		Thread.sleep(100);
		logout();

		// the next start restores the list and syncs it with what changed on the server since
		platform = ClientFixture.login(server);
		Platform5000UI.getDefault().getPersistence().restore(new ByteArrayInputStream(stored.toByteArray()));
		Platform5000UI.getDefault().getPersistence().setRestoredDate(storedAt);
		List<SourceAgency> agencies = Platform5000UI.getDefault().getSourceAgencyDAO().getAll();
		assertEquals(Arrays.asList(new SourceAgency(MLS, "agencja-druga", null), new SourceAgency("oferty.net", "biuro-y", null),
				new SourceAgency("oferty.net", "biuro-z", null)), agencies);
		assertEquals("Agencja Druga", agencies.get(0).getName());
	}

	private Property imported(String sourceAgencyLogin) throws Exception {
		Property p = exchanged(300000f);
		p.setOfferBank(false);
		p.setOfferSource("oferty.net");
		p.setSourceAgencyLogin(sourceAgencyLogin);
		return p;
	}

	private void login(String user, String password) throws Exception {
		platform = ClientFixture.connect(server, user, password);
	}

	private void logout() {
		if (platform != null) {
			Platform5000.getSession().disconnect();
			platform = null;
		}
	}

	private int status(String method, String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("jan.kowalski@agencja.example;1:haslo".getBytes("UTF-8")));
		if ("PUT".equals(method)) {
			c.setDoOutput(true);
			c.getOutputStream().write(new byte[] { 1, 2, 3 });
		}
		return c.getResponseCode();
	}

	private static File jpeg(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			image.setRGB(x, height / 2, 0xff0000 + x);
		}
		File f = File.createTempFile("mls", name);
		f.deleteOnExit();
		ImageIO.write(image, "jpg", f);
		return f;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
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
