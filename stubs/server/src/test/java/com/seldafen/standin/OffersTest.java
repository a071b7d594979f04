/*
 * Stand-in for the platform5000 server: the offer jobs beside the plain list and form (jobs.md
 * §2.4) through the client's own proxies against the in-process stand-in - renumbering, the archive
 * history, Oferty.net highlights, detail objects, photo and document counts, export settings and
 * counts, investments and offer-bank comments.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.RoomsDescription;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IAgencyAdminManager;
import com.seldafen.platform3000.model.interfaces.IArchiveHistoryDAO;
import com.seldafen.platform3000.model.interfaces.IInvestmentDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankCommentDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MRoomDescription;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OffersTest {

	private static StandIn server;
	private IPropertiesDAO offers;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa" });
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		offers = ClientFixture.connect(server, "jan.kowalski@agencja.example;1", "haslo").getPropertyDAO();
	}

	@After
	public void logout() {
		Platform5000.getSession().disconnect();
	}

	/**
	 * The room form of the offer's room tab (MRoomDescription) keeps the description typed for a
	 * language that the room, saved before that language was added, has no entry for.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void roomFormKeepsTheDescriptionOfAnAddedLanguage() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		Platform5000.getSession().disconnect();
		ClientFixture.login(server);
		final MFormToolkit toolkit = new MFormToolkit(Display.getDefault());
		Shell shell = new Shell(Display.getDefault());
		// the forms' section layout asks the OSGi platform for the system, which isn't here
		shell.setLayoutDeferred(true);
		try {
			Locale polish = new Locale("pl", "PL");
			RoomsDescription saved = new RoomsDescription();
			saved.setRoomDescription("Jasny salon");
			Map<Locale, RoomsDescription> room = new HashMap<Locale, RoomsDescription>();
			room.put(polish, saved);
			MRoomDescription form = new MRoomDescription(ClientFixture.editor(null, toolkit), shell, Arrays.asList(polish, Locale.UK), room,
					false);
			Field descriptions = MRoomDescription.class.getDeclaredField("fRoomDesc");
			descriptions.setAccessible(true);
			((Map<Locale, Text>) descriptions.get(form)).get(Locale.UK).setText("Bright living room");
			assertEquals("Bright living room", form.getRoomsDescription().get(Locale.UK).getRoomDescription());
			assertEquals("Jasny salon", form.getRoomsDescription().get(polish).getRoomDescription());
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
	}

	@Test
	public void renumberAndArchiveHistory() throws Exception {
		Property p = offers.getById(offer(false));
		String number = p.getSecondaryId();
		offers.recreateProperty(p);
		Property renumbered = offers.getById(p.getId());
		assertFalse(number.equals(renumbered.getSecondaryId()));

		// archived with a reason, then a reminder, then back to the current offers
		renumbered.setArchived(true);
		renumbered.setArchivedDate(new Date());
		renumbered.setArchivedReason("Sprzedana");
		offers.put(renumbered);
		Property archived = offers.getById(p.getId());
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MONTH, 1);
		archived.setArchivedAlarm(later.getTime());
		offers.put(archived);
		Property restored = offers.getById(p.getId());
		restored.setArchived(false);
		offers.put(restored);
		List<Offer> history = ((IArchiveHistoryDAO) remote(IArchiveHistoryDAO.class, "archiveHistoryManagerService"))
				.getArchiveHistory(restored);
		assertEquals(3, history.size());
		assertEquals("Sprzedana", history.get(0).getArchivedReason());
		assertNotNull(history.get(1).getArchivedAlarm());
		assertFalse(history.get(2).isArchived());
	}

	@Test
	public void highlightOnOfertyNet() throws Exception {
		Property local = offers.getById(offer(false));
		try {
			offers.canHighlightOfferWithOfertyNet(local, true);
			fail("wyróżniono ofertę nie wysyłaną do internetu");
		} catch (PlatformDataException e) {
			assertEquals("Wyróżnić można tylko ofertę wysyłaną do internetu.", e.getMessage());
		}
		Property web = offers.getById(offer(true));
		assertTrue(offers.highlightOfferWithOfertyNet(web, true));
		assertTrue(offers.getById(web.getId()).isHighlight());
		assertEquals(1, offers.syncHightlightWithOfertyNet().size());

		// no longer sent to the internet: the synchronisation takes the highlight off
		web = offers.getById(web.getId());
		web.setSendToInternet(false);
		offers.put(web);
		assertTrue(offers.syncHightlightWithOfertyNet().isEmpty());
		assertFalse(offers.getById(web.getId()).isHighlight());
	}

	@Test
	public void detailObjectsAndCounts() throws Exception {
		int id = offer(true);
		// every detail object of an offer exists; a save skips the parts the form never loaded
		PropertyExportSettings settings = (PropertyExportSettings) offers.getById(PropertyExportSettings.class, id);
		assertEquals(id, settings.getOfferId());
		assertEquals(0, offers.put(new OfferParametrs[] { null })[0]);

		File dir = File.createTempFile("offers", "");
		dir.delete();
		dir.mkdirs();
		File file = new File(dir, "umowa.pdf");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		Platform5000.getInstance().getPropertyDocumentManager().put(id, file, new OfferDocument(0));
		Platform5000.getInstance().getPropertyDocumentManager().put(id, file, new OfferDocument(0));
		assertEquals(Integer.valueOf(2), offers.getById(id).getDocumentCount());
		// a form save does not overwrite the counts the stand-in keeps
		Property p = offers.getById(id);
		p.setDocumentCount(0);
		p.setPhotoCount(7);
		offers.put(p);
		assertEquals(Integer.valueOf(2), offers.getById(id).getDocumentCount());
		assertEquals(0, offers.getById(id).getPhotoCount());
		file.delete();
		dir.delete();
		assertTrue(Platform5000.getInstance().getPropertyPhotoManager().get(id).isEmpty());
	}

	@Test
	public void exportSettingsAndCounts() throws Exception {
		IAgencyAdminManager admin = (IAgencyAdminManager) remote(IAgencyAdminManager.class, "agencyAdminManagerService");
		ExportAccount account = new ExportAccount();
		account.setDestinationType(1);
		account.setDestination("ftp.portal.example");
		account.setLogin("agencja");
		account.setPassword("tajne");
		account.setActive(true);
		account.setDefaultExportOffer(true);
		admin.verifyExportAccount(account);
		int accountId = admin.putExportAccount(account);
		account.setId(accountId);

		int before = admin.getExportPropertiesCount(new ExportAccount[] { account }).get(accountId);
		int sent = offer(true);
		int other = offer(true);
		offer(false);
		Map<Integer, Integer> counts = admin.getExportPropertiesCount(new ExportAccount[] { account });
		assertEquals(before + 2, counts.get(accountId).intValue());

		// an offer's settings default to the account's; one taken off the account is not counted
		PropertyExportSettings settings = (PropertyExportSettings) offers.getById(PropertyExportSettings.class, other);
		assertEquals(Boolean.TRUE, settings.getExportAccountSettings(accountId));
		settings.setExportAccount(accountId, false);
		offers.put(settings);
		assertEquals(before + 1, admin.getExportPropertiesCount(new ExportAccount[] { account }).get(accountId).intValue());
		assertTrue(sent > 0);
	}

	@Test
	public void detailObjectsKeptInTheProgramsLocale() throws Exception {
		// the program asks in the agency's locale, whatever the server's own
		Locale own = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			Locale pl = new Locale("pl", "PL");
			int id = offer(true);
			PropertyDescription description = (PropertyDescription) offers.getById(PropertyDescription.class, id, pl);
			description.setVideoUrl("https://vimeo.com/76979871");
			offers.put(description);
			assertEquals("https://vimeo.com/76979871", ((PropertyDescription) offers.getById(PropertyDescription.class, id, pl)).getVideoUrl());
			for (int i = 0; i < 3; i++) {
				PropertyExportSettings settings = (PropertyExportSettings) offers.getById(PropertyExportSettings.class, id, pl);
				settings.setExportAccount(7, i % 2 == 0);
				offers.put(settings);
				assertEquals(i % 2 == 0, ((PropertyExportSettings) offers.getById(PropertyExportSettings.class, id, pl)).getExportAccountSettings(7));
			}
		} finally {
			Locale.setDefault(own);
		}
	}

	@Test
	public void deletedOffersAreListedForTheirAgentAndRestored() throws Exception {
		// as "Usunięte obiekty" lists them: deleted, by this agent, restorable
		int kept = offer(false);
		int restored = offer(false);
		offers.remove(kept);
		offers.remove(restored);
		List<Property> deleted = offers.getDeletedBetween(null, null);
		assertEquals(2, deleted.size());
		for (Property p : deleted) {
			assertTrue(p.isDeleted() && p.isRestorable());
			assertEquals(Platform5000.getSession().getAgentData(), p.getDeletedBy());
		}
		offers.restore(restored);
		assertFalse(offers.getById(restored).isDeleted());
		assertEquals(kept, offers.getDeletedBetween(null, null).get(0).getId());
		assertEquals(1, offers.getDeletedBetween(null, null).size());
	}

	@Test
	public void investmentsAndComments() throws Exception {
		IInvestmentDAO investments = (IInvestmentDAO) remote(IInvestmentDAO.class, "investmentManagerService");
		List<Investment> synced = investments.sync(false);
		assertEquals(2, synced.size());
		assertEquals("Osiedle Zielone Wzgórze", investments.getById(501).getName());

		IOfferBankCommentDAO comments = (IOfferBankCommentDAO) remote(IOfferBankCommentDAO.class, "offerBankCommentService");
		Property p = offers.getById(offer(true));
		assertFalse(comments.hasComments(p));
		OfferBankComment c = new OfferBankComment();
		c.setText("Klient prosi o kontakt po 17");
		int commentId = comments.put(c, p);
		assertTrue(comments.hasComments(p));
		assertEquals("Klient prosi o kontakt po 17", comments.getLatest(p).getText());
		comments.remove(commentId);
		assertFalse(comments.hasComments(p));
	}

	private int offer(boolean internet) throws Exception {
		Property p = new Property();
		p.setSale(true);
		p.setSendToInternet(internet);
		p.getAllTypes().add(new OfferType(1, 1));
		return offers.put(p);
	}

	private static Object remote(Class<?> clazz, String name) {
		return Platform5000.getInstance().getRemoteInterface(clazz, name);
	}
}
