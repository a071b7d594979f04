/*
 * Gathers the tag names and a few fixed text values of the platform's XML, with "platform5k" as
 * the root name. Every member is a public static final String, so the class is used through its
 * constants, and its empty public constructor makes objects with no state. Each constant is a
 * compile-time constant, which Java copies into every class that uses it, so after changing a
 * value all users must be recompiled or they keep the old text.
 */
package com.seldafen.platform3000.model.xml;

public class PlatformXML
{
    public PlatformXML()
    {
    }

    /**
     * XML names are case-sensitive, so each literal here must be matched exactly: "platform5k" and
     * "Platform5k" are different names.
     */
    public static final String ROOT_TAG = "platform5k";
    /**
     * Despite the VALUE_ prefix, "from" and "to" are bare words and are not built from "value".
     */
    public static final String VALUE_TAG = "value";
    public static final String VALUE_FROM_TAG = "from";
    public static final String VALUE_TO_TAG = "to";
    /**
     * Container names follow no single pattern: DICTIONARY_LIST_TAG is "dictionaries" while
     * ROOM_LIST_TAG and FILTER_LIST_TAG are "roomList" and "filterList", so the constant, not a
     * rule, gives each name.
     */
    public static final String DICTIONARY_LIST_TAG = "dictionaries";
    public static final String DICTIONARY_TAG = "dictionary";
	public static final String PROPERTIES_TAG = "properties";
	public static final String PROPERTY_TAG = "property";
    public static final String REQUESTS_TAG = "requests";
    public static final String REQUEST_TAG = "request";
    public static final String LICENSE_TAG = "license";
    public static final String ACCOUNT_TAG = "account";
    public static final String BROKER_TAG = "broker";
    public static final String VERSION_TAG = "version";
    public static final String TYPE_TAG = "type";
    public static final String TYPES_TAG = "types";
    public static final String FILENAME_TAG = "filename";
    public static final String NAME_TAG = "name";
    public static final String TOKEN_TAG = "token";
    public static final String OFFER_SOURCE_TAG = "offerSource";
    public static final String INVESTMENT_TAG = "investment";
    /**
     * The literal reverses the constant's word order, "idData", and differs from ID_TAG "id" and
     * UUID_TAG "uuid".
     */
    public static final String DATA_ID_TAG = "idData";
    public static final String BASIC_TAG = "basic";
    public static final String MLS_LOKUMNET_AGENCY_ID_TAG = "mlsLokumnetAgencyId";
    public static final String MLS_LOKUMNET_AGENCY_PASSWORD_TAG = "mlsLokumnetAgencyPassword";
    public static final String MLS_LOKUMNET_BROKER_ID_TAG = "mlsLokumnetBrokerId";
    public static final String LOGIN_TAG = "login";
    /**
     * CANONICAL_ID_TAG "canonicalId" and IS_CANONICAL_ID_TAG "canonical" are two separate names
     * and cannot stand in for each other.
     */
    public static final String CANONICAL_ID_TAG = "canonicalId";
    public static final String OFFLINE_KEY_TAG = "offlineKey";
    public static final String RENUM_BASE_ID_TAG = "renumBaseId";
    public static final String RENUM_COUNT_TAG = "renumCount";
    public static final String UNIT_SYMBOL_TAG = "unitSymbol";
    public static final String LABEL_TAG = "label";
    /**
     * The literal "parametrs", like "oryginalId" and "employes" below, is matched exactly as
     * written; changing a letter renames the tag.
     */
    public static final String PARAMETRS_TAG = "parametrs";
    public static final String ROOM_LIST_TAG = "roomList";
    public static final String ROOM_TAG = "room";
    public static final String SURNAME_TAG = "surname";
    public static final String PESEL_TAG = "pesel";
    public static final String DOCUMENTS_TAG = "documents";
    public static final String DOCUMENT_TAG = "document";
    public static final String TIER_TAG = "tier";
    public static final String EDITABLE_TAG = "editable";
    public static final String IS_CANONICAL_ID_TAG = "canonical";
    public static final String ORYGINAL_ID_TAG = "oryginalId";
    public static final String BY_TAG = "by";
    public static final String ID_TAG = "id";
    public static final String LINE_TAG = "line";
    public static final String SHOW_ALTERNATE_STREET_TAG = "showAlternateStreet";
    public static final String ALTERNATE_STREET_TAG = "alternateStreet";
    public static final String UUID_TAG = "uuid";



    /**
     * COMPANY and EXPORT lack the _TAG suffix but hold names of the same kind as the rest.
     */
    public static final String COMPANY = "company";
    public static final String COMPANY_NAME_TAG = "companyName";
    public static final String ACTUAL_AGENT_TAG = "actualAgent";
    public static final String EMPLOYE_LIST_TAG = "employes";

    public static final String CUSTOMER_TAG = "customer";
    public static final String IDENTIFICATION_TAG = "identification";
    public static final String NOTES_TAG = "notes";
    /**
     * PHONE_TAG, PHONE2_TAG, PHONE3_TAG and PHONES_TAG differ by a single character, "phone",
     * "phone2", "phone3", "phones", so a slip picks another tag silently.
     */
    public static final String PHONE3_TAG = "phone3";
    public static final String PHONE2_TAG = "phone2";

