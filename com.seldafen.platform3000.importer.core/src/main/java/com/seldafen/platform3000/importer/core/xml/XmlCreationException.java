package com.seldafen.platform3000.importer.core.xml;

/**
 * Wyjątek powstający przy generowaniu plików XML.
 *
 */
public class XmlCreationException extends Exception {

	private static final long serialVersionUID = 4604465220192657175L;

	/**
	 * The message is passed on unchanged from the failing check or transform.
	 */
	public XmlCreationException(String msg) {
		super(msg);
	}

}
