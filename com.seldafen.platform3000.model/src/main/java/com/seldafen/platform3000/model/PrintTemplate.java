/*
 * Holds a print template as described by the server: id, name, output extension, report design
 * path, default and id-data flags, and CRM event settings. It also holds options the client sets
 * before printing: offers, request, customer, header and footer flags, photo limit and locale.
 * getHttpParams flattens both groups into one ordered string map, so all setters must run before
 * it is called. Only the server part has getters; the client options can be read back only through
 * getHttpParams.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Szablon wydruku ofert. Dane szablonu pochodzą z serwera; oferty, adresat i opcje wydruku
 * ustawia klient przed wydrukiem i wysyła je jako parametry HTTP (getHttpParams).
 */
public class PrintTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String extension;
	private String rptDesign;
	private boolean defaultTemplate;
	private boolean idData;
	private CrmEventType crmEventType;
	private DictionaryValue crmEventPrintActivity;
	private DictionaryValue crmEventSendActivity;

	// opcje wydruku ustawiane przez klienta
	private List<Property> properties = new ArrayList<Property>();
	private Request request;
	private Customer customer;
	private boolean calcPayment;
	private boolean agencyHeader;
	private boolean agencyFooter;
	private boolean agentFooter;
	/**
	 * Starts at -1, so a template whose setPhotoLimit is never called sends photoLimit=-1, the
	 * no-limit value.
	 */
	private int photoLimit = -1;
	/**
	 * Null unless set; in that case getHttpParams sends no locale parameter at all.
	 */
	private Locale locale;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Rozszerzenie tworzonego pliku, np. "pdf" lub "html".
	 */
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * Ścieżka projektu raportu na serwerze; szablony standardowe leżą w "WEB-INF".
	 */
	public String getRptDesign() {
		return rptDesign;
	}

	public void setRptDesign(String rptDesign) {
		this.rptDesign = rptDesign;
	}

	public boolean isDefault() {
		return defaultTemplate;
	}

	public void setDefault(boolean defaultTemplate) {
		this.defaultTemplate = defaultTemplate;
	}

	/**
	 * Czy wydruk zawiera dane identyfikacyjne (wymaga osobnych uprawnień).
	 */
	public boolean hasIdData() {
		return idData;
	}

	public void setIdData(boolean idData) {
		this.idData = idData;
	}

	public CrmEventType getCrmEventType() {
		return crmEventType;
	}

	public void setCrmEventType(CrmEventType crmEventType) {
		this.crmEventType = crmEventType;
	}

	public DictionaryValue getCrmEventPrintActivity() {
		return crmEventPrintActivity;
	}

	public void setCrmEventPrintActivity(DictionaryValue crmEventPrintActivity) {
		this.crmEventPrintActivity = crmEventPrintActivity;
	}

	public DictionaryValue getCrmEventSendActivity() {
		return crmEventSendActivity;
	}

	public void setCrmEventSendActivity(DictionaryValue crmEventSendActivity) {
		this.crmEventSendActivity = crmEventSendActivity;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		// Accepts null, in which case getHttpParams leaves out the properties parameter instead of
		// sending an empty one.
		this.properties = properties;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCalcPayment(boolean calcPayment) {
		this.calcPayment = calcPayment;
	}

	public void setAgencyHeader(boolean agencyHeader) {
		this.agencyHeader = agencyHeader;
	}

	public void setAgencyFooter(boolean agencyFooter) {
		this.agencyFooter = agencyFooter;
	}

	public void setAgentFooter(boolean agentFooter) {
		this.agentFooter = agentFooter;
	}

	/**
	 * -1 oznacza brak limitu zdjęć.
	 */
	public void setPhotoLimit(int photoLimit) {
		this.photoLimit = photoLimit;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Parametry żądania wydruku: szablon, identyfikatory ofert (rozdzielone przecinkami), adresat
	 * i opcje. Parametry bez wartości są pomijane.
	 */
	public Map<String, String> getHttpParams() {
		// A LinkedHashMap keeps insertion order, so parameters come out in the order they are put
		// here, starting with template.
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Always present, even when the id is still 0.
		params.put("template", String.valueOf(id));
		if (rptDesign != null) params.put("rptDesign", rptDesign);
		// Lowercased, so an extension of "PDF" is sent as format=pdf.
		if (extension != null) params.put("format", extension.toLowerCase());
		// Null entries are skipped without leaving an empty slot, so offers with ids 5, null and 9
		// give "5,9". A non-null empty list still sends properties with an empty value.
		if (properties != null) {
			StringBuilder ids = new StringBuilder();
			for (Property p : properties) {
				if (p == null) continue;
				if (ids.length() > 0) ids.append(",");
				ids.append(p.getId());
			}
			params.put("properties", ids.toString());
		}
		// Only the ids of the request and customer are sent, not their other data.
		if (request != null) params.put("request", String.valueOf(request.getId()));
		if (customer != null) params.put("customer", String.valueOf(customer.getId()));
		// The four flags and photoLimit are always sent, as "true"/"false" or a number, and the
		// flags default to false.
		params.put("calcPayment", String.valueOf(calcPayment));
		params.put("agencyHeader", String.valueOf(agencyHeader));
		params.put("agencyFooter", String.valueOf(agencyFooter));
		params.put("agentFooter", String.valueOf(agentFooter));
		params.put("photoLimit", String.valueOf(photoLimit));
		// Uses Locale.toString form, for example "pl_PL".
		if (locale != null) params.put("locale", locale.toString());
		return params;
	}
}
