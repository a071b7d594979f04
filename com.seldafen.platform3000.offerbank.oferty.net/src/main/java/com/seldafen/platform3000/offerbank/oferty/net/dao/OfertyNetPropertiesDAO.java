/*
 * Keeps one in-memory snapshot of Oferty.net offers and serves property lookups from it.
 * importData builds a download URL from the filter's date range and offer types. It reuses a
 * cached XML file named by the URL's MD5 unless that file is missing, older than five minutes, or
 * forced, and otherwise downloads it again. parseData transforms the cached file with XSLT into
 * the Agencja 3000 format and parses it. The parsed headers, parameter maps and photos replace the
 * previous ones. Lookups that find the snapshot empty re-import using lastFilter.
 */
package com.seldafen.platform3000.offerbank.oferty.net.dao;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyFilterImpl;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.SourceUnavailableException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.oferty.net.OfferBankOfertyNet;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FileDictionaryManager;
import com.seldafen.platform3000.rcp.offline.OfflineLocationDAO;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.FileTypeHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * Implementacja interfejsu PropertiesDAO operująca na danych
 * pobieranych ze zdefiniowanego URL'a (Oferty.net).
 */
public final class OfertyNetPropertiesDAO extends PropertiesDAOAdapter {

	/**
	 * This converted file sits in tempDir and is overwritten on every parse.
	 */
	private static final String XML_AGENCJA3000 = "agencja3000.xml";

	/**
	 * Created on the first getDefault call and reused after that, so the snapshot is shared by all
	 * callers.
	 */
	private static OfertyNetPropertiesDAO instance;
	private final PropertyFilterImpl filterImpl;
	private String tempDir;
	/**
	 * Set by each import; a non-null value lets lookups re-import when the properties list is
	 * empty.
	 */
	private FilterInType lastFilter;

	/**
	 * The parsed data is keyed by internal property id. cleanUp replaces these collections with
	 * new empty ones before every parse.
	 */
	private List<Property> properties = new ArrayList<Property>();
	private Map<Integer, PropertyDetails> details = new HashMap<Integer, PropertyDetails>();
	private Map<Integer, PropertyDetails2> details2 = new HashMap<Integer, PropertyDetails2>();
	private Map<Integer, PropertyDescription> descriptions = new HashMap<Integer, PropertyDescription>();
	private Map<Integer, PropertyRoomsDescription> roomsDescriptions = new HashMap<Integer, PropertyRoomsDescription>();
	private List<Photo> photos = new ArrayList<Photo>();

	/**
	 * The cache lives in the main offer-bank directory plus "/oferty.net". The filter is wired
	 * back to this DAO and to the UI's location DAO.
	 */
	private OfertyNetPropertiesDAO() {
		tempDir = new StringBuilder(OfferBank.getMainDir()).append("/").append(OfferBankOfertyNet.SUB_DIR_NAME).toString();
		new File(tempDir).mkdirs();
		this.filterImpl = new PropertyFilterImpl();
		this.filterImpl.setCompareType(Criteria.COMPARE_VALUES);
		this.filterImpl.setPropertyDao(this);
		this.filterImpl.setLocationDao(Platform5000UI.getDefault().getLocationDAO());
	}

	public static OfertyNetPropertiesDAO getDefault() {
		if (instance == null)
			instance = new OfertyNetPropertiesDAO();
		return instance;
	}

