/*
 * Fetches offer XML over HTTP into a working directory under the platform instance location,
 * transforms it with an XSLT stylesheet from the core bundle into the Agencja 3000 format, then
 * parses that file and hands the parsed photos to the photo manager singleton. Each stage reads
 * the file written by the previous one, so they must run in this order, and a failure in any stage
 * stops the rest. getDir and getImportFilePath expose the same paths to callers.
 */
package com.seldafen.platform3000.importer.oferty.net.dao;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FileDictionaryManager;
import com.seldafen.platform3000.rcp.offline.OfflineLocationDAO;
import com.seldafen.platform3000.rcp.toolkit.FileTypeHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class OfertyNetDownloader {

	/**
	 * File names are joined to getDir() with "/" to form full paths.
	 */
	private static final String DIR_NAME = "ofertynet_import";
	private static final String XML_OFERTYNET = "ofertynet.xml";
	private static final String XML_AGENCJA3000 = "agencja3000.xml";
	private final Log log = LogFactory.getLog(getClass());

	private static OfertyNetDownloader instance = null;
	
	private OfertyNetDownloader() {}
	
	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static OfertyNetDownloader getDefault(){
		if(instance == null){
			instance = new OfertyNetDownloader();
		}
		return instance;
	}
	
	/**
	 * Downloads the offer XML, converts it with XSLT to the Agencja 3000 format and parses it.
	 * statusWriter may be null. Each failure prints its stack trace and ends the import without
	 * throwing. After a failed download there is no import file, which is how ImportOfertyNetJob
	 * tells the failure.
	 */
	public void importData(SendStatusWriter statusWriter) {
		log.debug("Pobieranie ofert z Oferty.net");
		// The directory is wiped first so no file from an earlier run can be converted or parsed,
		// and mkdir then recreates only the last path level.
		FileUtils.deleteDir(new File(getDir()));
		new File(getDir()).mkdir();
		if (statusWriter != null)
			statusWriter.write("łączenie z Oferty.net");
		try {
			
			String xml;
			
			// The base URL can be overridden with the com.seldafen.ofertynet.url system property;
			// "a3k-import.php" is appended directly, so the override needs a trailing slash.
			xml = HttpUtils.getUrlContent(System.getProperty("com.seldafen.ofertynet.url", "https://www.oferty.net/") + "a3k-import.php", Platform5000UI.getDefault().getAgencyData(), statusWriter);
			BufferedWriter out = new BufferedWriter(new FileWriter(getDir()+"/"+XML_OFERTYNET));
			// The finally block closes the writer even when writing fails, and that exception
			// still reaches the outer catch.
			try {
				out.write(xml);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (statusWriter != null)
			statusWriter.write("pobieranie zakończone");
		if (statusWriter != null)
			statusWriter.write("sprawdzanie danych");
		log.debug("Konwersja XML w formacie Oferty.net do formatu Agencji 3000");
		try {
			// The stylesheet is streamed from the core bundle's resources, so the conversion
			// depends on that bundle being installed.
			FileTypeHelper.convertXML(getDir()+"/"+XML_OFERTYNET, getDir()+"/"+XML_AGENCJA3000
									 ,Platform.getBundle("com.seldafen.platform3000.rcp.core").getResource("xslt/ofertynet_to_agencja3000.xslt").openStream());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		log.debug("Parsowanie pliku XML w formacie Agencji 3000");
		if (!retrievePropertiesFromParser()) return;
		log.debug("Pobieranie ofert z Oferty.net zakończone!");
	}

	/**
	 * Returns false if opening or parsing the converted file throws anything; photos reach the
	 * manager only when the parser produced a non-null property list.
	 */
	private boolean retrievePropertiesFromParser() {
		try {
			InputStream input = new FileInputStream(getDir()+"/"+XML_AGENCJA3000);
			
			OfferFileParser parser = new OfferFileParser(input);
			parser.setTypes(Platform5000.getInstance().getOfferTypes());
			FileDictionaryManager dictionaryManager = new FileDictionaryManager();
			dictionaryManager.setAutoCreateValues(true);
			parser.setDictionary(dictionaryManager);
			// The location DAO is built around the same parser it is then registered with.
			OfflineLocationDAO locationDao = new OfflineLocationDAO(parser);
			parser.setLocationService(locationDao);
			parser.parse();
			if(parser.getProperties() != null){
				OfertyNetPhotoManager.getDefault().setPhotos(parser.getPhotos());
			}
		} catch (Exception e) {
			log.debug("Problem z pobieraniem ofert z pliku XML w formacie Agencji 3000");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Because importData deletes the directory first, this file can exist only if the current run
	 * got as far as the conversion step.
	 */
	public File getImportFilePath(){
		return new File(getDir()+"/"+XML_AGENCJA3000);
	}

	public String getDir(){
		return Platform.getLocation()+"/"+DIR_NAME;
	}
}
