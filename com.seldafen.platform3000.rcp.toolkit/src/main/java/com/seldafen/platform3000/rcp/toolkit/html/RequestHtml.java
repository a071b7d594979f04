/*
 * Renders a Request as the same XHTML preview layout used for a property, describing what the
 * customer is looking for rather than one object. Transaction type, property types and the
 * criteria list all come from the request's first OfferFilter. Each Criteria is matched by name to
 * a Property field from FieldManager to get its label, type and unit. Non-boolean criteria become
 * sorted label rows whose text depends on the relation bits, boolean criteria become sorted
 * label-only rows, and agent and date rows are added when showCreateModDates is set.
 */
package com.seldafen.platform3000.rcp.toolkit.html;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IHtmlPreview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Klasa odpowiada za wygenerowanie HTML opisującego Request. 
 */
public class RequestHtml implements IHtmlPreview {
	
	/**
	 * Read through getRequest on every getHtml call; setRequest replaces it for the next render.
	 */
	private Request request;
	private boolean showType = false;
	/**
	 * When true, agent and creation/modification date rows follow the type rows.
	 */
	private boolean showCreateModDates = false;

	public RequestHtml(Request request) {
		this.request = request;
	}
	
	private Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
	
	
	public boolean isShowType() {
		return showType;
	}

	public void setShowType(boolean showType) {
		this.showType = showType;
	}

	public boolean isShowCreateModDates() {
		return showCreateModDates;
	}

	public void setShowCreateModDates(boolean showCreateModDates) {
		this.showCreateModDates = showCreateModDates;
	}

	//getHtml -> produce html page describing the request
	public String getHtml() {
		// The request must have a first filter: the criteria loop below dereferences it whatever
		// the flags are.
		OfferFilter filter = getRequest().getFirstFilter();
		StringBuffer s = new StringBuffer();
		
		s.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
				"<html>\n" +
				"<head>\n" +
				"<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n" +
				"\n" +
				"<style type=\"text/css\">\n" +
				"<!--\n\n" +
				"body { background-color: #ffffff; margin: 5px; font-family: Arial, Verdana, Sans-serif; font-size: 12px; " +
				"color: #000000; }\n\n" +
				"table { border: 0; margin: 0 0 20px 0; }\n\n" +
				"td { padding: 2px; vertical-align: top; }\n\n" +
				"td.section { font-weight: bold; padding-top: 15px; font-size: 13px; }\n\n" +
				"td.label { font-weight: bold; }\n\n" +
				"td.value { }\n\n" +
				"-->\n" +
				"</style>\n\n" + 
				"</head>\n" +
				"<body>\n\n");
		
		s.append("<table>\n\n");
		
		if(getRequest().getSecondaryId() != null && !"".equals(getRequest().getSecondaryId())) s.append("<tr><td class=\"label\">Numer:</td>" +
				"<td class=\"value\">" + getRequest().getSecondaryId() + "</td></tr>\n\n");
		
