/*
 * Turns model objects into SAX events instead of parsing text. parse(String) wraps its system id
 * in an InputSource and hands it to the subclass's parse(InputSource), which emits events through
 * the ElementHandler in the handler field. The handlers given to the XMLReader setters are only
 * stored. ElementHandler reads the content handler at every event, so setContentHandler must be
 * called before parse, or the first event fails with a SAXException. Features and properties are
 * kept in two maps, and a name is recognised only once a value is stored for it.
 */
package com.seldafen.platform3000.model.xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Czytnik SAX, który zamiast parsować tekst generuje zdarzenia SAX z obiektów modelu. Podklasa
 * implementuje parse(InputSource) i wysyła zdarzenia przez pole handler, a odbiorcą jest
 * ContentHandler ustawiony przez setContentHandler (np. Transformer przy użyciu SAXSource).
 */
public abstract class AbstractObjectReader implements XMLReader
{
	/**
	 * The constructor seeds both feature names, so getFeature knows them without a prior
	 * setFeature.
	 */
	private static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";
	private static final String NAMESPACE_PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes";

	private ContentHandler contentHandler;
	private DTDHandler dtdHandler;
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;

	private Map<String, Boolean> features = new HashMap<String, Boolean>();
	/**
	 * Starts empty, so getProperty rejects every name until setProperty stores it; a name stored
	 * with a null value still counts as known.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Pomocnik wysyłający zdarzenia do aktualnego ContentHandlera.
	 */
	protected final ElementHandler handler = new ElementHandler();

	public AbstractObjectReader()
	{
		// True for namespaces and false for namespace-prefixes are the SAX defaults a consumer may
		// query.
		features.put(NAMESPACES_FEATURE, Boolean.TRUE);
		features.put(NAMESPACE_PREFIXES_FEATURE, Boolean.FALSE);
	}

	public void parse(String systemId) throws IOException, SAXException
	{
		parse(new InputSource(systemId));
	}

	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		Boolean value = features.get(name);
		if( value == null ) {
			// Any other name raises SAXNotRecognizedException rather than returning false.
			throw new SAXNotRecognizedException(name);
		}
		return value.booleanValue();
	}

	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// Any name is accepted without a check, and a later getFeature returns exactly this value.
		features.put(name, Boolean.valueOf(value));
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		if( !properties.containsKey(name) ) {
			throw new SAXNotRecognizedException(name);
		}
		return properties.get(name);
	}

	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		properties.put(name, value);
	}

	public ContentHandler getContentHandler()
	{
		return contentHandler;
	}

	public void setContentHandler(ContentHandler handler)
	{
		this.contentHandler = handler;
	}

	public DTDHandler getDTDHandler()
	{
		return dtdHandler;
	}

	public void setDTDHandler(DTDHandler handler)
	{
		this.dtdHandler = handler;
	}

	public EntityResolver getEntityResolver()
	{
		return entityResolver;
	}

	public void setEntityResolver(EntityResolver resolver)
	{
		this.entityResolver = resolver;
	}

	public ErrorHandler getErrorHandler()
	{
		return errorHandler;
	}

	public void setErrorHandler(ErrorHandler handler)
	{
		this.errorHandler = handler;
	}

	/**
	 * Skrócone wywołania ContentHandlera: nazwy elementów bez przestrzeni nazw, brak atrybutów
	 * (null) oznacza pustą listę, a element z tekstem to start, znaki i koniec.
	 */
	protected class ElementHandler
	{
		private final Attributes emptyAttributes = new AttributesImpl();

		/**
		 * The outer field is read at every call, so a content handler replaced mid-stream receives
		 * the events that follow.
		 */
		private ContentHandler target() throws SAXException
		{
			if( contentHandler == null ) {
				throw new SAXException("Brak obiektu odbieraj\u0105cego zdarzenia SAX!");
			}
			return contentHandler;
		}

		public void startDocument() throws SAXException
		{
			target().startDocument();
		}

		public void endDocument() throws SAXException
		{
			target().endDocument();
		}

		public void startElement(String name) throws SAXException
		{
			startElement(name, null);
		}

		public void startElement(String name, Attributes attributes) throws SAXException
		{
			// The namespace URI is empty and the local and qualified names are the same; null
			// attributes become one shared empty list because ContentHandler expects a non-null
			// Attributes.
			target().startElement("", name, name, attributes == null ? emptyAttributes : attributes);
		}

		public void endElement(String name) throws SAXException
		{
			target().endElement("", name, name);
		}

		private void characters(String text) throws SAXException
		{
			// Null or empty text sends no characters event, so element("x", null) yields only a
			// start and an end, an empty element.
			if( text != null && text.length() > 0 ) {
				char[] chars = text.toCharArray();
				target().characters(chars, 0, chars.length);
			}
		}

		public void element(String name, String text) throws SAXException
		{
			element(name, text, null);
		}

		public void element(String name, String text, Attributes attributes) throws SAXException
		{
			startElement(name, attributes);
			characters(text);
			endElement(name);
		}
	}
}
