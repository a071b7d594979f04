/*
 * Oferty.net against the stand-in (/ofertynet/, data/ofertynet.xml) as the program reaches it, with the
 * agency's Oferty.net login the server hands out: the offer bank's download (the address and query
 * OfertyNetPropertiesDAO builds, HttpUtils adding the login, the bundle's XSLT, OfferFileParser as the DAO
 * sets it up, the contact agent as OfferBankOfertyNet copies it, photos read as the sources read them and
 * downloaded by the server for an offer imported into the agency),
 * the one-off import of the account's offers (OfertyNetDownloader's request, ImportXmlFileJob as
 * ImportOfertyNetJob runs it, its photo download) and the portal links of an imported offer
 * (LinkToPropertiesHandler's request). The DAO and downloader classes themselves need the OSGi platform
 * (bundle resource, workspace), so their steps are taken here one by one.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.importer.core.xml.ImportXmlFileJob;
import com.seldafen.platform3000.importer.oferty.net.ImportOfertyNetJob;
import com.seldafen.platform3000.importer.oferty.net.dao.OfertyNetPhotoManager;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.offerbank.oferty.net.dao.OfertyNetPropertiesPhotoManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FileDictionaryManager;
import com.seldafen.platform3000.rcp.offline.OfflineLocationDAO;
import com.seldafen.platform3000.rcp.toolkit.FileTypeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.BeanUtils;

public class OfertyNetTest {

	private StandIn server;
	private File dir;

	private void start(String account) throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", account });
		System.setProperty("com.seldafen.ofertynet.url", "http://localhost:" + server.getPort() + "/ofertynet/");
		System.setProperty("com.seldafen.portal.url", "http://localhost:" + server.getPort() + "/ofertynet/");
		ClientFixture.login(server);
		dir = File.createTempFile("ofertynet", "");
		dir.delete();
		dir.mkdirs();
	}

	@After
	public void stop() {
		Platform5000.getSession().disconnect();
		server.stop();
	}

	private static Agency agency() {
		return Platform5000.getSession().getAgencyData();
	}

	/** The download converted by the program's XSLT and parsed as OfertyNetPropertiesDAO does. */
	private OfferFileParser read(String query) throws Exception {
		String xml = HttpUtils.getUrlContent(System.getProperty("com.seldafen.ofertynet.url") + query, agency(), null);
		File in = new File(dir, "ofertynet.xml"), out = new File(dir, "agencja3000.xml");
		FileWriter w = new FileWriter(in);
		w.write(xml);
		w.close();
		InputStream xslt = Platform5000UI.class.getResourceAsStream("/xslt/ofertynet_to_agencja3000.xslt");
		FileTypeHelper.convertXML(in.getPath(), out.getPath(), xslt);
		InputStream input = new FileInputStream(out);
		OfferFileParser parser = new OfferFileParser(input);
		parser.setTypes(Platform5000.getInstance().getOfferTypes());
		FileDictionaryManager dictionaryManager = new FileDictionaryManager();
		dictionaryManager.setAutoCreateValues(true);
		parser.setDictionary(dictionaryManager);
		parser.setLocationService(new OfflineLocationDAO(parser));
		parser.parse();
		input.close();
		return parser;
	}

	private static Map<String, Property> byNumber(OfferFileParser parser) {
		Map<String, Property> result = new HashMap<String, Property>();
		for (Property p : parser.getProperties().values()) {
			result.put(p.getSecondaryId(), p);
		}
		return result;
	}

	/** yyyyMMdd of today + days: the stand-in moves its offers' dates so that the newest (the 16th in the file) is of today */
	private static String day(int days) {
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	@Test
	public void offerBankGetsTheOffersOfTheAgenciesTheLoginTakesInTheRange() throws Exception {
		start("jan.kowalski@agencja.example:haslo:1:Agencja Testowa:agencja-testowa:agencja-testowa");
		OfferFileParser parser = read("xml-download.php?a3k=1&cache=1&lista_agencji=zgloszenia"
				+ "&timestamp=" + day(-2) + "000000&do_kiedy=" + day(1) + "235959&typ=mieszkania,dzialki");
		Map<String, Property> offers = byNumber(parser);
		// flats and plots of nowak-nieruchomosci and dom-invest-krakow modified from the 14th; not the
		// house (a type not asked), nor the account's own offers
		assertEquals(offers.keySet().toString(), 4, offers.size());
		assertTrue(offers.containsKey("NW/101/2026") && offers.containsKey("NW/102/2026") && offers.containsKey("DI/7/2026"));
		Property plot = offers.get("DI/8/2026");
		assertEquals("oferty.net", plot.getOfferSource());
		assertEquals("dom-invest-krakow", plot.getSourceAgencyLogin());
		assertEquals("nowak-nieruchomosci", offers.get("NW/101/2026").getSourceAgencyLogin());
		assertEquals("Działka", plot.getAllTypes().get(0).getName());

		OfferBankAgent agent = new OfferBankAgent();
		BeanUtils.copyProperties(offers.get("NW/101/2026").getCustomer().getMainEmploye(), agent);
		assertEquals("Nowak", agent.getSurname());
		assertEquals("marek.nowak@nowak-nieruchomosci.example", agent.getEmail());

		OfertyNetPropertiesPhotoManager.getDefault().clearPhotos();
		OfertyNetPropertiesPhotoManager.getDefault().add(parser.getPhotos());
		List<Photo> photos = OfertyNetPropertiesPhotoManager.getDefault().get(offers.get("NW/101/2026").getId());
		assertEquals(2, photos.size());
		new ImportOfertyNetJob().downloadPhotos(new File(dir, "zdjecia").getPath(), photos);
		assertTrue(FileTypeHelper.isImage(new File(dir, "zdjecia/NW-101-1.jpg")));
		assertTrue(FileTypeHelper.isImage(new File(dir, "zdjecia/NW-101-2.jpg")));

		// imported into the agency (PropertyImportJob): the server downloads the photos from their addresses
		Platform5000 platform = Platform5000.getInstance();
		Customer c = new Customer();
		c.setMainEmploye(new Employe("Marek", "Nowak", "226401122"));
		Property own = new Property();
		own.addOfferType(platform.getOfferTypes().get(0));
		own.setSale(true);
		own.setLocation(platform.getLocationDAO().getLocationById(353));
		own.setSalePrice(new Price(689000, new Currency("PLN", 1)));
		own.setCustomer(platform.getCustomerDAO().getById(platform.getCustomerDAO().put(c)));
		int id = platform.getPropertyDAO().put(own);
		Platform5000UI.getDefault().getOfferBankPhotoManager().importPhotos("oferty.net", id, photos, "nowak-nieruchomosci");
		List<Photo> imported = platform.getPropertyPhotoManager().get(id);
		assertEquals(2, imported.size());
		assertTrue(imported.get(0).getFilename(), imported.get(0).getFilename().startsWith("photos/" + id + "/NW-101-"));

		// the range the search tab allows at most: nothing of the 20th of November, the rented shop
		assertEquals(5, read("xml-download.php?a3k=1&cache=1&lista_agencji=zgloszenia&timestamp=" + day(-13) + "000000&do_kiedy=" + day(1) + "235959")
				.getProperties().size());
	}

	@Test
	public void accountImportBringsTheOwnOffersWithPhotosAndTheirPortalLinks() throws Exception {
		start("jan.kowalski@agencja.example:haslo:1:Agencja Testowa:agencja-testowa:agencja-testowa");
		OfferFileParser parser = read("a3k-import.php");
		OfertyNetPhotoManager.getDefault().setPhotos(parser.getPhotos());
		ImportXmlFileJob job = new ImportXmlFileJob();
		job.setInput(new FileInputStream(new File(dir, "agencja3000.xml")));
		job.setSkipExistingOffer(false);
		job.setShowSummary(false);
		job.exec(new NullProgressMonitor());
		assertEquals(job.getErrorList().toString(), 0, job.getErrorList().size());
		assertEquals(2, job.getPropertyImportResult().size());
		for (Integer oldId : job.getPropertyImportResult().keySet()) {
			List<Photo> photos = OfertyNetPhotoManager.getDefault().get(oldId);
			new ImportOfertyNetJob().downloadPhotos(new File(dir, "" + oldId).getPath(), photos);
			for (Photo photo : photos) {
				assertTrue(FileTypeHelper.isImage(new File(dir, oldId + "/" + new File(photo.getFilename()).getName())));
			}
		}

		Property own = Platform5000.getInstance().getPropertyDAO().getById(job.getPropertyImportResult().get(7301));
		assertEquals("AT/15/2026", own.getSecondaryId());
		String links = HttpUtils.getUrlContent(System.getProperty("com.seldafen.portal.url") + "a3k-daj-odnosniki-oferty.php?idi="
				+ own.getSecondaryId(), agency());
		assertTrue(links, links.contains("http://www.oferty.net/mieszkanie-warszawa-wola-AT-15-2026")
				&& links.contains("http://www.domy-mieszkania.example/oferta/AT-15-2026"));
		// an offer of another agency is not the account's
		links = HttpUtils.getUrlContent(System.getProperty("com.seldafen.portal.url") + "a3k-daj-odnosniki-oferty.php?idi=NW/101/2026", agency());
		assertTrue(links, links.contains("nie jest opublikowana"));
	}

	@Test
	public void withoutAKnownOfertyNetLoginNothingIsSent() throws Exception {
		start("jan.kowalski@agencja.example:haslo:1:Agencja Testowa");
		for (String query : new String[] { "xml-download.php?a3k=1&cache=1&lista_agencji=zgloszenia", "a3k-import.php" }) {
			try {
				HttpUtils.getUrlContent(System.getProperty("com.seldafen.ofertynet.url") + query, agency(), null);
				fail("pobrano bez loginu Oferty.net: " + query);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 403"));
			}
		}
		Agency other = agency();
		other.setOfertynetLogin("nieznany-login");
		try {
			HttpUtils.getUrlContent(System.getProperty("com.seldafen.ofertynet.url") + "a3k-import.php", other, null);
			fail("pobrano dla nieznanego loginu");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 403"));
		}
	}
}