		s.append("<tr><td class=\"label\">Kontrahent:</td>" +
				"<td class=\"value\">" + getRequest().getCustomer().toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</td></tr>\n\n");
		
		if(isShowType()) {
			s.append("<tr><td class=\"label\">Typ transakcji:</td>" +
					"<td class=\"value\">");
			
	        // Same sale/rent wording as the property view, but the flags come from the filter, not
	        // the request.
	        if(filter.isSale()) s.append("sprzedaż");
	        if(filter.isRent()) {
	        	if(filter.isSale()) s.append("<br />\n");
	        	s.append("wynajem");
	        }
	
	        s.append("</td></tr>\n\n");
	        
	        List<OfferType> types = filter.getAllTypes();
	        List<String> typesNames = new ArrayList<String>();
	        
	        for(OfferType ot : types) {
	        	typesNames.add(ot.getName());
	        }
	        
	        String[] vals = typesNames.toArray(new String[typesNames.size()]);
	        
	        Arrays.sort(vals);
	        
	        s.append("<tr><td class=\"label\">Typ nieruchomości:</td>" +
					"<td class=\"value\">");

	        int count = vals.length;
	        int i;
	        for(i = 0; i < count; i++) {
	        	s.append(vals[i]);
	        	
	        	if(i < (count - 1)) s.append("<br />");
	        	
	        	s.append("\n");
	        }

	        s.append("</td></tr>\n\n");
		}
		
		if(isShowCreateModDates()) {
			if(getRequest().getActualAgent() != null) {
				s.append("<tr><td class=\"label\">Osoba prowadząca:</td>" +			
					"<td class=\"value\">" + getRequest().getActualAgent().toString() + "</td></tr>\n\n");
			}
				
			if(getRequest().getCreateDate() != null) {
				s.append("<tr><td class=\"label\">Data utworzenia:</td>" +			
					"<td class=\"value\">" + DatePreference.getDefault().getDate(getRequest().getCreateDate()) + "</td></tr>\n\n");
			}
			
			// The modification date shows only when it differs from the creation date; with no
			// creation date, any non-null modification date is shown.
			if(getRequest().getModificationDate() != null && !getRequest().getModificationDate().equals(getRequest().getCreateDate())) {
				s.append("<tr><td class=\"label\">Data modyfikacji:</td>" +			
					"<td class=\"value\">" + DatePreference.getDefault().getDate(getRequest().getModificationDate()) + "</td></tr>\n\n");
			}
		}
		
        List<String> mainValues = new ArrayList<String>();
        List<String> booleanValues = new ArrayList<String>();
        
        FieldManager manager = FieldManager.getInstance(Property.class);
        
        for(Criteria c : getRequest().getFirstFilter().getCriteria()) {
        	try {
        		StringBuffer stringCriteria = new StringBuffer();
        		// Criteria are labelled through the Property field set, so each criterion name is
        		// looked up as a Property field name.
        		Field field = manager.getField(c.getName());
        		
        		// boolean field
        		if(field.getType() == Field.BOOLEAN) {
					// Every boolean criterion in the filter lists its label; its value is not
					// consulted.
					booleanValues.add(field.getLabel());
					continue;
				}
        		
        		Boolean emptyValue = false;

        		// salePrice gets a fixed label instead of the field's own, and later sorts under
        		// that label.
        		if(field.getName().equals("salePrice")) {
        			stringCriteria.append("<tr><td class=\"label\">Cena kupna:</td><td>");
        		} else {
        			stringCriteria.append("<tr><td class=\"label\">" + field.getLabel() + ":</td><td>");
        		}
        		
        		// The relation is a bit mask tested with &: GREATER writes " od " and LESS writes
        		// " do ", so a relation carrying both bits writes both words before the value.
        		if((c.getRelation() & Criteria.GREATER) > 0) {
        			stringCriteria.append(" od ");
        		}
        		
        		if((c.getRelation() & Criteria.LESS) > 0) {
        			stringCriteria.append(" do ");
        		}
        		
        		// The first matching branch wins: any of EQUALS, GREATER, LESS or LIKE shows the
        		// single value, otherwise BETWEEN shows the range, otherwise IN shows the items
        		// comma-joined. Example: GREATER with value 50 on a field with unit m2 gives a
        		// cell of " od 50 m2".
        		if((c.getRelation() & (Criteria.EQUALS | Criteria.GREATER | Criteria.LESS | Criteria.LIKE)) > 0) {
        			if(c.getValue() == null) emptyValue = true;
        			else stringCriteria.append(formatValue(field, c.getValue()));
        		} else if((c.getRelation() & Criteria.BETWEEN) > 0) {
        			// A range needs both ends; if either is null the row is dropped.
        			if((c.getRangeFrom() == null) || (c.getRangeTo() == null)) emptyValue = true;
        			else stringCriteria.append("od " + formatValue(field, c.getRangeFrom()) + " do " + formatValue(field, c.getRangeTo()));
        		} else if((c.getRelation() & Criteria.IN) > 0) {
        			if(c.getItems() == null) emptyValue = true;
        			else stringCriteria.append(ArrayConvertUtils.arrayToString(c.getItems(), ", "));
        		}
        		
        		String unitSymbol = field.getUnitSymbol();
        		
        		if(unitSymbol != null) stringCriteria.append(" " + unitSymbol);

        		stringCriteria.append("</td></tr>\n\n");
        		
        		// A missing value discards the row even though it is already built, so no label
        		// appears with an empty cell.
        		if(!emptyValue) mainValues.add(stringCriteria.toString());
        	} catch (FieldException e) {
        		// A criterion whose field lookup fails is printed to stderr and skipped; the
        		// remaining criteria still render.
        		e.printStackTrace();
        	}
        }
        
        // Every row starts with the same markup, so sorting the whole strings orders them by
        // label.
        if(mainValues.size() > 0) {
        	String[] vals = mainValues.toArray(new String[mainValues.size()]);
	        
	        Arrays.sort(vals);
	        
	        s.append("<tr><td class=\"section\" colspan=\"2\">Podstawowe kryteria:</td></tr>\n\n");
	        int count = vals.length;
	        int i;
	        for(i = 0; i < count; i++) {
	        	s.append(vals[i]);
	        }
        }

        // Null labels are removed first because Arrays.sort cannot compare a null String.
        while(booleanValues.contains(null)) {
        	booleanValues.remove(null);
        }
        
        if(booleanValues.size() > 0) {
        	String[] vals = booleanValues.toArray(new String[booleanValues.size()]);
	        
	        Arrays.sort(vals);
	        
	        s.append("<tr><td class=\"section\" colspan=\"2\">Dodatkowe kryteria:</td></tr>\n\n");
	        int count = vals.length;
	        int i;
	        for(i = 0; i < count; i++) {
	        	// Unlike the property view, these boolean rows carry the value class.
	        	s.append("<tr><td class=\"value\" colspan=\"2\">" + vals[i] + "</td></tr>\n\n");
	        }
        }

		s.append("</table>\n\n");
		
		s.append("</body>\n</html>");
		
		return s.toString();
	}

	/**
	 * DATE criteria, whether a single value or a range end, are shown through the default
	 * DatePreference; other values pass through unchanged and are concatenated as text, and IN
	 * items never reach this method.
	 */
	private Object formatValue(Field field, Object value) {
		Object result = value;
		
		// date field
		if(field.getType() == Field.DATE) {
			return DatePreference.getDefault().getDate((Date)value);
		}
		
		return result;
	}
}