	private void importData(FilterInType filter) throws PlatformDataException {
		importData(filter, false, null);
	}
	/**
	 * A null filter, or a filter without criteria, returns before any download and leaves the
	 * current snapshot and lastFilter unchanged.
	 */
	private void importData(FilterInType filter, boolean force, SendStatusWriter statusWriter) throws PlatformDataException {
		if (filter == null || filter.getCriteria() == null)
			return;
		Calendar calFrom = Calendar.getInstance();
		Calendar calTo =   Calendar.getInstance();
		// DEFAULT_LAST_DAYS is 0, so by default both ends of the range are today. A
		// modificationDate criterion replaces them only when both of its bounds are set.
		calFrom.add(Calendar.DATE, OfferBankOfertyNet.DEFAULT_LAST_DAYS);
		Criteria c = filter.getCriteria(OfferBankOfertyNet.COMPARED_DATE_FIELD);
		if (c != null && c.getRangeFrom() != null && c.getRangeTo() != null) {
			calFrom.setTime((Date)c.getRangeFrom());
			calTo.setTime((Date)c.getRangeTo());
		}
		//przetworzenie typow
		List<String> paramTypes = new ArrayList<String>();
		// Only the four known type names are passed on, and "działki" is sent as "dzialki". Any
		// other type sets paramTypes to null, so the URL then carries no typ parameter at all. An
		// empty type list also sends none.
		List<OfferType> filterTypes = filter.getAllTypes();
		for (OfferType type: filterTypes) {
			if ("mieszkania".equals(type.getTypeName()) || "domy".equals(type.getTypeName()) || "dzia\u0142ki".equals(type.getTypeName()) || "komercyjne".equals(type.getTypeName())) {
				if ("dzia\u0142ki".equals(type.getTypeName()))
					paramTypes.add("dzialki");
				else
					paramTypes.add(type.getTypeName());
			}else {
				paramTypes = null;
				break;
			}
		}
		//przetworzenie filtra
		StringBuffer xmlURL = new StringBuffer();
		// The base address can be overridden with the com.seldafen.ofertynet.url system property.
		xmlURL.append(System.getProperty("com.seldafen.ofertynet.url", "http://www.oferty.net/")).append("xml-download.php?a3k=1&cache=1&lista_agencji=zgloszenia");
		if (calFrom.getTime() != null)
			xmlURL.append("&timestamp=").append(DatePreference.getDefault().format(calFrom.getTime(), OfferBankOfertyNet.DATE_SIMPLE)).append("000000");
		if (calTo.getTime() != null)
			xmlURL.append("&do_kiedy=").append(DatePreference.getDefault().format(calTo.getTime(), OfferBankOfertyNet.DATE_SIMPLE)).append("235959");
		if (paramTypes != null && paramTypes.size() > 0)
			xmlURL.append("&typ=").append(ListConvertUtils.toString(paramTypes, ","));
		//cache filename
		File cacheFile = null;
		new File(tempDir).mkdirs();
		// Equal URLs hash to the same file, so identical filters share one cached download.
		cacheFile = new File(new StringBuilder(tempDir).append("/").append(PlatformEncrypter.MD5(xmlURL.toString())).append(".xml").toString());
		//nowy plik pobierany przy pierwszym imporcie, braku pliku w cache, pliku starszym niż 5 minut lub przy force
		if (this.lastFilter == null || !cacheFile.exists() || cacheFile.lastModified() < System.currentTimeMillis() - 1000 * 60 * 5 || force) {
			if (statusWriter != null) {
				statusWriter.write("\u0142\u0105czenie z Oferty.net");
			}
			downloadData(xmlURL.toString(), cacheFile, statusWriter);
			if (statusWriter != null) {
				statusWriter.write("pobieranie zako\u0144czone");
			}
		}
		this.lastFilter = filter;
		if (statusWriter != null) {
			statusWriter.write("sprawdzanie danych");
		}
		// The cached file is parsed on every import, even when no download happened.
		parseData(cacheFile);
	}

	private void downloadData(String xmlURL, File cacheFile, SendStatusWriter statusWriter) throws PlatformDataException {
		log.debug(new StringBuilder("Pobieranie ofert z Oferty.net: ").append(xmlURL).toString());
		// The old file is removed before the request, so a failed download leaves no cache file
		// and the next import tries again.
		if (cacheFile.exists())
			cacheFile.delete();
		try {
			//pobranie zawartości URL'a
			String xml = HttpUtils.getUrlContent(xmlURL, Platform5000UI.getDefault().getAgencyData(), statusWriter);
			//zapisanie do pliku
			BufferedWriter out = new BufferedWriter(new FileWriter(cacheFile));
			out.write(xml);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// I/O and network errors are rethrown as SourceUnavailableException; other exceptions
			// are only printed.
			if (e instanceof IOException || e instanceof ConnectException || e instanceof UnknownHostException)
				throw new SourceUnavailableException(e.getClass() + ": " + e.getMessage());
		}
	}

