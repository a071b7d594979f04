/*
 * Reads an offer export XML stream with SAX and builds model objects from it: properties with
 * their detail, second-detail and description records, requests with filter criteria, customers,
 * photos, documents, room lists and dictionary entries. The caller sets the dictionary manager,
 * location service, offer types and agent resolver, calls parse(), and then reads the result maps
 * and lists. startElement opens state by raising processing flags and creating objects, characters
 * collects text into dataBuffer, and endElement closes that state and sends leaf text to setParam.
 * Location parts are held in string fields until the location element closes, and then
 * processLocation resolves them through the location service.
 */
package com.seldafen.platform3000.model.xml;

import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.RequestFilter;
import com.seldafen.platform3000.model.RoomsDescription;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.FieldAccessException;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IDictionaryAdvancedManager;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IDictionaryTranslationManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.ILocationTranslationDAO;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX content handler, so all parsing state lives in fields shared between
 * startElement, characters and endElement. Result collections only grow, so one instance is meant
 * for one stream.
 */
public class OfferFileParser extends DefaultHandler {

	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Used for every dictionary lookup. When it implements IDictionaryAdvancedManager it also
	 * receives the dictionaries and values defined in the file, and when it implements
	 * IDictionaryTranslationManager it is given each offer as it opens.
	 */
	protected IDictionaryManager dictionary;
	/**
	 * Resolves location, locality and street names. It gets the file's source if it is
	 * IOfferSourceAware and each opened offer if it is ILocationTranslationDAO.
	 */
	protected ILocationDAO locationService;

	/**
	 * Result maps are keyed by offer id, so a second offer with the same id replaces the first.
	 */
	protected Map<Integer, Request> requests = new HashMap<Integer, Request>();
	protected Map<Integer, Property> properties = new HashMap<Integer, Property>();
	protected Map<Integer, PropertyDetails> details = new HashMap<Integer, PropertyDetails>();
	protected Map<Integer, PropertyDetails2> details2 = new HashMap<Integer, PropertyDetails2>();
	protected Map<Integer, PropertyDescription> descriptions = new HashMap<Integer, PropertyDescription>();
	/**
	 * Filled at roomList start, keyed by the property open at that moment.
	 */
	protected Map<Integer, PropertyRoomsDescription> roomsDescriptions = new HashMap<Integer, PropertyRoomsDescription>();
	/**
	 * Photos and documents of every property share one list each; each entry carries its property
	 * id.
	 */
	protected List<Photo> photos = new ArrayList<Photo>();
	protected List<OfferDocument> documents = new ArrayList<OfferDocument>();
	protected Map<Integer, Customer> customers = new HashMap<Integer, Customer>();
	/**
	 * Only types in this list can be attached to an offer, matched on name and type name when a
	 * type element is read.
	 */
	protected List<OfferType> types = new ArrayList<OfferType>();

	/**
	 * Turns the text of AGENT-typed fields into Agent objects; when it is null such fields are
	 * skipped with a debug log.
	 */
	protected IAgentResolver agentResolver;

	/**
	 * The property or request currently open. It receives sale and rent flags, offer types,
	 * archive data and the customer, and is null between offers.
	 */
	protected Offer actualOffer;
	protected Request request;
	protected Property property;
	protected PropertyDetails detail;
	protected PropertyDetails2 detail2;
	protected PropertyDescription description;
	protected PropertyRoomsDescription roomsDescription;
	protected RoomsDescription roomDescription;
	protected Investment investment;
	protected Customer customer;
	protected Employe employe;
	protected Photo photo;
	protected OfferDocument document;

	/**
	 * Gathers the line children of a description element, each followed by a CRLF, until the
	 * description closes.
	 */
	protected StringBuffer descriptionBuffer;
	protected StringBuffer notesBuffer;
	/**
	 * Text of the element most recently started; it is recreated at each non-offer element start
	 * and cleared at most element ends.
	 */
	protected StringBuffer dataBuffer;
	protected String actualTagName;
	protected Currency criteriaCurrency;
	protected Location parsedLocation;
	/**
	 * Raw location part names, collected between location start and end and consumed by
	 * processLocation.
	 */
	protected String locationRoot;
	protected String province, district, town, commune, locality, quarter, neighborhood, street;
	protected LocationType commune_type;
	
	/**
	 * Context flags raised at an element start and lowered at its end; setParam reads them to
	 * decide where a leaf value belongs.
	 */
	protected boolean requestProcesing 		= false;
	protected boolean propertyProcesing 	= false;
	protected boolean deletedProcesing 		= false;
	protected boolean customerProcesing 	= false;
	protected boolean employesProcesing 	= false;
	protected boolean personProcesing 		= false;
	protected boolean identificationProcesing=false;
	protected boolean locationProcesing		= false;
	protected boolean filterProcesing		= false;
	protected boolean photoProcesing		= false;
	protected boolean documentProcesing		= false;
	protected boolean investmentProcesing   = false;
	protected boolean dictionaryProcesing   = false;

	/**
	 * Zero means no dictionary element is open or its id could not be parsed, and in that case no
	 * values are stored.
	 */
	protected int dictionaryId = 0;

	protected List<DictionaryValue> dictionaryValues;
	protected String dictionaryName;
	
	/**
	 * Criterion state of the request filter being read: the name is the element carrying a
	 * relation attribute, the relation is its integer bitmask, and value, from, to or items are
	 * filled by its children.
	 */
	protected RequestFilter filter;
	protected String criteriaProcesingName;
	protected int criteriaProcesingRelation	= 0;
	protected Comparable criteriaProcesingValue, criteriaProcesingFrom, criteriaProcesingTo;
	protected List<Comparable> criteriaProcesingItems;

	private SAXParser sax;
	private InputStream input;
	private Source offerSource;
	private String agencyLogin;
	
	private boolean roomListProcesing = false;
	private boolean actualAgentProcesing;
	private Agent actualAgent = null;
	/**
	 * Id of the dictionary value element being read, stored with its text at the element's end.
	 */
	private int dictionaryValueId;
	/**
	 * Raised only after the SAX parse returns without an exception.
	 */
	private boolean parsed = false;

	/**
	 * Taken from the canonicalId attribute of the latest non-offer element and reset to 0 when
	 * that attribute is absent or not a number. It therefore belongs to the element whose end uses
	 * it in dictionary lookups.
	 */
	private int fieldCanonicalId = 0;
	private boolean isCanonical = false;

	/**
	 * The stream is only stored here; it is read when parse() runs.
	 */
	public OfferFileParser(InputStream input) {
		this.input = input;
	}

	/**
	 * Creates a new Xerces parser on each call and registers this instance as its content handler.
	 */
	public void parse() throws SAXException, IOException {
		sax = new SAXParser();
		// External general and parameter entities and external DTD loading are switched off, so
		// the parser does not fetch anything beyond the given stream.
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		sax.setContentHandler(this);
		sax.parse(new InputSource(input));

		// Stays false when parse throws, letting callers tell a complete parse from an aborted
		// one.
		parsed = true;
	}

	public boolean isParsed() {
		return parsed;
	}

