/*
 * Reads the listing that ListingTest saved and turns each item into a Property, collected in the
 * properties list. parseListing decodes the JSON and picks between a single object and an array
 * the same way ListingTest does. It then hands each item to parseProperty, which copies only the
 * keys present in the item through small helpers. These helpers treat a Java null and JSONNull
 * alike as missing.
 */
package com.seldafen.platform3000.offerbank.wspon.sandbox;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public class ParseTest {

	private List<Property> properties = new ArrayList<Property>();
	
	public static void main(String[] args) {
    	
		try {
	        new ParseTest().parseListing(new File("/home/user/wspon.txt"));
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }
	
	private void parseListing(File listingCacheFile) throws PlatformDataException {
    	
    	String content = FileUtils.readFile(listingCacheFile);
    	
    	Map<String, Object> jsonResponse = JSONObject.fromObject(content);
        if (jsonResponse != null && jsonResponse.containsKey("success")) {
        	boolean success = (boolean) jsonResponse.get("success");
        	if (success && jsonResponse.containsKey("data")) {
            	boolean singleObject = true;
        		if (jsonResponse.containsKey("totalCount")) {
        			// Only a totalCount other than 0 or 1 makes data an array; for example, "3"
        			// selects the loop, while an absent totalCount reads data as one object.
        			if (!"0".equals(jsonResponse.get("totalCount") + "") && !"1".equals(jsonResponse.get("totalCount") + "")) { 
        				singleObject = false;
        			}
        		}
	    		if (!singleObject) {
	    			JSONArray data = (JSONArray) jsonResponse.get("data");
	    			for (int i = 0; i < data.size(); i++) {
	    				Map<String, Object> dataItem = (Map<String,Object>) data.get(i);
	    				parseProperty(dataItem);
	    			}
	    		} else {
    				Map<String, Object> dataItem = (Map<String,Object>) jsonResponse.get("data");
    				parseProperty(dataItem);
	    		}
        	} else {
        		if (!success) {
            		// When success is false, the response's error text becomes a RuntimeException,
            		// which main catches and prints.
            		throw new RuntimeException((String) jsonResponse.get("error"));
        		}
        	}
    	}
        
    }
    
    private void parseProperty(Map<String, Object> dataItem) {
    	// The id is the Property constructor argument, so an item without it is dropped entirely.
    	if (!dataItem.containsKey("id")) {
    		return;
    	}
    	
		Property property = new Property(getInt(dataItem.get("id")));
		property.setOfferSource("wspon");
		
		if (dataItem.containsKey("listingId")) {
			property.setOryginalId(getString(dataItem.get("listingId")));
			
			// The listingId suffix decides the offer kind: a value ending in "S" is a sale, one
			// ending in "W" is a rental, so "123S" gives sale=true and rent=false.
			boolean sale = isSale(dataItem.get("listingId"));
			boolean rent = isRent(dataItem.get("listingId"));
			// A listingId with neither suffix defaults to a sale, so exactly one of the two flags
			// is set whenever listingId is present.
			if (!sale && !rent) {
				sale = true;
			}
			property.setSale(sale);
			property.setRent(rent);
			
			property.addOfferType(getOfferType(dataItem.get("listingId")));
		}
		if (dataItem.containsKey("location")) {
			property.setLocation(getLocation(dataItem.get("location")));
		}
		if (dataItem.containsKey("street")) {
			property.setStreet(getStreet(dataItem.get("street"), property.getLocation()));
		}
		if (dataItem.containsKey("price")) {
			// The price goes into only one slot: the sale price when the sale flag is set,
			// otherwise the rent price.
			if (property.isSale()) {
				property.setSalePrice(getPrice(dataItem.get("price")));
			} else if (property.isRent()) {
				property.setRentPrice(getPrice(dataItem.get("price")));
			}
		}
		if (dataItem.containsKey("firstImageId")) {
			// The id is cast to Integer, so a non-integer value throws here.
			if (dataItem.get("firstImageId") != null && !(dataItem.get("firstImageId") instanceof JSONNull)) {
				parsePhotos(property, (Integer) dataItem.get("firstImageId"));
			}
		}
		if (dataItem.containsKey("status")) {
			property.setOfferState(getDictionaryValue(43, dataItem.get("status")));
		}
		if (dataItem.containsKey("dateCreated")) {
			property.setCreateDate(getDate(dataItem.get("dateCreated")));
		}
		if (dataItem.containsKey("actualisationDate")) {
			property.setUpdateDate(getDate(dataItem.get("actualisationDate")));
		}
		if (dataItem.containsKey("exportsToPortalsEnabled")) {
			property.setSendToInternet(getBool(dataItem.get("exportsToPortalsEnabled")));
		}
		
		properties.add(property);
    }
    
    private int getInt(Object value) {
    	// Null or JSONNull becomes 0; any value that is not an Integer fails the cast in
    	// getInteger.
    	return getInteger(value) != null ? getInteger(value) : 0;
    }
    
    private Integer getInteger(Object value) {
    	return value != null && !(value instanceof JSONNull) ? (Integer) value : null;
    }
    
    private boolean getBool(Object value) {
    	// Null or JSONNull becomes false; any value that is not a Boolean fails the cast in
    	// getBoolean.
    	return getBoolean(value) != null ? getBoolean(value) : false;
    }
    
    private Boolean getBoolean(Object value) {
    	return value != null && !(value instanceof JSONNull) ? (Boolean) value : null;
    }
    
    private String getString(Object value) {
    	return value != null && !(value instanceof JSONNull) ? (String) value : null;
    }
    
    private Location getLocation(Object value) {
    	if (value != null && !(value instanceof JSONNull)) {
    		System.out.println("lokalizacja: " + value);
    	}
    	return null;
    }
    
    private Street getStreet(Object value, Location city) {
    	if (value != null && !(value instanceof JSONNull)) {
    		System.out.println("ulica: " + value);
    	}
    	return null;
    }
    
    private boolean isSale(Object value) {
    	if (value != null && !(value instanceof JSONNull)) {
    		if (value.toString().endsWith("S")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private boolean isRent(Object value) {
    	if (value != null && !(value instanceof JSONNull)) {
    		if (value.toString().endsWith("W")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private OfferType getOfferType(Object value) {
    	if (value != null && !(value instanceof JSONNull)) {
    		System.out.println("typ: " + value);
    	}
    	return null;
    }
    
    private Price getPrice(Object value) {
    	// Only a JSON object yields a price; for example, {"amount":250000,"currency":"PLN"} gives
    	// Price(250000, Currency("PLN")), and a missing amount becomes 0.
    	if (value != null && value instanceof Map) {
    		Map<String, Object> data = (Map<String, Object>) value;
    		return new Price(getInt(data.get("amount")), new Currency(getString(data.get("currency"))));
    	}
    	return null;
    }
    
    private DictionaryValue getDictionaryValue(int dict, Object value) {
    	if (value != null && !(value instanceof JSONNull)) {
    		String text = (String) value;
    		// Only for dictionary 43 are the five English status words replaced by fixed local
    		// labels; any other text is kept as-is in the DictionaryValue.
    		if (dict == 43) {
    			if ("Active".equals(text)) {
    				text = "aktywna";
    			} else if ("Cancelled".equals(text)) {
    				text = "anulowana";
    			} else if ("Closed".equals(text)) {
    				text = "zamknięta";
    			} else if ("Pending".equals(text)) {
    				text = "w oczekiwaniu";
    			} else if ("Draft".equals(text)) {
    				text = "projekt";
    			}
    		}
    		return new DictionaryValue(0, text, Locale.getDefault());
    	}
    	return null;
    }
    
    private Date getDate(Object value) {
    	try {
	        // The text must match year-month-day hour:minute:second; text that fails to parse is
	        // printed and yields null, the same as a missing value.
	        return value != null && !(value instanceof JSONNull) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) value) : null;
        } catch (ParseException e) {
	        e.printStackTrace();
        }
    	return null;
    }
    
    private void parsePhotos(Property property, int firstImageId) {
    	Photo photo = new Photo();
    	photo.setPropertyID(property.getId());
    	photo.setFilename("http://img.asariweb.pl/normal/" + firstImageId);
    	property.setPhotoCount(1);
    }
    
}
