/*
 * Renders one Property as a standalone XHTML preview page: getHtml writes a fixed head with inline
 * CSS, then a single two-column table of label/value rows. Fixed rows come first: the number, the
 * customer, and optionally the transaction and property types. Then each Property-owned field from
 * the shared FieldManager is read; non-boolean fields become sorted "Podstawowe kryteria" rows and
 * true boolean fields become sorted "Dodatkowe kryteria" rows. The property and showType are read
 * only when getHtml runs, so setter calls made beforehand shape the next result.
 */
package com.seldafen.platform3000.rcp.toolkit.html;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IHtmlPreview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PropertyHtml implements IHtmlPreview {
	
	private Property property;
	/**
	 * When false, which is the default, the transaction-type and property-type rows are left out
	 * of the table.
	 */
	private boolean showType = false;

	public PropertyHtml(Property property) {
		this.property = property;
	}
	
	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}
	
	public boolean isShowType() {
		return showType;
	}

	public void setShowType(boolean showType) {
		this.showType = showType;
	}

	@Override
	public String getHtml() {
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
		
		// The number row appears only for a non-null, non-empty secondary id.
		if(getProperty().getSecondaryId() != null && !"".equals(getProperty().getSecondaryId())) s.append("<tr><td class=\"label\">Numer:</td>" +
				"<td class=\"value\">" + getProperty().getSecondaryId() + "</td></tr>\n\n");
		
		// Angle brackets in the customer's toString are turned into entities so the text cannot
		// open tags inside the cell.
		s.append("<tr><td class=\"label\">Kontrahent:</td>" +
				"<td class=\"value\">" + getProperty().getCustomer().toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</td></tr>\n\n");
		
		if(isShowType()) {
			s.append("<tr><td class=\"label\">Typ transakcji:</td>" +
					"<td class=\"value\">");
			
	        // A property that is both for sale and for rent lists both words, split by a line
	        // break; with neither flag the cell stays empty.
	        if(getProperty().isSale()) s.append("sprzedaż");
	        if(getProperty().isRent()) {
	        	if(getProperty().isSale()) s.append("<br />\n");
	        	s.append("wynajem");
	        }
	
	        s.append("</td></tr>\n\n");
	        
	        List<OfferType> types = getProperty().getAllTypes();
	        List<String> typesNames = new ArrayList<String>();
	        
	        for(OfferType ot : types) {
	        	typesNames.add(ot.getName());
	        }
	        
	        String[] vals = typesNames.toArray(new String[typesNames.size()]);
	        
	        // Names are sorted so the order does not depend on getAllTypes; below, a br goes
	        // between names but not after the last one.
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

        List<String> mainValues = new ArrayList<String>();
        List<String> booleanValues = new ArrayList<String>();
        
        Object owner = null;
        Object value = null;
        
        FieldManager manager = FieldManager.getInstance(Property.class);
        
        for(Field f : manager.getFieldSet()) {
        	StringBuffer stringCriteria = new StringBuffer();
        	
        	try {
        		// Only fields whose getClazz is Property itself are read; any other field leaves
        		// owner null and produces no row.
        		if(Property.class.equals(f.getClazz())) owner = property;
        		else owner = null;
        		
        		if(owner != null) {
        			value = f.getValue(owner);
        			
        			// A null value or a null or empty text form means the attribute is unset, so
        			// it gets no row.
        			if((value != null) && (f.getText(owner) != null) && !"".equals(f.getText(owner))) {
        				// boolean field
        				if(f.getType() == Field.BOOLEAN) {
    						// A boolean field contributes only its label, and only when true;
    						// continue skips the row-building below either way.
    						if((Boolean)value) booleanValues.add(f.getLabel());
    						continue;
    					}
        				
        				stringCriteria.append("<tr><td class=\"label\">" + f.getLabel() + ":</td><td>");
        				
        				// The value is formatted first (dates via the date preference), then &, <
        				// and > are escaped; & goes first so the entities added next are not
        				// escaped again.
        				stringCriteria.append(String.valueOf(formatValue(f, value)).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
        				
        				String unitSymbol = f.getUnitSymbol();
        				
        				if(unitSymbol != null) stringCriteria.append(" " + unitSymbol);
        				
        				stringCriteria.append("</td></tr>\n\n");
        				
        				// Rows are kept as finished HTML strings; since each starts with the same
        				// markup, sorting them later effectively orders by label.
        				mainValues.add(stringCriteria.toString());
        			}
        		}
        	} catch (FieldException e) {
        		// A field whose read fails is printed to stderr and skipped; the remaining fields
        		// still render.
        		e.printStackTrace();
        	}
        }
        
        // The section heading is written only when at least one row exists, so no empty heading
        // appears.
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

        // Null labels are stripped because Arrays.sort would throw a NullPointerException when
        // comparing a null String.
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
	        	// Each boolean label is a row of its own spanning both columns, with no separate
	        	// value cell.
	        	s.append("<tr><td colspan=\"2\">" + vals[i] + "</td></tr>\n\n");
	        }
        }

		s.append("</table>\n\n");
		
		s.append("</body>\n</html>");
		
		return s.toString();
	}

	/**
	 * DATE fields are cast to Date and rendered through the default DatePreference; any other
	 * value is returned unchanged for the caller's String.valueOf.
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