	@Override
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
	}

	public String getAgencyLogin() {
		return agencyLogin;
	}

	/**
	 * Property and request elements create the offer and then drop to the tail, which applies sale
	 * and rent flags and hands the offer to translation-aware services. Every other element goes
	 * through the large block, which ends by creating a fresh dataBuffer. The price, type,
	 * actualAgent, description and notes branches return early, so they get no new buffer and do
	 * not update the canonical attributes.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		actualTagName = localName;

		// The root element's source attribute picks the Source from SourceList, and that Source is
		// then passed to any source-aware service.
		if("platform5k".equals(localName)) {
			offerSource = SourceList.getInstance().get(attributes.getValue("source"));

			if(locationService instanceof IOfferSourceAware) {
				((IOfferSourceAware) locationService).setOfferSource(offerSource);
			}
			if(dictionary instanceof IOfferSourceAware) {
				((IOfferSourceAware) dictionary).setOfferSource(offerSource);
			}
		}
		
		if("agency".equals(localName)) {
			agencyLogin = attributes.getValue("login");
		}
		
		if("deleted".equals(localName)) {
			deletedProcesing = true;
		}

		// The id attribute is stripped of all non-digits before parsing, so "P-0123" becomes 123.
		// A blank offerSource attribute counts as missing, and the property then falls back to the
		// file source's id.
		if("property".equals(localName)) {
			String thisOfferSource = attributes.getValue("offerSource");
			if(thisOfferSource != null && "".equals(thisOfferSource.trim())) {
				thisOfferSource = null;
			}
			
			property = new Property(Integer.parseInt(attributes.getValue("id").replaceAll("[^0-9]+", "")));
			property.setSecondaryId(attributes.getValue("number"));
			property.setOfferSource((thisOfferSource != null ? thisOfferSource : (offerSource != null ? offerSource.getId() : null)));
			property.setOryginalId(attributes.getValue("oryginalId"));
			property.setSourceAgencyLogin(attributes.getValue("sourceAgencyLogin"));
			// An empty or missing sourceAgencyLogin falls back to the login of the enclosing
			// agency element.
			if(property.getSourceAgencyLogin() == null || "".equals(property.getSourceAgencyLogin())) property.setSourceAgencyLogin(agencyLogin);
			property.setEditable("1".equals(attributes.getValue("editable")));
			// A property is marked deleted either by its own attribute or by lying inside a
			// deleted element.
			property.setDeleted("1".equals(attributes.getValue("deleted")) || deletedProcesing);
			
			// The companion records share the property id and are stored in their maps when the
			// property closes.
			detail = new PropertyDetails();
			detail.setOfferId(property.getId());
			
			detail2 = new PropertyDetails2();
			detail2.setOfferId(property.getId());
			
			description = new PropertyDescription();
			description.setOfferId(property.getId());
			
			actualOffer = property;
			
			propertyProcesing = true;
			requestProcesing = false;
		}

		// Unlike the property branch, a blank offerSource attribute is kept here as it is, and
		// only a missing one falls back to the file source.
		if("request".equals(localName)) {
			String thisOfferSource = attributes.getValue("offerSource");
			request = new Request(Integer.parseInt(attributes.getValue("id").replaceAll("[^0-9]+", "")));
			request.setSecondaryId(attributes.getValue("number"));
			request.setOfferSource((thisOfferSource != null ? thisOfferSource : (offerSource != null ? offerSource.getId() : null)));
			request.setOryginalId(attributes.getValue("oryginalId"));
			request.setSourceAgencyLogin(attributes.getValue("sourceAgencyLogin"));
			if(request.getSourceAgencyLogin() == null || "".equals(request.getSourceAgencyLogin())) request.setSourceAgencyLogin(agencyLogin);
			actualOffer = request;
			
			propertyProcesing = false;
			requestProcesing = true;
			
			// Reuses the request's first filter when it has one; otherwise the filter element
			// creates and adds one.
			filter = (RequestFilter)request.getFirstFilter();
		}

		if(!"property".equals(localName) && !"request".equals(localName)) {
			// A roomList must sit inside a property because the property id keys the new room
			// collection.
			if("roomList".equals(localName)) {
				roomListProcesing = true;
				
				roomsDescription = new PropertyRoomsDescription();
				roomsDescription.setOfferId(property.getId());
				
				roomsDescriptions.put(property.getId(), roomsDescription);
			}
			
			// The room type comes from dictionary 44 using the type attribute. A lookup failure is
			// logged, and the room keeps no type while still being added.
			if("room".equals(localName) && roomListProcesing) {
				roomDescription = new RoomsDescription();
				roomDescription.setTier("true".equals(attributes.getValue("tier")));
				roomDescription.setRoomName(StringEscapeUtils.unescapeXml(attributes.getValue("name")));

				try {
					roomDescription.setRoomType(dictionary.get(44, attributes.getValue("type")));
				} catch (PlatformDataException e) {
					e.printStackTrace();
					log.warn("Brak typu pomieszczenia w słowniku ("+attributes.getValue("type")+") w ofercie "+property.getId());
				}
				
				try {
					String area = attributes.getValue("area");
					if (area != null && area.length() > 0)
						roomDescription.setRoomArea(Float.parseFloat(area));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					log.warn("Brak powierzchni pomieszczenia w ofercie  "+property.getId());
				}
			}

			// Handles only prices inside a property. The value keeps only digits, commas and dots,
			// and then a trailing ",00", ",0" or "," is removed. For example "1 250 000,00 zł"
			// becomes "1250000,00" and then "1250000". A value such as "12,50" keeps its comma,
			// parseFloat fails, and the error is printed with no price set. A value that is empty
			// after stripping gives 0.
			if("price".equals(localName) && propertyProcesing) {

				try {
					Currency c = new Currency(attributes.getValue("symbol"));
					String priceText = attributes.getValue("value");
					priceText = priceText.replaceAll("[^0-9,\\.]+", "");
					priceText = priceText.replaceAll("\\,00$", "");
					priceText = priceText.replaceAll("\\,0$", "");
					priceText = priceText.replaceAll("\\,$", "");
					Price price = new Price(priceText!=null && !"".equals(priceText)?Float.parseFloat(priceText):0f, c);

					// The type attribute chooses which of the four price slots gets the price;
					// other types are ignored.
					if("sale".equals(attributes.getValue("type"))) {
						property.setSalePrice(price);
					}

					if("salem2".equals(attributes.getValue("type"))) {
						property.setSalePriceM2(price);
					}

					if("rent".equals(attributes.getValue("type"))) {
						property.setRentPrice(price);
					}

					if("rentm2".equals(attributes.getValue("type"))) {
						property.setRentPriceM2(price);
					}
				} catch(NumberFormatException e) {
					String priceText = attributes.getValue("value");
					priceText = priceText.replaceAll("[^0-9,\\.]+", "");
					priceText = priceText.replaceAll("\\,00$", "");
					priceText = priceText.replaceAll("\\,$", "");
					
					System.err.println("Błąd parsowania wartości "+attributes.getValue("value")+", czyli \""+priceText+"\"");
					e.printStackTrace();
				}

				return;
			}

			// Every entry in types that matches both name and type is added, so duplicates in that
			// list are added more than once.
			if("type".equals(localName)) {
				String n = attributes.getValue("name");
				String t = attributes.getValue("type");
				if(n != null && t != null) {
					for(OfferType type:types) {
						if(n.equals(type.getName()) && t.equals(type.getTypeName())) {
							actualOffer.addOfferType(type);
						}
					}
				}
				return;
			}

			// While this flag is up, leaf values go into a lazily created Agent instead of the
			// property.
			if("actualAgent".equals(localName)) {
				actualAgentProcesing = true;
				return;
			}
			
			if("description".equals(localName)) {
				descriptionBuffer = new StringBuffer();
				return;
			}
			
			if ("notes".equals(localName)) {
				notesBuffer = new StringBuffer();
				return;
			}

			// Investment ids are stripped of non-digits like offer ids; the investment is attached
			// to the property when the element closes.
			if("investment".equals(localName)) {
				investment = new Investment(Integer.parseInt(attributes.getValue("id").replaceAll("[^0-9]+", "")));
				investment.setOryginalId(attributes.getValue("oryginalId"));
				investment.setSource(attributes.getValue("source"));
				investment.setName(attributes.getValue("name"));

				investmentProcesing = true;
			}

			// A date that is missing or does not match the date pattern leaves the archive date
			// unset without any log.
			if("archived".equals(localName) && (requestProcesing || propertyProcesing)) {
				actualOffer.setArchived(true);
				actualOffer.setArchivedReason(attributes.getValue("reason"));
				try {
					actualOffer.setArchivedDate(parseDate(attributes.getValue("date")));
				} catch(Exception e) {}
			}

			if(requestProcesing && "filter".equals(localName)) {
				if(filter == null) {
					filter = new RequestFilter();
					request.addFilter(filter);
				}
				filterProcesing = true;
			}

			// Inside a filter, any element with a relation attribute becomes the current
			// criterion, and its element name is later looked up as a Property field. A relation
			// that is not a number clears the criterion so its children are ignored.
			if(filterProcesing && attributes.getValue("relation") != null) {
				try {
					criteriaProcesingName = localName;
					criteriaProcesingRelation = Integer.parseInt(attributes.getValue("relation"));
				} catch(NumberFormatException e) {
					e.printStackTrace();
					log.error("Nieprawidłowe kryteria: "+localName+" "+attributes.getValue("relation"));
					criteriaProcesingName = null;
					criteriaProcesingRelation = 0;
				}
			}

			// An items element switches value collection from single value/from/to into this list,
			// which is used for IN relations.
			if(filterProcesing && "items".equals(localName)) {
				criteriaProcesingItems = new ArrayList<Comparable>();
			}

			// A missing or non-numeric id gives id 0. Such a customer is still attached to the
			// offer but is not stored in customers when it closes.
			if("customer".equals(localName) && actualOffer != null) {
				int cid = 0;
				try {
					if(attributes.getValue("id") != null) cid = Integer.parseInt(attributes.getValue("id"));
				} catch(Exception e) { e.printStackTrace(); }

				customerProcesing = true;
				customer = new Customer(cid);
				customer.setAddress(new Address(0));
				customer.setMainEmploye(new Employe(0));
				actualOffer.setCustomer(customer);
				customer.setSecondaryId(attributes.getValue("number"));

				// Customer type 2 is used for "company" and 1 for anything else, including a
				// missing attribute.
				if("company".equals(attributes.getValue("type"))) {
					customer.setType(2);
				} else {
					customer.setType(1);
				}
			}

			if(customerProcesing && "employes".equals(localName)) {
				employesProcesing = true;
			}

			// Expects an open customer, to which each person is added; default="true" also makes
			// the person the main employe.
			if("person".equals(localName)) {
				personProcesing = true;
				employe = new Employe(0);
				customer.add(employe);
				
				if("true".equals(attributes.getValue("default"))) {
					customer.setMainEmploye(employe);
				}
			}

			if("identification".equals(localName)) {
				identificationProcesing = true;
			}

			// Clears every part so nothing from an earlier location leaks into this one.
			if("location".equals(localName)) {
				locationProcesing = true;
				locationRoot = null;
				province = null;
				district = null;
				commune = null;
				commune_type = null;
				town = null;
				quarter = null;
				neighborhood = null;
				street = null;
				locality = null;
			}
			
			// The type attribute is compared with the numeric ids of the three commune
			// LocationTypes written as text. A missing attribute means mixed, and an unrecognised
			// value leaves commune_type as it was, which is null after a location start.
			if("commune".equals(localName)) {
				String ct = attributes.getValue("type");
				if(ct == null) {
					commune_type = LocationType.COMMUNE_MIXED;
				} else {
					if((LocationType.COMMUNE_MIXED.getId()+"").equals(ct)) {
						commune_type = LocationType.COMMUNE_MIXED;
					} else if((LocationType.COMMUNE_TOWN.getId()+"").equals(ct)) {
						commune_type = LocationType.COMMUNE_TOWN;
					} else if((LocationType.COMMUNE_VILLAGE.getId()+"").equals(ct)) {
						commune_type = LocationType.COMMUNE_VILLAGE;
					}
				}
			}

			// Dictionaries from the file are registered only when the manager is advanced; a
			// non-numeric id turns the dictionary off, so its values are skipped.
			if("dictionary".equals(localName)) {
				try {
					if(dictionary instanceof IDictionaryAdvancedManager) {
						dictionaryProcesing = true;
						dictionaryId = Integer.parseInt(attributes.getValue("id"));
						dictionaryName = attributes.getValue("name");

						IDictionaryAdvancedManager advancedDictionaryManager = (IDictionaryAdvancedManager)dictionary;
						advancedDictionaryManager.putDictionary(new Dictionary(dictionaryId, dictionaryName, Locale.getDefault()));
					}
				} catch(NumberFormatException e) {
					dictionaryProcesing = false;
					dictionaryId = 0;
				}
			}

			// Every from, to and value element sets the currency used for PRICE criteria. It needs
			// both symbol and exchange; otherwise, or when the rate does not parse, it uses PLN at
			// rate 1.
			if("from".equals(localName) || "to".equals(localName) || "value".equals(localName)) {
				if(attributes.getValue("symbol") != null && attributes.getValue("exchange") != null) {
					try {
						criteriaCurrency = new Currency(attributes.getValue("symbol"), Float.parseFloat(attributes.getValue("exchange")));
					} catch(NumberFormatException e) {
						e.printStackTrace();
						log.warn("Błąd parsowania waluty: "+e.getMessage());
						criteriaCurrency = new Currency("PLN", 1f);
					}
				} else {
					criteriaCurrency = new Currency("PLN", 1f);
				}
			}

			// Inside a dictionary, each value element must carry an integer id.
			if("value".equals(localName) && dictionaryProcesing) {
				dictionaryValueId = Integer.parseInt(attributes.getValue("id"));
			}

			if("photos".equals(localName) && propertyProcesing && property != null) {
				String type = attributes.getValue("type");
				// Only the exact type "part_upload" marks a partial photo upload; any other or
				// missing type clears the flag.
				if("part_upload".equals(type)) {
					property.setPhotoPartUpload(true);
				} else {
					property.setPhotoPartUpload(false);					
				}				
			}
			
			// A missing or invalid id or ord becomes 0. The comment text is taken from the element
			// body when it closes.
			if("photo".equals(localName) && propertyProcesing && property != null) {
				photo = null;
				try {
					photo = new Photo(Integer.parseInt(attributes.getValue("id")));
				} catch(Exception e) {
					photo = new Photo(0);
				}
				photo.setFilename(attributes.getValue("src"));
				try {
					photo.setOrder(Integer.parseInt(attributes.getValue("ord")));
				} catch(Exception e) {
					photo.setOrder(0);
				}
				String internet = attributes.getValue("sendToInternet");
				photo.setSendToInternet(internet != null && "1".equals(internet));
				photo.setPropertyID(property.getId());
				photoProcesing = true;
			}

			if("document".equals(localName) && propertyProcesing && property != null) {
				document = null;
				try {
					document = new OfferDocument(Integer.parseInt(attributes.getValue("id")));
				} catch(Exception e) {
					document = new OfferDocument(0);
				}
				document.setFilename(attributes.getValue("src"));
				try {
					// The document type comes from dictionary 54; a lookup failure is logged and
					// the document is kept without a type.
					document.setDocumentType(dictionary.get(54, attributes.getValue("type")));
				} catch (PlatformDataException e) {
					e.printStackTrace();
					log.warn("Brak typu dokumentu w słowniku ("+attributes.getValue("type")+") w ofercie "+property.getId());
				}
				String idData = attributes.getValue("idData");
				document.setIdData(idData != null && "1".equals(idData));
				document.setPropertyID(property.getId());
				documentProcesing = true;
			}

			String cid = attributes.getValue("canonicalId");
			if(cid != null && !"".equals(cid.trim())) {
				try {
					fieldCanonicalId = Integer.parseInt(cid);
				} catch (NumberFormatException e) {
					fieldCanonicalId = 0;
				}
			} else fieldCanonicalId = 0;

			// Only the exact text "true" counts as canonical.
			String icid = attributes.getValue("canonical");
			if(icid != null && !"".equals(icid.trim())) {
				try {
					isCanonical = icid.equals("true");
				} catch (NumberFormatException e) {
					isCanonical = false;
				}
			} else isCanonical = false;

			// Because each start replaces the buffer, only leaf elements keep their text, and text
			// a parent had before its first child is dropped.
			dataBuffer = new StringBuffer();
			return;
		}

		// Reached only for property and request elements, where actualOffer has just been set.
		if(attributes.getValue("sale") != null && "1".equals(attributes.getValue("sale"))) {
			actualOffer.setSale(true);
		}

		if(attributes.getValue("rent") != null && "1".equals(attributes.getValue("rent"))) {
			actualOffer.setRent(true);
		}

		// Passes the newly opened offer to services implementing the translation interfaces.
		if(locationService instanceof ILocationTranslationDAO) {
			((ILocationTranslationDAO)locationService).setOffer(actualOffer);
		}

		if(dictionary instanceof IDictionaryTranslationManager) {
			((IDictionaryTranslationManager)dictionary).setOffer(actualOffer);
		}
	}

	/**
	 * Branch order matters here. Container elements such as property, description, notes, room,
	 * line, location, investment, photo and document return early, so their text never reaches
	 * setParam. Elements not caught by these branches fall through to setParam with their buffered
	 * text.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException  {
		if("deleted".equals(localName)) {
			deletedProcesing = false;
		}
		
		// Stores the property and its companion records, then clears them so the next property
		// starts empty. The return keeps the closing tag away from setParam.
		if("property".equals(localName)) {
			if(property != null) {
				properties.put(property.getId(), property);

				if(detail != null) details.put(property.getId(), detail);
				if(detail2 != null) details2.put(property.getId(), detail2);
				if(description != null) descriptions.put(property.getId(), description);

				property = null;
				detail = null;
				detail2 = null;
				description = null;
				actualOffer = null;
			}

			return;
		}

		if("request".equals(localName)) {
			if(request != null) {
				requests.put(request.getId(), request);

				request = null;
				actualOffer = null;
			}
			requestProcesing = false;
		}

		// The text is routed by context priority, first customer, then property, then request; an
		// empty buffer sets nothing. The property's text goes to its PropertyDescription record,
		// not to the property itself.
		if("description".equals(localName)) {
			if(descriptionBuffer != null && !"".equals(descriptionBuffer.toString())) {
				descriptionBuffer = new StringBuffer(StringEscapeUtils.unescapeXml(descriptionBuffer.toString()));
				
				if(customerProcesing && customer != null) {
					customer.setDescription(descriptionBuffer.toString());
				} else if(propertyProcesing && property != null) {
					description.setDescription(descriptionBuffer.toString());
				} else if(requestProcesing && request != null) {
					request.setDescription(descriptionBuffer.toString());
				}
			}
			descriptionBuffer = null;
			actualTagName = null;
			dataBuffer = null;
			return;
		}

		// Property notes are copied both to the description record and to the property. Notes
		// inside a request are dropped.
		if ("notes".equals(localName)) {
			if (notesBuffer != null && !"".equals(notesBuffer.toString())) {
				notesBuffer = new StringBuffer(StringEscapeUtils.unescapeXml(notesBuffer.toString()));

				if (customerProcesing && customer != null) {
					customer.setNotes(notesBuffer.toString());
				} else if (propertyProcesing && property != null) {
					description.setNotes(notesBuffer.toString());
					property.setNotes(notesBuffer.toString());
				}
			}
			notesBuffer = null;
			actualTagName = null;
			dataBuffer = null;

			return;
		}

		if("roomList".equals(localName)) {
			roomListProcesing = false;
		}
		
		// The room body text gets a trailing newline before the room joins the current room list.
		if("room".equals(localName) && roomListProcesing) {
			roomDescription.setRoomDescription(StringEscapeUtils.unescapeXml(dataBuffer.toString())+"\n");
			roomsDescription.getRooms().add(roomDescription);
			roomDescription = null;
			actualTagName = null;
			dataBuffer = null;
			return;
		}
		
		// When both a description and a notes buffer are open, the line goes to the description.
		// For example, lines "A" and "B" give "A\r\nB\r\n".
		if("line".equals(localName) && descriptionBuffer != null && dataBuffer != null) {
			descriptionBuffer.append(StringEscapeUtils.unescapeXml(dataBuffer.toString())+"\r\n");
			actualTagName = null;
			dataBuffer = null;

			return;
		}

		if("line".equals(localName) && notesBuffer != null && dataBuffer != null) {
			notesBuffer.append(StringEscapeUtils.unescapeXml(dataBuffer.toString())+"\r\n");
			actualTagName = null;
			dataBuffer = null;

			return;
		}

		// Only customers with a positive id are collected. There is no return, so the closing tag
		// still passes to setParam after the flag is lowered.
		if("customer".equals(localName)) {
			if(customer.getId() > 0) {
				customers.put(customer.getId(), customer);
			}

			customerProcesing = false;
		}
		
		if(actualAgentProcesing && "actualAgent".equals(localName)) {
			if(actualAgent != null) {
				property.setActualAgent(actualAgent);
				actualAgent = null;
			}
			actualAgentProcesing = false;
			return;
		}
		
		// When only a surname was given and it holds exactly two space-separated words, it is
		// split: "X Y" becomes name X and surname Y. One word or three words are left as they are.
		if(customerProcesing && "person".equals(localName)) {
			if(employe.getName() == null && employe.getSurname() != null) {
				String surname[] = employe.getSurname().split(" ");
				if(surname.length == 2) {
					employe.setName(surname[0]);
					employe.setSurname(surname[1]);
				}
			}

			personProcesing = false;
		}

		if("identification".equals(localName)) {
			identificationProcesing = false;
		}

		// Resolves the buffered parts, and inside a property also sets the location and then the
		// street, which needs that location. Elsewhere the result stays in parsedLocation, where
		// setParam's LOCATION criterion case takes it and clears it.
		if(locationProcesing && "location".equals(localName)) {
			processLocation();
			locationProcesing = false;

			if(parsedLocation != null) {
				log.debug("Parsed location: "+parsedLocation.getFullName());
			}

			if(propertyProcesing && parsedLocation != null) {
				property.setLocation(parsedLocation);
				processPropertyStreet();
			}
			
			return;
		}

		if("dictionary".equals(localName)) {
			dictionaryProcesing = false;
			dictionaryId = 0;
		}
		
		if("investment".equals(localName)) {
			if(investment != null && property != null) {
				property.setInvestment(investment);
				investment = null;
			}

			investmentProcesing = false;
			return;
		}

		// Clearing the filter means a later filter element of the same request creates and adds a
		// new one.
		if("filter".equals(localName)) {
			filterProcesing = false;
			filter = null;
		}

		// Closes a criterion when the element with its name ends; this is skipped while a location
		// is open. The simple relations EQUALS, GREATER, LESS and LIKE take priority and need a
		// value. BETWEEN with one bound missing becomes one-sided: with from empty and to 500 it
		// is stored as LESS+EQUALS 500. IN needs the items list. All criterion state is then
		// reset.
		if(criteriaProcesingName != null && criteriaProcesingName.equals(localName) && !locationProcesing) {
			if(((criteriaProcesingRelation & Criteria.EQUALS) > 0 || (criteriaProcesingRelation & Criteria.GREATER) > 0 || (criteriaProcesingRelation & Criteria.LESS) > 0 || (criteriaProcesingRelation & Criteria.LIKE) > 0)) {
				if(criteriaProcesingValue != null) {
					filter.set(new Criteria(criteriaProcesingName, criteriaProcesingRelation, criteriaProcesingValue));
				}
			} else if((criteriaProcesingRelation & Criteria.BETWEEN) > 0) {
				if(criteriaProcesingFrom == null) {
					criteriaProcesingRelation = Criteria.LESS+Criteria.EQUALS;
					filter.set(new Criteria(criteriaProcesingName, criteriaProcesingRelation, criteriaProcesingTo));
				} else if(criteriaProcesingTo == null) {
					criteriaProcesingRelation = Criteria.GREATER+Criteria.EQUALS;
					filter.set(new Criteria(criteriaProcesingName, criteriaProcesingRelation, criteriaProcesingFrom));
				} else {
					filter.set(new Criteria(criteriaProcesingName, criteriaProcesingRelation, criteriaProcesingFrom, criteriaProcesingTo));
				}
			} else if((criteriaProcesingRelation & Criteria.IN) > 0) {
				if(criteriaProcesingItems != null) {
					filter.set(new Criteria(criteriaProcesingName, criteriaProcesingRelation, criteriaProcesingItems.toArray(new Comparable[criteriaProcesingItems.size()])));
				}
			}

			criteriaProcesingRelation = 0;
			criteriaProcesingName = null;
			criteriaProcesingFrom = null;
			criteriaProcesingTo = null;
			criteriaProcesingValue = null;
			criteriaProcesingItems = null;
		}

		// Stores the value text under the id from the value element's start, together with the
		// canonical attributes read there.
		if("value".equals(localName) && dictionaryProcesing && dictionaryId != 0 && dictionary instanceof IDictionaryAdvancedManager) {
			try {
				IDictionaryAdvancedManager dam = (IDictionaryAdvancedManager)dictionary;
				DictionaryValue dv = new DictionaryValue(dictionaryValueId, StringEscapeUtils.unescapeXml(dataBuffer.toString()));
				dv.setCanonicalId(fieldCanonicalId);
				dv.setCanonical(isCanonical);
				dam.put(dictionaryId, dv);
			} catch(PlatformException e) {
				e.printStackTrace();
			}
		}

		// Stores the photo with its body text as comment, or with an empty comment when no buffer
		// exists.
		if("photo".equals(localName) && propertyProcesing && photoProcesing) {
			if(property != null && photo != null) {
				photo.setComment(dataBuffer!=null?StringEscapeUtils.unescapeXml(dataBuffer.toString()) : "");
				photos.add(photo);
			}
			photo = null;
			photoProcesing = false;

			return;
		}

		if("document".equals(localName) && propertyProcesing && documentProcesing) {
			if(property != null && document != null) {
				document.setComment(dataBuffer!=null?StringEscapeUtils.unescapeXml(dataBuffer.toString()) : "");
				documents.add(document);
			}
			document = null;
			documentProcesing = false;

			return;
		}

		// Any element not handled above goes to setParam with its text unescaped, or with an empty
		// string when no buffer exists.
		if(localName != null) {
			try {
				setParam(localName, dataBuffer!=null?StringEscapeUtils.unescapeXml(dataBuffer.toString()) : "");
			} catch (PlatformDataException e) {
				e.printStackTrace();
				log.error("Błąd ustawiania wartości "+localName+" = "+dataBuffer.toString());
			}
		}

		actualTagName = null;
		dataBuffer = null;
	}
	
	/**
	 * Tries five strategies in order, and each later one runs only while parsedLocation is still
	 * null: commune level, town level, resolveLocation, matching the full name path, and asking
	 * the user through ILocationTranslationDAO. parsedLocation is cleared first, so a failed
	 * attempt never leaves the previous result behind.
	 */
	protected void processLocation() {
		log.debug("processLocation(): "+locationRoot+" / "+province+" / "+district+" / "+town+" / "+commune+" / "+locality+" / "+quarter+" / "+neighborhood);

		locationRoot = StringEscapeUtils.unescapeXml(locationRoot);
		province = StringEscapeUtils.unescapeXml(province);
		district = StringEscapeUtils.unescapeXml(district);
		town = StringEscapeUtils.unescapeXml(town);
		commune = StringEscapeUtils.unescapeXml(commune);
		locality = StringEscapeUtils.unescapeXml(locality);
		quarter = StringEscapeUtils.unescapeXml(quarter);
		neighborhood = StringEscapeUtils.unescapeXml(neighborhood);

		parsedLocation = null;
		Location location = null;

		// Looks up each named part by its expected type; the commune uses the type read from the
		// commune element's attribute.
		locationService.getLocationByName(province, LocationType.PROVINCE);
		Location d = locationService.getLocationByName(district, LocationType.DISTRICT);
		Location t = locationService.getLocationByName(town, LocationType.TOWN);
		Location c = locationService.getLocationByName(commune, commune_type);

		// When neither town nor commune matched, the town name is tried as a commune of type town,
		// then village, then mixed. The first match also copies the town name into commune for the
		// next step.
		if(t == null && c == null) {
			c = locationService.getLocationByName(town, LocationType.COMMUNE_TOWN);
			if(c != null) {
				commune = town;
			} else {
				c = locationService.getLocationByName(town, LocationType.COMMUNE_VILLAGE);
				if(c != null) {
					commune = town;
				} else {
					c = locationService.getLocationByName(town, LocationType.COMMUNE_MIXED);
					if(c != null) {
						commune = town;
					}
				}
			}
		}

		// At commune level a commune not found by type is searched by name under the district. A
		// neighborhood under it refines the result only if it is found.
		if(parsedLocation == null && commune != null && !"".equals(commune)) {
			// poziom gmina/miasto
			if(d != null && c == null) {
				c = locationService.getLocationByName(commune, d);
			}
			if(c != null) {
				location = c;
				if(neighborhood != null && !"".equals(neighborhood)) {
					Location n = locationService.getLocationByName(neighborhood, c);
					if(n != null) {
						location = n;
					}
				}
				
				parsedLocation = location;
			}
		}

		// At town level a quarter under the town, and a neighborhood under that quarter, each
		// refine the result only when found.
		if(parsedLocation == null && town != null && !"".equals(town) && t != null) {
			// poziom miasto/kwartał
			location = t;
			if(quarter != null && !"".equals(quarter)) {
				Location q = locationService.getLocationByName(quarter, t);
				if(q != null) {
					location = q;
					if(neighborhood != null && !"".equals(neighborhood)) {
						Location n = locationService.getLocationByName(neighborhood, q);
						if(n != null) {
							location = n;
						}
					}
				}
			}
			
			parsedLocation = location;
		}

		// The service's resolver is used only when province, town and quarter are all known, or
		// district and commune are. A neighborhood replaces the result only if its name differs,
		// ignoring case, from the resolved one.
		if(parsedLocation == null) {
			if((province != null && town != null && quarter != null) || (district != null && commune != null)) {
				Location resolved = locationService.resolveLocation(province, district, commune, town, quarter);
				if(resolved != null) {
					Location n = locationService.getLocationByName(neighborhood, resolved);
					if(n != null && !n.getName().toLowerCase().equals(resolved.getName().toLowerCase())) {
						parsedLocation = n;
					} else {
						parsedLocation = resolved;
					}
				}
			}
		}

		// Non-empty parts in fixed order from root down to neighborhood; street is not part of the
		// path.
		List<String> locationPath = new ArrayList<String>();
		
		if(locationRoot != null && locationRoot.length() > 0) locationPath.add(locationRoot);
		if(province != null && province.length() > 0) locationPath.add(province);
		if(district != null && district.length() > 0) locationPath.add(district);
		if(town != null && town.length() > 0) locationPath.add(town);
		if(commune != null && commune.length() > 0) locationPath.add(commune);
		if(locality != null && locality.length() > 0) locationPath.add(locality);
		if(quarter != null && quarter.length() > 0) locationPath.add(quarter);
		if(neighborhood != null && neighborhood.length() > 0) locationPath.add(neighborhood);

		// Candidates share the last path element's name. The loop stops at a second match and
		// resets the result, so an ambiguous name gives null.
		if(parsedLocation == null && locationPath.size() > 0) {
			List<Location> checkList = locationService.getLocationByName(locationPath.get(locationPath.size()-1));

			// only a single unambiguous match is accepted
			Location lastMatch = null;

			for(Location checkLocation:checkList) {
				if(locationContainsPath(checkLocation, locationPath)) {
					if(lastMatch != null) {
						lastMatch = null;
						break;
					}
					lastMatch = checkLocation;
				}
			}

			parsedLocation = lastMatch;
		}
		// As a last step a translation-aware service gets the path joined with "/" and a message
		// naming the offer by original id, or else by secondary id, and may return a chosen
		// location.
		if(parsedLocation == null && locationPath.size() > 0) {
			if(locationService instanceof ILocationTranslationDAO) {
				String name = ArrayConvertUtils.arrayToString(locationPath.toArray(), "/");

				StringBuffer sb = new StringBuffer();
				sb.append("Nie mogę znaleźć lokalizacji ");
				sb.append(name);
				
				if(property != null && property.getOryginalId() != null) {
					sb.append(", oferta ");
					sb.append(property.getOryginalId());
				} else if(property != null && property.getSecondaryId() != null) {
					sb.append(", oferta ");
					sb.append(property.getSecondaryId());
				}

				sb.append(". Wybierz lokalizację z listy.");

				ILocationTranslationDAO dao = (ILocationTranslationDAO)locationService;
				Location resolved = dao.selectLocationFor(name, sb.toString());
				if(resolved != null) parsedLocation = resolved;
			}
		}
	}

	/**
	 * Walks from the candidate up through its parents. At each level it scans the path entries
	 * from index j downward, counting an entry equal ignoring case, or starting with the level's
	 * name (case-sensitive), as a match and moving j down. levels ends at chain length plus one. A
	 * path of five entries matched once on each of four levels gives matches 4 and levels 5, which
	 * is accepted. Paths of four or fewer entries are always rejected.
	 */
	private boolean locationContainsPath(Location location, List<String> path) {
		if(location == null) return false;
		if(path == null) return false;
		if(path.size() <= 4) return false;

		Location current = location;

		int j = path.size() -1;
		int matches = 0;
		int levels = 1;

		while(current != null) {
			for(int i=j; i>=0; i--) {
				if(path.get(i) != null && current.getName() != null) {
					if(path.get(i).equalsIgnoreCase(current.getName())) {
						matches++;
						j--;
					} else if(path.get(i).startsWith(current.getName())) {
						matches++;
						j--;
					}
				}
			}

			current = current.getParent();
			levels++;
		}

		if(levels >= 4 && matches >= (path.size()-1) && matches <= (path.size()+1)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Needs an open property with a location. When the location has a parent locality, the street
	 * is looked up under it and set even if the lookup returns null; otherwise a new non-canonical
	 * Street carrying only the name is set.
	 */
	protected void processPropertyStreet() {
		if(street != null && !"".equals(street)) {
			if(property.getLocation() != null) {
				street = StringEscapeUtils.unescapeXml(street);

				Location streetParent = property.getLocation().getParentLocality();
				if(streetParent != null) {
					Street s = locationService.getStreetByName(streetParent, street);
					property.setStreet(s);
				} else {
					Street s = new Street();
					s.setCanonical(false);
					s.setName(street);
					property.setStreet(s);
				}
			}
		}
	}

	/**
	 * Each chunk is trimmed before it is appended, so surrounding indentation never reaches
	 * dataBuffer. Text outside any buffered element is dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(dataBuffer != null) {
			dataBuffer.append(new String(ch, start, length).trim());
		}
	}

	/**
	 * Converts the text by the field's declared type and writes it through the Field. Booleans are
	 * false for "false", "0", "0.0", null or empty, so "no" gives true. Numbers choose int or
	 * float by the field's class, and a parse failure leaves the field untouched, as does a date
	 * that does not match.
	 */
	public void setFieldValue(Field field, Object object, String value) throws FieldException {
		if(object == null) {
			throw new FieldAccessException("Nieprawidłowy obiekt!");
		}

		if(field.getType() == Field.BOOLEAN) {
			if("false".equals(value) || "0.0".equals(value) || "0".equals(value) || value == null || value.length() == 0) {
				field.setValue(object, false);
			} else {
				field.setValue(object, true);
			}
		} else if(field.getType() == Field.NUMBER) {
			if(Integer.class.equals(field.getTypeClass()) || int.class.equals(field.getTypeClass())) {
				try {
					field.setValue(object, Integer.parseInt(value));
				} catch(NumberFormatException e) {}
			}
			
			if(Float.class.equals(field.getTypeClass()) || float.class.equals(field.getTypeClass())) {
				try {
					field.setValue(object, Float.parseFloat(value));
				} catch(NumberFormatException e) {}
			}
		} else if(field.getType() == Field.DATE) {
			try {
				field.setValue(object, parseDate(value));
			} catch(ParseException e) {}
		} else if(field.getType() == Field.DICTIONARY) {
			// For a dictionary field the companion boolean uses the same false values. The lookup
			// is skipped only for the literal "true" or "false", so "0" is looked up and also sets
			// the companion to false. A value not found leaves the field unchanged.
			boolean present = false;
			
			if("false".equals(value) || "0.0".equals(value) || "0".equals(value) || value == null || value.length() == 0) {
				present = false;
			} else {
				present = true;
			}

			if(!"false".equals(value) && !"true".equals(value)) {
				try {
					value = StringEscapeUtils.unescapeXml(value);

					DictionaryValue d_value = null;
					if(dictionary instanceof IDictionaryTranslationManager) {
						d_value = ((IDictionaryTranslationManager)dictionary).get(field.getDictionary(), value, fieldCanonicalId);
					} else {
						d_value = dictionary.get(field.getDictionary(), value);
					}
					if(d_value != null) field.setValue(object, d_value);
				} catch (PlatformDataException e) {
					e.printStackTrace();
				}
			}

			if(field.hasBoolField()) {
				field.getBoolField().setValue(object, present);
			}
		} else if(field.getType() == Field.TEXT) {
			value = StringEscapeUtils.unescapeXml(value);
			field.setValue(object, value);
		} else if(field.getType() == Field.AGENT) {
			if(getAgentResolver() != null) {
				Agent agent = getAgentResolver().get(value);
				if(agent != null) {
					field.setValue(object, agent);
				}
			} else {
				log.debug("Agent resolver is null!");
			}
		} else if(field.getType() == Field.PRICE) {
			try {
				value = StringEscapeUtils.unescapeXml(value);
				field.setValue(object, Price.parsePrice(value));
			} catch (Exception ex) {
				System.err.println("Błąd parsowania ceny: "+ex.getMessage());
			}
		} else {
			// A field named customer reaches this branch without an error log; other unsupported
			// field types are logged.
			if(!"customer".equals(field.getName()))
				log.error("Brak możliwości ustawienia: "+field.getName());
		}

	}

	/**
	 * Works out boolean, int, float and date readings of the value up front for use by request
	 * criteria, then routes the value by the context flags. The sections are not exclusive: inside
	 * identification the generic property field lookup runs first.
	 */
	protected void setParam(String tagName, String value) throws PlatformDataException {
		boolean b_value = false;
		float f_value = 0f;
		int i_value = 0;
		Date d_value = null;

		// endElement has already unescaped this text, so doubly escaped entities are fully decoded
		// here.
		value = StringEscapeUtils.unescapeXml(value);

		if("false".equals(value) || "0.0".equals(value) || "0".equals(value) || value == null || value.length() == 0) {
			b_value = false;
		} else {
			b_value = true;
		}

		try {
			i_value = Integer.parseInt(value);
		} catch(NumberFormatException e) {}

		try {
			f_value = Float.parseFloat(value);
		} catch(NumberFormatException e) {}

		try {
			d_value = parseDate(value);
		} catch(ParseException e) {}

		// The tag name picks a Property field, and the field's declaring class picks the target
		// object: property for Property or Offer, otherwise detail, detail2 or description. Fields
		// of other classes are ignored, and unknown tags only log at debug level.
		if(propertyProcesing && !customerProcesing && !locationProcesing && !actualAgentProcesing) {			
			FieldManager manager = FieldManager.getInstance(Property.class);
			try {
				Field field = manager.getField(tagName);

				if(field != null && value != null) {
					Object forSet = null;

					if(Property.class.equals(field.getClazz()) || Offer.class.equals(field.getClazz())) {
						forSet = property;
					} else if(PropertyDetails.class.equals(field.getClazz())) {
						forSet = detail;
					} else if(PropertyDetails2.class.equals(field.getClazz())) {
						forSet = detail2;
					} else if(PropertyDescription.class.equals(field.getClazz())) {
						forSet = description;
					}

					if(forSet != null) {
						setFieldValue(field, forSet, value);
					}
				}
			} catch (FieldException e) {
				log.debug(e.getMessage());
			}
		}

		if(identificationProcesing) {
			if("locationNo".equals(tagName)) {
				property.setLocationNo(value);
				return;
			}

			if("apartmentNo".equals(tagName)) {
				property.setApartmentNo(value);
				return;
			}
		}

		// Each location tag stores its raw text for processLocation; unknown tags inside a
		// location fall through.
		if(locationProcesing) {
			if("root".equals(tagName)) {
				locationRoot = value;
				return;
			}
			
			if("province".equals(tagName)) {
				province = value;
				return;
			}

			if("district".equals(tagName)) {
				district = value;
				return;
			}

			if("commune".equals(tagName)) {
				commune = value;
				return;
			}

			if("town".equals(tagName)) {
				town = value;
				return;
			}

			if("locality".equals(tagName)) {
				locality = value;
			}

			if("quarter".equals(tagName)) {
				quarter = value;
				return;
			}

			if("neighborhood".equals(tagName)) {
				neighborhood = value;
				return;
			}

			if("street".equals(tagName)) {
				street = value;
				return;
			}
		}

		// Every leaf inside actualAgent fills the Agent created on first use, and the agent is
		// attached when actualAgent closes.
		if(propertyProcesing && actualAgentProcesing) {			
			FieldManager manager = FieldManager.getInstance(Agent.class);
			if(actualAgent == null) actualAgent = new Agent();

			try {
				Field field = manager.getField(tagName);

				if(field != null && value != null) {
					setFieldValue(field, actualAgent, value);
				}
			} catch (FieldException e) {
				log.debug(e.getMessage());
			}
			
			return;
		}

		// Inside an open criterion the value is converted by the type of the criterion's field,
		// not of the leaf. For example, a float field with from text "50" stores 50f as the lower
		// bound. An unparseable number yields 0, and a dictionary miss yields nothing.
		if(requestProcesing && !customerProcesing) {
			if(criteriaProcesingName != null) {
				FieldManager manager = FieldManager.getInstance(Property.class);
				Object o = null;

				try {
					Field field = manager.getField(criteriaProcesingName);

					if(field != null) {
						switch(field.getType()) {
						case Field.NUMBER:
							if(Float.class.equals(field.getTypeClass()) || float.class.equals(field.getTypeClass())) {
								o = f_value;
							} else {
								o = i_value;
							}
							break;
							
						case Field.BOOLEAN:
							o = b_value;
							break;
						case Field.DICTIONARY:
							if(dictionary instanceof IDictionaryTranslationManager) {
								o = ((IDictionaryTranslationManager) dictionary).get(field.getDictionary(), value, fieldCanonicalId);
							} else {
								o = dictionary.get(field.getDictionary(), value);
							}
							break;
						case Field.STREET:
							o = value;
							break;
						case Field.DATE:
							o = d_value;
							break;
						case Field.PRICE:
							// Uses the currency set when the from, to or value element started.
							o = new Price(f_value, criteriaCurrency);
							break;
						case Field.LOCATION:
							if(parsedLocation != null) {
								o = parsedLocation;
								parsedLocation = null;
							} else {
								o = null;
							}
							break;
						default:
							o = value;
							break;
						}
					}
				} catch(FieldException e) {
					e.printStackTrace();
				}

				// An open items list takes every converted value; otherwise the leaf tag decides
				// between value, from and to, and other tags are dropped.
				if(o != null) {
					if(criteriaProcesingItems != null) {
						((List)criteriaProcesingItems).add(o);
					} else {
						if("value".equals(tagName)) {
							criteriaProcesingValue = (Comparable)o;
						} else if("from".equals(tagName)) {
							criteriaProcesingFrom = (Comparable)o;
						} else if("to".equals(tagName)) {
							criteriaProcesingTo = (Comparable)o;
						}
					}
				}
			} else {
				// Outside a criterion, leaf tags write Request fields directly, and unknown tags
				// are silently ignored.
				try {
					FieldManager manager = FieldManager.getInstance(Request.class);
					Field field = manager.getField(tagName);
					setFieldValue(field, request, value);
				} catch (FieldException e) {	}
			}
		}

		// Creates a blank customer when person or company data arrives before any customer exists.
		// Person tags go to the current employe and company tags to the customer. The address tags
		// below apply in both cases.
		if(customerProcesing) {
			if(customer == null) {
				customer = new Customer(0);
				customer.setAddress(new Address(0));
				customer.setMainEmploye(new Employe(0));
				actualOffer.setCustomer(customer);
			}

			if(personProcesing) {
				if("name".equals(tagName)) {
					employe.setName(value);
					return;
				}

				if("surname".equals(tagName)) {
					employe.setSurname(value);
					return;
				}
				
				if("personPosition".equals(tagName)) {
					employe.setPersonPosition(value);
					return;
				}

				if("email".equals(tagName)) {
					employe.setEmail(value);
					return;
				}

				if("mobile".equals(tagName)) {
					employe.setMobile(value);
					return;
				}

				if("phone".equals(tagName)) {
					employe.setPhone(value);
					return;
				}

				if("gg".equals(tagName)) {
					employe.setGg(value);
					return;
				}

				if("skype".equals(tagName)) {
					employe.setSkype(value);
					return;
				}

				if("pesel".equals(tagName)) {
					employe.setPesel(value);
					return;
				}
			} else {
				if("companyName".equals(tagName)) {
					customer.setCompanyName(value);
					return;
				}
				
				if("nip".equals(tagName)) {
					customer.setNip(value);
					return;
				}
				
				if("website".equals(tagName)) {
					customer.setWebsite(value);
					return;
				}

				if("phone".equals(tagName)) {
					customer.getAddress().setPhone(value);
					return;
				}
	
				if("phone2".equals(tagName)) {
					customer.getAddress().setPhone2(value);
					return;
				}

				if("phone3".equals(tagName)) {
					customer.getAddress().setPhone3(value);
					return;
				}
				
				// A company-level mobile number is stored on the main employe, not on the address.
				if("mobile".equals(tagName)) {
					customer.getMainEmploye().setMobile(value);
					return;
				}
	
				if("fax".equals(tagName)) {
					customer.getAddress().setFax(value);
					return;
				}

				if("email".equals(tagName)) {
					customer.setEmail(value);
					return;
				}

				if("description".equals(tagName)) {
					customer.setDescription(value);
					return;
				}
			}
			
			// Tries a town, then a town commune, then any locality of that name; an unknown city
			// leaves the address city unset.
			if("city".equals(tagName)) {
				Location town = locationService.getLocationByName(value, LocationType.TOWN);
				if(town == null) {
					town = locationService.getLocationByName(value, LocationType.COMMUNE_TOWN);
				}
				if(town == null) {
					town = locationService.getLocalityByName(value);
				}

				if(town != null) {
					customer.getAddress().setCity(town);
				}
				return;
			}

			if("postCode".equals(tagName) && customer.getAddress() != null) {
				customer.getAddress().setPostCode(value);
				return;
			}

			// A street is resolved only once a city is known, so city must come before street in
			// the file.
			if("street".equals(tagName) && customer.getAddress().getCity() != null) {
				Street s = locationService.getStreetByName(customer.getAddress().getCity(), value);
				if(s != null) {
					customer.getAddress().setStreet(s);
				}
				return;
			}
			
			if("locationNumber".equals(tagName)) {
				customer.getAddress().setLocationNumber(value);
				return;
			}
			
			if("apartmentNumber".equals(tagName)) {
				customer.getAddress().setApartmentNumber(value);
				return;
			}
		}
	}

	/**
	 * Uses a new formatter on each call with pattern "yyyy-MM-dd HH:mm:ss" in the default time
	 * zone. DateFormat.parse(String) ignores text after a valid prefix.
	 */
	private Date parseDate(String s) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/**
	 * Both the dictionary and the location service must be set before parse(), because the handler
	 * calls them without null checks.
	 */
	public void setDictionary(IDictionaryManager dictionary) {
		this.dictionary = dictionary;
	}

	public void setLocationService(ILocationDAO locationservice) {
		this.locationService = locationservice;
	}
	
	/**
	 * Replaces the list instead of copying it, so later changes by the caller are visible during
	 * parsing.
	 */
	public void setTypes(List<OfferType> types) {
		this.types = types;
	}

	/**
	 * The getters return the parser's own collections, so changes made by callers affect the
	 * parser's state.
	 */
	public Map<Integer, PropertyDetails> getDetails() {
		return details;
	}

	public Map<Integer, PropertyDetails2> getDetails2() {
		return details2;
	}

	public Map<Integer, PropertyDescription> getDescriptions() {
		return descriptions;
	}
	
	public Map<Integer, PropertyRoomsDescription> getRoomsDescription() {
		return roomsDescriptions;
	}

	public Map<Integer, Property> getProperties() {
		return properties;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public List<OfferDocument> getDocuments() {
		return documents;
	}

	public Map<Integer, Request> getRequests() {
		return requests;
	}

	public Map<Integer, Customer> getCustomers() {
		return customers;
	}

	public Source getOfferSource() {
		return offerSource;
	}

	/**
	 * A value set here is replaced when the root platform5k element is read, because that element
	 * always sets the source from its source attribute.
	 */
	public void setOfferSource(Source offerSource) {
		this.offerSource = offerSource;
	}

	public IAgentResolver getAgentResolver() {
		return agentResolver;
	}

	public void setAgentResolver(IAgentResolver agentResolver) {
		this.agentResolver = agentResolver;
	}

}
