/*
 * Stand-in for the platform5000 server: an agency's export accounts (the portals and FTP servers its
 * offers go to) and the export runs made for them. Saving an active account makes a run: the offers that
 * go to the account (the offer's export settings, else the account's default) are written as the
 * program's offer XML (PlatformDocumentReader) into a ZIP archive, stored in the agency's WebDAV tree
 * under exports/<file> for download. The stand-in reaches no outside server, so it cannot check an
 * account's login with the portal (only that login and password are given) and a run ends with an error
 * saying the archive was not sent. The admin panel (AgencyAdminService) serves these after its
 * permission check.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.events.ExportAccountEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.model.xml.PlatformDocumentInputSource;
import com.seldafen.platform3000.model.xml.PlatformDocumentReader;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

class ExportService {

	static final String DIRECTORY = "exports";

	private final ServerState state;
	private final PropertiesService properties;

	/** Runs by agency id (the accounts are the agency's, AgencyData.exportAccounts). */
	private final Map<Integer, List<Export>> exports = new HashMap<Integer, List<Export>>();

	ExportService(ServerState state) {
		this.state = state;
		this.properties = new PropertiesService(state);
	}

	ExportAccount[] getExportAccounts(Agency agency) {
		return state.data(agency).exportAccounts.getAll().toArray(new ExportAccount[0]);
	}

	/**
	 * Accounts of the type (0: any), of the agent's department (0: any), active ones only (active), with
	 * the login and the server or portal name (null: any).
	 */
	int getExportAccountCount(Agency agency, int destinationType, int agentId, boolean active, String login, String name) {
		Agent agent = null;
		for (Agent a : state.getAgents(agency)) {
			if (a.getId() == agentId) {
				agent = a;
			}
		}
		int count = 0;
		for (ExportAccount a : state.data(agency).exportAccounts.getAll()) {
			if ((destinationType == 0 || a.getDestinationType() == destinationType) && (!active || a.isActive())
					&& (agentId == 0 || agent != null && agent.getAgencyDepartment() != null && agent.getAgencyDepartment().equals(a.getDepartment()))
					&& (login == null || login.equalsIgnoreCase(a.getLogin())) && (name == null || name.equalsIgnoreCase(a.getDestination()))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Stores the account (a new one, id 0, gets an id); the agency's sessions are told. An active
	 * account gets an export run.
	 */
	int putExportAccount(Session s, ExportAccount account) throws PlatformException {
		if (IExportDestinationType.Utils.getName(account.getDestinationType()).length() == 0) {
			throw new PlatformDataException("Nieznany rodzaj konta eksportowego: " + account.getDestinationType());
		}
		verifyExportAccount(account);
		Store<ExportAccount> stored = state.data(s.getAgency()).exportAccounts;
		if (account.getId() == 0) {
			account.setId(state.nextId());
		} else if (!stored.contains(account.getId())) {
			throw new PlatformDataException("Nie ma konta eksportowego " + account.getId());
		}
		account.setAgency(s.getAgency());
		stored.put(account.getId(), Store.copy(account));
		ExportAccountEvent event = new ExportAccountEvent(account);
		s.addEvent(event);
		state.publish(s, event, false);
		if (account.isActive()) {
			run(s, stored.get(account.getId()));
		}
		return account.getId();
	}

	/**
	 * What the stand-in can check without the portal: login and password given, the address of an FTP
	 * server well formed.
	 */
	void verifyExportAccount(ExportAccount account) throws PlatformException {
		if (PlatformValidator.isEmpty(account.getLogin()) || PlatformValidator.isEmpty(account.getPassword())) {
			throw new PlatformDataException("Brak loginu lub hasła konta eksportowego");
		}
		if (IExportDestinationType.Utils.exportFtp(account.getDestinationType())
				&& !PlatformValidator.isValidFtpUrl("ftp://" + account.getDestination())) {
			throw new PlatformDataException("Nieprawidłowy adres serwera FTP: " + account.getDestination());
		}
	}

	/**
	 * The number of the agency's current offers that go to each account, by account id.
	 */
	Map<Integer, Integer> getExportPropertiesCount(Agency agency, ExportAccount[] accounts) {
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
		for (ExportAccount a : accounts != null ? accounts : new ExportAccount[0]) {
			result.put(a.getId(), exported(agency, a).size());
		}
		return result;
	}

	/**
	 * Runs made between the dates (null: open).
	 */
	List<Export> getExports(Agency agency, Date from, Date to) {
		List<Export> result = new ArrayList<Export>();
		for (Export e : list(exports, agency)) {
			if ((from == null || !e.getCreateDate().before(from)) && (to == null || !e.getCreateDate().after(to))) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Packs the offers that go to the account; the first run of an account that asks for it is full, the
	 * next ones partial. Sending is not possible here, so the run ends with an error.
	 */
	private void run(Session s, ExportAccount account) {
		Agency agency = s.getAgency();
		boolean full = account.isFirstFull();
		for (Export e : list(exports, agency)) {
			if (e.getAccount() != null && e.getAccount().getId() == account.getId()) {
				full = false;
			}
		}
		List<Property> offers = exported(agency, account);
		Export export = new Export();
		export.setId(state.nextId());
		export.setAccount(account);
		export.setType(full ? Export.TYPE_FULL : Export.TYPE_PARTIAL);
		export.setDestinationType(account.getDestinationType());
		export.setCreateDate(new Date());
		export.setExportDataTo(export.getCreateDate());
		export.setFilename(new SimpleDateFormat("yyyyMMdd_HHmmss").format(export.getCreateDate()) + "_" + export.getId() + ".zip");
		try {
			byte[] zip = archive(s, account, offers);
			DocumentStore documents = state.data(agency).documents;
			if (!documents.makeDirectory(DIRECTORY) || !documents.write(DIRECTORY + "/" + export.getFilename(), zip)) {
				throw new IllegalStateException("nie można zapisać " + DIRECTORY + "/" + export.getFilename());
			}
			export.setExportedTotalSize(zip.length);
			export.setExportedPropertiesCount(offers.size());
			export.setStatus(Export.STATUS_ERROR);
			export.setErrorMessage("Serwer zastępczy nie wysyła eksportów do " + IExportDestinationType.Utils.getName(account.getDestinationType()));
		} catch (Exception e) {
			export.setStatus(Export.STATUS_ERROR);
			export.setErrorMessage("Błąd tworzenia archiwum: " + e.getMessage());
		}
		export.setSendStopDate(new Date());
		list(exports, agency).add(export);
	}

	private byte[] archive(Session s, ExportAccount account, List<Property> offers) throws Exception {
		PlatformDocumentInputSource source = new PlatformDocumentInputSource();
		source.setPropertyList(offers);
		source.setAgencyData(s.getAgency());
		source.setAccount(account);
		source.setPropertiesDAO(new PropertiesDAOAdapter() {
			public OfferParametrs getById(Class clazz, int id) {
				return properties.getById(clazz, id);
			}

			public Map<Integer, OfferParametrs> getParametrMap(Class clazz) {
				return properties.getParametrMap(clazz);
			}
		});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("oferty.xml"));
		OutputStreamWriter writer = new OutputStreamWriter(zip, "UTF-8");
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty("encoding", "UTF-8");
		t.setOutputProperty("indent", "yes");
		t.transform(new SAXSource(new PlatformDocumentReader("export"), source), new StreamResult(writer));
		writer.flush();
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * The agency's current offers that go to the account: sent to the internet, of the account's
	 * department when it has one (as the export preview shows them), and set for the account.
	 */
	private List<Property> exported(Agency agency, ExportAccount account) {
		List<Property> result = new ArrayList<Property>();
		int department = account.getDepartment() != null ? account.getDepartment().getId() : 0;
		for (Property p : state.data(agency).properties.getAll()) {
			if (!p.isSendToInternet() || department > 0
					&& (p.getAgencyDepartment() == null || p.getAgencyDepartment().getId() != department)) {
				continue;
			}
			PropertyExportSettings settings = (PropertyExportSettings) properties.getById(PropertyExportSettings.class, p.getId());
			Boolean send = settings != null ? settings.getExportAccountSettings(account.getId()) : null;
			if (!p.isArchived() && (send != null ? send.booleanValue() : account.isDefaultExportOffer())) {
				result.add(p);
			}
		}
		return result;
	}

	private static <T> List<T> list(Map<Integer, List<T>> map, Agency agency) {
		List<T> l = map.get(agency.getId());
		if (l == null) {
			l = new ArrayList<T>();
			map.put(agency.getId(), l);
		}
		return l;
	}
}
