/*
 * Turns a PlatformDocumentInputSource into a stream of SAX-style events on the inherited handler,
 * building a platform5k XML document for one agency. The document holds contact data, agent and
 * export account, optional dictionaries, offered properties, deleted properties and search
 * requests. parse stores the source, StartDocument opens the root, generateDocumentData walks the
 * source's data in a fixed order, and EndDocument closes the root. Property, request and customer
 * values are written field by field through fieldParametr, which may redirect a field to a related
 * parameter object loaded and cached from the properties DAO. Boolean flags on the reader choose
 * which optional sections and fields appear.
 */
package com.seldafen.platform3000.model.xml;

import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Filter;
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
import com.seldafen.platform3000.model.RoomsDescription;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IDictionaries;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IPropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.interfaces.ITypeAware;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.utils.HttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds mutable state between calls: the current source, DAO and manager references copied from
 * it, and lazily loaded parameter maps. Every generate method reads that state.
 */
public class PlatformDocumentReader extends AbstractObjectReader {
	
	/**
	 * Used only by createDictionariesData, to report a dictionary that could not be read.
	 */
	protected final Log	log = LogFactory.getLog(getClass());

	/**
	 * Set by parse before any output. StartDocument, startProperty, generateAgentData,
	 * createBasicParams and createPropertyDescription read flags and data through getSource, so
	 * they need it set first.
	 */
	protected PlatformDocumentInputSource	source;
	
	/**
	 * Filled only by parse(InputSource). The parameter getters use it to load a whole map or a
	 * single row.
	 */
	private IPropertiesDAO								propertiesDAO;
	
	/**
	 * Used by createRequest to reload requests that are not fully loaded. When null, requests are
	 * written as given.
	 */
	private IRequestDAO									requestDAO;
	
	/**
	 * When null, createPhotos writes nothing for a property, not even an empty photos element.
	 */
	private IPropertyPhotoManager				photoManager;
	
	/**
	 * When null, createDocuments writes nothing for a property.
	 */
	private IPropertyDocumentManager		documentManager;
	
	/**
	 * When true, the first lookup of each parameter class loads a map covering all offers at once.
	 * When false, every lookup calls getById for a single offer.
	 */
	private boolean											loadParametrsByMap = true;
	
	/**
	 * Chooses canonical or plain dictionary values in toString and in room types.
	 */
	private boolean											canonical			= false;

	/**
	 * Adds each field's label as a label attribute on parameter elements.
	 */
	private boolean											showLabel			= true;
	
	private boolean											showPhotos			= true;

	/**
	 * Off by default. When on, createProperty adds a documents section to each property.
	 */
	private boolean 										showDocuments		= false;
	
	/**
	 * When false, createPropertyList writes no properties element at all.
	 */
	private boolean 										showProperty		= true;
	
	/**
	 * Adds notes to properties and to customers.
	 */
	private boolean 										showNotes			= false;
	
	/**
	 * Off by default. Gates the requests section in generateDocumentData.
	 */
	private boolean											showRequest			= false;
	
	/**
	 * Customer sections inside properties also need showIdentificationData. Requests need only
	 * this flag.
	 */
	private boolean											showCustomerData	= false;
	
	/**
	 * Also lets documents marked as identification data through createDocuments.
	 */
	private boolean											showIdentificationData	= false;
	
	/**
	 * Checked both in generateDocumentData and again in createDictionariesData.
	 */
	private boolean											showDictionaries	= false;
	
	/**
	 * On by default. Gates the agreement, exclusiveness, offer state, commission and notes fields
	 * of extended params, and the audit fields of requests.
	 */
	private boolean											showBackupData		= true;
	
	private boolean											showRoomsDescription = false;
	
	/**
	 * When an offer asks for its alternate street, this writes that street in place of the real
	 * one rather than next to it.
	 */
	private boolean											coverStreetWithAlternateStreet = false;
	
	/**
	 * Written as the type attribute of the platform5k root element.
	 */
	private String											type				= "export";
	
	/**
	 * Offer ids whose property element gets deleteSale=1. Null means no offer is marked.
	 */
	private List<Integer> deleteSaleIds = null;
	
	/**
	 * Offer ids whose property element gets deleteRent=1. Null means no offer is marked.
	 */
	private List<Integer> deleteRentIds = null;
	
	/**
	 * Lazily loaded caches keyed by offer id, one per parameter class. Once non-null they are kept
	 * for this reader's lifetime, because no method here clears them.
	 */
	private Map<Integer, OfferParametrs> parametrDetailMap = null;
	
	private Map<Integer, OfferParametrs> parametrDetail2Map = null;
	
	private Map<Integer, OfferParametrs> parametrDescriptionMap = null;
	
	private Map<Integer, OfferParametrs> parametrRoomDescriptionMap = null;


	public PlatformDocumentReader() {
		;
	}

	public PlatformDocumentReader(String type) {
		this.type = type;
	}
	
	/**
	 * Accepts only a PlatformDocumentInputSource, because the data and DAOs come from it; any
	 * other input is rejected with a SAXException. The properties DAO, request DAO and both
	 * managers are copied into fields before generating. This matters because the parameter
	 * getters, createRequest, createPhotos and createDocuments read those fields, not the source.
	 */
	@Override
	public void parse(InputSource input) throws IOException, SAXException {
		if( input instanceof PlatformDocumentInputSource ) {
			PlatformDocumentInputSource source = (PlatformDocumentInputSource)input;
			setPropertiesDAO(source.getPropertiesDAO());
			setRequestDAO(source.getRequestDAO());
			setPhotoManager(source.getPhotoManager());
			setDocumentManager(source.getDocumentManager());
			parse(source);
		} else {
			throw new SAXException("Nieprawid\u0142owy typ dokumentu!");
		}
	}
	
	/**
	 * Assigns source before StartDocument, because StartDocument reads the offer source id from
	 * it. Calling this overload directly skips the copying done by parse(InputSource), so the DAO
	 * and managers keep whatever was set earlier. A SAXException from any step propagates and
	 * leaves the root element unclosed.
	 */
	public void parse(PlatformDocumentInputSource source) throws SAXException {
		
		this.source = source;
		StartDocument();
		generateDocumentData(source);
		EndDocument();
	}

	/**
	 * Writes the agency element and its children in a fixed order: contact data, department,
	 * agent, export account, optional dictionaries, properties, deleted properties and, if
	 * enabled, requests. Null or empty parts are skipped rather than written empty.
	 */
	protected void generateDocumentData(PlatformDocumentInputSource source) throws SAXException {

		// These default to empty strings, so the agency element always carries login, exportLogin
		// and token, even without agency data or an account.
		String login = "", exportLogin = "", token = "";
		
		if( source.getAgencyData() != null ) {
			login = source.getAgencyData().getLogin();
			token = source.getAgencyData().getToken();
		}

		if( source.getAccount() != null ) {
			exportLogin = source.getAccount().getLogin();
		}

		handler.startElement("agency", new ElementAttributes
				(
						new SimpleAttribute	("login", login),
						new SimpleAttribute	("exportLogin", exportLogin), 
            new SimpleAttribute	("token", token) 
				)
		);

		generateAgencyData(source.getAgencyData());
		generateAgencyDepartmentData(source.getAgencyDepartmentData());
		generateAgentData(source.getAgentData(), "agentData");
		generateAccountData(source.getAccount());
		
		if( isShowDictionaries() ) {
			createDictionariesData(source);
		}
		
		// Empty lists are skipped here, so this path never writes an empty properties or deleted
		// element.
		if( source.getPropertyList() != null && source.getPropertyList().size() > 0 ) {
			createPropertyList(source.getPropertyList());
		}
		
		if( source.getDeletedPropertiesList() != null && source.getDeletedPropertiesList().size() > 0 ) {
			generateDeletedList(source.getDeletedPropertiesList());
		}
		
		// Requests need both the flag and a non-empty list.
		if( isShowRequest() ) {
			if( source.getRequestList() != null && source.getRequestList().size() > 0 ) {
				createRequestList(source.getRequestList());
			}
		}

		handler.endElement("agency");
	}
	
	/**
	 * Writes the export account with its id as an attribute. Each optional child is written only
	 * when its getter returns non-null, and a null account writes nothing.
	 */
	private void generateAccountData(ExportAccount account) throws SAXException {
		
		if( account == null ) {
			return;
		}
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute	("id", ""+account.getId())
		);
	
		handler.startElement("account", attributes);
		
		if( account.getDestination() != null ) {
			handler.element("destination", account.getDestination());
		}

		if( account.getOfflineCode() != null ) {
			handler.element("offlineKey", account.getOfflineCode());
		}
		
		if( account.getLogin() != null ) {
			handler.element("login", account.getLogin());
		}
		
		if( account.getMlsLokumnetAgencyId() != null ) {
			handler.element("mlsLokumnetAgencyId", account.getMlsLokumnetAgencyId());
		}
		
