/*
 * Export accounts and the exports log of the admin panel as the program calls them (Platform5000UI's
 * agency admin manager, the archive download of DownloadExportArchiveHandler over WebDAV): accounts
 * added and edited, counted for the active-account limit and by the offers that go to them, the export
 * runs an active account gets with their archives, the log's date filter, and the accounts the panel
 * refuses.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.client.webdav.PlatformWebdavResource;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IAgencyAdminManager;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.webdav.lib.WebdavResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExportAccountsTest {

	private StandIn server;
	private Platform5000 platform;
	private IAgencyAdminManager admin;

	/** A fresh agency for each test: its accounts and runs are counted. */
	@Before
	public void login() throws Exception {
		server = ClientFixture.start();
		platform = ClientFixture.login(server);
		admin = Platform5000UI.getDefault().getAgencyAdminManager();
	}

	@After
	public void logout() {
		Platform5000.getSession().disconnect();
		server.stop();
	}

	private int offer(float price) throws Exception {
		IPropertiesDAO dao = platform.getPropertyDAO();
		Property p = new Property();
		p.addOfferType(platform.getOfferTypes().get(0));
		p.setSale(true);
		p.setSendToInternet(true);
		p.setLocation(platform.getLocationDAO().getLocationById(352));
		p.setSalePrice(new Price(price, new Currency("PLN", 1)));
		p.setSendToInternet(price > 0);
		return dao.put(p);
	}

	private static ExportAccount account(int type, String destination, String login, boolean active) {
		ExportAccount a = new ExportAccount();
		a.setDestinationType(type);
		a.setDestination(destination);
		a.setDestinationFileName("oferty.zip");
		a.setLogin(login);
		a.setPassword("tajne");
		a.setActive(active);
		a.setFirstFull(true);
		a.setDefaultExportOffer(true);
		return a;
	}

	@Test
	public void accountsCountedAndExportedTo() throws Exception {
		offer(650000);
		int notToOtodom = offer(899000);
		// an offer not sent to the internet goes to no account
		offer(0);
		ExportAccount otodom = account(IExportDestinationType.OTODOM, "ftp.otodom.pl", "agencja-testowa", true);
		otodom.setId(admin.putExportAccount(otodom));
		ExportAccount ftp = account(IExportDestinationType.FTP, "ftp.biuro.example/oferty", "ftpuser", false);
		ftp.setId(admin.putExportAccount(ftp));
		// the second offer's export settings leave Otodom out
		PropertyExportSettings settings = new PropertyExportSettings();
		settings.setOfferId(notToOtodom);
		settings.setExportAccount(otodom.getId(), false);
		platform.getPropertyDAO().put(settings);

		ExportAccount[] accounts = admin.getExportAccounts();
		assertEquals(2, accounts.length);
		assertEquals(1, admin.getExportAccountCount(0, 0, true, null, null));
		assertEquals(1, admin.getExportAccountCount(IExportDestinationType.FTP, 0, false, null, null));
		assertEquals(1, admin.getExportAccountCount(0, 0, false, "FTPUSER", null));
		Map<Integer, Integer> counts = admin.getExportPropertiesCount(accounts);
		assertEquals(Integer.valueOf(1), counts.get(otodom.getId()));
		assertEquals(Integer.valueOf(2), counts.get(ftp.getId()));
	}

	@Test
	public void activeAccountGetsExportRuns() throws Exception {
		offer(540000);
		Date start = new Date();
		ExportAccount morizon = account(IExportDestinationType.MORIZON, "ftp.morizon.pl", "biuro", true);
		morizon.setId(admin.putExportAccount(morizon));
		morizon.setIntervalPartial(4);
		admin.putExportAccount(morizon);
		// an inactive account gets none
		admin.putExportAccount(account(IExportDestinationType.GRATKA, "ftp.gratka.pl", "biuro", false));

		List<Export> runs = admin.getExports(start, null);
		assertEquals(2, runs.size());
		assertEquals(Export.TYPE_FULL, runs.get(0).getType());
		assertEquals(Export.TYPE_PARTIAL, runs.get(1).getType());
		Export run = runs.get(0);
		assertEquals(morizon.getId(), run.getAccount().getId());
		assertEquals(Export.STATUS_ERROR, run.getStatus());
		assertEquals("Serwer zastępczy nie wysyła eksportów do Morizon", run.getErrorMessage());
		assertEquals(1, run.getExportedPropertiesCount());
		// the archive as "Pobierz archiwum" downloads it: the offer in the program's XML
		WebdavResource archive = new PlatformWebdavResource(platform.getDocumentHttpURL("exports/" + run.getFilename()));
		ZipInputStream zip = new ZipInputStream(archive.getMethodData());
		assertEquals("oferty.xml", zip.getNextEntry().getName());
		String xml = new String(IOUtils.toByteArray(zip), "UTF-8");
		assertTrue(xml.contains("<platform5k"));
		assertTrue(xml.contains("<price type=\"sale\" value=\"540000.00\" symbol=\"PLN\"/>"));
		// the log's period: the last day counts whole, a period after today holds nothing
		assertEquals(2, admin.getExports(start, new Date()).size());
		assertEquals(0, admin.getExports(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L), null).size());
	}

	@Test
	public void refusesAccountsItCannotUse() throws Exception {
		assertRefused(account(IExportDestinationType.OTODOM, "ftp.otodom.pl", "", true));
		assertRefused(account(IExportDestinationType.FTP, "nie poprawny adres", "ftpuser", true));
		ExportAccount unknown = account(99, "ftp.example", "login", true);
		try {
			admin.putExportAccount(unknown);
			fail("konto nieznanego rodzaju zapisane");
		} catch (PlatformException e) {
			assertEquals("Nieznany rodzaj konta eksportowego: 99", e.getMessage());
		}
	}

	private void assertRefused(ExportAccount account) {
		try {
			admin.verifyExportAccount(account);
			fail("przyjęto konto " + account.getLogin() + "@" + account.getDestination());
		} catch (PlatformException e) {
			// the add and edit dialogs show "Dane dostępowe (login, hasło) są nieprawidłowe!"
		}
	}
}
