/*
 * Stand-in for the platform5000 server: the print page POST <context>print/index.shtml. For the session of
 * the JSESSIONID cookie it renders an HTML document of the posted offers of its agency from the state:
 * location and price, the template's fields (or the posted printFields per offer), identification data
 * only for templates that have them, the description in the posted locale, the recipient, the purchase cost calculation,
 * the presenting (printing) agent, the agency header and footer and the agent's own footer, as the form asks.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CalcPayment;
import com.seldafen.platform3000.model.CalcPaymentOwnershipTypeList;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.LabelValueItem;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.CustomerTitle;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PrintPage {

	/** Fields of an offer that only templates with identification data print. */
	private static final List<String> ID_FIELDS = Arrays.asList("customer", "contactPerson", "locationNo", "apartmentNo",
			"mainTenant", "landRegisterNumber", "identifyDataNotes", "reachInfo");

	/** Fields every printout shows at the top of an offer. */
	private static final List<String> HEAD_FIELDS = Arrays.asList("location", "street", "salePrice", "rentPrice");

	private final ServerState state;
	private final PropertiesService properties;

	PrintPage(ServerState state) {
		this.state = state;
		this.properties = new PropertiesService(state);
	}

	void handle(HttpExchange exchange) throws IOException {
		String form = new String(RmiHandler.readAll(exchange.getRequestBody()), "UTF-8");
		if (!"POST".equals(exchange.getRequestMethod())) {
			StandIn.sendText(exchange, 405, "Tylko POST");
			return;
		}
		String sid = StandIn.cookie(exchange, "JSESSIONID");
		Session session = sid != null ? state.getSession(sid) : null;
		if (session == null) {
			StandIn.sendText(exchange, 401, "Brak sesji");
			return;
		}
		Map<String, String> params = StandIn.query(form);
		String html;
		synchronized (state) {
			Session.CURRENT.set(session);
			try {
				PrintTemplate template = new PrintService(state).getById(number(params.get("template")));
				if (template == null || !"html".equalsIgnoreCase(template.getExtension())) {
					StandIn.sendText(exchange, 400, "Nieznany szablon wydruku: " + params.get("template"));
					return;
				}
				html = render(template, params, session);
			} finally {
				Session.CURRENT.remove();
			}
		}
		byte[] body = html.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	String render(PrintTemplate template, Map<String, String> params, Session session) {
		Agency agency = session.getAgency();
		AgencyData data = state.data(agency);
		Locale locale = locale(params.get("locale"));
		Map<Integer, List<String>> printFields = printFields(params.get("printFields"));
		StringBuilder h = new StringBuilder();
		h.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>").append(esc(template.getName()))
				.append("</title>\n<style>body{font-family:sans-serif;font-size:10pt}table{border-collapse:collapse}"
						+ "td{border-bottom:1px solid #ccc;padding:2px 8px}td.l{color:#555}.offer{margin-bottom:24px}"
						+ ".header,.footer{border:1px solid #999;padding:6px;margin:8px 0}</style></head><body>\n");
		if (isTrue(params.get("agencyHeader"))) {
			h.append("<div class=\"header\"><b>").append(esc(agency.getName())).append("</b>");
			line(h, agency.getDisplayAddress());
			line(h, agency.getPhones() != null ? "tel. " + agency.getPhones() : null);
			line(h, agency.getEmail());
			line(h, agency.getWww());
			h.append("</div>\n");
		}
		String recipient = recipient(data, params);
		if (recipient != null) {
			h.append("<p>Oferta przygotowana dla: <b>").append(esc(recipient)).append("</b></p>\n");
		}
		boolean agentData = isTrue(state.getPreference("agent:" + session.getAgent().getId(), "com.seldafen.rcp.print.agent.data"));
		int printed = 0;
		for (String id : split(params.get("properties"), ",")) {
			Property p = data.properties.get(number(id));
			if (p == null) {
				h.append("<p>Brak oferty o identyfikatorze ").append(esc(id)).append(".</p>\n");
				continue;
			}
			offer(h, template, p, locale, printFields.get(p.getId()), isTrue(params.get("calcPayment")), agentData, session);
			printed++;
		}
		if (printed == 0) {
			h.append("<p>Brak ofert do wydruku.</p>\n");
		}
		String agencyPrefs = "agency:" + agency.getId();
		if (isTrue(params.get("agencyFooter")) && !empty(state.getPreference(agencyPrefs, "printfooter"))) {
			h.append("<div class=\"footer\">").append(text(state.getPreference(agencyPrefs, "printfooter"))).append("</div>\n");
		}
		String personal = state.getPreference("agent:" + session.getAgent().getId(), "com.seldafen.rcp.printfooter.personal");
		if (isTrue(params.get("agentFooter")) && isTrue(state.getPreference(agencyPrefs, "printfooter.allow.personal"))
				&& !empty(personal)) {
			h.append("<div class=\"footer\">").append(text(personal)).append("</div>\n");
		}
		return h.append("</body></html>\n").toString();
	}

	private void offer(StringBuilder h, PrintTemplate template, Property p, Locale locale, List<String> fieldNames,
			boolean calcPayment, boolean agentData, Session session) {
		PropertyDetails details = (PropertyDetails) details(PropertyDetails.class, p, locale);
		PropertyDetails2 details2 = (PropertyDetails2) details(PropertyDetails2.class, p, locale);
		PropertyDescription description = (PropertyDescription) details(PropertyDescription.class, p, locale);
		Map<Class, Object> owners = new HashMap<Class, Object>();
		owners.put(Property.class, p);
		owners.put(PropertyDetails.class, details);
		owners.put(PropertyDetails2.class, details2);
		owners.put(PropertyDescription.class, description);

		h.append("<div class=\"offer\"><h2>").append(esc(new OfferTitle(p).toString())).append("</h2>\n<table>\n");
		String locationType = state.getPreference("agent:" + session.getAgent().getId(), "com.seldafen.rcp.print.location.type");
		row(h, "Lokalizacja", join(", ", location(p.getLocation(), locationType), p.getStreet() != null ? p.getStreet().getName() : null));
		row(h, "Cena", p.isSale() && p.getSalePrice() != null ? p.getSalePrice().toString() : null);
		row(h, "Czynsz najmu", p.isRent() && p.getRentPrice() != null ? p.getRentPrice().toString() : null);
		for (Field field : fields(p, fieldNames, template.hasIdData())) {
			if (!template.hasIdData() && ID_FIELDS.contains(field.getName()) || HEAD_FIELDS.contains(field.getName())) {
				continue;
			}
			String value;
			try {
				Object owner = owners.get(field.getClazz());
				value = owner != null ? field.getText(owner) : null;
			} catch (FieldException e) {
				continue;
			}
			row(h, field.getLabel(), !empty(value) && field.getUnitSymbol() != null ? value + " " + field.getUnitSymbol() : value);
		}
		h.append("</table>\n");
		if (description != null && !empty(description.getDescription())) {
			h.append("<h3>Opis</h3><p>").append(text(description.getDescription())).append("</p>\n");
		}
		if (calcPayment && p.isSale() && p.getSalePrice() != null) {
			h.append("<h3>Kalkulacja kosztów zakupu</h3><table>\n");
			for (LabelValueItem item : calc(p, details, details2)) {
				h.append("<tr><td class=\"l\">").append(esc(item.getLabel())).append("</td><td>").append(esc(String.valueOf(item.getValue())))
						.append("</td></tr>\n");
			}
			h.append("</table>\n");
		}
		Agent agent = session.getAgent();
		if (agentData) {
			h.append("<p>Ofertę prezentuje: <b>").append(esc(join(" ", agent.getName(), agent.getSurname()))).append("</b>");
			line(h, agent.getPhone() != null ? "tel. " + agent.getPhone() : null);
			line(h, agent.getMobile() != null ? "tel. kom. " + agent.getMobile() : null);
			line(h, agent.getEmail());
			h.append("</p>\n");
		}
		h.append("</div>\n");
	}

	/**
	 * The offer's detail object in the locale, else in any.
	 */
	private OfferParametrs details(Class clazz, Property p, Locale locale) {
		OfferParametrs d = properties.getById(clazz, p.getId(), locale);
		return d != null ? d : properties.getById(clazz, p.getId(), null);
	}

	/**
	 * The posted fields of the offer in their order, else the printable fields of its types (and the
	 * identification fields for a template with identification data).
	 */
	private static List<Field> fields(Property p, List<String> names, boolean idData) {
		FieldManager manager = FieldManager.getInstance(Property.class);
		List<Field> result = new ArrayList<Field>();
		if (names != null) {
			for (String name : names) {
				try {
					result.add(manager.getField(name));
				} catch (FieldException e) {
					// a field this server does not know is left out
				}
			}
			return result;
		}
		for (Field f : manager.getFieldSet()) {
			if ((f.isPrintable() || idData && ID_FIELDS.contains(f.getName())) && (!(f instanceof FieldInType) || ((FieldInType) f).isFor(p))) {
				result.add(f);
			}
		}
		return result;
	}

	private List<LabelValueItem> calc(Property p, PropertyDetails details, PropertyDetails2 details2) {
		ReferenceData ref = state.getReference();
		Currency main = ref.currencies.values().iterator().next();
		Price price = p.getSalePrice();
		Currency own = price.getCurrency() != null ? ref.currencies.get(price.getCurrency().getSymbol()) : null;
		Price inMain = own != null ? new Price(price.getValue(), own).convert(main) : price;
		double vat = 0.23;
		String vatText = state.getPreference("agency:" + Session.current().getAgency().getId(), "vat");
		if (!empty(vatText)) {
			try {
				vat = Double.parseDouble(vatText.trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				// the standard rate stays
			}
		}
		double commission = details2 != null && details2.getCommisionMLS() != null ? details2.getCommisionMLS() : 0;
		return new CalcPayment(p.getId(), CalcPaymentOwnershipTypeList.getCalcOwnershipType(p, details), price, inMain, commission, vat)
				.getValues();
	}

	/**
	 * The location as the agent's setting com.seldafen.rcp.print.location.type asks: the full path, the
	 * path from the province or district, or (default, from the locality) the display name.
	 */
	static String location(Location location, String type) {
		if (location == null) {
			return null;
		}
		if ("location.full".equals(type)) {
			return location.getFullName();
		}
		LocationType from = "location.from.province".equals(type) ? LocationType.PROVINCE
				: "location.from.district".equals(type) ? LocationType.DISTRICT : null;
		if (from == null || location.getParent(from) == null) {
			return location.getDisplayName();
		}
		List<String> names = new ArrayList<String>();
		for (Location l = location; l != null; l = l.getParent()) {
			names.add(0, l.getName());
			if (l.getType() == from) {
				break;
			}
		}
		return join(", ", names.toArray(new String[names.size()]));
	}

	private String recipient(AgencyData data, Map<String, String> params) {
		if (params.get("request") != null) {
			Request r = data.requests.get(number(params.get("request")));
			if (r != null) {
				return new OfferTitle(r) + (r.getCustomer() != null ? " - " + new CustomerTitle(r.getCustomer()) : "");
			}
		}
		if (params.get("customer") != null) {
			Customer c = data.customers.get(number(params.get("customer")));
			if (c != null) {
				return new CustomerTitle(c).toString();
			}
		}
		return null;
	}

	/**
	 * printFields "id:field1,field2;id2:field1" (PrintFieldUtils.getPropertiesPrintFieldsParam).
	 */
	static Map<Integer, List<String>> printFields(String param) {
		Map<Integer, List<String>> result = new HashMap<Integer, List<String>>();
		for (String entry : split(param, ";")) {
			int colon = entry.indexOf(':');
			if (colon > 0) {
				result.put(number(entry.substring(0, colon)), split(entry.substring(colon + 1), ","));
			}
		}
		return result;
	}

	private static List<String> split(String text, String separator) {
		List<String> result = new ArrayList<String>();
		if (text != null) {
			for (String s : text.split(separator)) {
				if (s.trim().length() > 0) {
					result.add(s.trim());
				}
			}
		}
		return result;
	}

	private static Locale locale(String text) {
		if (empty(text)) {
			return new Locale("pl", "PL");
		}
		String[] parts = text.split("_");
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	private static int number(String text) {
		try {
			return text != null ? Integer.parseInt(text.trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isTrue(String value) {
		return value != null && "true".equalsIgnoreCase(value.trim());
	}

	private static boolean empty(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!empty(part)) {
				sb.append(sb.length() > 0 ? separator : "").append(part.trim());
			}
		}
		return sb.toString();
	}

	private static void row(StringBuilder h, String label, String value) {
		if (!empty(value)) {
			h.append("<tr><td class=\"l\">").append(esc(label)).append("</td><td>").append(esc(value)).append("</td></tr>\n");
		}
	}

	private static void line(StringBuilder h, String text) {
		if (!empty(text)) {
			h.append("<br>").append(esc(text));
		}
	}

	/** Escaped text with its line breaks kept. */
	private static String text(String s) {
		return esc(s).replace("\r\n", "\n").replace("\n", "<br>");
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
