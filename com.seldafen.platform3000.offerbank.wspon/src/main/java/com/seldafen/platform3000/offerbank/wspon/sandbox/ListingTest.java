/*
 * Command-line tool that fetches a listing from a remote JSON API, prints the raw body, and saves
 * it to the file that ParseTest reads. It then prints every key/value pair of the returned data.
 * The data is read as one object or as an array, depending on the totalCount field.
 */
package com.seldafen.platform3000.offerbank.wspon.sandbox;

import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.HttpUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ListingTest {

	public static void main(String[] args) {
		
		String userId = "";
		String loginToken = "";
    	
		// Same path that ParseTest.main reads, so running this first supplies ParseTest's input.
		File output = new File("/home/user/wspon.txt");
		
		StringBuffer xmlURL = new StringBuffer();
		xmlURL.append("http://asariweb.pl/apiListing/list?max=1000");
		xmlURL.append("&userId=" + userId);
		xmlURL.append("&loginToken=" + loginToken);
		
        try {
	        String result = HttpUtils.getUrlContent(xmlURL.toString());
	        
	        System.out.println("------------------ http content ------------------");
            System.out.println(result);
            
            FileUtils.writeFile(output, result);
            
            Map<String, Object> jsonResponse = JSONObject.fromObject(result);
            if (jsonResponse != null && jsonResponse.containsKey("success")) {
            	// The cast assumes "success" is a JSON boolean; any other type throws, and the
            	// outer catch prints it.
            	boolean success = (boolean) jsonResponse.get("success");
            	if (success && jsonResponse.containsKey("data")) {
                	// Data is treated as a single object unless totalCount is present and is
                	// neither 0 nor 1; for example, a totalCount of 5 selects the array branch,
                	// while a missing totalCount keeps the single-object branch.
                	boolean singleObject = true;
            		if (jsonResponse.containsKey("totalCount")) {
            			if (!"0".equals(jsonResponse.get("totalCount") + "") && !"1".equals(jsonResponse.get("totalCount") + "")) { 
            				singleObject = false;
            			}
            		}
	        		if (singleObject) {
	        			System.out.println("----------------- single object -----------------");
	        			
	        			Map<String, String> dataItem = (Map<String, String>) jsonResponse.get("data");
	        	        Iterator it = dataItem.entrySet().iterator();
	            	    while (it.hasNext()) {
	            	        Map.Entry pairs = (Map.Entry)it.next();
	            	        System.out.println("\t" + pairs.getKey() + " = " + pairs.getValue());
	            	    }
	            	    
	        		} else {
	        			JSONArray data = (JSONArray) jsonResponse.get("data");
	        			System.out.println("-------------- array of objects (" + data.size() + ") --------------");
	        			for (int i = 0; i < data.size(); i++) {
	        				System.out.println("object " + (i + 1));
	        				
	        				Map<String, String> dataItem = (Map<String,String>) data.get(i);
	        	    	    Iterator it = dataItem.entrySet().iterator();
	        	    	    while (it.hasNext()) {
	        	    	        Map.Entry pairs = (Map.Entry)it.next();
	        	    	        System.out.println("\t" + pairs.getKey() + " = " + pairs.getValue());
	        	    	    }
	        			}
	        		}
            	} else {
            		// A response whose success flag is false is turned into an exception carrying
            		// the response's error text; the exception is caught and printed below. A
            		// successful response with no data prints nothing.
            		if (!success) {
                		throw new RuntimeException((String) jsonResponse.get("error"));
            		}
            	}
        	}
	        
        } catch (Exception e) {
	        e.printStackTrace();
        }

    }
	
}
