package com.seldafen.platform3000.importer.core.xml;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.xml.PlatformDocumentInputSource;
import com.seldafen.platform3000.model.xml.PlatformDocumentReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Klasa odpowiadajaca za transformacje listy ofert i wniosków do XML.
 *
 */
public class XmlOfferTransformation {

	/**
	 * Obiekt reprezentujacy zrodlo danych do transformacji.
	 */
	private PlatformDocumentInputSource source = new PlatformDocumentInputSource();
	
	/**
	 * Obiekt dokonujacy parsowania danych wejsciowych.
	 */
	private PlatformDocumentReader reader = new PlatformDocumentReader();

	/**
	 * By default every optional section is off and the type is "export". The property flag is not
	 * set here, so it keeps the reader's own default.
	 */
	public XmlOfferTransformation() {
		reader.setShowCustomerData(false);
		reader.setShowIdentificationData(false);
		reader.setShowLabel(false);
		reader.setShowRequest(false);
		reader.setShowDictionaries(false);
		reader.setShowPhotos(false);
		
		reader.setType("export");

		// Every setter below writes into this same source object, which the reader reads during
		// the transform.
		reader.setSource(source);
	}

	/**
	 * @param reader the reader to set
	 */
	public void setReader(PlatformDocumentReader reader) {
		this.reader = reader;
	}

	/**
	 * @param agencyData the agencyData to set
	 */
	public void setAgencyData(Agency agencyData) {
		source.setAgencyData(agencyData);
	}

	/**
	 * @param deletedPropertiesList the deletedPropertiesList to set
	 */
	public void setDeletedPropertiesList(List<Property> deletedPropertiesList) {
		source.setDeletedPropertiesList(deletedPropertiesList);
	}

	/**
	 * @param dictionaryManager the dictionaryManager to set
	 */
	public void setDictionaryManager(IDictionaryManager dictionaryManager) {
		source.setDictionaryManager(dictionaryManager);
	}

	/**
	 * @param export the export to set
	 */
	public void setExportData(Export export) {
		source.setExport(export);
	}

	/**
	 * @param locationManager the locationManager to set
	 */
	public void setLocationManager(ILocationDAO locationManager) {
		source.setLocationManager(locationManager);
	}

	/**
	 * @param photoManager the photoManager to set
	 */
	public void setPhotoManager(IPropertyPhotoManager photoManager) {
		source.setPhotoManager(photoManager);
	}

	/**
	 * @param propertiesDAO the propertiesDAO to set
	 */
	public void setPropertiesDAO(IPropertiesDAO propertiesDAO) {
		source.setPropertiesDAO(propertiesDAO);
	}

	/**
	 * @param propertyList the propertyList to set
	 */
	public void setPropertyList(List<Property> propertyList) {
		source.setPropertyList(propertyList);
	}
	
	/**
	 * @param requestList the requestList to set
	 */
	public void setRequestList(List<Request> requestList) {
		source.setRequestList(requestList);
	}

	/**
	 * @param showCustomerData the showCustomerData to set
	 */
	public void setShowCustomerData(boolean showCustomerData) {
		reader.setShowCustomerData(showCustomerData);
	}

	/**
	 * @param showDictionaries the showDictionaries to set
	 */
	public void setShowDictionaries(boolean showDictionaries) {
		reader.setShowDictionaries(showDictionaries);
	}

	/**
	 * @param showIdentificationData the showIdentificationData to set
	 */
	public void setShowIdentificationData(boolean showIdentificationData) {
		reader.setShowIdentificationData(showIdentificationData);
	}
	
	/**
	 * @param showProperty the showProperty to set
	 */
	public void setShowProperty(boolean showProperty) {
		reader.setShowProperty(showProperty);
	}

	/**
	 * @param showLabel the showLabel to set
	 */
	public void setShowLabel(boolean showLabel) {
		reader.setShowLabel(showLabel);
	}

	/**
	 * @param showPhotos the showPhotos to set
	 */
	public void setShowPhotos(boolean showPhotos) {
		reader.setShowPhotos(showPhotos);
	}

	/**
	 * @param showRequest the showRequest to set
	 */
	public void setShowRequest(boolean showRequest) {
		reader.setShowRequest(showRequest);
	}

