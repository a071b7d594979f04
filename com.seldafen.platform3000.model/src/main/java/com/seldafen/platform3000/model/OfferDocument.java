package com.seldafen.platform3000.model;

/**
 * Dokument dołączony do oferty (np. umowa, rzut). Dokumenty z danymi identyfikacyjnymi
 * (idData) są dostępne tylko dla uprawnionych.
 */
public class OfferDocument extends Document
{
	private static final long serialVersionUID = 1L;

	/**
	 * Rozszerzenia plików (bez kropki), które można dodać jako dokument.
	 */
	public static final String[] ALLOWED_FILE_EXTENSIONS = new String[] { "pdf", "doc", "docx", "odt", "rtf", "txt",
			"xls", "xlsx", "ods", "jpg", "jpeg", "gif", "png", "tif", "tiff", "zip" };

	private int propertyID;
	private DictionaryValue documentType;
	private boolean idData;

	public OfferDocument(int id)
	{
		super(id);
	}

	public OfferDocument(int id, String filename)
	{
		super(id, filename);
	}

	public int getPropertyID()
	{
		return propertyID;
	}

	public void setPropertyID(int propertyID)
	{
		this.propertyID = propertyID;
	}

	public DictionaryValue getDocumentType()
	{
		return documentType;
	}

	public void setDocumentType(DictionaryValue documentType)
	{
		this.documentType = documentType;
	}

	public boolean isIdData()
	{
		return idData;
	}

	public void setIdData(boolean idData)
	{
		this.idData = idData;
	}

	/**
	 * Katalog pliku w magazynie dokumentów; null, gdy plik nie został jeszcze zapisany.
	 */
	public String getPath()
	{
		String filename = getFilename();
		if( filename == null || filename.lastIndexOf('/') < 0 ) {
			return null;
		}
		return filename.substring(0, filename.lastIndexOf('/'));
	}
}