	private void parseData(File cacheFile) throws PlatformDataException {
		log.debug(new StringBuilder("Parsowanie pliku: ").append(cacheFile.getAbsolutePath()).toString());
		// The previous snapshot and the photo manager's photos are cleared before conversion, so a
		// failed conversion leaves them empty.
		cleanUp();
		//konwersja na XML formatu Agencji 3000
		log.debug("Konwersja XML w formacie Oferty.net do formatu Agencji 3000.");
		try {
			FileTypeHelper.convertXML(cacheFile.getAbsolutePath(), new StringBuilder(tempDir).append("/").append(XML_AGENCJA3000).toString(), Platform.getBundle("com.seldafen.platform3000.rcp.core").getResource("xslt/ofertynet_to_agencja3000.xslt").openStream());
		} catch (Exception e) {
			e.printStackTrace();
			// A cache file that cannot be converted is deleted, which makes the next import
			// download it again.
			if (cacheFile.exists())
				cacheFile.delete();
			throw new SourceUnavailableException(e.getClass() + ": " + e.getMessage());
		}
		//parse xml file using parsera
		log.debug("Parsowanie pliku XML w formacie Agencji 3000.");
		if (fetchDataFromParser() == false)
			throw new SourceUnavailableException("Problem z pobieraniem ofert z pliku XML w formacie Agencji 3000!");
		log.debug(new StringBuilder("Pobrano ").append(this.properties.size()).append(" ofert z pliku XML.").toString());
	}

	/**
	 * The return value is true when the parse succeeds and false on any exception, which parseData
	 * turns into SourceUnavailableException.
	 */
	private boolean fetchDataFromParser() {
		InputStream input = null;
		try {
			input = new FileInputStream(new StringBuilder(tempDir).append("/").append(XML_AGENCJA3000).toString());
			OfferFileParser parser = new OfferFileParser(input);
			parser.setTypes(Platform5000.getInstance().getOfferTypes());
			FileDictionaryManager dictionaryManager = new FileDictionaryManager();
			// Dictionary values missing from the local dictionary are created instead of rejected.
			dictionaryManager.setAutoCreateValues(true);
			parser.setDictionary(dictionaryManager);
			OfflineLocationDAO locationDao = new OfflineLocationDAO(parser);
			parser.setLocationService(locationDao);
			parser.parse();
			if (parser.getProperties() != null) {
				log.debug("Pobieranie ofert z parsera");
				for (Property property: parser.getProperties().values())
					properties.add(property);
				if (parser.getDetails() != null)
					details.putAll(parser.getDetails());
				if (parser.getDetails2() != null)
					details2.putAll(parser.getDetails2());
				if (parser.getDescriptions() != null)
					descriptions.putAll(parser.getDescriptions());
				if (parser.getRoomsDescription() != null)
					roomsDescriptions.putAll(parser.getRoomsDescription());
				if (parser.getPhotos() != null) {
					photos.addAll(parser.getPhotos());
					// The same photo list is also handed to the photo manager, which serves
					// getPhotos.
					OfertyNetPropertiesPhotoManager.getDefault().add(parser.getPhotos());
				}
				log.debug(new StringBuilder("Pobrano ofert z XML: ").append(properties.size()).toString());
				// Each property's photo count is the number of photos whose propertyID equals its
				// id; for example, three such photos give a count of 3.
				for (Property property: properties) {
					int count = 0;
					for (Photo photo: photos)
						if (photo.getPropertyID() == property.getId())
							count++;
					property.setPhotoCount(count);
				}
				photos = null;
			}
			input.close();
			return true;
		}catch (Exception e) {
			log.error("Problem z pobieraniem ofert z pliku XML w formacie Agencji 3000!");
			e.printStackTrace();
			return false;
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
		}
	}
	/**
	 * The snapshot is re-imported when empty, then the list from getHeaders() is scanned for the
	 * matching internal id; no match gives null.
	 */
	public Property getById(int id) throws PlatformDataException {
		if ((properties == null || properties.size() == 0) && this.getLastFilter() != null)
			importData(this.getLastFilter());
		for (Property p: getHeaders()) {
			if (p.getId() == id)
				return p;
		}
		return null;
	}

