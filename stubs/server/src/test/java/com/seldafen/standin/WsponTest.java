/*
 * The offer bank "WSPON MLS" through 023's own source (OfferBankWSPON, WSPONPropertiesDAO) as the offer-bank
 * list, the offer view, the photo and contact actions and the import job call it, against the WSPON stand-in
 * (data/wspon.json) reached through com.seldafen.wspon.url / com.seldafen.wspon.img.url, with the agency's
 * userId and loginToken set in its preferences as the export preference page does. The search tab takes
 * the display when made, so that test needs one.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.offerbank.ui.views.tab.PropertySearchBaseTab;
import com.seldafen.platform3000.offerbank.wspon.OfferBankWSPON;
import com.seldafen.platform3000.offerbank.wspon.dao.WSPONPropertiesDAO;
import com.seldafen.platform3000.offerbank.wspon.views.tabs.PropertySearchTab;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.IFilterField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WsponTest {

	private StandIn server;
	private File workspace;
	private OfferBankWSPON source;

	@Before
	public void start() throws Exception {
		// WSPON switched on for the agency on the server, as its sales advisor does
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--preference", "1:wspon.mls.active=true" });
		ClientFixture.login(server);
		workspace = Files.createTempDirectory("wspon").toFile();
		location(new Path(workspace.getAbsolutePath()));
		Field dao = WSPONPropertiesDAO.class.getDeclaredField("instance");
		dao.setAccessible(true);
		dao.set(null, null);
		System.setProperty("com.seldafen.wspon.url", "http://localhost:" + server.getPort() + "/wspon/");
		System.setProperty("com.seldafen.wspon.img.url", "http://localhost:" + server.getPort() + "/wspon/");
		credentials("4711", "a3k-wspon-7f3c91");
		source = new OfferBankWSPON();
	}

	@After
	public void stop() throws Exception {
		location(null);
		Platform5000.getSession().disconnect();
		server.stop();
	}

	@Test
	public void listAndSearchByTypeKindAndPrice() throws Exception {
		// as the search dialog's WSPON tab makes it with both kinds ticked
		FilterInType all = filter(1, 2);
		all.set(Criteria.in("sale", new Comparable[] { true, false }));
		all.set(Criteria.in("rent", new Comparable[] { true, false }));
		assertEquals("[1203MS, 1207MW, 88DS, 3301MS]", numbers(source.getProperties("wspon", all, null, true)));

		FilterInType cheapFlatsForSale = filter(1);
		cheapFlatsForSale.setRent(false);
		cheapFlatsForSale.set(Criteria.eq("sale", true));
		cheapFlatsForSale.set(Criteria.between("salePrice", null,
				new Price(600000f, Platform5000UI.getDefault().getCurrencyManagerService().getDefault())));
		List<Property> found = source.getProperties("wspon", cheapFlatsForSale, null, false);
		assertEquals("[3301MS]", numbers(found));
		Property p = found.get(0);
		assertEquals("Dom-Invest Kraków", p.getSourceAgencyLogin());
		assertEquals("Podgórze", p.getLocation().getName());
		assertEquals("Kalwaryjska", p.getStreet().getName());
		assertEquals("Anna", p.getActualAgent().getName());
		assertEquals(2, p.getPhotoCount());
	}

	@Test
	public void wrongLoginTokenIsReportedWithTheServersMessage() throws Exception {
		credentials("4711", "a3k-wspon-stary");
		try {
			source.getProperties("wspon", filter(1), null, true);
			fail();
		} catch (PlatformDataException e) {
			assertEquals("Nieprawidłowy userId lub loginToken", e.getMessage());
		}
	}

	/**
	 * A search tab with fields but without the offer type list saves its fields into the filter.
	 */
	@Test
	public void searchTabWithoutTypeListSaves() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			final IFilterField[] street = new IFilterField[1];
			PropertySearchBaseTab tab = new PropertySearchBaseTab() {
				public String getID() {
					return "test";
				}

				public boolean isShowTab(IEditorView editorView) {
					return true;
				}

				public void createTabControl(IEditorView editor, Composite parent) {
					super.createTabControl(editor, parent);
					try {
						street[0] = createSearchField(parent, FieldManager.getInstance(Property.class).getField("street"));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			tab.createTabControl(ClientFixture.editor(null, null), shell);
			street[0].setCriteria(Criteria.like("street", "Lipowa"));
			street[0].fillFilter();
			tab.doSave();
			assertEquals("Lipowa", tab.getFilter().getCriteria("street").getValue());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void searchTabShownWhenActiveAndRefusedWithoutCredentials() throws Exception {
		PropertySearchTab tab = new PropertySearchTab();
		assertTrue(tab.isShowTab(null));
		assertNull(tab.isValid());
		credentials("4711", "");
		assertEquals("Brak userId i/lub loginToken dla WSPON MLS!\nSkontaktuj się ze swoim opiekunem handlowym!.", tab.isValid());
		Platform5000UI.getDefault().getAgencyPreferenceStore().setValue("wspon.mls.active", false);
		assertFalse(tab.isShowTab(null));
		assertTrue(tab.isValid().startsWith("Obsługa WSPON MLS nieaktywna!"));
	}

	@Test
	public void anOfferWithItsDetailsAndDescription() throws Exception {
		source.getProperties("wspon", filter(2), null, true);
		Property house = source.getByOryginalId("wspon", "Nieruchomości Wisła", "88DS");
		assertEquals(1150000f, house.getSalePrice().getValue(), 0f);
		assertEquals(820, house.getPlotArea(), 0f);
		PropertyDetails details = (PropertyDetails) source.getByOryginalId(PropertyDetails.class, "wspon", "Nieruchomości Wisła", "88DS");
		assertEquals(164, details.getTotalArea(), 0f);
		assertTrue(details.getGarage());
		assertEquals("Dom wolnostojący z ogrodem i garażem na dwa auta.",
				((PropertyDescription) source.getByOryginalId(PropertyDescription.class, "wspon", "Nieruchomości Wisła", "88DS")).getDescription());
		// an offer of another agency under the same number is not this one
		assertNull(source.getByOryginalId("wspon", "Dom-Invest Kraków", "88DS"));
	}

	@Test
	public void photosDownloadedAsPictures() throws Exception {
		source.getProperties("wspon", filter(1), null, true);
		List<Photo> photos = source.getPhotos("wspon", "Nieruchomości Wisła", "1203MS");
		assertEquals(3, photos.size());
		File dir = new File(workspace, "offerbank/wspon/1203MS");
		source.downloadPhotos(dir.getPath(), photos, false, "Nieruchomości Wisła");
		assertEquals(400, ImageIO.read(new File(dir, "700102")).getWidth());
		assertEquals(3, dir.list().length);
		// the rented flat has one photo, the premises none
		assertEquals(1, source.getPhotos("wspon", "Nieruchomości Wisła", "1207MW").size());
	}

	@Test
	public void contactDataOfTheSourceAgent() throws Exception {
		source.getProperties("wspon", filter(1, 2), null, true);
		OfferBankAgent agent = source.getContactAgent("wspon", "Nieruchomości Wisła", "88DS");
		assertEquals("Karol Wójcik", agent.getName() + " " + agent.getSurname());
		assertEquals("602 111 222", agent.getPhone());
		assertEquals("karol.wojcik@wisla.example", agent.getEmail());
	}

	@Test
	public void importedOfferGetsThePhotosFromTheirAddresses() throws Exception {
		source.getProperties("wspon", filter(1), null, true);
		Property bank = source.getByOryginalId("wspon", "Dom-Invest Kraków", "3301MS");
		// as the import job: the offer saved through ImportXmlFileJob, then its photos had by the server
		Property offer = new Property();
		offer.addOfferType(bank.getAllTypes().get(0));
		offer.setSale(true);
		offer.setLocation(Platform5000UI.getDefault().getLocationDAO().getLocationById(353));
		offer.setOfferSource("wspon");
		offer.setSourceAgencyLogin(bank.getSourceAgencyLogin());
		offer.setOryginalId(bank.getOryginalId());
		offer.setCustomer(new Customer(0));
		offer.getCustomer().setMainEmploye(new Employe("Brak", "Danych", ""));
		int id = Platform5000.getInstance().getPropertyDAO().importProperty(offer);
		List<Photo> photos = source.getPhotos("wspon", bank.getSourceAgencyLogin(), bank.getOryginalId());
		Platform5000UI.getDefault().getOfferBankPhotoManager().importPhotos("wspon", id, photos, bank.getSourceAgencyLogin());
		List<Photo> own = Platform5000.getInstance().getPropertyPhotoManager().get(id);
		assertEquals(2, own.size());
		assertEquals("photos/" + id + "/700401.jpg", own.get(0).getFilename());
		assertNotNull(ImageIO.read(Platform5000.getInstance().getPropertyPhotoManager().getPhoto(own.get(0).getId())));
		assertTrue(Platform5000.getInstance().getDocumentManager().fileExists("photos/" + id + "/mini_700402.jpg"));
		assertEquals(2, Platform5000.getInstance().getPropertyDAO().getById(id).getPhotoCount());
	}

	private static void credentials(String userId, String loginToken) {
		Platform5000UI.getDefault().getAgencyPreferenceStore().setValue("wspon.mls.user.id", userId);
		Platform5000UI.getDefault().getAgencyPreferenceStore().setValue("wspon.mls.login.token", loginToken);
	}

	private static FilterInType filter(int... types) {
		FilterInType f = new FilterInType();
		f.setSale(true);
		f.setRent(true);
		for (OfferType t : Platform5000UI.getDefault().getOfferTypes()) {
			for (int type : types) {
				if (t.getType() == type) {
					f.addOfferType(t);
				}
			}
		}
		return f;
	}

	private static String numbers(List<Property> properties) {
		List<String> numbers = new ArrayList<String>();
		for (Property p : properties) {
			numbers.add(p.getOryginalId());
		}
		return numbers.toString();
	}

	private static void location(Path path) throws Exception {
		Field f = InternalPlatform.class.getDeclaredField("cachedInstanceLocation");
		f.setAccessible(true);
		f.set(InternalPlatform.getDefault(), path);
	}
}
