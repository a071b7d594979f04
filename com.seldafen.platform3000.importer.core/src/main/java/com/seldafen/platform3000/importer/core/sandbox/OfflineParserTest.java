/*
 * Command-line check of the offline offer parser. It opens a client session, parses an offers file
 * with offline dictionary and location services, and prints how many properties were read, how
 * many have several types or none, and how often each offer subtype occurs. The session is closed
 * in finally whatever happens.
 */
package com.seldafen.platform3000.importer.core.sandbox;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.offline.FileDictionaryManager;
import com.seldafen.platform3000.rcp.offline.FilePropertiesDAO;
import com.seldafen.platform3000.rcp.offline.OfflineLocationDAO;
import com.seldafen.platform3000.rcp.offline.OfflineOfferFileParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

public class OfflineParserTest {

	
	public static void main(String[] args) {
		try {
			Platform5000.getSession().connect("http://server.example/app/", "user@mail.example;2", "PASSWORD", false);
			
			OfflineOfferFileParser parser = new OfflineOfferFileParser(new FileInputStream("/home/user/Pobrane/offers.xml"));
			
			parser.setTypes(Platform5000.getInstance().getOfferTypes());
			
			FileDictionaryManager dictionaryManager = new FileDictionaryManager(); 
			
			parser.setDictionary(dictionaryManager);


			// The location service is created from the same parser and attached before parse runs.
			OfflineLocationDAO locatoinDAO = new OfflineLocationDAO(parser);
			
			parser.setLocationService(locatoinDAO);
			
			
			parser.parse();
			
			FilePropertiesDAO propertiesDAO = new FilePropertiesDAO(parser);
			
			
			
			Map<Integer, Integer> subtypes = new HashMap<Integer,Integer>();
			
			
			int moreThanOneType = 0;
			int withoutTypes = 0;
			
			for (Iterator<Property> iterator = propertiesDAO.getHeaders().iterator(); iterator.hasNext();) {
				Property p = iterator.next();
				
				// A property's types are also tallied below, so one whose types have subtypes 3
				// and 3 adds 1 to moreThanOneType and 2 to the count for subtype 3.
				if (p.getAllTypes().size()>1) moreThanOneType++;
				if (p.getAllTypes().size()<=0) withoutTypes++;
				
				for (Iterator<OfferType> iterator2 = p.getAllTypes().iterator(); iterator2.hasNext();) {
					OfferType ot = iterator2.next();
					
					// A subtype not yet in the map starts at 0, so its first occurrence stores 1.
					Integer count = subtypes.get(ot.getSubType());
					if (count == null) count = 0;
					count++;
					
					subtypes.put(ot.getSubType(), count);
					
					
				}
				
			}
			
			
			System.out.println("properties: " + propertiesDAO.getHeaders().size());
			System.out.println("properties more than one type: " + moreThanOneType);
			System.out.println("properties without types: " + withoutTypes);
			
			// Entries print in HashMap order, which is not sorted by subtype.
			Iterator it = subtypes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				
				System.out.println("subtype " + pairs.getKey() + ": " + pairs.getValue());
			}
			
			
		} catch (PlatformException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after any of the caught exceptions and also when an uncaught runtime exception
			// escapes.
			Platform5000.getSession().disconnect();
		}
		
	}

	
	
	
}
