/*
 * Export of the agency's data to an encrypted .a3k file and import of offer files: the program's
 * ExportToFileJob, the import wizard's file reading and ImportXmlFileJob against the stand-in, with the
 * translations earlier imports remembered (what the translation dialogs list and remove).
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.importer.core.file.TranslateDictionaryManager;
import com.seldafen.platform3000.importer.core.sandbox.ConvertXmlToFileJob;
import com.seldafen.platform3000.importer.core.wizards.ImportXmlFileWizard;
import com.seldafen.platform3000.importer.core.xml.ExportToFileJob;
import com.seldafen.platform3000.importer.core.xml.ImportXmlFileJob;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationValueTranslation;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.ITranslationStoreManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImportExportTest {

	/** Two offers of another office (source "agencjanet") in a quarter and of a building kind the program has not got. */
	private static final String FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<platform5k version=\"0.7\" type=\"export\" source=\"agencjanet\" date=\"2026-12-10 09:30:00\">"
			+ "<agency login=\"biuro-domy-zielone\"><properties>"
			+ offer(701, "Puławska", "720000.00", "<customer id=\"9001\" number=\"K/9001\" type=\"person\"><employes><person default=\"true\">"
					+ "<name>Tomasz</name><surname>Mazur</surname><email>t.mazur@klient.example</email></person></employes></customer>")
			+ offer(702, null, "540000.00", "")
			+ "</properties></agency></platform5k>";

	private static String offer(int id, String street, String price, String customer) {
		return "<property id=\"" + id + "\" number=\"DZ/" + id + "\" sale=\"1\" rent=\"0\" oryginalId=\"DZ-" + id + "\" editable=\"1\">"
				+ "<types><type type=\"mieszkania\" name=\"Mieszkanie\"/></types>"
				+ "<location name=\"Mokotów Górny\"><root>Polska</root><province>mazowieckie</province><district>Warszawa</district>"
				+ "<town>Warszawa</town><quarter>Mokotów Górny</quarter>" + (street != null ? "<street>" + street + "</street>" : "") + "</location>"
				+ "<price type=\"sale\" value=\"" + price + "\" symbol=\"PLN\"/>"
				+ "<parametrs name=\"basic\"><roomsNr>3</roomsNr><buildingType>wieżowiec</buildingType></parametrs>" + customer + "</property>";
	}

	private static StandIn server;
	private Platform5000 platform;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ClientFixture.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		platform = ClientFixture.login(server);
	}

	@After
	public void logout() {
		Platform5000.getSession().disconnect();
	}

	private int offerCount() {
		return platform.getPropertyDAO().getHeaders(Locale.getDefault()).size();
	}

	@Test
	public void exportToFileAndImportBack() throws Exception {
		IPropertiesDAO dao = platform.getPropertyDAO();
		for (float price : new float[] { 650000, 899000 }) {
			Customer c = new Customer();
			c.setMainEmploye(new Employe("Anna", "Nowak", "600100200"));
			Property p = new Property();
			p.addOfferType(platform.getOfferTypes().get(0));
			p.setSale(true);
			p.setLocation(platform.getLocationDAO().getLocationById(352));
			p.setSalePrice(new Price(price, new Currency("PLN", 1)));
			p.setCustomer(platform.getCustomerDAO().getById(platform.getCustomerDAO().put(c)));
			dao.put(p);
		}
		int before = offerCount();
		final File file = File.createTempFile("AgencjaNET", ".a3k");
		file.deleteOnExit();
		ExportToFileJob export = new ExportToFileJob() {
			protected String getExportFileName() {
				return file.getPath();
			}
		};
		export.setUser(false);
		export.schedule();
		export.join();
		assertEquals(IStatus.OK, export.getResult().getSeverity());

		String key = Platform5000.getSession().getAgencyData().getSecretKey();
		ImportXmlFileJob imported = new ImportXmlFileJob(ImportXmlFileWizard.open(file, key));
		imported.setShowSummary(false);
		imported.exec(new NullProgressMonitor());
		assertEquals(imported.getErrorList().toString(), 0, imported.getErrorList().size());
		assertEquals(before, imported.getPropertyImportResult().size());
		assertEquals(2 * before, offerCount());

		try {
			ImportXmlFileWizard.open(file, "klucz innej agencji");
			fail("plik odczytany cudzym kluczem");
		} catch (IOException e) {
			// a file of another agency is not read
		}
	}

	@Test
	public void importUsesRememberedTranslationsAndSkipsKnownOffers() throws Exception {
		ITranslationStoreManager translations = Platform5000UI.getDefault().getTranslationManager();
		ILocationDAO locations = platform.getLocationDAO();
		Location warszawa = locations.getLocationById(351);
		Location mokotow = locations.getLocationById(353);
		DictionaryValue blok = Platform5000UI.getDefault().getDictionaryManagerService().get(2, "blok");
		// as the translation dialogs of an earlier import stored them
		translations.put(new LocationValueTranslation("agencjanet", warszawa, "Mokotów Górny", mokotow));
		translations.put(new DictionaryValueTranslation("agencjanet", 2, "wieżowiec", blok));

		ImportXmlFileJob job = new ImportXmlFileJob(new ByteArrayInputStream(FILE.getBytes("UTF-8")));
		job.setShowSummary(false);
		job.exec(new NullProgressMonitor());
		assertEquals(job.getErrorList().toString(), 0, job.getErrorList().size());
		assertEquals(2, job.getPropertyImportResult().size());
		Property p = platform.getPropertyDAO().getById(job.getPropertyImportResult().get(701));
		assertEquals(353, p.getLocation().getId());
		assertEquals("Puławska", p.getStreet().getName());
		assertEquals("blok", p.getBuildingType().getValue());
		assertEquals("agencjanet", p.getOfferSource());
		assertEquals("Mazur", p.getCustomer().getMainEmploye().getSurname());

		int count = offerCount();
		ImportXmlFileJob again = new ImportXmlFileJob(new ByteArrayInputStream(FILE.getBytes("UTF-8")));
		again.setShowSummary(false);
		again.setSkipExistingOffer(true);
		again.exec(new NullProgressMonitor());
		assertEquals(0, again.getPropertyImportResult().size());
		assertEquals("[Oferta o oryginalnym numerze DZ-701 - Istnieje w bazie - pominięta, "
				+ "Oferta o oryginalnym numerze DZ-702 - Istnieje w bazie - pominięta]", again.getWarningList().toString());
		assertEquals(count, offerCount());
	}

	@Test
	public void convertJobSavesTheFilesOffers() throws Exception {
		String file = FILE.replace("Mokotów Górny", "Wola").replace("<buildingType>wieżowiec</buildingType>", "").replace("DZ-", "WL-");
		int count = offerCount();
		ConvertXmlToFileJob job = new ConvertXmlToFileJob(new ByteArrayInputStream(file.getBytes("UTF-8")));
		job.setShowSummary(false);
		job.exec(new NullProgressMonitor());
		assertEquals(2, job.getCount());
		assertEquals(count + 2, offerCount());
		assertEquals(354, platform.getPropertyDAO().getById(job.getPropertyImportResult().get(701)).getLocation().getId());
	}

	@Test
	public void dictionaryTranslationRememberedPerSourceUntilRemoved() throws Exception {
		IDictionaryManager dictionaries = Platform5000UI.getDefault().getDictionaryManagerService();
		final Dictionary material = dictionaries.getDictionary(4);
		final DictionaryValue pustak = dictionaries.get(material, "pustak");
		// the answer given in the translation dialog of an import from Oferty.net
		new TranslateDictionaryManager(dictionaries) {
			{
				setOfferSource(SourceList.getInstance().get("oferty.net"));
				createMapping(material.getId(), "pustak ceramiczny", pustak);
			}
		};

		TranslateDictionaryManager next = new TranslateDictionaryManager(dictionaries);
		next.setOfferSource(SourceList.getInstance().get("oferty.net"));
		assertEquals("pustak", next.get(material, "pustak ceramiczny").getValue());
		TranslateDictionaryManager otherSource = new TranslateDictionaryManager(dictionaries);
		otherSource.setOfferSource(SourceList.getInstance().get("wspon"));
		assertTrue(otherSource.getMap(material.getId()).isEmpty());

		// listed and removed in the dictionary translations dialog
		ITranslationStoreManager translations = Platform5000UI.getDefault().getTranslationManager();
		List<DictionaryValueTranslation> listed = translations.getDictionaryTranslations(material.getId());
		assertEquals(1, listed.size());
		translations.remove(listed.get(0));
		TranslateDictionaryManager afterRemoval = new TranslateDictionaryManager(dictionaries);
		afterRemoval.setOfferSource(SourceList.getInstance().get("oferty.net"));
		assertFalse(afterRemoval.getMap(material.getId()).containsKey("pustak ceramiczny"));
	}
}
