/*
 * Runs as an Eclipse background job that parses an XML offer file and imports its property offers
 * and search requests into the application's local store. run configures an OfferFileParser with
 * offer types, dictionary, location and agent services and parses. Unless parse-only mode is set,
 * it reads the entry headers through file-backed DAOs, fills in missing customer, contact,
 * location and price data for each entry, matches entries to existing records by source, agency
 * login and original id, and writes them through the application DAOs. Per-entry failures go to
 * errorList and substitutions go to warningList, while counters and old-to-new id maps build up
 * for displaySummary, which shows its dialogs on the UI thread. Flags and the input stream are
 * read during run, so they must be set before scheduling or calling exec.
 */
package com.seldafen.platform3000.importer.core.xml;

import com.seldafen.platform3000.importer.core.file.TranslateAgentManager;
import com.seldafen.platform3000.importer.core.file.TranslateDictionaryManager;
import com.seldafen.platform3000.importer.core.file.TranslateLocationDAO;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.model.xml.IAgentResolver;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FilePropertiesDAO;
import com.seldafen.platform3000.rcp.offline.FileRequestDAO;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ImportXmlFileJob extends Job {

	/**
	 * Stream handed to OfferFileParser. The input constructor sets it; with the no-argument
	 * constructor it stays null until setInput is called.
	 */
	private InputStream input;
	/**
	 * Maps a property's id as read from the file to the id returned by importProperty. Only
	 * positive file ids are recorded, and run never clears the map, so reusing a job adds to
	 * earlier results.
	 */
	private Map<Integer, Integer> propertyImportResult = new HashMap<Integer, Integer>();
	/**
	 * Same mapping for requests, filled by the second loop under the same positive-id rule.
	 */
	private Map<Integer, Integer> requestImportResult = new HashMap<Integer, Integer>();
	/**
	 * Success counters, reset at the start of each run and read by displaySummary to build the
	 * final message.
	 */
	private int importedProperties = 0;	
	private int importedRequests = 0;
	
	/**
	 * Failure counters for entries whose processing threw. Any positive total makes the final
	 * dialog a warning instead of an information box.
	 */
	private int notImportedProperties = 0;
	private int notImportedRequests = 0;

	/**
	 * One message per failed entry, prefixed with the entry title. Unlike the counters, run does
	 * not reset these lists, so a reused job appends to its earlier messages.
	 */
	private List<String> errorList = new ArrayList<String>();
	private List<String> warningList = new ArrayList<String>();
	/**
	 * Optional resolver. When it is null, run builds a TranslateAgentManager from the
	 * application's agent list.
	 */
	private IAgentResolver agentResolver;
	/**
	 * Optional boolean defaults that are copied onto each parsed property. A key that is absent
	 * leaves the value parsed from the file in place.
	 */
	private Map<String, Boolean> preferenceMap;

	/**
	 * When true, run calls displaySummary after both import loops finish.
	 */
	private boolean showSummary = true;
	/**
	 * When true, run returns right after parse, with no store access and no summary.
	 */
	private boolean parseXmlOnly = false;
	/**
	 * When true, each entry's secondary id moves into its original id when that is empty, and the
	 * secondary id is then cleared.
	 */
	private boolean newSecId = false;
	/**
	 * When true, entries matched to an existing record by original id are skipped and a warning is
	 * recorded.
	 */
	private boolean skipExistingOffer = false;
	
	/**
	 * Creates a LONG-priority job that already has its input. Unlike the no-argument constructor,
	 * it does not mark the job as user-initiated.
	 */
	public ImportXmlFileJob(InputStream input) {
		super("Import ofert z pliku xml");
		setPriority(Job.LONG);
		this.input = input;
	}

	/**
	 * Marks the job as user-initiated through setUser, but leaves input null, so setInput must be
	 * called before the job runs.
	 */
	public ImportXmlFileJob() {
		super("Import ofert z pliku xml");
		setPriority(Job.LONG);
		setUser(true);
	}

	/**
	 * Jeśli true, plik nie zostanie zaimportowany
	 */
	public boolean isParseXmlOnly() {
		return parseXmlOnly;
	}

	/**
	 * Ustawia czy plik ma zostać zaimportowany czy tylko sparsowany
	 * @param parseXmlOnly
	 */
	public void setParseXmlOnly(boolean parseXmlOnly) {
		this.parseXmlOnly = parseXmlOnly;
	}

	/**
	 * Zwraca strumień wejściowy 
	 */
	public InputStream getInput() {
		return input;
	}

	/**
	 * Has to be called before run when the no-argument constructor was used, because the parser is
	 * built from this stream.
	 */
	public void setInput(InputStream input) {
		this.input = input;
	}

	public boolean isNewSecId() {
		return newSecId;
	}

	public void setNewSecId(boolean newSecId) {
		this.newSecId = newSecId;
	}

	public boolean isSkipExistingOffer() {
		return skipExistingOffer;
	}

	public void setSkipExistingOffer(boolean skipExistingOffer) {
		this.skipExistingOffer = skipExistingOffer;
	}

	/**
	 * Uruchamnia joba przetwarzania pliku XML
	 */
	protected IStatus run(IProgressMonitor monitor) {
		
		// ustawiam wstępny status zadania
		monitor.beginTask("Import danych", IProgressMonitor.UNKNOWN);
		// The first phase has unknown length because the number of entries is only known after
		// parsing.
		monitor.setTaskName("Wczytanie danych o ofertach");
		// Counters are reset so the summary reflects only this run. The error and warning lists
		// and the result maps are not reset.
		importedProperties = 0;	
		importedRequests = 0;
		notImportedProperties = 0;	
		notImportedRequests = 0;

		try {
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// The parser gets its collaborators before parse() is called: types, dictionary,
			// locations and agent resolution.
			OfferFileParser parser = new OfferFileParser(input);

			// ustawaiam i inicjalizuję sewis typów
			parser.setTypes(Platform5000UI.getDefault().getOfferTypes());

			// ustawiam i inicjalizuję serwis słownika
			TranslateDictionaryManager dictionaryManager = new TranslateDictionaryManager(Platform5000UI.getDefault().getDictionaryManagerService());
			parser.setDictionary(dictionaryManager);

			// ustawiam i inicjalizuję sewis lokalizacji
			TranslateLocationDAO locationDAO = new TranslateLocationDAO(Platform5000UI.getDefault().getLocationDAO());
			parser.setLocationService(locationDAO);
			
			// ustawiam resolwer opiekuna	
			if (getAgentResolver() != null) {
				// A resolver injected through setAgentResolver takes precedence over the one built
				// from the application's agent list.
				parser.setAgentResolver(getAgentResolver());
			} else {
				TranslateAgentManager agentResolver = new TranslateAgentManager();
				agentResolver.setAgentList(Platform5000UI.getDefault().getAgentList());
				parser.setAgentResolver(agentResolver);
			}

			// wywołam mechanizm parsowania
			parser.parse();
			// Parse-only mode ends here with OK_STATUS. Nothing is written and no summary is
			// shown.
			if (isParseXmlOnly()) {
				// zakoncz dzialanie
				return Status.OK_STATUS;
			}
			
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// uzyskuję dostęp do oferty z pliku

			FilePropertiesDAO propertiesDAO = new FilePropertiesDAO(parser);
			// Both file DAOs read from the same parsed data. The local DAOs obtained below are the
			// targets of the import.
			FileRequestDAO requestDAO = new FileRequestDAO(parser);

			IPropertiesDAO localPropertiesDAO = Platform5000UI.getDefault().getPropertyDAO();
			IRequestDAO localRequestDAO = Platform5000UI.getDefault().getRequestDAO();

			// Closes the indeterminate parse task so that a second task with a known total can
			// begin. For example, 3 properties and 2 requests give 5 units, and each processed
			// entry reports worked(1).
			monitor.done();
			
			// uzyskuj listę nagłówków ofert znajdujących się we pliku
			List<Property> propertiesFromFile = propertiesDAO.getHeaders();
			List<Request> requestsFromFile = requestDAO.getHeaders();

			monitor.beginTask("Import danych", propertiesFromFile.size() + requestsFromFile.size());

			for (Property p : propertiesFromFile) {

				// Cancelling breaks out of this loop. The request loop then sees the same cancel
				// flag and stops at once, but the summary is still shown.
				if (monitor.isCanceled()) {
					break;
				}
				// The position shown is based only on successful imports, so it does not advance
				// after a failed or skipped entry.
				monitor.setTaskName("Import oferty " + (importedProperties + 1) + " z " + propertiesFromFile.size());

				// The four parameter blocks are fetched by the file id before p's id is changed
				// below. t2 and rd may come back null, and later code guards them.
				PropertyDetails t  = (PropertyDetails) propertiesDAO.getById(PropertyParametrs.DETAILS, p.getId());
				PropertyDetails2 t2  = (PropertyDetails2) propertiesDAO.getById(PropertyParametrs.DETAILS2, p.getId());
				PropertyDescription d = (PropertyDescription) propertiesDAO.getById(PropertyParametrs.DESCRIPTION, p.getId());
				PropertyRoomsDescription rd = (PropertyRoomsDescription) propertiesDAO.getById(PropertyParametrs.ROOMDESCRIPTION, p.getId());
				// Declared outside the try so that the catch block can restore the file id.
				int oldid = 0;
				// Builds the entry's title for messages. An original id of "AB12" gives "Oferta o
				// oryginalnym numerze AB12"; an empty original id falls back to the secondary id.
				String offerTitle = "Oferta o " + ((p.getOryginalId() != null && !"".equals(p.getOryginalId())) ? "oryginalnym numerze " + p.getOryginalId() : "numerze " + p.getSecondaryId());
				
				// ustawiam wartości z mapy preferencji, jeśli są dostępne
				if (getPreferenceMap() != null) {
					if (getPreferenceMap().containsKey("property.default.to.exchange")) {
						p.setOfferBank(getPreferenceMap().get("property.default.to.exchange"));
					}
					
					if (getPreferenceMap().containsKey("property.default.to.internet")) {
						p.setSendToInternet(getPreferenceMap().get("property.default.to.internet"));
					}
					
					if (getPreferenceMap().containsKey("property.default.send.geolocation")) {
						p.setSendGeolocation(getPreferenceMap().get("property.default.send.geolocation"));
					}
					
					if (getPreferenceMap().containsKey("property.default.with.additionaltext")) {
						d.setAdditionalDescription(getPreferenceMap().get("property.default.with.additionaltext"));
					}
					
				}

				try {
					// The file id is kept so that a failure can put it back and a success can be
					// linked to the new id in propertyImportResult.
					oldid = p.getId();

					// sprawdź czy znany jest podmiot
					boolean usingDefaultCustomer = false;
					// When the entry has no customer, it looks up the agency's default customer by
					// the secondary id stored under "customer.default.number" and takes the first
					// match. Lookup errors are printed and ignored, leading to an empty customer
					// with id 0 and a "Brak Danych" contact.
					if (p.getCustomer() == null) { // nie ma kontrahenta przypisanego
						Customer c = null;
						String defaultCustomerId = Platform5000UI.getDefault().getAgencyPreferenceStore().getString("customer.default.number");
						if ((defaultCustomerId != null) && (!"".equals(defaultCustomerId))) {
							try {
								List<Customer> defaultCustomers = Platform5000UI.getDefault().getCustomerDAO().getBySecondaryId(new String[]{defaultCustomerId});
								if (defaultCustomers != null && defaultCustomers.size() > 0) {
									c = defaultCustomers.get(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
						if (c == null) {
							c = new Customer(0); // pusty kontrahent z identyfikacją 0
							c.setMainEmploye(new Employe("Brak", "Danych", ""));
						}
						else {
							// Only a customer found locally as the default keeps its id. Any other
							// customer id coming from the file is reset to 0 below.
							usingDefaultCustomer = true;
						}
						p.setCustomer(c);
					}
					
					// Picks the first listed employee as the main contact, or a placeholder if
					// there are none. The two checks that follow fill a blank name or surname, so
					// the contact always has both.
					if (p.getCustomer().getMainEmploye() == null) {
						// nie ustawiono głównego kontaktu w kontrahencie
						if (p.getCustomer().getEmployes() != null && p.getCustomer().getEmployes().size() > 0) {
							p.getCustomer().setMainEmploye(p.getCustomer().getEmployes().get(0));						
						}
						else {
							p.getCustomer().setMainEmploye(new Employe("Brak", "Danych", ""));
						}
					}
					if (p.getCustomer().getMainEmploye().getSurname() == null || "".equals(p.getCustomer().getMainEmploye().getSurname())) {
						p.getCustomer().getMainEmploye().setSurname("Danych");
					}
					if (p.getCustomer().getMainEmploye().getName() == null || "".equals(p.getCustomer().getMainEmploye().getName())) {
						p.getCustomer().getMainEmploye().setName("Brak");
					}

					if (!usingDefaultCustomer) { // kontrahent domyślny zachowuje swój identyfikator
						if (p.getCustomer().getId() != 0) { 
							// identyfikator kontrahenta z pliku jest zerowany
							p.getCustomer().setId(0);
						}					
					}

					// przypisana domyślna lokalizację, jeśli taka możliwa
					if (p.getLocation() == null) {
						// The default location is used only when it is set and is not the root
						// location. Otherwise the entry fails with a PlatformDataException, which
						// the catch below counts as not imported.
						Location dl = Platform5000UI.getDefault().getDefalutLocation();
						if (dl != null
								&& (!Platform5000UI.getDefault().getLocationDAO().getRootLocation().equals(dl))) {
							warningList.add(offerTitle + " - Brak przypisanej prawidłowej lokalizacji - ustawiona domyślna");
							p.setLocation(dl);
						} else {
							warningList.remove(p);
							throw new PlatformDataException("Brak przypisanej prawidłowej lokalizacji");
						}
					}
										
					// A missing or zero sale price becomes 1 PLN with a warning. The next check
					// does the same for the rent price.
					if (p.isSale() && (p.getSalePrice() == null || p.getSalePrice().getValue() == 0)) {
						warningList.add(offerTitle + " - Brak prawidłowej ceny sprzedaży oferty - ustawiona na 1 PLN");
						p.setSalePrice(new Price(1, new Currency("PLN", 1)));
					}

					if (p.isRent() && (p.getRentPrice() == null || p.getRentPrice().getValue() == 0)) {
						warningList.add(offerTitle + " - Brak prawidłowej ceny sprzedaży wynajmu - ustawiona na 1 PLN");
						p.setRentPrice(new Price(1, new Currency("PLN", 1)));
					}


					// The id is cleared before matching and stays 0 unless a record found by
					// original id supplies its id.
					p.setId(0);
					// Example: secondary id "123" with an empty original id gives original id
					// "123" and a null secondary id.
					if (isNewSecId()) {
						if (p.getOryginalId() == null || p.getOryginalId().length() == 0) {
							p.setOryginalId(p.getSecondaryId());
						}
						p.setSecondaryId(null);
					}

					// jesli oferta pochodzi z jakiegoś źrodła źródła
					if ( p.getOfferSource() != null && !"".equals(p.getOfferSource()) 
							&& p.getSourceAgencyLogin() != null && !"".equals(p.getSourceAgencyLogin()) 
							&& p.getOryginalId() != null && !"".equals(p.getOryginalId())	) {
						
						// Matching runs only when source, agency login and original id are all
						// non-empty. A PlatformDataException from the lookup is logged and treated
						// as no match.
						Property byOryginalId = null;
						try {
							byOryginalId = localPropertiesDAO.getByOryginalId( 
									p.getOfferSource(), p.getSourceAgencyLogin(), p.getOryginalId());
						} catch (PlatformDataException e) {
							System.err.println("ofeta o oryginalnym ID: " + p.getOryginalId() + " nie została odnaleziona");
						}
						
						// On a match, the existing record's ids for the property, its customer and
						// the customer's address are copied onto the entry. The continue jumps
						// past worked(1) and both counters, so a skipped entry counts as neither
						// imported nor failed.
						if (byOryginalId != null) {
							p.setId(byOryginalId.getId());
							p.getCustomer().setId(byOryginalId.getCustomer().getId());
							if (p.getCustomer().getAddress() != null && byOryginalId.getCustomer().getAddress() != null) {
								p.getCustomer().getAddress().setId(byOryginalId.getCustomer().getAddress().getId());
							}	
							if (isSkipExistingOffer()) {
								warningList.add(offerTitle + " - Istnieje w bazie - pominięta");
								continue;
							}
						}
					}
					
					// importProperty returns the stored id, and 0 signals failure. In that case
					// the file id is restored and the exception is handled by the catch below.
					int id = localPropertiesDAO.importProperty(p);
					if (id == 0) {
						p.setId(oldid);
						throw new PlatformDataException("Błąd zapisywania oferty ");
					}
					p.setId(id);
					
					// The parameter blocks are re-linked to the stored id and saved in one put. t2
					// and rd are re-linked only when they are present.
					t.setOfferId(p.getId());
					d.setOfferId(p.getId());
					if (t2 != null) {
						t2.setOfferId(p.getId());
					}
					if (rd != null) {
						rd.setOfferId(p.getId());
					}
					localPropertiesDAO.put(new OfferParametrs[]{t, d, t2, rd});
					// Only positive file ids are recorded, so entries that arrived with id 0 do
					// not appear in the result map.
					if (oldid > 0) {
						propertyImportResult.put(oldid, p.getId());
					}
					importedProperties++;
				} catch (Exception ex) {
					// Restores the file id so the header object still carries it after a failure.
					p.setId(oldid);
					
					errorList.add(offerTitle + " - " + ex.getMessage());
					notImportedProperties++;
					ex.printStackTrace();
				}
				// Reached after both success and failure, but not after a skipped entry.
				monitor.worked(1);
			}

			// Mirrors the property loop, except that requests have no parameter blocks and get
			// price ranges instead of single prices.
			for (Request r : requestsFromFile) {

				if (monitor.isCanceled()) {
					break;
				}
				monitor.setTaskName("Import poszukującego " + (importedRequests + 1) + " z " + requestsFromFile.size());

				// Read before the try block, unlike the property loop, so the catch can always
				// restore it.
				int oldid = r.getId();
				
				// Example: original id "Q7" gives "Poszukujący o oryginalnym numerze Q7";
				// otherwise the secondary id is used.
				String offerTitle = "Poszukujący o " + ((r.getOryginalId() != null && !"".equals(r.getOryginalId())) ? "oryginalnym numerze " + r.getOryginalId() : "numerze " + r.getSecondaryId());
				
				try {
					// sprawdź czy znany jest podmiot
					boolean usingDefaultCustomer = false;
					// Customer and contact defaults follow the same rules as in the property loop.
					if (r.getCustomer() == null) { // nie ma kontrahenta przypisanego
						Customer c = null;
						String defaultCustomerId = Platform5000UI.getDefault().getAgencyPreferenceStore().getString("customer.default.number");
						if ((defaultCustomerId != null) && (!"".equals(defaultCustomerId))) {
							try {
								List<Customer> defaultCustomers = Platform5000UI.getDefault().getCustomerDAO().getBySecondaryId(new String[]{defaultCustomerId});
								if (defaultCustomers != null && defaultCustomers.size() > 0) {
									c = defaultCustomers.get(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
						if (c == null) {
							c = new Customer(0); // pusty kontrahent z identyfikacją 0
							c.setMainEmploye(new Employe("Brak", "Danych", ""));
						}
						else {
							usingDefaultCustomer = true;
						}
						r.setCustomer(c);
					}
					
					if (r.getCustomer().getMainEmploye() == null) {
						// nie ustawiono głównego kontaktu w kontrahencie
						if (r.getCustomer().getEmployes() != null && r.getCustomer().getEmployes().size() > 0) {
							r.getCustomer().setMainEmploye(r.getCustomer().getEmployes().get(0));						
						}
						else {
							r.getCustomer().setMainEmploye(new Employe("Brak", "Danych", ""));
						}
					}
					if (r.getCustomer().getMainEmploye().getSurname() == null || "".equals(r.getCustomer().getMainEmploye().getSurname())) {
						r.getCustomer().getMainEmploye().setSurname("Danych");
					}
					if (r.getCustomer().getMainEmploye().getName() == null || "".equals(r.getCustomer().getMainEmploye().getName())) {
						r.getCustomer().getMainEmploye().setName("Brak");
					}

					if (!usingDefaultCustomer) { // kontrahent domyślny zachowuje swój identyfikator
						if (r.getCustomer().getId() != 0) { 
							// identyfikator kontrahenta z pliku jest zerowany
							r.getCustomer().setId(0);
						}					
					}

					// Only when both bounds are missing is the range set to 1 to 99 in
					// ICurrencyManager.DEFAULT, with a warning. A single given bound is left as
					// is. Rent follows the same rule.
					if (r.isSale() && (r.getSalePriceFrom() == null) && (r.getSalePriceTo() == null)) {
						r.setSalePriceFrom(new Price(1, ICurrencyManager.DEFAULT));
						r.setSalePriceTo(new Price(99, ICurrencyManager.DEFAULT));
						warningList.add(offerTitle + " - Brak przypisanego zakresu cen dla kontrahenta");
					}
					
					if (r.isRent() && (r.getRentPriceFrom() == null) && (r.getRentPriceTo() == null)) {
						r.setRentPriceFrom(new Price(1, ICurrencyManager.DEFAULT));
						r.setRentPriceTo(new Price(99, ICurrencyManager.DEFAULT));
						warningList.add(offerTitle + " - Brak przypisanego zakresu cen dla kontrahenta");
					}


					// The id is cleared before matching; newSecId then applies as it does for
					// properties.
					r.setId(0);
					if (isNewSecId()) {
						if (r.getOryginalId() == null || r.getOryginalId().length() == 0) {
							r.setOryginalId(r.getSecondaryId());
						}
						r.setSecondaryId(null);
					}

					// jesli oferta pochodzi z jakiegoś źrodła źródła
					if ( r.getOfferSource() != null && !"".equals(r.getOfferSource()) 
							&& r.getSourceAgencyLogin() != null && !"".equals(r.getSourceAgencyLogin()) 
							&& r.getOryginalId() != null && !"".equals(r.getOryginalId())	) {
						
						// The match and the skip run inside this try. A PlatformDataException is
						// printed and the request is imported without a match.
						try {
							Request byOryginalId = localRequestDAO.getByOryginalId(
									r.getOfferSource(), r.getSourceAgencyLogin(), r.getOryginalId());
							if (byOryginalId != null) {							
								r.setId(byOryginalId.getId());
								r.getCustomer().setId(byOryginalId.getCustomer().getId());
								if (r.getCustomer().getAddress() != null && byOryginalId.getCustomer().getAddress() != null) {
									r.getCustomer().getAddress().setId(byOryginalId.getCustomer().getAddress().getId());
								}
								if (isSkipExistingOffer()) {
									warningList.add(offerTitle + " - Istnieje w bazie - pominięte");
									continue;
								}
							}
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
					}
					
					// Return value 0 signals failure: the file id is restored and the catch
					// records an error.
					int id = localRequestDAO.importRequest(r);
					if (id == 0) {
						r.setId(oldid);
						throw new PlatformDataException("Błąd zapisywania danych poszukującego");
					}
					r.setId(id);

					// Only positive file ids are recorded in requestImportResult.
					if (oldid > 0) {
						requestImportResult.put(oldid, r.getId());
					}
					importedRequests++;
				} catch (Exception ex) {
					r.setId(oldid);
					// String.valueOf turns a null message into "null", which replace then removes,
					// so the result is just "title - ".
					errorList.add(offerTitle + " - " + String.valueOf(ex.getMessage()).replace("null", ""));
					notImportedRequests++;
					ex.printStackTrace();
				}
				monitor.worked(1);
			}

			// The summary appears only when both loops are reached. An exception outside the
			// per-entry handlers shows ErrorMessage instead.
			if (isShowSummary()) {
				displaySummary();
			}
		} catch (Exception e) {
			// Covers parser setup, parse and DAO access. run still returns OK_STATUS after this,
			// so the failure surfaces only through the message.
			new ErrorMessage("Błąd parsowania pliku XML: " + e.getMessage(), e).showAssync();
			e.printStackTrace();
		}		
		monitor.done();

		return Status.OK_STATUS;
	}

	/**
	 * Returns the live map filled by run.
	 */
	public Map<Integer, Integer> getPropertyImportResult() {
		return propertyImportResult;
	}
	
	public Map<Integer, Integer> getRequestImportResult() {
		return requestImportResult;
	}
	
	public List<String> getErrorList() {
		return errorList;
	}

	public void setErrorList(List<String> errorList) {
		this.errorList = errorList;
	}

	public List<String> getWarningList() {
		return warningList;
	}

	public void setWarningList(List<String> warningList) {
		this.warningList = warningList;
	}

	/**
	 * Runs the import synchronously on the caller's thread without job scheduling, and the
	 * returned status is discarded.
	 */
	public void exec(IProgressMonitor monitor) {
		run(monitor);		
	}

	public IAgentResolver getAgentResolver() {
		return agentResolver;
	}

	public void setAgentResolver(IAgentResolver agentResolver) {
		this.agentResolver = agentResolver;
	}

	public boolean isShowSummary() {
		return showSummary;
	}

	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}
	
	/**
	 * Shows the problem dialog first when any message exists, then the summary box. Each is opened
	 * through syncExec, so the job thread blocks until the UI thread has run it.
	 */
	public void displaySummary() {
		if (errorList.size() + warningList.size() > 0) {
			Display.getDefault().syncExec(new Runnable() {
			    public void run() {
			        try {			        	
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						// The title depends on which lists are non-empty. The final branch covers
						// the case with warnings only.
						if (errorList.size() > 0 && warningList.size() > 0) {
							d.setDialogTitle("Błędy i ostrzeżenia podczas importu");
						}
						else if (errorList.size() > 0 && warningList.size() == 0) {
							d.setDialogTitle("Błędy podczas importu");
						}
						else {
							d.setDialogTitle("Ostrzeżenia podczas importu");
						}
						// The dialog receives the job's own lists, so the messages from all runs
						// of this job instance are shown.
						d.setWarnings(ImportXmlFileJob.this.warningList);
						d.setErrors(ImportXmlFileJob.this.errorList);

			        	d.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			});
		}
		// Builds up to two sentences with Plural.get choosing the word form by count. For example,
		// 2 imported properties and 1 failed request give "Zaimportowano 2 …." on one line and
		// "Nie zaimportowano 1 …." on the next.
		final StringBuffer summary = new StringBuffer();
		
		if ((importedProperties + importedRequests) > 0) {
			summary.append("Zaimportowano ");
			if (importedProperties > 0) {
				summary.append(importedProperties + " " + Plural.get(importedProperties, "ofertę", "oferty", "ofert"));
			}
			if (importedProperties > 0 && importedRequests > 0) {
				summary.append(" i ");
			}
			if (importedRequests > 0) {
				summary.append(importedRequests + " " + Plural.get(importedRequests, "poszukujący", "poszukujących", "poszukujących"));
			}
			summary.append(".");
		}
		// The line break is added only when both the imported and the not-imported sentences are
		// present.
		if ((importedProperties + importedRequests) > 0 && (notImportedProperties + notImportedRequests) > 0) {

			summary.append("\n");
		}
		if ((notImportedProperties + notImportedRequests) > 0) {
			summary.append("Nie zaimportowano ");
			if (notImportedProperties > 0) {
				summary.append(notImportedProperties + " " + Plural.get(notImportedProperties, "ofertę", "oferty", "ofert"));
			}
			if (notImportedProperties > 0 && notImportedRequests > 0) {
				summary.append(" i ");
			}
			if (notImportedRequests > 0) {
				summary.append(notImportedRequests + " " + Plural.get(notImportedRequests, "poszukujący", "poszukujących", "poszukujących"));
			}
			summary.append(".");
		}
		
		// Points the user to the problem dialog whenever any error or warning was recorded.
		if (errorList.size() + warningList.size() > 0) {

			summary.append("\n" + "Dodatkowe okno wyświetla problemy napotkane podczas importu.");
		}

		// Any failed entry makes this a warning box, otherwise an information box. When nothing
		// was processed and no messages exist, the summary text is empty.
		Display.getDefault().syncExec(new Runnable() {
		    public void run() {
		    	
		    	if (notImportedProperties + notImportedRequests > 0) {
		    		MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Import zakończony", summary.toString());
		    	}
		    	else {
		    		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Import zakończony", summary.toString());
		    	}
		    }
		});
	}

	/**
	 * May be null, in which case run skips every preference override.
	 */
	public Map<String, Boolean> getPreferenceMap() {
		return preferenceMap;
	}

	public void setPreferenceMap(Map<String, Boolean> preferenceMap) {
		this.preferenceMap = preferenceMap;
	}
}