	/**
	 * @param showBackupData the showBackupData to set
	 */
	public void setShowBackupData(boolean showBackupData) {
		reader.setShowBackupData(showBackupData);
	}

	/**
	 * @param roomsDescription the roomsDescription to set
	 */
	public void setShowRoomsDescription(boolean roomsDescription) {
		reader.setShowRoomsDescription(roomsDescription);
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		reader.setType(type);
	}

	/**
	 * Metoda generuje plik XML na podanym wyjściu.
	 * Typ pliku wyjściowego zdefiniowany jest
	 * domyślnie za pomocą klasy obslugującej
	 * transformację XML.
	 * 
	 * @param output
	 * @throws XmlCreationException
	 */
	public void createXML(OutputStream output) throws XmlCreationException {
		// Each collaborator is required only when its data will be read. A null or empty property
		// list needs no DAO, and the photo and dictionary managers are needed only when their
		// sections are switched on.
		if( output == null ) {
			throw new XmlCreationException("Nieprawidłowy strumień wyjściowy!");
		}
		
		if(source.getPropertyList() != null && source.getPropertyList().size() > 0 
				&& source.getPropertiesDAO() == null) {
			throw new XmlCreationException("Brak obiektu dotępu do ofert!");
		}
		
		if(reader.isShowPhotos() && source.getPhotoManager() == null) {
			throw new XmlCreationException("Brak obiektu dotępu do zdjęć!");
		}
		
		if(reader.isShowDictionaries() && source.getDictionaryManager() == null) {
			throw new XmlCreationException("Brak obiektu dotępu do słowników!");
		}
						
		// newTransformer() with no stylesheet copies its input unchanged. The reader's SAX events,
		// produced from source, are written straight out as XML.
		try {
			TransformerFactory 	factory = 
				TransformerFactory.newInstance();		
			
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD,"xml");
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
			
			Source src = new SAXSource(reader, source);
			// The writer encodes in UTF-8 so the bytes match the encoding named in the XML
			// declaration.
			Result res = new StreamResult(new OutputStreamWriter(output, Charset.forName("UTF-8")));
			
			transformer.transform(src, res);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		}
	}
	
	/**
	 * Metoda generuje plik XML na podanym wyjściu.
	 * Plik wyjściowy jest transformowany do wybranego
	 * typu zgodnie z podanym arkuszem XSL.
	 * 
	 * @param output
	 * @param xslt
	 * @throws XmlCreationException
	 */
	public void createXML(OutputStream output, File xslt) throws XmlCreationException {			
		// First builds the complete XML in memory through getXML, so the same input checks apply,
		// and then parses it again through the stylesheet.
		String xml = getXML();
		
		try {
			TransformerFactory 	factory = 
				TransformerFactory.newInstance();		
			
			Transformer transformer = factory.newTransformer(new StreamSource(xslt));
			// Output properties set here take priority over any xsl:output settings in the
			// stylesheet.
			transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD,"xml");
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
			
			// Encoded as UTF-8 to match the declaration that createXML(OutputStream) writes.
			Source src = new StreamSource(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			Result res = new StreamResult(new OutputStreamWriter(output, Charset.forName("UTF-8")));
			
			transformer.transform(src, res);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		}
	}
	
	/**
	 * Metoda generuje String zawierajacy plik XML. Zrodlem
	 * danych wejsciowych sa dane przekazane klasie za 
	 * pomoca settera. 
	 * @return
	 */
	public String getXML() throws XmlCreationException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			
			createXML(bytes);
			
			// Decoded as UTF-8 because createXML writes UTF-8 bytes.
			return new String(bytes.toString("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		}
	}
	
	/**
	 * Metoda generuje String zawierajacy plik XML transformowany
	 * do wybranego typu zgodnie z podanym plikiem XSL.
	 * @return
	 */
	public String getXML(File xslt) throws XmlCreationException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			
			createXML(bytes, xslt);
			
			return bytes.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new XmlCreationException(e.getMessage());
		}
	}

	/**
	 * The parameter is the model's Source, not the javax.xml.transform.Source imported in this
	 * file, which is why the type is written out in full.
	 */
	public void setSource(com.seldafen.platform3000.model.Source offerSource) {
		this.source.setOfferSource(offerSource);
		
	}
}
