/*
 * Connects a client session, loads two properties and four requests by id, and writes them through
 * an XmlOfferTransformation into a local XML file. Every option of the transformation is set
 * before createXML is called. The session is disconnected in the finally block after success and
 * after each caught failure.
 */
package com.seldafen.platform3000.importer.core.sandbox;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.importer.core.xml.XmlCreationException;
import com.seldafen.platform3000.importer.core.xml.XmlOfferTransformation;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestXmlCreation 
{
	public static void main(String[] args) 
	{
		try
		{
			Platform5000.getSession().connect("http://192.168.1.1:8080/platform5000/","user@company.example;2","<password>"); 
			IPlatform5000 p = Platform5000.getInstance();
			List<Property> properties = new ArrayList<Property>(); 
			List<Request> requests = new ArrayList<Request>();

			// One catch covers the whole block, so a failed lookup is printed and the ids after it
			// are not loaded. The export then goes on with whatever items were added before the
			// failure.
			try  {
				properties.add(p.getPropertyDAO().getById(1519));
				properties.add(p.getPropertyDAO().getById(1520));
				requests.add(p.getRequestDAO().getById(346));
				requests.add(p.getRequestDAO().getById(263));
				requests.add(p.getRequestDAO().getById(297));
				requests.add(p.getRequestDAO().getById(76));
			} catch (PlatformException e) {
				e.printStackTrace();
			}

			XmlOfferTransformation xml = new XmlOfferTransformation();
			xml.setSource(SourceList.getInstance().get("agencjanet"));
			xml.setAgencyData(Platform5000.getInstance().getAgencyData());
			xml.setPropertiesDAO(p.getPropertyDAO());
			xml.setDictionaryManager((IDictionaryManager)p.getRemoteInterface(IDictionaryManager.class, "dictionaryManagerService"));
			xml.setPropertyList(properties);
			xml.setRequestList(requests);
			// These flags choose the sections of the output: customer, identification, request and
			// property data are included, while labels, backup data and dictionaries are left out.
			xml.setType("export");
			xml.setShowLabel(false);
			xml.setShowCustomerData(true);
			xml.setShowIdentificationData(true);
			xml.setShowRequest(true);
			xml.setShowProperty(true);
			xml.setShowBackupData(false);
			xml.setShowDictionaries(false);
			File xsltFile = new File("/home/user/workspace/agencja3k.server/war/WEB-INF/agencja3000_to_ofertynet.xslt");
			// The stream is opened outside the inner try, so a FileNotFoundException here skips
			// createXML and goes straight to the outer handler.
			FileOutputStream xmlf = new FileOutputStream(new File("/home/user/tmp/eksport.xml"));

			// The finally closes the file even when createXML throws, and an IOException from
			// close is caught by the outer handler.
			try {
				xml.createXML(xmlf);
			} finally {
				xmlf.close();
			}
		} catch (PlatformConnectException e)
		{
			e.printStackTrace();
		} catch (XmlCreationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// Runs after connect whether the steps succeed or fail, so the session is released in
			// both cases.
			Platform5000.getSession().disconnect();
		}
		
		
		

	}

}
