/*
 * Builds a standalone XHTML preview page for a single CRM task, with the same header and styles as
 * the event preview. getHtml() writes one table with rows only for the fields that are set. It
 * lists the assigned agents sorted by their text and ends with the escaped description.
 */
package com.seldafen.platform3000.rcp.toolkit.html;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IHtmlPreview;

import java.util.Arrays;

public class CrmTaskHtml implements IHtmlPreview {

	/**
	 * Set once by the constructor; getHtml() dereferences it through getCrmTask(), so it must be
	 * non-null.
	 */
	private CrmTask crmTask = null;

	public CrmTaskHtml(CrmTask crmTask) {
		
		this.crmTask = crmTask;
		
	}

	/**
	 * @return the crmTask
	 */
	public CrmTask getCrmTask() {
		return crmTask;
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
		
		s.append("<table>\n");
		s.append("\n");
		
		if(getCrmTask().getTitle() != null) s.append("<tr><td class=\"label\">Tytuł:</td><td class=\"value\">" + escapeHtml(getCrmTask().getTitle()) + "</td></tr>\n\n");
		// Dates use DatePreference with the TIME_HHMM time part, except the creation and
		// modification dates, which use the one-argument getDateAndTime.
		if(getCrmTask().getTaskDate() != null) s.append("<tr><td class=\"label\">Data rozpoczęcia:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(getCrmTask().getTaskDate(), DatePreference.TIME_HHMM) + "</td></tr>\n\n");
		if(getCrmTask().getTaskEndDate() != null) s.append("<tr><td class=\"label\">Data zakończenia:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(getCrmTask().getTaskEndDate(), DatePreference.TIME_HHMM) + "</td></tr>\n\n");
		if(getCrmTask().getTaskAlarm() != null) s.append("<tr><td class=\"label\">Alarm:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(getCrmTask().getTaskAlarm(), DatePreference.TIME_HHMM) + "</td></tr>\n\n");
		if(getCrmTask().getPriority() != null) s.append("<tr><td class=\"label\">Priorytet:</td><td class=\"value\">" + getCrmTask().getPriority().getName() + "</td></tr>\n\n");
		if(getCrmTask().getStatus() != null) s.append("<tr><td class=\"label\">Status:</td><td class=\"value\">" + getCrmTask().getStatus().getValue() + "</td></tr>\n\n");
		// Completion percent is always written, even when it is zero.
		s.append("<tr><td class=\"label\">Procent ukończenia:</td><td class=\"value\">" + getCrmTask().getCompletePercent() + "</td></tr>\n\n");
		if(getCrmTask().getCreatedBy() != null) s.append("<tr><td class=\"label\">Zlecił:</td><td class=\"value\">" + getCrmTask().getCreatedBy().toString() + "</td></tr>\n\n");
		if(getCrmTask().getCreatedDate() != null) s.append("<tr><td class=\"label\">Data zlecenia:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(getCrmTask().getCreatedDate()) + "</td></tr>\n\n");
		// Modifier rows appear only when a modify date exists and differs from the creation date.
		// A task whose modify date equals its creation date shows only who created it.
		if(getCrmTask().getModifyDate() != null && !getCrmTask().getModifyDate().equals(getCrmTask().getCreatedDate())) {
			s.append("<tr><td class=\"label\">Zmodyfikował:</td><td class=\"value\">" + getCrmTask().getModifyBy().toString() + "</td></tr>\n\n");
			s.append("<tr><td class=\"label\">Data modyfikacji:</td><td class=\"value\">" + DatePreference.getDefault().getDateAndTime(getCrmTask().getModifyDate()) + "</td></tr>\n\n");
		}
		
		String vals[];
		
		// The agent block is skipped for a null or empty collection.
		if(getCrmTask().getAgents() != null && getCrmTask().getAgents().size() > 0) {

			vals = new String[getCrmTask().getAgents().size()];
			
			// x tracks the next free slot; the array is sized to the collection, so every agent
			// fills exactly one slot.
			int x = 0;
			for(Agent a : getCrmTask().getAgents()) {
				vals[x] = a.toString();
				++x;
			}
			
			// Sorting uses String natural order on toString(), which is case-sensitive: "b", "A",
			// "a" sort as "A", "a", "b".
			Arrays.sort(vals);
			
			s.append("<tr><td class=\"label\">Agenci:</td><td class=\"value\">");
			
			int ii = vals.length;
			
			for(int i=0; i<ii; i++) {
				
				s.append(vals[i]);
				
				// A <br /> follows every agent except the last, and each name ends with a newline.
				// For example, two agents A and B give A, <br />, newline, B, newline.
				if(i < ii - 1) s.append("<br />");
				s.append("\n");
			}
			
			s.append("</td></tr>\n\n");
			
		}		
		
		// Escaping comes before CRLF becomes <br />, so the inserted tags survive as markup.
		if(getCrmTask().getDesc() != null) s.append("<tr><td class=\"label\">Opis:</td><td class=\"value\">" + escapeHtml(getCrmTask().getDesc()).replace("\r\n", "<br />") + "</td></tr>\n\n");
		
		s.append("</table>\n\n");
		s.append("</body>\n");
		s.append("</html>");
		
			
		return s.toString();
	}
	
	/**
	 * Same escaping as the event preview: & is handled first, so "x & <y>" becomes "x &amp;
	 * &lt;y&gt;".
	 */
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
	
}
