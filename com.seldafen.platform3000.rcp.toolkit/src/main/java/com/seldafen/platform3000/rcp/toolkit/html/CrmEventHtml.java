/*
 * Builds a standalone XHTML preview page for one or more CRM events, one borderless table per
 * event with a bold label column. getHtml() writes the fixed header and style block, then appends
 * rows only for the fields each event has, and then closes the page. An empty list gives a page
 * with no tables. Free-text fields go through escapeHtml before line breaks are turned into <br />
 * tags.
 */
package com.seldafen.platform3000.rcp.toolkit.html;

import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IHtmlPreview;

import java.util.ArrayList;
import java.util.List;

public class CrmEventHtml implements IHtmlPreview {
	
	/**
	 * Replaced by either constructor. The list-based constructor stores the caller's list itself,
	 * so later changes to that list show up in the next getHtml().
	 */
	private List<CrmEvent> crmEvents = new ArrayList<CrmEvent>();

	/**
	 * Wraps a single event in a new one-element list.
	 */
	public CrmEventHtml(CrmEvent crmEvent) {
		
		crmEvents = new ArrayList<CrmEvent>();
		crmEvents.add(crmEvent);
		
	}

	public CrmEventHtml(List<CrmEvent> crmEvents) {
		
		this.crmEvents = crmEvents;
		
	}

	/**
	 * @return the crmEvents
	 */
	public List<CrmEvent> getCrmEvents() {
		return crmEvents;
	}
	
	public String getHtml() {
		
		StringBuffer s = new StringBuffer();
		
		s.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
		s.append("<html>\n");
		s.append("<head>\n");
		s.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n");
		s.append("\n");
		s.append("<style type=\"text/css\">\n");
		s.append("<!--\n");
		s.append("\n");
		s.append("body { background-color: #ffffff; margin: 5px; font-family: Arial, Verdana, Sans-serif; font-size: 12px; color: #000000; }\n");
		s.append("\n");
		s.append("table { border: 0; margin: 0 0 20px 0; }\n");
		s.append("\n");
		s.append("td { padding: 2px; vertical-align: top; }\n");
		s.append("\n");
		s.append("td.label { font-weight: bold; }\n");
		s.append("\n");
		s.append("td.value { }\n");
		s.append("\n");
		s.append("-->\n");
		s.append("</style>\n");
		s.append("\n");
		s.append("</head>\n");
		s.append("<body>\n");
		s.append("\n");
		
		// Events are rendered in list order, each in its own table.
		for(CrmEvent ce : getCrmEvents()) {
		
			s.append("<table>\n");
			s.append("\n");
			
			if(ce.getType() != null) s.append("<tr><td class=\"label\">Typ:</td><td class=\"value\">" + ce.getType().getName() + "</td></tr>\n\n");
			if(ce.getActivity() != null) s.append("<tr><td class=\"label\">Czynność:</td><td class=\"value\">"  + ce.getActivity().getValue() + "</td></tr>\n\n");
			
			// Property rows appear only when the property id is non-zero and a secondary id
			// exists; location and street fall back to empty text when null.
			if(ce.getPropertyId() != 0 && ce.getPropertySecondaryId() != null) {
				s.append("<tr><td class=\"label\">Oferta:</td><td class=\"value\">" + ce.getPropertySecondaryId() + "</td></tr>\n\n");
				s.append("<tr><td class=\"label\">Typ oferty:</td><td class=\"value\">" + ce.getPropertyTypeDescription() + "</td></tr>\n\n");
				s.append("<tr><td class=\"label\">Lokalizacja oferty:</td><td class=\"value\">" + (ce.getPropertyLocation() != null ? ce.getPropertyLocation().getDisplayName() : "") + "</td></tr>\n\n");
				s.append("<tr><td class=\"label\">Ulica:</td><td class=\"value\">" + (ce.getPropertyStreet() != null ? ce.getPropertyStreet().getName() : "") + "</td></tr>\n\n");
				s.append("<tr><td class=\"label\">Właściciel oferty:</td><td class=\"value\">" + escapeHtml(ce.getPropertyOwner().toString()) + "</td></tr>\n\n");
			}
			
			if(ce.getRequestId() != 0 && ce.getRequestSecondaryId() != null) {
				s.append("<tr><td class=\"label\">Poszukujący:</td><td class=\"value\">" + ce.getRequestSecondaryId() + "</td></tr>\n\n");
			}
			
			// Customer text has only its angle brackets replaced. For example, "<A>" becomes
			// "&lt;A&gt;".
			if(ce.getCustomer() != null) s.append("<tr><td class=\"label\">Kontrahent:</td><td class=\"value\">" + ce.getCustomer().toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</td></tr>\n\n");
			// Dates use the shared DatePreference format with the TIME_HHMM time part.
			if(ce.getDate() != null) s.append("<tr><td class=\"label\">Data zdarzenia:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(ce.getDate(), DatePreference.TIME_HHMM) + "</td></tr>\n\n");
			if(ce.getAlarm() != null) s.append("<tr><td class=\"label\">Alarm:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(ce.getAlarm(), DatePreference.TIME_HHMM) + "</td></tr>\n\n");
			// The completion row is always written, as "tak" or "nie" depending on isDone().
			s.append("<tr><td class=\"label\">Zakończone:</td><td class=\"value\">" + (ce.isDone() ? "tak" : "nie") + "</td></tr>\n\n");
			// Escaping runs before the CRLF replacement, so the inserted <br /> tags stay markup;
			// a bare LF is left as it is.
			if(ce.getGoalDesc() != null) s.append("<tr><td class=\"label\">Cel zdarzenia:</td><td class=\"value\">" + escapeHtml(ce.getGoalDesc()).replace("\r\n", "<br />") + "</td></tr>\n\n");
			if(ce.getResult() != null) s.append("<tr><td class=\"label\">Rezultat:</td><td class=\"value\">" + ce.getResult().getValue() + "</td></tr>\n\n");
			if(ce.getResultDesc() != null) s.append("<tr><td class=\"label\">Opis rezultatu zdarzenia:</td><td class=\"value\">" + escapeHtml(ce.getResultDesc()).replace("\r\n", "<br />") + "</td></tr>\n\n");
			if(ce.getPrice() != null) s.append("<tr><td class=\"label\">Koszt:</td><td class=\"value\">" + ce.getPrice().toString() + "</td></tr>\n\n");
			
			s.append("</table>\n\n");
			
		}
		
		s.append("</body>\n");
		s.append("</html>");
		
		return s.toString();
	}
	
	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped again. For
	 * example, "a<b&c" gives "a&lt;b&amp;c".
	 */
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