    public static final String RELATION_TAG = "relation";
    public static final String WEBSITE_TAG = "website";
    public static final String NIP_TAG = "nip";
    /**
     * Some literals are short forms of their constant names: "src" here, "ord" for PHOTO_ORDER_TAG
     * and "ext" for EXTENSION_TAG, so a search for the long word misses them.
     */
    public static final String PHOTO_SOURCE_TAG = "src";
    public static final String AGENCY_TAG = "agency";
    public static final String AGENT_DATA_TAG = "agentData";

    public static final String LOCATION_TAG = "location";
    public static final String NUMBER_CLEAN_TAG = "numberClean";
    
    /**
     * The LOCATION_ prefix exists only in Java for these levels; their literals carry none, e.g.
     * LOCATION_ROOT_TAG is just "root".
     */
    public static final String LOCATION_ROOT_TAG = "root";
    public static final String LOCATION_PROVINCE_TAG = "province";
    public static final String LOCATION_TOWN_TAG = "town";
    public static final String LOCATION_COMMUNE_TAG = "commune";
    public static final String LOCATION_DISTRICT_TAG = "district";
    public static final String LOCATION_QUARTER_TAG = "quarter";
    public static final String LOCATION_NEIGHBORHOOD_TAG = "neighborhood";
    public static final String LOCATION_LOCALITY_TAG = "locality";

    public static final String ARCHIVED_TAG = "archived";
    public static final String DELETED_TAG = "deleted";
    public static final String FILTER_LIST_TAG = "filterList";
    public static final String FILTER_TAG = "filter";
    public static final String PHOTOS_TAG = "photos";
    public static final String PHOTO_TAG = "photo";
    public static final String PHOTO_ORDER_TAG = "ord";
    public static final String ADDITIONAL_DESCRIPTION_TAG = "additionalDescription";
    public static final String DESTINATION_TAG = "destination";
    public static final String EXPORTLOGIN_TAG = "exportLogin";
    /**
     * The literal is "sourceAgencyLogin", longer than the constant name suggests.
     */
    public static final String SOURCE_AGENCY_TAG = "sourceAgencyLogin";
    public static final String ITEMS_TAG = "items";
    public static final String PERSON_TAG = "person";
    public static final String GG_TAG = "gg";
    public static final String WWW_TAG = "www";
    public static final String SKYPE_TAG = "skype";
    /**
     * "apartmentNumber" and "locationNumber" are distinct from PROPERTY_APARTMENT_NO_TAG
     * "apartmentNo" and PROPERTY_LOCATION_NO_TAG "locationNo" below; the two spellings are not
     * interchangeable.
     */
    public static final String APARTMENT_NUMBER_TAG = "apartmentNumber";
    public static final String LOCATION_NUMBER_TAG = "locationNumber";
    public static final String POST_CODE_TAG = "postCode";
    public static final String CITY_TAG = "city";
    public static final String STREET_TAG = "street";
    public static final String PROPERTY_LOCATION_NO_TAG = "locationNo";
    public static final String PROPERTY_APARTMENT_NO_TAG = "apartmentNo";

    public static final String SYMBOL_TAG = "symbol";
    public static final String ADDRESS_TAG = "address";
    public static final String PHONE_TAG = "phone";
    public static final String FAX_TAG = "fax";
    public static final String FAX2_TAG = "fax2";
    public static final String MOBILE_TAG = "mobile";
    public static final String EMAIL_TAG = "email";
    public static final String REASON_TAG = "reason";
    public static final String EXPORT = "export";
    public static final String AREA_TAG = "area";
    public static final String SOURCE_TAG = "source";
    public static final String DEFAULT_TAG = "default";
    public static final String DATE_TAG = "date";
    public static final String PRICE_TAG = "price";
    public static final String DESCRIPTION_TAG = "description";
    public static final String NUMBER_TAG = "number";
    public static final String CONTACT_DATA_TAG = "contactData";
    public static final String PHONES_TAG = "phones";
    public static final String EXTENSION_TAG = "ext";
    public static final String EXCHANGE_TAG = "exchange";
    public static final String SEND_INTERNET_TAG = "sendToInternet";
    public static final String EXTENDED_TAG = "extended";
    public static final String PERSON_POSITION_TAG = "personPosition";
    /**
     * TRUE and FALSE hold lowercase text values rather than names; String.equals is
     * case-sensitive, so "True" does not equal TRUE.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * These values are camel case, "deleteSale" and "deleteRent", while SALE and RENT below are
     * all lowercase.
     */
    public static final String DELETE_SALE = "deleteSale";
    public static final String DELETE_RENT ="deleteRent";

    public static final String SALE = "sale";
    public static final String RENT = "rent";
    /**
     * SALEM2 and RENTM2 stay all lowercase, "salem2" and "rentm2", with no capital M.
     */
    public static final String SALEM2 = "salem2";
    public static final String RENTM2 = "rentm2";
    /**
     * "departmentContactData" is a separate name from CONTACT_DATA_TAG "contactData"; neither
     * matches the other.
     */
    public static final String DEPARTMENT_CONTACT_DATA_TAG = "departmentContactData";



}
