/*
 * Stand-in for the platform5000 server: IOfflineManager (offlineManagerService) - the calling agent's
 * data file for the emergency mode ("tryb awaryjny"): the agency's offers with their details,
 * descriptions, notes, identification data and owners, its requests with their customers and the
 * dictionaries, written as platform5k XML by the model's PlatformDocumentReader, put into a ZIP and
 * encrypted by PlatformEncrypter with the day's offline key followed by the MD5 of the agent's
 * password - what the program's OfflinePlatform reads.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.events.BackupReady;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.xml.PlatformDocumentInputSource;
import com.seldafen.platform3000.model.xml.PlatformDocumentReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

class OfflineService {

	private final ServerState state;
	private final RmiHandler rmi;

	OfflineService(ServerState state, RmiHandler rmi) {
		this.state = state;
		this.rmi = rmi;
	}

	/**
	 * Makes the calling agent's data file (with the owners and identification data when the agent
	 * may work offline with them) and puts it into the agency's WebDAV tree as
	 * offline/<agent id>/<time>.a3k, the agent's earlier file removed; then queues BackupReady with
	 * its path for the calling session. An agent allowed neither kind of offline work gets no file.
	 */
	public void createOfflineBackup() {
		Session s = Session.current();
		ILoginManager login = (ILoginManager) rmi.local("loginManagerService");
		Date now = new Date();
		byte[] file;
		try {
			boolean withIdentification = login.canActivity(ActivityList.WORK_OFFLINE_WITH_ID, null);
			if (!withIdentification && !login.canActivity(ActivityList.WORK_OFFLINE, null)) {
				return;
			}
			file = backup(s, now, withIdentification);
		} catch (Exception e) {
			throw new IllegalStateException("Nie udało się przygotować pliku trybu awaryjnego: " + e.getMessage(), e);
		}
		String dir = "offline/" + s.getAgent().getId();
		String path = dir + "/" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(now) + ".a3k";
		synchronized (state) {
			DocumentStore store = state.data(s.getAgency()).documents;
			store.delete(dir);
			store.makeDirectory(dir);
			store.write(path, file);
			s.addEvent(new BackupReady(path));
		}
	}

	/**
	 * The data file of the session's agent made on that day, with the owners and identification
	 * data of the offers when asked for: encrypted with the agency's offline key of the day
	 * (AgencyData.offlineKey) and the MD5 of the agent's password.
	 */
	byte[] backup(Session s, Date day, boolean withIdentification) throws Exception {
		AgencyData d = state.data(s.getAgency());
		// no agency data: the file's offers are the agency's own, read back without a source agency
		PlatformDocumentInputSource source = new PlatformDocumentInputSource();
		source.setAddAgentInfo(true);
		source.setAddDisabledAgentInfo(true);
		source.setPropertiesDAO((IPropertiesDAO) rmi.local("propertiesManagerService"));
		source.setDictionaryManager((IDictionaryManager) rmi.local("dictionaryManagerService"));
		source.setPropertyList(withCustomers(d, d.properties.getAll()));
		source.setRequestList(withCustomers(d, d.requests.getAll()));

		PlatformDocumentReader reader = new PlatformDocumentReader("backup");
		reader.setShowLabel(false);
		reader.setShowNotes(true);
		reader.setShowIdentificationData(withIdentification);
		reader.setShowCustomerData(withIdentification);
		reader.setShowRequest(true);
		reader.setShowDictionaries(true);
		reader.setShowRoomsDescription(true);

		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipped);
		zip.putNextEntry(new ZipEntry("oferty.xml"));
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new SAXSource(reader, source), new StreamResult(zip));
		zip.closeEntry();
		zip.close();

		String key = d.offlineKey(new SimpleDateFormat("yyyy-MM-dd").format(day));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PlatformEncrypter(key + PlatformEncrypter.MD5(state.getPassword(s.getAgent()))).encrypt(
				new ByteArrayInputStream(zipped.toByteArray()), out);
		return out.toByteArray();
	}

	/**
	 * Copies of the offers with their customers as stored, the owner first among the persons (the
	 * file lists a customer's persons, the owner marked as default).
	 */
	private static <T extends Offer> List<T> withCustomers(AgencyData d, List<T> offers) {
		List<T> result = new ArrayList<T>();
		for (T offer : offers) {
			T copy = Store.copy(offer);
			Customer c = copy.getCustomer();
			if (c != null) {
				c = Store.copy(d.customers.contains(c.getId()) ? d.customers.get(c.getId()) : c);
				if (c.getMainEmploye() != null && !c.getEmployes().contains(c.getMainEmploye())) {
					c.getEmployes().add(0, c.getMainEmploye());
				}
				copy.setCustomer(c);
			}
			result.add(copy);
		}
		return result;
	}
}
