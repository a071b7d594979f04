/*
 * Serves property offers from a remote JSON listing service to the platform as a single shared
 * properties DAO. A header request builds a list URL from the user id and login token in the
 * agency preference store. It downloads that URL into a cache file under a temp directory unless a
 * fresh copy exists, then parses the file. Parsing first empties the current selection, then turns
 * each listing into a Property plus four parameter objects keyed by offer id, fetching a per-offer
 * detail document and registering photos along the way. Filtering runs locally over the whole
 * downloaded list, and the lookup methods read only the in-memory selection, re-importing with the
 * last filter when it is empty.
 */
package com.seldafen.platform3000.offerbank.wspon.dao;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Person;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyFilterImpl;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.SourceUnavailableException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FileDictionaryManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.springframework.beans.BeanUtils;

/**
 * Implementacja pojedynczego źródła znajdującego się w WSPON MLS
 * <ul>
 * <p>
 * <p>
 * <b>Properties:</b> wspon.mls.login.token - token identyfikacyjny agencji<br/>
 * wspon.mls.user.id - ID identyfikacyjny makelera
 * </p>
 *
 */
public final class WSPONPropertiesDAO extends PropertiesDAOAdapter {

    /**
     * Single shared DAO, created lazily by getDefault.
     */
    private static WSPONPropertiesDAO instance;
    /**
     * Filter engine applied to the in-memory list; the constructor wires it to call back into this
     * DAO and into the platform location DAO.
     */
    private final PropertyFilterImpl filterImpl;
    /**
     * Filter of the most recent import; while null, importData always downloads, and the lookup
     * methods use it to re-import an emptied selection.
     */
    private FilterInType lastFilter;
    /**
     * Directory holding the cached JSON responses, one file per request URL.
     */
    private String tempDir;
    // aktualny wybór
    private List<Property> properties = new ArrayList<Property>();
    /**
     * Parameter objects of the current selection, each keyed by the Property id; parseProperty
     * fills all four maps for every listing it accepts, and cleanUp replaces them.
     */
    private Map<Integer, PropertyDetails> details = new HashMap<Integer, PropertyDetails>();
    private Map<Integer, PropertyDetails2> details2 = new HashMap<Integer, PropertyDetails2>();
    private Map<Integer, PropertyDescription> descriptions = new HashMap<Integer, PropertyDescription>();
    private Map<Integer, PropertyRoomsDescription> roomsDescriptions = new HashMap<Integer, PropertyRoomsDescription>();
    /**
     * Created on first use by getDictionaryValue and reused afterwards.
     */
    private FileDictionaryManager dictionaryManager;