	/**
	 * Dispatches on the requested class to the matching map keyed by internal id. Any other class
	 * logs a warning and returns null.
	 */
	public OfferParametrs getById(Class clazz, int id) {
		if (PropertyDetails.class.equals(clazz))
			return details.get(id);
		else if (PropertyDetails2.class.equals(clazz))
			return details2.get(id);
		else if (PropertyDescription.class.equals(clazz))
			return descriptions.get(id);
		else if (PropertyRoomsDescription.class.equals(clazz))
			return roomsDescriptions.get(id);
		else {
			log.warn(new StringBuilder("Brak parametr\u00f3w typu ").append(clazz.getName()).append(" dla oferty numer ").append(id).toString());
			return null;
		}
	}

	/**
	 * The locale and force arguments have no effect here; both overloads read the same in-memory
	 * maps.
	 */
	public OfferParametrs getById(Class clazz, int id, Locale locale) {
		return getById(clazz, id);
	}

	public OfferParametrs getById(Class clazz, boolean force, int id) {
		return getById(clazz, id);
	}

	/**
	 * A null or empty argument gives null without importing. Otherwise the offer must match
	 * source, agency login and original id together.
	 */
	public Property getByOryginalId(String source, String sourceAgencyLogin, String id) throws PlatformDataException {
		if (source == null || "".equals(source))
			return null;
		if (sourceAgencyLogin == null || "".equals(sourceAgencyLogin))
			return null;
		if (id == null || "".equals(id))
			return null;
		if ((properties == null || properties.size() == 0) && this.getLastFilter() != null)
			importData(this.getLastFilter());
		synchronized(properties) {
			for (Property p: properties)
				if (source.equals(p.getOfferSource()))
					if (sourceAgencyLogin.equals(p.getSourceAgencyLogin()))
						if (id.equals(p.getOryginalId()))
							return p;
		}
		return null;
	}

	/**
	 * Each property is added at most once, because the break stops at its first matching id.
	 */
	public List<Property> getBySecondaryId(String[] ids) throws PlatformDataException {
		List<Property> found = new ArrayList<Property>();
		for (Property p: getHeaders()) {
			if (p.getSecondaryId() != null)
				for (String id: ids)
					if (p.getSecondaryId().equals(id)) {
						found.add(p);
						break;
					}
		}
		return found;
	}

	/**
	 * Metoda pobiera oferty z URL'a i filtruje je zgodnie z podanymi
	 * kryteriami filtru.
	 * Adres URL do pobrania zawsze zawiera zakres dat.
	 * @param filtr - filtr z kryteriami, na postawie których filtrowane
	 * 				  są dane
	 * @return Listę ofert
	 */
	public List<Property> getHeaders(Filter filtr, boolean force, SendStatusWriter statusWriter) throws PlatformDataException {
		// The date range is already applied through the download URL, so the modificationDate
		// criterion is removed from a copy of the filter. The caller's filter keeps it, and the
		// remaining criteria filter the freshly parsed list.
		importData((FilterInType)filtr, force, statusWriter);
		FilterInType f = new FilterInType();
		f.addFrom(filtr);
		f.remove(OfferBankOfertyNet.COMPARED_DATE_FIELD); //sprawdzane wczesniej
		return getFilterImpl().accept(f, properties);
	}

	public FilterInType getLastFilter() {
		return lastFilter;
	}

	public PropertyFilterImpl getFilterImpl() {
		return filterImpl;
	}

	/**
	 * lastFilter is kept, so a later lookup can rebuild the snapshot.
	 */
	public void cleanUp() {
		this.properties = new ArrayList<Property>();
		this.details = new HashMap<Integer, PropertyDetails>();
		this.details2 = new HashMap<Integer, PropertyDetails2>();
		this.descriptions = new HashMap<Integer, PropertyDescription>();
		this.roomsDescriptions = new HashMap<Integer, PropertyRoomsDescription>();
		this.photos = new ArrayList<Photo>();
		OfertyNetPropertiesPhotoManager.getDefault().clearPhotos();
	}
}
