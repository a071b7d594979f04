/*
 * Runs a standalone main that connects a session and parses one offer XML file from disk. Before
 * parse() runs, the parser gets offer types, a dictionary and an offline location service, which
 * is built from the same parser, so the two refer to each other.
 */
package com.seldafen.platform3000.offerbank.oferty.net.sandbox;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FileDictionaryManager;
import com.seldafen.platform3000.rcp.offline.OfflineLocationDAO;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocationParser {

	public static void main(String[] args) {
		InputStream inStream = null;
		try {
			Platform5000UI.getSession().connect("http://devserver.example:8080/platform5000/",
					"tester@company.example;2", "PASSWORD");
			inStream = new FileInputStream(
					"D:/User/Eclipse_workspace/com.seldafen.offerbank.ofertynet/xslt/agencja3000.xml");

			OfferFileParser parser = new OfferFileParser(inStream);
			
			parser.setTypes(Platform5000.getInstance().getOfferTypes());
			FileDictionaryManager dictManager = new FileDictionaryManager();
			dictManager.setAutoCreateValues(true);
			parser.setDictionary(dictManager);
			OfflineLocationDAO locService = new OfflineLocationDAO(parser);
			parser.setLocationService(locService);

			parser.parse();
			parser.getProperties();

		} catch (Exception e) {
			// Any exception from connecting, opening or parsing is only printed, and the finally
			// block still runs.
			e.printStackTrace();
		} finally {
			// The stream stays null if connect or the FileInputStream constructor throws, so the
			// check avoids closing a stream that never opened; disconnect runs on every exit path.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Platform5000UI.getSession().disconnect();
		}
	}

}