    /**
     * Private, so getDefault is the only way to get an instance. Creates the cache directory and
     * sets the filter to compare values and to resolve properties and locations through the DAOs
     * given here.
     */
    private WSPONPropertiesDAO() {
        super();
        tempDir = OfferBank.getMainDir() + "/" + "wspon";
        new File(tempDir).mkdirs();
        filterImpl = new PropertyFilterImpl();
        filterImpl.setCompareType(Criteria.COMPARE_VALUES);
        filterImpl.setPropertyDao(this);
        filterImpl.setLocationDao(Platform5000UI.getDefault().getLocationDAO());
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static WSPONPropertiesDAO getDefault() {
        if (instance == null) {
            instance = new WSPONPropertiesDAO();
        }
        return instance;
    }

    /**
     * Import without forcing a download and without status reporting.
     */
    private void importData(FilterInType filter) throws PlatformDataException {
        importData(filter, false, null);
    }

    /**
     * Downloads the full listing when needed and rebuilds the selection from the cache file. A
     * null filter, or one without criteria, does nothing and leaves the current selection as it
     * is. The filter's criteria are not part of the URL, so all filters share one cache file per
     * user id and token pair; the filter is applied later, in getHeaders.
     */
    private void importData(FilterInType filter, boolean force, SendStatusWriter statusWriter) throws PlatformDataException {
        if (filter == null || filter.getCriteria() == null) return;

        StringBuffer jsonURL = new StringBuffer();
        // The base address comes from the com.seldafen.wspon.url system property or a built-in
        // default, and it must end with a slash because the path is appended directly.
        jsonURL.append(System.getProperty("com.seldafen.wspon.url", "https://asariweb.pl/") + "apiListing/list");
        jsonURL.append("?userId=" + Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.user.id"));
        jsonURL.append("&loginToken=" + Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.login.token"));

        // Created again here in case the directory was removed after the constructor ran.
        new File(tempDir).mkdirs();
        // The cache name is the MD5 of the whole URL, credentials included, so a different user id
        // or token maps to a different file.
        File cacheFile = new File(tempDir + "/" + PlatformEncrypter.MD5(jsonURL.toString()) + ".am");

        // Download when nothing has been imported yet, the cache file is missing, it is older than
        // five minutes, or the caller forces it. Example: 5 * 60 * 1000 = 300000 ms, so a file
        // written 6 minutes ago (360000 ms) falls before the cutoff and is fetched again, while
        // one written 4 minutes ago is reused.
        if (lastFilter == null || !cacheFile.exists() || (cacheFile.lastModified() < System.currentTimeMillis() - (5 * 60L * 1000L)) || force) {
            if (statusWriter != null) statusWriter.write("łączenie z WSPON MLS");
            downloadData(jsonURL.toString(), cacheFile, statusWriter);
            if (statusWriter != null) statusWriter.write("pobieranie zakończone");
        }
        // Recorded before parsing, so it stays set even if parsing then throws.
        this.lastFilter = filter;
        if (statusWriter != null) statusWriter.write("sprawdzanie danych");
        // Parsing runs on every call, whether or not a download happened, so the selection is
        // always rebuilt from the file.
        parseListing(cacheFile);
    }

    /**
     * Fetches the URL and writes the response body to the cache file.
     */
    private void downloadData(String jsonURL, File cacheFile, SendStatusWriter statusWriter) throws PlatformDataException {
        // adres bez parametrów, żeby token logowania nie trafił do logu
        log.debug("Pobieranie danych z WSPON MLS: " + jsonURL.split("\\?")[0]);
        // The old copy is removed before the request, so a failed download leaves no stale file
        // behind.
        if (cacheFile.exists()) cacheFile.delete();

        try {
            String xml = HttpUtils.getUrlContent(jsonURL, statusWriter);
            // FileWriter writes with the platform default charset.
            BufferedWriter out = new BufferedWriter(new FileWriter(cacheFile));
            try {
                out.write(xml);
            } finally {
                // Closing in finally releases the file handle even when the write fails.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only I/O failures, connection and unknown host errors among them, become
            // SourceUnavailableException; any other exception is printed and the method returns
            // normally.
            if (e instanceof IOException || e instanceof ConnectException || e instanceof UnknownHostException)
                throw new SourceUnavailableException(e.getClass() + ": " + e.getMessage());
        }
    }

    /**
     * Rebuilds the selection from a cached list response. When success is false, the response's
     * error text is thrown as PlatformDataException; when success is true but there is no data,
     * the selection stays empty.
     */
    @SuppressWarnings("unchecked")
	private void parseListing(File cacheFile) throws PlatformDataException {
        log.debug("Parsowanie pliku: " + cacheFile.getAbsolutePath());
        // Clears the previous selection and photos first, so a response without a success key
        // leaves the selection empty rather than stale.
        cleanUp();
        String content = FileUtils.readFile(cacheFile);
        Map<String, Object> jsonResponse = JSONObject.fromObject(content);
        // A response lacking a success key is ignored without error.
        if (jsonResponse == null || !jsonResponse.containsKey("success")) {
            return;
        }

        // success must be a JSON boolean; the cast fails on any other type.
        boolean success = (Boolean) jsonResponse.get("success");
        if (success && jsonResponse.containsKey("data")) {
            boolean singleObject = true;
            // data may be an array of listings or a single listing object; both go through
            // parseProperty.
            if (jsonResponse.get("data") instanceof JSONArray)
                singleObject = false;
            if (!singleObject) {
                JSONArray data = (JSONArray) jsonResponse.get("data");
                for (int i = 0; i < data.size(); i++) {
                    parseProperty((Map<String, Object>) data.get(i));
                }
            } else {
                parseProperty((Map<String, Object>) jsonResponse.get("data"));
            }
        } else if (!success) {
            //data nie powinno byc puste, ale error istnieje
            throw new PlatformDataException((String) jsonResponse.get("error"));
        }
    }

    /**
     * Returns the raw JSON of the contact request for one property, or null for a null property.
     * It has its own cache file, named from the MD5 of the contact URL, and follows the same
     * five-minute freshness rule as the list, without a force option or status reporting.
     */
    @SuppressWarnings("unchecked")
	private String getContactData(Property property) throws PlatformDataException {
        if (property == null) return null;
        StringBuffer jsonURL = new StringBuffer();
        jsonURL.append(System.getProperty("com.seldafen.wspon.url", "https://asariweb.pl/") + "apiListing/contact?id=" + property.getId());
        jsonURL.append("&userId=" + Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.user.id"));
        jsonURL.append("&loginToken=" + Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.login.token"));

        File cacheFile = new File(tempDir + "/" + PlatformEncrypter.MD5(jsonURL.toString()) + ".am");
        if (!cacheFile.exists() || (cacheFile.lastModified() < System.currentTimeMillis() - (5 * 60L * 1000L))) {
            downloadData(jsonURL.toString(), cacheFile, null);
        }

        return FileUtils.readFile(cacheFile);
    }

    /**
     * Builds the offering agent of a property from the agent object of its contact response. The
     * result is null for a null property, a response without a success key, success without data,
     * or an agent that is missing or JSON null. A false success throws with the response's error
     * text.
     */
    @Override
    public OfferBankAgent getOfferBankAgent(Property property) throws PlatformDataException {
        String content = getContactData(property);
        if (content == null) return null;

        Map<String, Object> jsonResponse = JSONObject.fromObject(content);
        if (jsonResponse == null || !jsonResponse.containsKey("success")) {
            return null;
        }

        boolean success = (Boolean) jsonResponse.get("success");
        if (success && jsonResponse.containsKey("data")) {
            @SuppressWarnings("unchecked")
			Map<String, Object> dataItem = (Map<String, Object>) jsonResponse.get("data");

            Person person = getAgent(dataItem.get("agent"));
            if (person != null) {
                OfferBankAgent agent = new OfferBankAgent();
                // Spring BeanUtils copies each readable Person property onto the matching writable
                // property of OfferBankAgent.
                BeanUtils.copyProperties(person, agent);
                return agent;
            }
        } else if (!success) {
            //data nie powinno byc puste, ale error istnieje
            throw new PlatformDataException((String) jsonResponse.get("error"));
        }
        return null;
    }

    /**
     * Returns the data object of the single-listing request for the given id. It returns null when
     * the response has no success key, success is false, or there is no data; unlike the list and
     * contact paths, a false success does not throw. Responses are cached for five minutes like
     * the other requests.
     */
    @SuppressWarnings("unchecked")
	private Map<String, Object> getPropertyDetailMap(int propertyId) throws PlatformDataException {
        StringBuffer jsonURL = new StringBuffer();
        jsonURL.append(System.getProperty("com.seldafen.wspon.url", "https://asariweb.pl/") + "apiListing/get?id=" + propertyId);
        jsonURL.append("&userId=" + Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.user.id"));
        jsonURL.append("&loginToken=" + Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.login.token"));

        File cacheFile = new File(tempDir + "/" + PlatformEncrypter.MD5(jsonURL.toString()) + ".am");
        if (!cacheFile.exists() || (cacheFile.lastModified() < System.currentTimeMillis() - (5 * 60L * 1000L))) {
            downloadData(jsonURL.toString(), cacheFile, null);
        }

        String content = FileUtils.readFile(cacheFile);
        Map<String, Object> jsonResponse = JSONObject.fromObject(content);
        if (jsonResponse == null || !jsonResponse.containsKey("success")) return null;

        boolean success = (Boolean) jsonResponse.get("success");
        if (success && jsonResponse.containsKey("data")) {
            return (Map<String, Object>) jsonResponse.get("data");
        }
        return null;
    }

    /**
     * Converts one listing object into a Property and its four parameter objects and adds them to
     * the selection; listings without an id are skipped. Each accepted listing triggers one detail
     * request, served from cache when fresh, so parsing a list of N listings can mean N downloads.
     */
    @SuppressWarnings("unchecked")
	private void parseProperty(Map<String, Object> dataItem) {
        if (!dataItem.containsKey("id")) return;

        // getInt turns a JSON null id into 0.
        Property property = new Property(getInt(dataItem.get("id")));
        property.setOfferSource("wspon");
        // Defaults to the login of the current session's agency; the company name replaces it
        // below when one is given.
        property.setSourceAgencyLogin(Platform5000UI.getSession().getAgencyData().getLogin());
        property.setCustomer(getCustomer());

        if (dataItem.containsKey("listingId")) {
            property.setOryginalId(getString(dataItem.get("listingId")));

            // The sale and rent flags come from the last character of listingId: S sets sale, W
            // sets rent. Any other ending falls back to sale, so exactly one flag ends up set.
            boolean sale = isSale(dataItem.get("listingId"));
            boolean rent = isRent(dataItem.get("listingId"));

            if (!sale && !rent) sale = true;

            property.setSale(sale);
            property.setRent(rent);
            // getOfferType returns null when no offer type matches the suffix, and that value is
            // passed on as is.
            property.addOfferType(getOfferType(dataItem.get("listingId")));
        }

        if (dataItem.containsKey("company")) {
            Agency agency = getAgency(dataItem.get("company"));
            // A missing or empty company name keeps the session agency login.
            if (agency != null && agency.getName() != null && !"".equals(agency.getName())) {
                property.setSourceAgencyLogin(agency.getName());
            }
        }

        if (dataItem.containsKey("user")) {
            // The listing's user object becomes the acting agent, copied property by property from
            // a Person.
            Person person = getAgent(dataItem.get("user"));
            if (person != null) {
                Agent agent = new Agent();
                BeanUtils.copyProperties(person, agent);
                property.setActualAgent(agent);
            }
        }

        if (dataItem.containsKey("location")) {
            property.setLocation(getLocation(dataItem.get("location")));
        }

        if (dataItem.containsKey("street")) {
            // The street is tied to the location set just above, or to null when the listing has
            // no location key.
            property.setStreet(getStreet(dataItem.get("street"), property.getLocation()));
        }

        if (dataItem.containsKey("price")) {
            // Sale takes precedence over rent; with neither flag set, the price is dropped.
            if (property.isSale()) property.setSalePrice(getPrice(dataItem.get("price")));
            else if (property.isRent()) property.setRentPrice(getPrice(dataItem.get("price")));
        }

        if (dataItem.containsKey("status")) {
            // The first argument selects the platform dictionary in which the raw text value is
            // looked up.
            property.setOfferState(getDictionaryValue(43, dataItem.get("status")));
        }

        if (dataItem.containsKey("dateCreated")) {
            property.setCreateDate(getDate(dataItem.get("dateCreated")));
        }

        if (dataItem.containsKey("actualisationDate")) {
            property.setUpdateDate(getDate(dataItem.get("actualisationDate")));
        }

        if (dataItem.containsKey("exportsToPortalsEnabled")) {
            // A JSON null counts as false here.
            property.setSendToInternet(getBool(dataItem.get("exportsToPortalsEnabled")));
        }

        // A failed detail download is printed, and the listing is still added with empty parameter
        // objects and no photos.
        Map<String, Object> detailItem = null;
        try {
            detailItem = getPropertyDetailMap(getInt(dataItem.get("id")));
        } catch (PlatformDataException e) {
            e.printStackTrace();
        }

        // All four parameter objects are created for every listing, even one without details, so
        // getById(Class, id) finds an entry for each offer in the selection.
        PropertyDetails propertyDetails = new PropertyDetails();
        propertyDetails.setOfferId(property.getId());
        PropertyDetails2 propertyDetails2 = new PropertyDetails2();
        propertyDetails2.setOfferId(property.getId());
        PropertyDescription propertyDescription = new PropertyDescription();
        propertyDescription.setOfferId(property.getId());
        PropertyRoomsDescription propertyRoomsDescription = new PropertyRoomsDescription();
        propertyRoomsDescription.setOfferId(property.getId());

        if (detailItem != null) {
            if (detailItem.containsKey("images")) {
                // Each image with an id becomes a Photo whose file name is a URL: the
                // com.seldafen.wspon.img.url property or its default, then normal/, then the image
                // id. Images without an id are skipped and not counted.
                JSONArray data = (JSONArray) detailItem.get("images");
                for (int i = 0; i < data.size(); i++) {
                    Map<String, Object> imageItem = (Map<String, Object>) data.get(i);
                    if (!imageItem.containsKey("id")) {
                        continue;
                    }
                    Photo photo = new Photo();
                    photo.setPropertyID(property.getId());
                    photo.setFilename(System.getProperty("com.seldafen.wspon.img.url", "http://img.asariweb.pl/") + "normal/" + imageItem.get("id"));
                    // The count rises by one for each registered photo, starting from whatever a
                    // new Property holds.
                    property.setPhotoCount(property.getPhotoCount() + 1);

                    WSPONPropertiesPhotoManager.getDefault().add(photo);
                }
            }

            // Numeric fields go through getInt, so a JSON null becomes 0, while a decimal value
            // such as 54.5 makes Integer.parseInt throw a NumberFormatException that nothing here
            // catches.
            if (detailItem.containsKey("totalArea"))
                propertyDetails.setTotalArea(getInt(detailItem.get("totalArea")));
            if (detailItem.containsKey("lotArea"))
                property.setPlotArea(getInt(detailItem.get("lotArea")));
            if (detailItem.containsKey("noOfFloors"))
                property.setFloorsNr(getInt(detailItem.get("noOfFloors")));
            if (detailItem.containsKey("floorNo"))
                property.setFloor(getInt(detailItem.get("floorNo")));
            if (detailItem.containsKey("description"))
                propertyDescription.setDescription(getString(detailItem.get("description")));
            // priceM2 follows the same sale-before-rent rule as the price.
            if (detailItem.containsKey("priceM2")) {
                if (property.isSale()) property.setSalePriceM2(getPrice(detailItem.get("priceM2")));
                else if (property.isRent()) property.setRentPriceM2(getPrice(detailItem.get("priceM2")));
            }

            if (detailItem.containsKey("buildingType"))
                property.setBuildingType(getDictionaryValue(2, detailItem.get("buildingType")));
            if (detailItem.containsKey("buildingCondition"))
                propertyDetails.setBuildingCondition(getDictionaryValue(53, detailItem.get("buildingCondition")));
            if (detailItem.containsKey("yearBuilt"))
                property.setBuildYear(getInt(detailItem.get("yearBuilt")));
            if (detailItem.containsKey("elevator"))
                propertyDetails.setElevator(getBoolean(detailItem.get("elevator")));
            if (detailItem.containsKey("garage"))
                propertyDetails.setGarage(getBoolean(detailItem.get("garage")));
            if (detailItem.containsKey("closedHousingEstate"))
                propertyDetails2.setClosedComplex(getBoolean(detailItem.get("closedHousingEstate")));
            if (detailItem.containsKey("monitoring"))
                propertyDetails.setMonitoring(getBoolean(detailItem.get("monitoring")));
            if (detailItem.containsKey("accessControl"))
                propertyDetails.setAccessControl(getBoolean(detailItem.get("accessControl")));
            if (detailItem.containsKey("internet"))
                propertyDetails.setInternet(getBoolean(detailItem.get("internet")));
            if (detailItem.containsKey("gas"))
                propertyDetails.setGas(getBoolean(detailItem.get("gas")));
            if (detailItem.containsKey("electricity"))
                propertyDetails.setElectricity(getBoolean(detailItem.get("electricity")));
            if (detailItem.containsKey("sewerage"))
                propertyDetails.setSewerage(getBoolean(detailItem.get("sewerage")));
            if (detailItem.containsKey("swimmingPool"))
                propertyDetails.setSwimmingPool(getBoolean(detailItem.get("swimmingPool")));
            if (detailItem.containsKey("fitness"))
                propertyDetails.setFitness(getBoolean(detailItem.get("fitness")));
            if (detailItem.containsKey("attic"))
                propertyDetails2.setAttic(getBoolean(detailItem.get("attic")));


            if (detailItem.containsKey("heatingType"))
                propertyDetails.setHeatingType(getDictionaryValue(24, detailItem.get("heatingType")));
            if (detailItem.containsKey("fireplace"))
                propertyDetails2.setFireplace(getBoolean(detailItem.get("fireplace")));
            if (detailItem.containsKey("noOfBedrooms"))
                propertyDetails2.setBedroomsNr(getInt(detailItem.get("noOfBedrooms")));
            if (detailItem.containsKey("noOfRooms"))
                property.setRoomsNr(getInt(detailItem.get("noOfRooms")));
            if (detailItem.containsKey("kitchenType"))
                propertyDetails.setKitchenType(getDictionaryValue(31, detailItem.get("kitchenType")));
            if (detailItem.containsKey("noOfBathrooms"))
                propertyDetails2.setBathroomsNr(getInt(detailItem.get("noOfBathrooms")));
            if (detailItem.containsKey("bathroomArea"))
                propertyDetails2.setBathroomArea(getInt(detailItem.get("bathroomArea")));
            if (detailItem.containsKey("balconyArea"))
                propertyDetails2.setBalconyArea(getInt(detailItem.get("balconyArea")));

            if (detailItem.containsKey("smokeDetectors"))
                propertyDetails.setSmokeMoveDetector(getBoolean(detailItem.get("smokeDetectors")));
        }

        // Adding to the selection is the last step, so an exception while reading the fields
        // leaves no entry for this listing in the list or maps, though photos already registered
        // stay with the photo manager.
        properties.add(property);
        // A second listing with the same id replaces the earlier parameter objects in the maps,
        // while both Property objects stay in the list.
        details.put(property.getId(), propertyDetails);
        details2.put(property.getId(), propertyDetails2);
        descriptions.put(property.getId(), propertyDescription);
        roomsDescriptions.put(property.getId(), propertyRoomsDescription);
    }

    /**
     * Missing or JSON null gives 0.
     */
    private int getInt(Object value) {
        return getInteger(value) != null ? getInteger(value) : 0;
    }

    /**
     * Parses the text form of the value, so a number and its string both work: 12 and "12" both
     * give 12. Null or JSON null gives null.
     */
    private Integer getInteger(Object value) {
        return value != null && !(value instanceof JSONNull) ? Integer.parseInt("" + value) : null;
    }

    /**
     * Same rule as getInteger: 3.5 and "3.5" both give 3.5f.
     */
    private Float getFloat(Object value) {
        return value != null && !(value instanceof JSONNull) ? Float.parseFloat("" + value) : null;
    }

    /**
     * Missing or JSON null becomes false.
     */
    private boolean getBool(Object value) {
        return getBoolean(value) != null ? getBoolean(value) : false;
    }

    /**
     * The value must already be a Boolean; a string such as "true" fails the cast.
     */
    private Boolean getBoolean(Object value) {
        return value != null && !(value instanceof JSONNull) ? (Boolean) value : null;
    }

    /**
     * Non-string values fail the cast instead of being converted.
     */
    private String getString(Object value) {
        return value != null && !(value instanceof JSONNull) ? (String) value : null;
    }

    /**
     * Each listing gets its own new Customer whose only employee, also set as the main employee,
     * carries the fixed name and surname shown.
     */
    private Customer getCustomer() {
        Employe employe = new Employe();
        employe.setName("Brak");
        employe.setSurname("Danych");
        Customer customer = new Customer();
        customer.add(employe);
        customer.setMainEmploye(employe);
        return customer;
    }

    /**
     * Returns an Agency carrying only the name, or null for missing or JSON null input; an object
     * without a name gives an Agency with a null name.
     */
    @SuppressWarnings("unchecked")
	private Agency getAgency(Object value) {
        if (value == null || value instanceof JSONNull) return null;
        Map<String, Object> dataItem = (Map<String, Object>) value;
        Agency agency = new Agency();
        if (dataItem.containsKey("name")) agency.setName(getString(dataItem.get("name")));

        return agency;
    }

    /**
     * Maps whichever contact fields are present onto a new Person; absent keys leave fields unset,
     * so even an empty object returns a Person, not null.
     */
    @SuppressWarnings("unchecked")
	private Person getAgent(Object value) {
        if (value == null || value instanceof JSONNull) return null;
        Map<String, Object> dataItem = (Map<String, Object>) value;
        Person person = new Person();
        if (dataItem.containsKey("firstName")) person.setName(getString(dataItem.get("firstName")));
        if (dataItem.containsKey("lastName")) person.setSurname(getString(dataItem.get("lastName")));
        if (dataItem.containsKey("phoneNumber")) person.setPhone(getString(dataItem.get("phoneNumber")));
        if (dataItem.containsKey("email")) person.setEmail(getString(dataItem.get("email")));
        if (dataItem.containsKey("ggNumber")) person.setGg(getString(dataItem.get("ggNumber")));
        if (dataItem.containsKey("skypeUser")) person.setSkype(getString(dataItem.get("skypeUser")));

        return person;
    }

    /**
     * Builds a location chain from fullName, a slash-separated path with an optional leading
     * slash. Parts become, in order, province, district and commune or town, and the fourth and
     * any further parts become localities. Each part's parent is the location built for the
     * previous part, starting from the root location, and the last one is returned, all with id 0.
     * Example: /A/B/C gives C as COMMUNE_TOWN, whose parent B is a DISTRICT under province A.
     */
    @SuppressWarnings("unchecked")
	private Location getLocation(Object value) {
        if (value != null && !(value instanceof JSONNull)) {
            Map<String, Object> dataItem = (Map<String, Object>) value;
            if (dataItem.containsKey("fullName")) {
                String fullName = (String) dataItem.get("fullName");
                // Without this, the leading slash would yield an empty first part taken as the
                // province.
                if (fullName.startsWith("/"))
                    fullName = fullName.substring(1);
                Location parent = Platform5000UI.getDefault().getLocationDAO().getRootLocation();
                Location location = null;
                LocationType locationType = LocationType.PROVINCE;
                String[] parts = fullName.split("/");
                for (int i = 0; i < parts.length; i++) {
                    switch (i) {
                        case 0:
                            locationType = LocationType.PROVINCE;
                            break;
                        case 1:
                            locationType = LocationType.DISTRICT;
                            break;
                        case 2:
                            locationType = LocationType.COMMUNE_TOWN;
                            break;
                        case 3:
                            locationType = LocationType.LOCALITY;
                            break;
                        default:
                            locationType = LocationType.LOCALITY;
                    }
                    location = new Location(0, locationType, parent, parts[i]);
                    parent = new Location(0, locationType, parent, parts[i]);
                }
                return location;
            } else if (dataItem.containsKey("name"))
                return new Location(0, LocationType.LOCALITY, (String) dataItem.get("name"));
        }
        // Reached for missing or JSON null input and for an object with neither fullName nor name;
        // an object with only a name gives a parentless locality.
        return null;
    }

    /**
     * Builds a Street with id 0 from the object's name; a missing name gives a Street with a null
     * name, not a null Street.
     */
    @SuppressWarnings("unchecked")
	private Street getStreet(Object value, Location city) {
        if (value == null || value instanceof JSONNull) return null;
        Map<String, Object> dataItem = (Map<String, Object>) value;

        return new Street(0, (String) dataItem.get("name"), city);
    }

    /**
     * Checks only the last character of the text form; parseProperty combines the result with
     * isRent.
     */
    private boolean isSale(Object value) {
        if (value != null && !(value instanceof JSONNull)) {
            if (value.toString().endsWith("S")) return true;
        }
        return false;
    }

    private boolean isRent(Object value) {
        if (value != null && !(value instanceof JSONNull)) {
            if (value.toString().endsWith("W")) return true;
        }
        return false;
    }

    /**
     * Looks at the last two characters of listingId: M, D, G, L or O followed by S or W. It
     * returns the first platform offer type whose code matches: 1 for M, 2 for D, 3 for G, 4 for L
     * and O. Example: a listingId ending in DW returns the offer type with code 2; it returns null
     * when none matches.
     */
    private OfferType getOfferType(Object value) {
        if (value != null && !(value instanceof JSONNull)) {
            for (OfferType type : Platform5000UI.getDefault().getOfferTypes()) {
                if (type.getType() == 1 && (value.toString().endsWith("MS") || value.toString().endsWith("MW")))
                    return type;
                else if (type.getType() == 2 && (value.toString().endsWith("DS") || value.toString().endsWith("DW")))
                    return type;
                else if (type.getType() == 3 && (value.toString().endsWith("GS") || value.toString().endsWith("GW")))
                    return type;
                else if (type.getType() == 4 && (value.toString().endsWith("LS") || value.toString().endsWith("LW")))
                    return type;
                else if (type.getType() == 4 && (value.toString().endsWith("OS") || value.toString().endsWith("OW")))
                    return type;
            }
        }
        return null;
    }

    /**
     * A JSON null or any non-object value gives null. Otherwise the amount is parsed as a Float
     * and may be null, and the currency text is wrapped in a Currency.
     */
    @SuppressWarnings("unchecked")
	private Price getPrice(Object value) {
        if (value == null || !(value instanceof Map)) return null;
        Map<String, Object> data = (Map<String, Object>) value;

        return new Price(getFloat(data.get("amount")), new Currency(getString(data.get("currency"))));
    }

    /**
     * Looks the raw text up in dictionary dict; a non-string value fails the cast. The manager is
     * created once, with setAutoCreateValues(true), and reused for every later lookup.
     */
    private DictionaryValue getDictionaryValue(int dict, Object value) {
        if (value != null && !(value instanceof JSONNull)) {
            if (dictionaryManager == null) {
                dictionaryManager = new FileDictionaryManager();
                dictionaryManager.setAutoCreateValues(true);
            }
            return dictionaryManager.get(dict, (String) value);
        }
        return null;
    }

    /**
     * Parses the pattern yyyy-MM-dd HH:mm:ss with a fresh formatter on each call in the default
     * time zone. Unparseable text is printed and gives null, as does a missing or JSON null value.
     */
    private Date getDate(Object value) {
        try {
            return value != null && !(value instanceof JSONNull) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) value) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Re-imports with the last filter when the selection is empty, then scans the list returned by
     * the no-argument getHeaders for the id; null when absent.
     */
    public Property getById(int id) throws PlatformDataException {
        if ((properties == null || properties.size() == 0) && getLastFilter() != null) importData(getLastFilter());
        for (Property p : getHeaders()) {
            if (p.getId() == id) return p;
        }

        return null;
    }

    /**
     * Returns the parameter object of the requested class for the offer, or null. An unsupported
     * class logs a warning, while a supported class with no entry for the id returns null without
     * a warning.
     */
    @SuppressWarnings("unchecked")
	public OfferParametrs getById(Class clazz, int id) {
        if (PropertyDetails.class.equals(clazz)) return details.get(id);
        else if (PropertyDetails2.class.equals(clazz)) return details2.get(id);
        else if (PropertyDescription.class.equals(clazz)) return descriptions.get(id);
        else if (PropertyRoomsDescription.class.equals(clazz)) return roomsDescriptions.get(id);

        log.warn("Brak parametrów typu " + clazz.getName() + " dla oferty numer " + id);
        return null;
    }

    /**
     * The locale is ignored; same lookup as getById(Class, int).
     */
    @SuppressWarnings("unchecked")
	public OfferParametrs getById(Class clazz, int id, Locale locale) {
        return getById(clazz, id);
    }

    /**
     * force is ignored; the maps are read without any download.
     */
    @SuppressWarnings("unchecked")
	public OfferParametrs getById(Class clazz, boolean force, int id) {
        return getById(clazz, id);
    }

    /**
     * {@inheritDoc}
     */
    public Property getByOryginalId(String source, String sourceAgencyLogin, String id)
            throws PlatformDataException {
        // Any null or empty argument gives null before anything is imported.
        if (source == null || "".equals(source)) return null;
        if (sourceAgencyLogin == null || "".equals(sourceAgencyLogin)) return null;
        if (id == null || "".equals(id)) return null;
        // Same re-import rule as getById(int).
        if ((properties == null || properties.size() == 0) && getLastFilter() != null) importData(getLastFilter());

        // Locks the list object current at this moment for the duration of the scan.
        synchronized (properties) {
            for (Property p : properties) {
                // All three must match: the source, the source agency login and the listingId text
                // stored as the original id.
                if (source.equals(p.getOfferSource()) &&
                        sourceAgencyLogin.equals(p.getSourceAgencyLogin()) &&
                        id.equals(p.getOryginalId())) return p;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public List<Property> getBySecondaryId(String[] ids) throws PlatformDataException {
        // Properties without a secondary id are skipped, and each property is added at most once
        // because the inner loop stops at its first matching id.
        List<Property> found = new ArrayList<Property>();
        for (Property p : getHeaders()) {
            if (p.getSecondaryId() == null) continue;
            for (String id : ids) {
                if (p.getSecondaryId().equals(id)) {
                    found.add(p);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * {@inheritDoc}
     */
    public List<Property> getHeaders(Filter filtr, boolean force, SendStatusWriter statusWriter)
            throws PlatformDataException {
        // The cast requires a FilterInType. The whole selection is rebuilt and then filtered
        // locally, so the result is always a subset of the downloaded list.
        importData((FilterInType) filtr, force, statusWriter);
        return getFilterImpl().accept(filtr, properties);
    }

    /**
     * Zwraca ostatni użyty filtr.
     *
     * @return ostatni użyty filtr
     */
    public FilterInType getLastFilter() {
        return lastFilter;
    }

    /**
     * Zwraca implementację filtra
     */
    public PropertyFilterImpl getFilterImpl() {
        return filterImpl;
    }

    /**
     * {@inheritDoc}
     */
    public void cleanUp() {
        // New collections are assigned rather than the old ones emptied, so any earlier reference
        // to the old list or maps keeps its contents.
        properties = new ArrayList<Property>();
        details = new HashMap<Integer, PropertyDetails>();
        details2 = new HashMap<Integer, PropertyDetails2>();
        descriptions = new HashMap<Integer, PropertyDescription>();
        roomsDescriptions = new HashMap<Integer, PropertyRoomsDescription>();
        // Photos registered by parseProperty are dropped along with the selection.
        WSPONPropertiesPhotoManager.getDefault().clearPhotos();
    }
}