		if( account.getMlsLokumnetAgencyPassword() != null ) {
			handler.element("mlsLokumnetAgencyPassword", account.getMlsLokumnetAgencyPassword());
		}
		
		
		handler.endElement("account");
	}

	/**
	 * Starts the SAX document and opens the platform5k root, which stays open until EndDocument.
	 * The date attribute is the current time formatted by toString(Date). The source attribute is
	 * empty when the input has no offer source.
	 */
	public void StartDocument() throws SAXException {

		handler.startDocument();

		String id = "";
		if( source.getOfferSource() != null ) {
			id = source.getOfferSource().getId();
		}
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute	("version", "0.7"),
				new SimpleAttribute	("type", getType()), 
				new SimpleAttribute	("source", id), 
				new SimpleAttribute	("date", toString(new Date(System.currentTimeMillis())))
		);
	
		handler.startElement("platform5k", attributes);
	}

	/**
	 * Closes the root opened by StartDocument and ends the document, so it must be the last call.
	 */
	public void EndDocument() throws SAXException {
		handler.endElement("platform5k");
		handler.endDocument();
	}

	/**
	 * Opens a parametrs element named after the group. Every call must be matched by
	 * endParametrGroup, which closes the innermost open parametrs element.
	 */
	public void startParametrGroup(String name) throws SAXException {
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute	("name", name)
		);
	
		handler.startElement("parametrs", attributes);
	}

	public void endParametrGroup() throws SAXException {
		handler.endElement("parametrs");
	}

	/**
	 * Converts a field value to element text. Null stays null, which parametr treats as absent. A
	 * Location gives its name, a Boolean gives true or false, and a Date gives the formatted
	 * timestamp. A DictionaryValue gives its canonical or plain value depending on the canonical
	 * flag, and anything else gives its toString.
	 */
	private String toString(Object object, String name) {

		if( object == null ) {
			return null;
		}
		
		else if( object instanceof Location ) {
			Location location = (Location)object;
			return location.getName();
		}
		
		else if( object instanceof Boolean ) {
			return ((Boolean)object).booleanValue() ? "true" : "false";
		}
		
		else if( object instanceof Date ) {
			return toString((Date)object);
		}
		
		else if( object instanceof DictionaryValue )	{
			DictionaryValue dv = (DictionaryValue)object;
			return isCanonical() ? dv.getCanonicalValue() : dv.getValue();
		}
			
		else {
			return object.toString();
		}
	}
	
	/**
	 * Formats as year-month-day and 24-hour time to the second, in the default locale. A new
	 * SimpleDateFormat is built on each call because that class keeps mutable parsing state and
	 * cannot be shared between threads.
	 */
	private String toString(Date date) {

		if( date == null ) {
			return null;
		}
		else {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
			return sd.format(date);
		}
	}

	/**
	 * Writes one field of object as an element named after the field, or writes nothing. The value
	 * is read and converted first; a FieldException there is printed and leaves the text null. The
	 * boolean companion, blank text and zero rules below then decide whether the element is
	 * written at all.
	 */
	private void parametr(Field field, Object object) throws SAXException {

		if( field == null || object == null ) {
			return;
		}

		Object value = null;
		String stringValue = null;
		
		try {
			value = field.getValue(object);
			stringValue = toString(value, field.getName());
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		// Traced cases for a field with a boolean companion: a null flag writes nothing. A true
		// flag with value 3 keeps 3, and a true flag with no value writes true. A false flag
		// writes false even when a value exists, because false is neither blank nor 0.
		if( field.hasBoolField() ) {
			Boolean isPresent = null;
			try {
				isPresent = field.getBoolValue(object);
			} catch (FieldException e) {
				e.printStackTrace();
			}
			
			if( isPresent == null ) {
				return;
			}
			
			if( !isPresent || stringValue == null || "".equals(stringValue) ) {
				stringValue = toString(isPresent, field.getName());
			}
		}
		
		// Whitespace-only text counts as missing, so no empty parameter element is ever written.
		if( stringValue == null || stringValue.trim().length() == 0 ) {
			return;
		}

		// Only the exact text 0 matches. An integer count of zero is dropped for fields without
		// isAllowZero, while a value whose text is 0.0 is still written.
		if( "0".equals(stringValue) && ! field.isAllowZero() ){
			return;
		}
		
		// attr stays null when no attribute applies, so the element is written without attributes.
		Attributes attr = null;
		List<SimpleAttribute> satt = new ArrayList<SimpleAttribute>();

		// The label needs both a non-empty label and showLabel on. The unit symbol below needs
		// only a non-empty symbol.
		if( field.getLabel() != null && ! "".equals(field.getLabel()) && isShowLabel() ) {
			satt.add(new SimpleAttribute("label", field.getLabel()));
		}
		
		if( field.getUnitSymbol() != null && ! "".equals(field.getUnitSymbol()) ) {
			satt.add(new SimpleAttribute("unitSymbol", field.getUnitSymbol()));
		}
		
		// A non-canonical dictionary value also carries, as canonicalId, the id of its canonical
		// counterpart.
		if( value instanceof DictionaryValue ) {
			DictionaryValue val = (DictionaryValue)value;
			if ( val != null && ! val.isCanonical() ) {
				satt.add(new SimpleAttribute("canonicalId", val.getCanonicalId()+""));
			}
		}
		
		// A price adds its currency's symbol, so the price must have a currency here.
		if( value instanceof Price ) {
			Price p = (Price)value;
			satt.add( new SimpleAttribute("symbol", p.getCurrency().getSymbol()) );
		}
		
		if( satt.size() > 0 ) {
			attr = new ElementAttributes( satt.toArray(new SimpleAttribute[satt.size()]) );
		}
		
		handler.element(field.getName(), escape(stringValue), attr);
	}

	protected String escape(String value) {
		// escapeXml turns every non-ASCII character into a numeric reference. The replacements
		// below put the listed letters back as plain characters and map a few typographic marks to
		// ASCII. For example, "ą & b" becomes "&#261; &amp; b" here and leaves as "ą & b".
		String s = StringEscapeUtils.escapeXml(FormatUtils.stripNonValidXMLCharacters(value));

		s = s.replace("&#261;", "\u0105");
		s = s.replace("&#263;", "\u0107");
		s = s.replace("&#281;", "\u0119");
		s = s.replace("&#322;", "\u0142");
		s = s.replace("&#324;", "\u0144");
		s = s.replace("&#347;", "\u015b");
		s = s.replace("&#243;", "\u00f3");
		s = s.replace("&#380;", "\u017c");
		s = s.replace("&#378;", "\u017a");

		s = s.replace("&#260;", "\u0104");
		s = s.replace("&#262;", "\u0106");
		s = s.replace("&#280;", "\u0118");
		s = s.replace("&#321;", "\u0141");
		s = s.replace("&#323;", "\u0143");
		s = s.replace("&#346;", "\u015a");
		s = s.replace("&#211;", "\u00d3");
		s = s.replace("&#379;", "\u017b");
		s = s.replace("&#377;", "\u0179");

		s = s.replace("&#8211;", "-");
		s = s.replace("&#8222;", ",,");
		s = s.replace("&#8221;", "\"");
		
		// This runs last so that text which already held a literal reference such as "&#261;"
		// arrives here as "&amp;#261;", is skipped by the replacements above, and only now becomes
		// "&#261;" again. Running it first would turn that literal text into a letter.
		s = StringEscapeUtils.unescapeXml(s);
		
		return s;
	}

	/**
	 * Both element overloads write nothing for a null location and use its plain name, not its
	 * display name.
	 */
	private void element(String name, Location location) throws SAXException {
		if( location != null ) {
			handler.element(name, escape(location.getName()));
		}
	}

	private void element(String name, Location location, ElementAttributes attributes) throws SAXException {
		if( location != null ) {
			handler.element(name, escape(location.getName()), attributes);
		}
	}

	/**
	 * Writes the agency contact block, or nothing for a null agency. Name, address, phones, fax,
	 * email and www are emitted in that order, each passed through escape, with no null check on
	 * the single values.
	 */
	public void generateAgencyData(Agency agency) throws SAXException {
	
		if( agency == null ) {
			return;
		}

		handler.startElement("contactData");

		handler.element("name", escape(agency.getName()));
		handler.element("address", escape(agency.getDisplayAddress()));
    
    handler.element("phones", escape(agency.getPhones()));
    handler.element("fax", escape(agency.getFax()));
    handler.element("email", escape(agency.getEmail()));
    handler.element("www", escape(agency.getWww()));
    
    handler.endElement("contactData");
    
	}

	/**
	 * Same layout as generateAgencyData for a department, without the www child.
	 */
	public void generateAgencyDepartmentData(AgencyDepartment agencyDepartment) throws SAXException {
		
		if( agencyDepartment == null ) {
			return;
		}

		handler.startElement("departmentContactData");

		handler.element("name", escape(agencyDepartment.getName()));
		handler.element("address", escape(agencyDepartment.getDisplayAddress()));
    
    handler.element("phones", escape(agencyDepartment.getPhones()));
    handler.element("fax", escape(agencyDepartment.getFax()));
    handler.element("email", escape(agencyDepartment.getEmail()));
    
    handler.endElement("departmentContactData");
    
	}

	/**
	 * Writes the agent under the given element name, so one layout serves agentData, actualAgent
	 * and broker. Nothing is written for a null or deleted agent, or when the source disables
	 * agent info. A disabled agent is also left out unless the source allows disabled agents.
	 */
	public void generateAgentData(Agent agent, String elementName) throws SAXException {
		
		if( agent == null || agent.isDeleted() ) {
			return;
		}
		
		if( !getSource().isAddAgentInfo() ) {
			return;
		}

		if( !agent.isEnabled() && !getSource().isAddDisabledAgentInfo() ) {
			return;
		}
		
		handler.startElement(elementName);
		
		handler.element("id", agent.getId()+"");
		
    handler.element("name", escape(agent.getName()));
    handler.element("surname", escape(agent.getSurname()));
    handler.element("email", escape(agent.getEmail()));
    handler.element("phone", escape(agent.getPhone()));
    handler.element("mobile", escape(agent.getMobile()));
    handler.element("skype", escape(agent.getSkype()));
    handler.element("gg", escape(agent.getGg()));
    
    handler.element("license", escape(agent.getLicense()));
    
    handler.element("mlsLokumnetBrokerId", escape(agent.getMlsLokumnetAgentId()));
    
    handler.endElement(elementName);
    
	}

	/**
	 * Writes each property in list order through createProperty. When showProperty is off, the
	 * whole list is skipped.
	 */
	public void createPropertyList(List<Property> properties) throws SAXException {

		if( isShowProperty() ) {
		
  		handler.startElement("properties");
  
  		for (Property property : properties) {
  			
  			createProperty(property);
  		}
  	    
  		handler.endElement("properties");
		}
	}

	/**
	 * Opens the property element and leaves it open. createProperty adds parameter groups and
	 * other sections inside it before endProperty closes it. Missing optional strings become empty
	 * attributes, booleans become 1 or 0, and deleteSale and deleteRent come from the id lists.
	 */
	public void startProperty(Property property) throws SAXException {

		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute	("id",				property.getId()+""),
				new SimpleAttribute	("number",			property.getSecondaryId() == null ? "" : property.getSecondaryId()),
				new SimpleAttribute	("numberClean",		property.getSecondaryId() == null ? "" : HttpUtils.cleanString(property.getSecondaryId())),
				new SimpleAttribute	("sale",			property.isSale() ? "1" : "0"), 
				new SimpleAttribute	("rent",			property.isRent() ? "1" : "0"),
				new SimpleAttribute	("deleteSale",		this.isDeleteSale(property) ? "1" : "0"), 
				new SimpleAttribute	("deleteRent",		this.isDeleteRent(property) ? "1" : "0"), 
				new SimpleAttribute	("offerSource",		property.getOfferSource() == null ? "" : property.getOfferSource()), 
				new SimpleAttribute	("sourceAgencyLogin",	property.getSourceAgencyLogin() == null ? "" : property.getSourceAgencyLogin()),
				new SimpleAttribute	("oryginalId",			property.getOryginalId() == null ? "" : property.getOryginalId()), 
				new SimpleAttribute	("editable",			property.isEditable() ? "1" : "0"),
				new SimpleAttribute	("renumCount",			property.getRenumCount() == null ? "" : property.getRenumCount()+""), 
				new SimpleAttribute	("renumBaseId",			property.getRenumBaseId() == null ? "" : property.getRenumBaseId()+"")
		);

		handler.startElement("property", attributes);

		createOfferTypes(property);
		
		// Without a location the property has no location element at all.
		if( property.getLocation() != null ) {
			createLocationTag(property.getLocation(), property.getStreet(), property.isShowAlternateStreet(), property.getAlternateStreet());
		}

		// Every sale offer gets a sale price element, with empty value and symbol when no price is
		// set. The per-square-metre price is written only when it exists.
		if( property.isSale() ) {
			// %1$.2f formats in the default locale, which may use a comma as decimal separator.
			// Replacing commas with dots turns, for example, 350000,00 into 350000.00 and leaves
			// 350000.00 unchanged; this format uses no grouping separators.
			handler.element("price", "",
					new ElementAttributes(
							new SimpleAttribute("type", "sale"),
							new SimpleAttribute("value", property.getSalePrice() == null ? "" : String.format("%1$.2f", property.getSalePrice().getValue()).replace(',', '.')),
							new SimpleAttribute("symbol", property.getSalePrice() == null ? "" : property.getSalePrice().getCurrency().getSymbol())
					)
      		);
			if( property.getSalePriceM2() != null ) {
				handler.element("price", "",
					new ElementAttributes(
							new SimpleAttribute("type", "salem2"),
							new SimpleAttribute("value", property.getSalePriceM2() == null ? "" : String.format("%1$.2f", property.getSalePriceM2().getValue()).replace(',', '.')),
							new SimpleAttribute("symbol", property.getSalePriceM2() == null ? "" : property.getSalePriceM2().getCurrency().getSymbol())
					)
      		);
			}
		}

		// Rent prices follow the same rules as sale prices, with types rent and rentm2.
		if( property.isRent() ) {
  			handler.element("price", "",
  					new ElementAttributes(
  							new SimpleAttribute("type", "rent"),
  							new SimpleAttribute("value", property.getRentPrice() == null ? "" : String.format("%1$.2f", property.getRentPrice().getValue()).replace(',', '.')),
  							new SimpleAttribute("symbol", property.getRentPrice() == null ? "" : property.getRentPrice().getCurrency().getSymbol())
  					)
      	);
			if( property.getRentPriceM2() != null ) {
				handler.element("price", "",
					new ElementAttributes(
							new SimpleAttribute("type", "rentm2"),
							new SimpleAttribute("value", property.getRentPriceM2() == null ? "" : String.format("%1$.2f", property.getRentPriceM2().getValue()).replace(',', '.')),
							new SimpleAttribute("symbol", property.getRentPriceM2() == null ? "" : property.getRentPriceM2().getCurrency().getSymbol())
					)
      		);
			}
		}

		// Archived offers get an extra archived element after the prices.
		if( property.isArchived() ) {
			createArchiveTag(property);
		}

		// The braced UUID element is written only for MLS Lokumnet accounts.
		if( getSource().getAccount() != null && getSource().getAccount().getDestinationType() == IExportDestinationType.MLS_LOKUMNET ) {
			handler.element("uuid", escape("{"+property.getUUID()+"}"));
		}
	}
	
	/**
	 * True only when the sale id list is set and contains the property's id. A null list or null
	 * property gives false.
	 */
	private boolean isDeleteSale(Property property) {
		if( getDeleteSaleIds() != null && property != null && getDeleteSaleIds().contains(property.getId()) ) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as isDeleteSale, checked against the rent id list.
	 */
	private boolean isDeleteRent(Property property) {
		if( getDeleteRentIds() != null && property != null && getDeleteRentIds().contains(property.getId()) ) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a location element named by the display name and writes one child for each ancestor
	 * level that exists, from root down to neighborhood. location must be non-null; street and
	 * alternateStreet may be null.
	 */
	protected void createLocationTag(Location location, Street street, boolean showAlternateStreet, String alternateStreet) throws SAXException {
		handler.startElement(
				"location", 
				new ElementAttributes(new SimpleAttribute("name", escape(location.getDisplayName())))
		);

		element("root", 		location.getParent(LocationType.ROOT));
		element("province", 	location.getParent(LocationType.PROVINCE));
		element("district", 	location.getParent(LocationType.DISTRICT));
		// Only one commune is written. Town, mixed and village types are checked in that order,
		// and the first match is written with that level's id as its type attribute.
		if( location.getParent(LocationType.COMMUNE_TOWN) != null ) {
			element("commune", 		location.getParent(LocationType.COMMUNE_TOWN), 
					new ElementAttributes(
							new SimpleAttribute("type", LocationType.COMMUNE_TOWN.getId()+"")
					)
     	);
		}
		else if( location.getParent(LocationType.COMMUNE_MIXED) != null ) {
			element("commune", 		location.getParent(LocationType.COMMUNE_MIXED), 
					new ElementAttributes(
							new SimpleAttribute("type", LocationType.COMMUNE_MIXED.getId()+"")
					)
     	);
		}
		else if( location.getParent(LocationType.COMMUNE_VILLAGE) != null ) {
			element("commune", 		location.getParent(LocationType.COMMUNE_VILLAGE), 
					new ElementAttributes(
							new SimpleAttribute("type", LocationType.COMMUNE_VILLAGE.getId()+"")
					)
     	);
		}
		element("town", 		location.getParent(LocationType.TOWN));
		element("locality", 	location.getParent(LocationType.LOCALITY));
		element("quarter", 		location.getParent(LocationType.QUARTER));
		element("neighborhood", location.getParent(LocationType.NEIGHBORHOOD));
		
		// There are three outcomes. When the alternate street is requested and covering is on,
		// street carries the alternate name and the real street is hidden. When covering is off,
		// the real street (if set) is followed by showAlternateStreet=true and alternateStreet.
		// Otherwise only the real street is written, when set.
		if( showAlternateStreet ) {
			if( isCoverStreetWithAlternateStreet() ) {
				handler.element("street", escape(alternateStreet));
			} else {
				if( street != null ) {
					handler.element("street", escape(street.getName()));
				}
				handler.element("showAlternateStreet", "true");
				handler.element("alternateStreet", escape(alternateStreet));
			}
		} else {
			if( street != null ) {
				handler.element("street", escape(street.getName()));
			}
		}
		
		handler.endElement("location");
	}

	/**
	 * Writes a types element with one empty type element per offer type, carrying the type's
	 * typeName and name. The wrapper is written even when the offer has no types.
	 */
	protected void createOfferTypes(Offer offer) throws SAXException {
		handler.startElement("types");

		for (OfferType type : offer.getAllTypes()) {
			handler.element("type", "",  
				new ElementAttributes(
						new SimpleAttribute("type", type.getTypeName()),
						new SimpleAttribute("name", type.getName())
				)
  	 	);
		}

		handler.endElement("types");
	}

	/**
	 * Opens the basic parameter group and writes the agents and the basic fields into it. All
	 * fields share one try block. fieldParametr throws FieldException for an unregistered field
	 * manager or field name, and that skips every later field in the group, while endParametrGroup
	 * still closes it. A failure reading a single value is caught inside parametr and drops only
	 * that field.
	 */
	protected void createBasicParams(Property property) throws SAXException {

		startParametrGroup("basic");

		// osoby
		generateAgentData(property.getActualAgent(), "actualAgent");
		Agent broker = property.getOfferBroker();
		if( broker != null ) {
			generateAgentData(broker, "broker");
		}
		
		try {
			fieldParametr("salePriceM2",							property);
			fieldParametr("rentPriceM2",							property);
			
			fieldParametr("createDate",								property);
			fieldParametr("createBy",								property);
			fieldParametr("updateDate",								property);
			fieldParametr("updatedBy",								property);
			fieldParametr("modificationDate",						property);
			fieldParametr("modifiedBy",								property);
			fieldParametr("actualAgent",							property);
			
			fieldParametr("priceNegotiable",						property);

			fieldParametr("floorsNr",								property);
			fieldParametr("floor",									property);
			fieldParametr("roomsNr",								property);
			fieldParametr("placesNr",								property);			
			
			// powierzchnie
			fieldParametr("livingArea",								property);
			fieldParametr("totalArea",								property);
			fieldParametr("plotArea",								property);
			fieldParametr("residenceArea",							property);
			fieldParametr("availableArea",							property);
			fieldParametr("availableOfficeArea",					property);
			
			fieldParametr("length",									property);
			fieldParametr("width",									property);
			

			fieldParametr("ownershipType",							property);
			fieldParametr("buildingType",							property);
			fieldParametr("buildingMaterial",						property);
			fieldParametr("plotType",								property);
			fieldParametr("commercialType",							property);
			fieldParametr("buildYear",								property);
			fieldParametr("levelsNr",								property);
			fieldParametr("kitchenType",							property);
			
			fieldParametr("deposit",								property);
			
			fieldParametr("objectName",								property);
			
			fieldParametr("vacatedFrom",							property);
			fieldParametr("rentalDuration",							property);
			
			fieldParametr("advertisementText",						property);
			
			// Coordinates are written only if the source allows geolocation, both are non-null and
			// non-zero, and the property asks for them. A coordinate of exactly 0 counts as
			// missing.
			if( getSource().isAddGeolocationInfo() && 
					property.getPosLat() != null && property.getPosLat().floatValue() != 0 &&
					property.getPosLng() != null && property.getPosLng().floatValue() != 0 ) {
				if( property.isSendGeolocation() ) {
					fieldParametr("posLat",				property);
					fieldParametr("posLng",				property);
				}
			}
			
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		endParametrGroup();
	}

	/**
	 * Writes an empty investment element carrying the investment's id, original id, source and
	 * name, or nothing when the property has no investment.
	 */
	protected void createInvestment(Property property) throws SAXException {

		if( property.getInvestment() == null ) {
			return;
		}
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute	("id",				property.getInvestment().getId()+""),
				new SimpleAttribute	("oryginalId",		property.getInvestment().getOryginalId() == null ? "" : property.getInvestment().getOryginalId()),
				new SimpleAttribute	("source",			property.getInvestment().getSource() == null ? "" : property.getInvestment().getSource()),
				new SimpleAttribute	("name",			property.getInvestment().getName()+"")
		);
	
		handler.startElement("investment", attributes);
		
		handler.endElement("investment");
	}

	/**
	 * With map loading on, the first call loads descriptions for all offers. A hit returns the
	 * cached object, and a miss returns a new empty description holding only the offer id, so no
	 * query runs per property. With map loading off, or a null or empty map, it falls back to
	 * getById, which may return null. An empty map is never reloaded, since it is no longer null,
	 * so every later call uses getById.
	 */
	private PropertyDescription getPropertyDescription(Property property) {
		if( parametrDescriptionMap == null && isLoadParametrsByMap() ) {
			parametrDescriptionMap = getPropertiesDAO().getParametrMap(PropertyDescription.class);
		}
		if( parametrDescriptionMap != null && parametrDescriptionMap.size() > 0 ) {
			if( parametrDescriptionMap.containsKey(property.getId()) ) {
				return (PropertyDescription)parametrDescriptionMap.get(property.getId());
			} else {
				PropertyDescription pd = new PropertyDescription();
				pd.setOfferId(property.getId());
				return pd;
			}
		}
		return (PropertyDescription)getPropertiesDAO().getById(PropertyDescription.class, property.getId());
	}

	/**
	 * Same caching and fallback rules as getPropertyDescription, applied to PropertyDetails.
	 */
	private PropertyDetails getPropertyDetails(Property property) {
		if( parametrDetailMap == null && isLoadParametrsByMap() ) {
			parametrDetailMap = getPropertiesDAO().getParametrMap(PropertyDetails.class);
		}
		if( parametrDetailMap != null && parametrDetailMap.size() > 0 ) {
			if( parametrDetailMap.containsKey(property.getId()) ) {
				return (PropertyDetails)parametrDetailMap.get(property.getId());
			} else {
				PropertyDetails pd = new PropertyDetails();
				pd.setOfferId(property.getId());
				return pd;
			}
		}
		return (PropertyDetails)getPropertiesDAO().getById(PropertyDetails.class, property.getId());
	}

	/**
	 * Same caching and fallback rules as getPropertyDescription, applied to PropertyDetails2.
	 * Protected, so subclasses can reach it directly.
	 */
	protected PropertyDetails2 getPropertyDetails2(Property property) {
		if( parametrDetail2Map == null && isLoadParametrsByMap() ) {
			parametrDetail2Map = getPropertiesDAO().getParametrMap(PropertyDetails2.class);
		}
		if( parametrDetail2Map != null && parametrDetail2Map.size() > 0 ) {
			if( parametrDetail2Map.containsKey(property.getId()) ) {
				return (PropertyDetails2)parametrDetail2Map.get(property.getId());
			} else {
				PropertyDetails2 pd = new PropertyDetails2();
				pd.setOfferId(property.getId());
				return pd;
			}
		}
		return (PropertyDetails2)getPropertiesDAO().getById(PropertyDetails2.class, property.getId());
	}

	/**
	 * Same caching and fallback rules as getPropertyDescription, applied to the rooms description.
	 */
	private PropertyRoomsDescription getRoomsDescription(Property property) {
		if( parametrRoomDescriptionMap == null && isLoadParametrsByMap() ) {
			parametrRoomDescriptionMap = getPropertiesDAO().getParametrMap(PropertyRoomsDescription.class);
		}
		if( parametrRoomDescriptionMap != null && parametrRoomDescriptionMap.size() > 0 ) {
			if( parametrRoomDescriptionMap.containsKey(property.getId()) ) {
				return (PropertyRoomsDescription)parametrRoomDescriptionMap.get(property.getId());
			} else {
				PropertyRoomsDescription rd = new PropertyRoomsDescription();
				rd.setOfferId(property.getId());
				return rd;
			}
		}
		return (PropertyRoomsDescription)getPropertiesDAO().getById(PropertyRoomsDescription.class, property.getId());
	}

	/**
	 * Writes the extended group only when details are found. With a non-empty detail map that
	 * covers every property, because a miss yields an empty object. Fields are read through
	 * fieldParametr on the property, which redirects each one to the object its field belongs to,
	 * so details serves only as the presence check. A FieldException ends the group early, as in
	 * createBasicParams.
	 */
	protected void createExtendedParams(Property property) throws SAXException {
		
		PropertyDetails details = this.getPropertyDetails(property);
		
		if( details != null ) {

			startParametrGroup("extended");

			try {
				
				fieldParametr("apartmentBuildingType", 					property);
				fieldParametr("electricity", 							property);
				fieldParametr("gasType", 								property);
				fieldParametr("waterType", 								property);
				fieldParametr("internetType", 							property);
				fieldParametr("sewerageType", 							property);
				fieldParametr("heatingType", 							property);
				fieldParametr("threePhasePower", 						property);
				fieldParametr("ac", 									property);
				fieldParametr("elevator", 								property);
				fieldParametr("furniture", 								property);
				fieldParametr("security", 								property);
				fieldParametr("forOffice", 								property);
				fieldParametr("garage", 								property);
				fieldParametr("balcony", 								property);
				fieldParametr("phoneLinesNr", 							property);
				fieldParametr("parkingPlacesNr", 						property);
				fieldParametr("propertyCondition", 						property);
				fieldParametr("buildingCondition", 						property);
				fieldParametr("officeType", 							property);
				fieldParametr("offerBank", 								property);
				fieldParametr("sendToInternet",							property);
				fieldParametr("bathroomType", 							property);
				fieldParametr("bath", 									property);
				fieldParametr("shower", 								property);
				fieldParametr("keys", 									property);
				fieldParametr("cooperativeType", 						property);
				fieldParametr("ownershipBase", 							property);
				fieldParametr("installationType", 						property);
				fieldParametr("apartmentSituatedType", 					property);
				fieldParametr("apartmentCompositionType", 				property);
				fieldParametr("landDevelopmentConditions", 				property);
				fieldParametr("localSpatialManagementPlan", 			property);
				fieldParametr("fence", 									property);
				fieldParametr("plotTerrainForm", 						property);
				fieldParametr("plotForm", 								property);
				// Exclusiveness, agreement, offer state and login agreement are backup data,
				// written only with showBackupData.
				if( isShowBackupData() ) {
					fieldParametr("exclusiveness", 							property);
					fieldParametr("exclusivenessDate", 						property);
					fieldParametr("offerState", 							property);
					fieldParametr("agreement", 								property);
					fieldParametr("agreementDate", 							property);
					fieldParametr("loginAgreement", 						property);
				}
				fieldParametr("tender", 								property);
				fieldParametr("auctionDeposit", 						property);
				fieldParametr("tenderDate", 							property);
				fieldParametr("marketType", 							property);
		
				fieldParametr("roofType", 								property);
				fieldParametr("kitchenOpen", 							property);
				fieldParametr("kitchenCupboards", 						property);
				fieldParametr("petsAllowed", 							property);
				fieldParametr("bathroomArea", 							property);
				fieldParametr("bathroomsNr", 							property);
				fieldParametr("bedroomsNr", 							property);
				fieldParametr("gassOven", 								property);
				fieldParametr("floorType", 								property);
				fieldParametr("windowType", 							property);
				fieldParametr("buildingStandard", 						property);
				fieldParametr("amfilada", 								property);
				fieldParametr("attic", 									property);
				fieldParametr("basement", 								property);
				fieldParametr("socialRoom", 							property);
				fieldParametr("parkingSalePrice", 						property);
				fieldParametr("parkingRentPrice", 						property);
				fieldParametr("garageType", 							property);
				fieldParametr("parkingType", 							property);
				fieldParametr("garagePersonal", 						property);
				fieldParametr("garageTir", 								property);
				fieldParametr("maneuveringSquare", 						property);
		
				fieldParametr("entryType", 								property);
				fieldParametr("ramp", 									property);
				fieldParametr("roadType", 								property);
				fieldParametr("balconyArea", 							property);
				fieldParametr("balconyType", 							property);
				fieldParametr("phoneLineType", 							property);
				fieldParametr("switchboard", 							property);
				fieldParametr("phoneOperator", 							property);
				fieldParametr("network", 								property);
				fieldParametr("networkType", 							property);
				fieldParametr("elevatorsNr", 							property);
				fieldParametr("securityType", 							property);
				fieldParametr("closedComplex", 							property);
				fieldParametr("saled", 									property);
				fieldParametr("saledDate", 								property);
				fieldParametr("serverRoom", 							property);
				fieldParametr("intercom", 								property);
				fieldParametr("fireplace", 								property);
				fieldParametr("rentInApartment", 						property);
				fieldParametr("rentPersonsNr", 							property);
				fieldParametr("extraCosts", 							property);
				fieldParametr("extraCostsM2", 							property);
				fieldParametr("insideHeight", 							property);
				fieldParametr("insideMinHeight", 						property);
				fieldParametr("officeCategory", 						property);
				fieldParametr("warehouseCategory", 						property);
				fieldParametr("maisonette", 							property);
				fieldParametr("subhire", 								property);
				fieldParametr("builtUpArea", 							property);
				fieldParametr("commonArea", 							property);
				fieldParametr("officeAreaInOffice", 					property);
		
				if( isShowBackupData() ) {
					fieldParametr("loginAgreement", 						property);
					fieldParametr("agreementDate", 							property);
					fieldParametr("commisionMLS", 							property);
				}
				
				fieldParametr("additionalDescription", 					property);
				
				fieldParametr("extraCostsDesc",   						property);
				fieldParametr("columnsGrid",   							property);
				fieldParametr("floorCapacity",    						property);
				fieldParametr("roomHeight",   							property);
				fieldParametr("withoutCommission",						property);
				fieldParametr("paymentInRent",   						property);
				fieldParametr("paymentInMeters",   						property);
				fieldParametr("locationDescription",   					property);
				// Notes count as backup data here, independent of showNotes.
				if( isShowBackupData() ) {
					fieldParametr("notes",   							property);
				}
				fieldParametr("videoUrl",   							property);
				
				fieldParametr("budgetFitOutPrice",   					property);
				fieldParametr("budgetFitOutPriceM2",   					property);
				fieldParametr("groundParingRentPrice",   				property);
				fieldParametr("officeRentPrice",   						property);
				fieldParametr("officeRentPriceM2",  					property);
				fieldParametr("refrigeratorRentPrice",  				property);
				fieldParametr("refrigeratorRentPriceM2",  				property);
				fieldParametr("tradeAreaRentPrice",   					property);
				fieldParametr("tradeAreaRentPriceM2",   				property);
				fieldParametr("warehouseRentPrice",  					property);
				fieldParametr("warehouseRentPriceM2",   				property);
				
				fieldParametr("rentedFrom",   							property);

				fieldParametr("buildingDepth",  						property);
				fieldParametr("commonAreaPercentage",  					property);
				fieldParametr("coverageArea10min",  					property);
				fieldParametr("coverageArea20min",  					property);
				fieldParametr("coverageArea40min",  					property);
				fieldParametr("distanceFromCentre",  					property);
				fieldParametr("floorBearingCapacity",  					property);
				fieldParametr("gates",  								property);
				fieldParametr("gatesPerArea",  							property);
				fieldParametr("groundParkingPlacesNr",  				property);
				fieldParametr("heightInLight",  						property);
				fieldParametr("loadingDocks",  							property);
				fieldParametr("loadingDocksPerArea",  					property);
				fieldParametr("minimalRentalDuration",  				property);
				fieldParametr("minimalRentUnit",   						property);
				fieldParametr("parkingPlacesPerArea",   				property);
				
				fieldParametr("standardFloorArea",						property);
				fieldParametr("totalFloorRentArea",   					property);
				fieldParametr("totalRentArea",   						property);
				fieldParametr("undergroundLevelsNr",  					property);
				fieldParametr("vacateMonthsCount",   					property);
				fieldParametr("warehouseBuildingNr",   					property);

				fieldParametr("certificateType",  						property);
				fieldParametr("rentAreaType",   						property);
				fieldParametr("temperatureControl",  					property);
				fieldParametr("tenantUnitType",   						property);
				fieldParametr("tradeBuildingType",   					property);

				fieldParametr("accessControl",  						property);
				fieldParametr("bank",   								property);
				fieldParametr("basicMap",   							property);
				fieldParametr("buildingManagementSystem",  				property);
				fieldParametr("canteen",   								property);
				fieldParametr("cctv",   								property);
				fieldParametr("crossDock",  							property);
				fieldParametr("entryFromLevel0",  						property);
				fieldParametr("entryFromLevel1",  						property);
				fieldParametr("fitness",  								property);
				fieldParametr("geologicalReasearch", 					property);
				fieldParametr("guestParking",  							property);
				fieldParametr("hairdresser",   							property);
				fieldParametr("landRecordsExtract",  					property);
				fieldParametr("landRecordsPrint",   					property);
				fieldParametr("landRegister",   						property);
				fieldParametr("landUseConditionsAndDirections",			property);
				fieldParametr("liftedFloors",   						property);
				fieldParametr("lighting",   							property);
				fieldParametr("lightProduction",   						property);
				fieldParametr("localSpatialManagementPlanExtract",		property);
				fieldParametr("localSpatialManagementPlanPrint",		property);
				fieldParametr("messenger",  							property);
				fieldParametr("monitoring",   							property);
				fieldParametr("newsStand",  							property);
				fieldParametr("openableWindows",  						property);
				fieldParametr("otherFacilities",  						property);
				fieldParametr("partitions", 							property);
				fieldParametr("postOffice",   							property);
				fieldParametr("railwaySiding",  						property);
				fieldParametr("restaurant",   							property);
				fieldParametr("shoppingCentre",   						property);
				fieldParametr("skylights",  							property);
				fieldParametr("smokeMoveDetector",  					property);
				fieldParametr("sprinklers",   							property);
				fieldParametr("suspendedCeiling",   					property);
				fieldParametr("swimmingPool",   						property);
				fieldParametr("ventilation",   							property);
				
			} catch (FieldException e) {
				e.printStackTrace();
			}
			
			endParametrGroup();
		}
	}

	/**
	 * Writes the property description, optionally joined with the source's additional text by a
	 * blank line. Nothing is written when no description object is found.
	 */
	protected void createPropertyDescription(Property property) throws SAXException {

		PropertyDescription pd = this.getPropertyDescription(property);
		
		if( pd == null ) {
			return;
		}
		
		// The text is added only when the description allows it and the source text is non-empty.
		// Destination 0 appends it and 1 prepends it; any other value leaves the description
		// alone. Example: description A, text B and destination 1 give the lines B, an empty line,
		// then A.
		if( pd.isAdditionalDescription() && getSource().getAdditionalText() != null && !"".equals(getSource().getAdditionalText()) ) {
			if( getSource().getAdditionalTextDestination() == 0 ) {
				this.createDescription(pd.getDescription() + "\n\n" + getSource().getAdditionalText());
			}
			else if( getSource().getAdditionalTextDestination() == 1 ) {
				this.createDescription(getSource().getAdditionalText() + "\n\n" + pd.getDescription());
			}
			else {
				this.createDescription(pd.getDescription());
			}
		} else {
			this.createDescription(pd.getDescription());
		}
	}

	/**
	 * Writes notes from the same description object. createProperty calls it only when showNotes
	 * is on.
	 */
	protected void createPropertyNotes(Property property) throws SAXException {
		PropertyDescription pd = this.getPropertyDescription(property);
		
		if( pd == null ) {
			return;
		}
		
		this.createNotes(pd.getNotes());
	}

	/**
	 * Writes one named field of object. The field manager and field are looked up by the object's
	 * runtime class, and a missing one throws FieldException; the caller's try then skips the rest
	 * of its group. Type-restricted fields are skipped when they do not apply to the object's
	 * offer type.
	 */
	@SuppressWarnings("unchecked")
	private void fieldParametr(String name, Object object) throws FieldException, SAXException {
		FieldManager fieldManager = FieldManager.getInstance(object.getClass());
		if( fieldManager == null ) {
			throw new FieldException("nie zarejestrowany zarz\u0105dca p\u00f3l klasy!");
		}
		Field field = fieldManager.getField(name);
		if( field == null ) {
			throw new FieldException("nie zarejestrowane pole klasy!");
		}
		
		if( field instanceof FieldInType && object instanceof ITypeAware ) {
			FieldInType inType = (FieldInType)field;
			if( !inType.isFor((ITypeAware)object) ) {
				return;
			}
		}
		
		// When the field belongs to another class, getObjectForField supplies the related object,
		// and a null one means nothing is written. Example: a field whose class is
		// PropertyDetails, asked of a Property, is read from that offer's cached PropertyDetails.
		Object getFrom = object;
		if( ! field.getClazz().equals(object.getClass()) ) {
			getFrom = getObjectForField(object, field.getClazz());
		}
		
		if( getFrom == null ) {
			return;
		}
		
		parametr(field, getFrom);
	}

	/**
	 * Resolves the object a field lives on. For a Property, the four known parameter classes come
	 * from the cached getters, any other OfferParametrs class comes from the DAO by offer id, and
	 * Customer comes from the property itself. For a Request, only Customer is resolved. Every
	 * other combination returns null, so the field is skipped.
	 */
	private Object getObjectForField(Object object, Class clazz) {
		if( object instanceof Property ) {
			Property p = (Property)object;
			if( OfferParametrs.class.isAssignableFrom(clazz) ) {
				if( PropertyDetails.class.equals(clazz) ) {
					return this.getPropertyDetails(p);
				}
				if( PropertyDetails2.class.equals(clazz) ) {
					return this.getPropertyDetails2(p);
				}
				if( PropertyDescription.class.equals(clazz) ) {
					return this.getPropertyDescription(p);
				}
				if( PropertyRoomsDescription.class.equals(clazz) ) {
					return this.getRoomsDescription(p);
				}
				
				return getPropertiesDAO().getById(clazz, p.getId());
			}
			if( Customer.class.equals(clazz) ) {
				return p.getCustomer();
			}
		}
		
		if( object instanceof Request ) {
			Request r = (Request)object;
			if( Customer.class.equals(clazz) ) {
				return r.getCustomer();
			}
		}
		
		if( object instanceof Customer ) {
			Customer customer = (Customer)object;
		}
		
		return null;
	}

	/**
	 * Writes the text as line elements inside description. Carriage returns are removed so CRLF
	 * and LF text give the same lines, and blank lines are kept as empty line elements. Trailing
	 * newlines add nothing, because String.split drops trailing empty strings. Example: a, CRLF,
	 * CRLF, b gives the lines a, empty, b. Null or whitespace-only text writes nothing.
	 */
	@SuppressWarnings("unchecked")
	protected void createDescription(String description) throws SAXException {

		if( description == null || description.trim().length() == 0 ) {
			return;
		}
    
    String []lines = description.split("\n");
    
    if( lines.length > 0 ) {
    	handler.startElement("description");
    	for (String line : lines) {
        handler.element("line", escape(line.replace("\r", "")));
			}
    	handler.endElement("description");
    }
	}

	/**
	 * Same line splitting as createDescription, written under a notes element.
	 */
	@SuppressWarnings("unchecked")
	protected void createNotes(String notes) throws SAXException {

		if( notes == null || notes.trim().length() == 0 ) {
			return;
		}
    
    String []lines = notes.split("\n");
    
    if( lines.length > 0 ) {
    	handler.startElement("notes");
    	for (String line : lines) {
        handler.element("line", escape(line.replace("\r", "")));
			}
    	handler.endElement("notes");
    }
	}

	/**
	 * Writes the photos section. The type attribute tells whether the offer uploads only part of
	 * its photos. Only photos marked for the internet are listed, which is why sendToInternet is
	 * always 1. The photos element is written even when no photo qualifies.
	 */
	protected void createPhotos(Property property) throws SAXException {
		
		if( photoManager == null ) {
			return;
		}
		
		List<Photo> photos = photoManager.get(property.getId());
		
		ElementAttributes attrs = new ElementAttributes
		(
				new SimpleAttribute("type", property.isPhotoPartUpload() ? "part_upload" : "full_upload")
		);
		handler.startElement("photos", attrs);
		
		if( photos != null && photos.size() > 0 ) {
			
			for (Photo photo : photos) {
				
				if( photo.isSendToInternet() ) {
				
  				ElementAttributes attributes = new ElementAttributes
  				(
  						new SimpleAttribute("id", photo.getId()+""), 
  						new SimpleAttribute("src", photo.getFilename()), 
  						new SimpleAttribute("filename", photo.getDisplayName()), 
  						new SimpleAttribute("ext", photo.getExt()), 
  						new SimpleAttribute("ord", photo.getOrder()+""), 
  						new SimpleAttribute("sendToInternet", "1"), 
  						new SimpleAttribute("token", photo.getToken() != null ? photo.getToken() : "")
  				);
  
  				// The photo comment becomes the element text, escaped; a null comment gives empty
  				// text.
  				handler.element("photo", photo.getComment() == null ? "" : escape(photo.getComment()), attributes);
				}
			}
		}
		handler.endElement("photos");
	}

	/**
	 * Writes documents only when the manager returns a non-empty list. Documents holding
	 * identification data are skipped unless showIdentificationData is on, so the element can end
	 * up empty. The type attribute uses the same conversion as parameter values, so a dictionary
	 * type follows the canonical flag.
	 */
	protected void createDocuments(Property property) throws SAXException {
		
		if( documentManager == null ) {
			return;
		}
		
		List<OfferDocument> documents = documentManager.get(property.getId());
		
		if( documents != null && documents.size() > 0 ) {
  		handler.startElement("documents");
			for (OfferDocument document : documents) {
				
				if( document.isIdData() && !isShowIdentificationData() )
					continue;
				
  			ElementAttributes attributes = new ElementAttributes
  			(
  					new SimpleAttribute("id", document.getId()+""), 
  					new SimpleAttribute("src", document.getFilename()), 
  					new SimpleAttribute("filename", document.getDisplayName()),
  					new SimpleAttribute("ext", document.getExt()),
  					new SimpleAttribute("type", toString(document.getDocumentType(), "type")),
  					new SimpleAttribute("idData", document.isIdData() ? "1" : "0") 
  			);
  
  			handler.element("document", document.getComment() == null ? "" : escape(document.getComment()), attributes);
  		}
  		handler.endElement("documents");
		}
	}


	/**
	 * The identification section appears only when a location or apartment number is set. Without
	 * them, the other identification fields are not written either, even if present.
	 */
	protected void createPropertyIdentificationData(Property property) throws SAXException {
		if( property.getLocationNo() != null || property.getApartmentNo() != null ) {
			handler.startElement("identification");
			try {
				fieldParametr("locationNo", property);
				fieldParametr("apartmentNo", property);
				
				fieldParametr("reachInfo", property);
				
				fieldParametr("mainTenant", property);
				fieldParametr("landRegisterNumber", property);
				fieldParametr("identifyDataNotes", property);
			} catch (FieldException e) {
				e.printStackTrace();
			}
			handler.endElement("identification");
		}
	}
	
	
	public void endProperty() throws SAXException {
		handler.endElement("property");
	}
	
	/**
	 * Writes a full property in fixed order: opening element with prices, basic and extended
	 * parameters, investment, description, then optional notes, photos, documents, identification
	 * with customer, and rooms. Each section closes its own elements, and endProperty closes the
	 * one opened by startProperty.
	 */
	public void createProperty(Property property) throws SAXException {

		startProperty(property);
		createBasicParams(property);
		createExtendedParams(property);
		createInvestment(property);
		createPropertyDescription(property);
		if( this.isShowNotes() ) {
			createPropertyNotes(property);
		}
		if( this.isShowPhotos() ) {
			createPhotos(property);
		}
		if( this.isShowDocuments() ) {
			createDocuments(property);
		}
		if( this.isShowIdentificationData() ) {
			createPropertyIdentificationData(property);
			// Here customer data needs both showIdentificationData and showCustomerData.
			if( this.isShowCustomerData() ) {
				createCustomerData(property.getCustomer());
			}
		}
		if( this.isShowRoomsDescription() ) {
			createPropertyRoomDescription(property);
		}
		endProperty();
	}

	/**
	 * Writes one room element per non-null room: the description as text, plus tier as true or
	 * false, area, escaped name and room type as attributes. Nothing is written when there is no
	 * rooms description or it has no rooms.
	 */
	private void createPropertyRoomDescription(Property property) throws SAXException {

		PropertyRoomsDescription description = this.getRoomsDescription(property);

		if( description == null || description.getRooms().size() <= 0 ) {
			return;
		}

		handler.startElement("roomList");
		
		Iterator<RoomsDescription> it = description.getRooms().iterator();
		
		while( it.hasNext() ) {
			RoomsDescription room = it.next();
			
			if( room == null )
				continue;

			DictionaryValue rt = room.getRoomType();
			// The room type follows the canonical flag and becomes empty when either the type or
			// its chosen value is missing.
			String rtp = rt == null ? "" : (isCanonical() ? rt.getCanonicalValue() : rt.getValue());

			if( rtp == null ) {
				rtp = "";
			}

			handler.element("room", 
					escape(room.getRoomDescription() == null ? "" : room.getRoomDescription()), 
					new ElementAttributes(
							new SimpleAttribute("tier", room.isTier() ? "true" : "false"),
							new SimpleAttribute("area", room.getRoomArea() == null ? "" : "" + room.getRoomArea()),
							new SimpleAttribute("name", room.getRoomName() == null ? "" : escape(room.getRoomName())),
							new SimpleAttribute("type", rtp)
					)
			);
		}		

		handler.endElement("roomList");
	}
	
	/**
	 * Wraps each deleted property in the deleted element. generateDocumentData calls it only with
	 * a non-empty list.
	 */
	public void generateDeletedList(List<Property> properties) throws SAXException {

		handler.startElement("deleted");
		
		for (Property property : properties) {
			this.generateDeletedProperty(property);
		}
		
		handler.endElement("deleted");
	}

	/**
	 * Writes the minimal record for a deleted property: identifiers, sale and rent flags,
	 * renumbering data and its types. Prices, location and other parameters are left out.
	 */
	private void generateDeletedProperty(Property property) throws SAXException {
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute("id", property.getId()+""), 
				new SimpleAttribute("number", property.getSecondaryId() == null ? "" : property.getSecondaryId()), 
				new SimpleAttribute("numberClean", property.getSecondaryId() == null ? "" : HttpUtils.cleanString(property.getSecondaryId())),
				new SimpleAttribute("sale", property.isSale() ? "1" : "0"), 
				new SimpleAttribute("rent", property.isRent() ? "1" : "0"),
				new SimpleAttribute("renumCount",			property.getRenumCount() == null ? "" : property.getRenumCount()+""), 
				new SimpleAttribute("renumBaseId",			property.getRenumBaseId() == null ? "" : property.getRenumBaseId()+"")
		);
		
		handler.startElement("property", attributes);
		
		createOfferTypes(property);

		// Only offers for which isType(4) holds get a basic group, and it holds commercialType
		// alone.
		if( property.isType(4) ) {
			this.startParametrGroup("basic");
			try {
				fieldParametr("commercialType", property);
			} catch (FieldException e) {
				e.printStackTrace();
			}
			endParametrGroup();
		}
		
		endProperty();
	}

	@SuppressWarnings("unchecked")
	protected void createRequestList(List<Request> requestList) throws SAXException {

		handler.startElement("requests");

		for (Request request : requestList) {
			createRequest(request);
		}
		
		handler.endElement("requests");
	}

	/**
	 * Writes a request: attributes, types, optional backup fields and customer, archive tag,
	 * filters and description.
	 */
	@SuppressWarnings("unchecked")
	protected void createRequest(Request request) throws SAXException {

		if( request == null ) {
			return;
		}

		// A request that is not fully loaded is fetched again by id when a request DAO is set. If
		// that fetch throws, the partial request is written instead.
		if( ! request.isFullLoaded() && getRequestDAO() != null ) {
			try {
				request = getRequestDAO().getById( request.getId() );
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}
		
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute("id", request.getId()+""), 
				new SimpleAttribute("number", request.getSecondaryId() == null ? "" : request.getSecondaryId()), 
				new SimpleAttribute("sale", request.isSale() ? "1" : "0"), 
				new SimpleAttribute("rent", request.isRent() ? "1" : "0"),
				new SimpleAttribute("offerSource",		request.getOfferSource() == null ? "" : request.getOfferSource()), 
				new SimpleAttribute("sourceAgencyLogin",	request.getSourceAgencyLogin() == null ? "" : request.getSourceAgencyLogin()),
				new SimpleAttribute("oryginalId",			request.getOryginalId() == null ? "" : request.getOryginalId())
		);
		
		handler.startElement("request", attributes);

		

		createOfferTypes(request);

		// Creation, modification, agent, state, bank and agreement fields are backup data and
		// appear only with showBackupData.
		if( isShowBackupData() ) {
			try {
				fieldParametr("createDate",							request);
				fieldParametr("createBy",							request);
				fieldParametr("modificationDate",					request);
				fieldParametr("actualAgent",  						request);
	
				fieldParametr("offerState",							request);
				fieldParametr("offerBank",   						request);
	
				fieldParametr("loginAgreement", 					request);
				fieldParametr("agreementDate", 						request);
			} catch (FieldException e) {
				e.printStackTrace();
			}
		}
		
		if( isShowCustomerData() ) {
			createCustomerData(request.getCustomer());
		}
		
		if( request.isArchived() ) {
			createArchiveTag(request);
		}

		// Each filter becomes a filter element whose children are named after their criteria, with
		// the relation bit mask written as a number.
		handler.startElement("filterList");
		
		for (Filter filter : request.getFilterList()) {
			handler.startElement("filter", new ElementAttributes(
							new SimpleAttribute("id", filter.getId()+"") 
						)
			);
    	
			for ( Criteria c : filter.getCriteria()) {
				handler.startElement(c.getName(), new ElementAttributes(
								new SimpleAttribute("relation", c.getRelation()+"")
							)
				);

				// The relation bits are tested in order. Any of EQUALS, GREATER, LESS or LIKE
				// writes a single value; otherwise BETWEEN writes from and to; otherwise IN writes
				// an items list. A mask with both EQUALS and BETWEEN set writes only the single
				// value, and a relation matching none leaves the criterion element empty.
				if( (c.getRelation() & Criteria.EQUALS) > 0 ||
						(c.getRelation() & Criteria.GREATER) > 0 ||
						(c.getRelation() & Criteria.LESS) > 0 ||
						(c.getRelation() & Criteria.LIKE) > 0 ) {
  				if( c.getValue() != null ) { 
  					filterCriteriaTag("value", c.getValue());
  				}
				}
				else if( (c.getRelation() & Criteria.BETWEEN) > 0 ) {
					filterCriteriaTag("from", c.getRangeFrom());
					filterCriteriaTag("to", c.getRangeTo());
				}
				else if( (c.getRelation() & Criteria.IN) > 0 ) {
					if( c.getItems() != null && c.getItems().length > 0 ) {
						handler.startElement("items");

						for (Comparable item : c.getItems() ) {
							filterCriteriaTag( "value", item );
						}
						
						handler.endElement("items");
					}
				}
				
				handler.endElement(c.getName());
			}
			handler.endElement("filter");
		}

		handler.endElement("filterList");


		createDescription(request.getDescription());

		handler.endElement("request");
	}

	/**
	 * Writes an empty archived element whose attributes hold the archive date, the reason and the
	 * archivedBy value; a missing reason or archivedBy becomes empty.
	 */
	private void createArchiveTag(Offer offer) throws SAXException {
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute("archived", "true"), 
				new SimpleAttribute("date", toString(offer.getArchivedDate())+""), 
				new SimpleAttribute( "reason", offer.getArchivedReason() == null ? "" : offer.getArchivedReason()),
				new SimpleAttribute("by", offer.getArchivedBy() == null ? "" : offer.getArchivedBy()+"")
		);
		
  	handler.element("archived", "", attributes);
	}

	/**
	 * Writes one criterion value. Null writes nothing, and an empty tag name falls back to value.
	 * A Date uses the timestamp format, and any other type uses its toString.
	 */
	private void filterCriteriaTag(String tagName, Comparable value) throws SAXException {
		if( value == null ) {
			return;
		}
		
		if( tagName == null || "".equals(tagName) ) {
			tagName = "value";
		}
		
		// A price gives its raw value, not the two-decimal form used for property prices, with
		// symbol and exchange attributes. A NullPointerException here, such as from a price
		// without a currency, is printed and the value is dropped.
		if( value instanceof Price ) {
			Price p = (Price)value;
			try {
				handler.element(tagName, p.getValue()+"", 
						new ElementAttributes(
								new SimpleAttribute("symbol", p.getCurrency().getSymbol()),
								new SimpleAttribute("exchange", p.getCurrency().getExchange()+"")
						)
				);
			} catch( NullPointerException e ) {
				e.printStackTrace();
			}
		} else if ( value instanceof Location ) {
			handler.startElement(tagName);
			createLocationTag((Location)value, null, false, null);
			handler.endElement(tagName);			
		} else if ( value instanceof Date ) {
			handler.element(tagName, toString((Date)value));
		} else {
			handler.element(tagName, value.toString());
		}
		
	}

	/**
	 * Writes the customer section only for a non-null customer with showCustomerData on. The flag
	 * is checked here as well because createRequest and createProperty both call this method. Type
	 * 2 is written as company and every other type as person. Company fields, description,
	 * optional notes, employees and address follow in that order.
	 */
	protected void createCustomerData(Customer c) throws SAXException {

		if( c == null ) {
			return;
		}
		
		if( ! isShowCustomerData() ) {
			return;
		}

		String cType = "person";
		if( c.getType() == 2 ) {
			cType = "company";
		}
		
		ElementAttributes attributes = new ElementAttributes
		(
				new SimpleAttribute("id", c.getId()+""), 
				new SimpleAttribute("number", c.getSecondaryId() == null ? "" : c.getSecondaryId()), 
				new SimpleAttribute("type", cType) 
		);
		
		handler.startElement("customer", attributes);
		
		FieldManager.getInstance(Customer.class);
		
		try {
			fieldParametr("companyName", c);
			fieldParametr("email", c);
			fieldParametr("nip", c);
			fieldParametr("website", c);
			
			createDescription(c.getDescription());
			
			if( this.isShowNotes() ) {
				createNotes(c.getNotes());
			}
			
			handler.startElement("employes");
			for (Employe e : c.getEmployes()) {
				
				// Only the employee equal to the main employee gets default=true; the others have
				// no attributes.
				ElementAttributes personAttributes = e.equals(c.getMainEmploye()) ?
  				new ElementAttributes( new SimpleAttribute("default","true") )
  				: null;
				
				handler.startElement("person",  personAttributes );
				
				fieldParametr("name", e);
				fieldParametr("surname", e);
				fieldParametr("personPosition", e);
				fieldParametr("email", e);
				fieldParametr("mobile", e);
				fieldParametr("phone", e);
				fieldParametr("gg", e);
				fieldParametr("skype", e);
				fieldParametr("pesel", e);
				
				handler.endElement("person");
			}
			
			handler.endElement("employes");

			// The address block is written only when the customer has an address.
			Address a= c.getAddress();
			if( a!= null ) {
				createAddressData(a);
			}
			
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		handler.endElement("customer");
		
	}

	/**
	 * Writes the address block from its registered fields. The first FieldException skips the
	 * remaining fields, but the address element is still closed.
	 */
	protected void createAddressData(Address a) throws SAXException {
		handler.startElement("address");
		
		try {
			fieldParametr("postCode", a);
			fieldParametr("city", a);
			fieldParametr("street", a);
			fieldParametr("locationNumber", a);
			fieldParametr("apartmentNumber", a);
			fieldParametr("phone", a);
			fieldParametr("phone2", a);
			fieldParametr("phone3", a);
			fieldParametr("fax", a);
			fieldParametr("fax2", a);
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		handler.endElement("address");
	}

	/**
	 * Writes every dictionary listed in IDictionaries.allDictionaries that exists and has at least
	 * one value. Each becomes a dictionary element with value children carrying their ids. Values
	 * use their plain form regardless of the canonical flag. Nothing is written without a
	 * dictionary manager.
	 */
	protected void createDictionariesData(PlatformDocumentInputSource source) throws SAXException {
		
		if( ! isShowDictionaries() ) {
			return;
		}
		
		if( source.getDictionaryManager() != null ) {
			IDictionaryManager dm = source.getDictionaryManager();
			
			handler.startElement("dictionaries");
			
			for( int i = 0; i < IDictionaries.allDictionaries.length; i++ ) {
				int id = IDictionaries.allDictionaries[i];
				
				Dictionary d = null;
				List<DictionaryValue> dv = null;
				// A dictionary that fails to load is logged and skipped, so the remaining
				// dictionaries are still written.
				try {
					d = dm.getDictionary(id);
					dv = dm.getDictionaryValues(id);
				} catch (PlatformDataException e) {
					e.printStackTrace();
					log.error("B\u0142\u0105d pobierania s\u0142ownika "+id+": "+e.getMessage());
					continue;
				}
				
				if( d != null && dv != null && dv.size() > 0 ) {
					handler.startElement("dictionary", 
							new ElementAttributes(new SimpleAttribute("id", id+""), new SimpleAttribute("name", d.getName()))
					);  		
					
					for (DictionaryValue value : dv) {
						handler.element("value", value.getValue(),
								new ElementAttributes(new SimpleAttribute("id", value.getId()+""))
						);
					}
					
    			handler.endElement("dictionary");
				}
			}

			handler.endElement("dictionaries");
		}
	}

	/**
	 * Private, so the DAO can be set only through parse(InputSource).
	 */
	private void setPropertiesDAO(IPropertiesDAO propertiesDAO) {
		this.propertiesDAO = propertiesDAO;
	}

	public IPropertiesDAO getPropertiesDAO() {
		return propertiesDAO;
	}

	public IPropertyPhotoManager getPhotoManager() {
		return photoManager;
	}
	
	public void setPhotoManager(IPropertyPhotoManager photoManager) {
		this.photoManager = photoManager;
	}
	
	public IPropertyDocumentManager getDocumentManager() {
		return documentManager;
	}
	
	public void setDocumentManager(IPropertyDocumentManager documentManager) {
		this.documentManager = documentManager;
	}
	
	public boolean isCanonical() {
		return canonical;
	}

	public void setCanonical(boolean canonical) {
		this.canonical = canonical;
	}

	public PlatformDocumentInputSource getSource() {
		return source;
	}

	/**
	 * parse replaces this value, so it matters only for methods called outside parse.
	 */
	public void setSource(PlatformDocumentInputSource source) {
		this.source = source;
	}

	public boolean isShowLabel() {
		return showLabel;
	}
	
	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public boolean isShowRequest() {
		return showRequest;
	}
	
	public void setShowRequest(boolean showRequest) {
		this.showRequest = showRequest;
	}
	
	public boolean isShowIdentificationData() {
		return showIdentificationData;
	}
	
	public void setShowIdentificationData(boolean showIdentificationData) {
		this.showIdentificationData = showIdentificationData;
	}
	
	public boolean isShowCustomerData() {
		return showCustomerData;
	}
	
	public void setShowCustomerData(boolean showCustomerData) {
		this.showCustomerData = showCustomerData;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isShowDictionaries() {
		return showDictionaries;
	}
	
	public void setShowDictionaries(boolean showDictionaries) {
		this.showDictionaries = showDictionaries;
	}
	
	public boolean isShowPhotos() {
		return showPhotos;
	}

	public void setShowPhotos(boolean showPhotos) {
		this.showPhotos = showPhotos;
	}

	public boolean isShowDocuments() {
		return showDocuments;
	}

	public void setShowDocuments(boolean showDocuments) {
		this.showDocuments = showDocuments;
	}

	public boolean isShowBackupData() {
		return showBackupData;
	}

	public void setShowBackupData(boolean showBackupData) {
		this.showBackupData = showBackupData;
	}

	public boolean isShowProperty() {
		return showProperty;
	}
	
	public void setShowProperty(boolean showProperty) {
		this.showProperty = showProperty;
	}

	public boolean isShowNotes() {
		return showNotes;
	}
	
	public void setShowNotes(boolean showNotes) {
		this.showNotes = showNotes;
	}

	public boolean isShowRoomsDescription() {
		return showRoomsDescription;
	}
	
	/**
	 * Enables the roomList section that createProperty writes last.
	 */
	public void setShowRoomsDescription(boolean roomsDescription) {
		this.showRoomsDescription = roomsDescription;
	}
	
	public boolean isCoverStreetWithAlternateStreet() {
		return coverStreetWithAlternateStreet;
	}
	
	public void setCoverStreetWithAlternateStreet(boolean coverStreetWithAlternateStreet) {
		this.coverStreetWithAlternateStreet = coverStreetWithAlternateStreet;
	}

	public IRequestDAO getRequestDAO() {
		return requestDAO;
	}

	public void setRequestDAO(IRequestDAO requestDAO) {
		this.requestDAO = requestDAO;
	}

	public boolean isLoadParametrsByMap() {
		return loadParametrsByMap;
	}
	
	/**
	 * Affects only maps not yet loaded; a map already loaded stays in use.
	 */
	public void setLoadParametrsByMap(boolean loadParametrsByMap) {
		this.loadParametrsByMap = loadParametrsByMap;
	}

	public List<Integer> getDeleteSaleIds() {
		return deleteSaleIds;
	}

	/**
	 * isDeleteSale compares these ids with property ids when writing the deleteSale attribute.
	 */
	public void setDeleteSaleIds(List<Integer> deleteSaleIds) {
		this.deleteSaleIds = deleteSaleIds;
	}

	public List<Integer> getDeleteRentIds() {
		return deleteRentIds;
	}

	public void setDeleteRentIds(List<Integer> deleteRentIds) {
		this.deleteRentIds = deleteRentIds;
	}

}
