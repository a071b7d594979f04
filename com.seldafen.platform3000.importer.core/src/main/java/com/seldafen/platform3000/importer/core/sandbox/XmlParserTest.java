/*
 * Parses an offer XML file from disk, with dictionary and location lookups passed through
 * translating wrappers, and then builds a FilePropertiesDAO from the parsed result and iterates
 * its property headers. The session is connected first because the offer types given to the parser
 * come from the session instance.
 */
package com.seldafen.platform3000.importer.core.sandbox;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.importer.core.file.TranslateDictionaryManager;
import com.seldafen.platform3000.importer.core.file.TranslateLocationDAO;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FilePropertiesDAO;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xml.sax.SAXException;

public class XmlParserTest 
{
	public static void main(String[] args) 
	{
		try
		{
			Platform5000.getSession().connect("http://localhost:8080/platform5000/", "user@company.example;2", "<password>",false);
			OfferFileParser parser = new OfferFileParser(new FileInputStream("/tmp/export/agencja3000.xml"));
			parser.setTypes(Platform5000.getInstance().getOfferTypes());
			// The dictionary and location services come from Platform5000UI, not from the
			// connected session instance, and each is wrapped in a Translate adapter before the
			// parser gets it.
			TranslateDictionaryManager dictionaryManager = new TranslateDictionaryManager(Platform5000UI.getDefault().getDictionaryManagerService());
			parser.setDictionary(dictionaryManager);
			TranslateLocationDAO locatoinDAO = new TranslateLocationDAO(Platform5000UI.getDefault().getLocationDAO());
			parser.setLocationService(locatoinDAO);
			// parse runs only after the types, dictionary and location service are set, in the
			// same order that AbstractImportDocumentRunnable uses.
			parser.parse();
			// The DAO is built from the parser that has already been parsed.
			FilePropertiesDAO propertiesDAO = new FilePropertiesDAO(parser);
			for(Property property:propertiesDAO.getHeaders())
			{
			}
			
			
		} 
		catch (PlatformException e) 
		{
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) 
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally
		{
			Platform5000.getSession().disconnect();
		}
	}
}
