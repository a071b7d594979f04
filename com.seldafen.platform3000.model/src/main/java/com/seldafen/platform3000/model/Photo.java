/*
 * Document subtype for an offer photo. It adds the owning property's id, a display order, an
 * internet-send flag and a token, and lists the image extensions accepted for photos.
 */
package com.seldafen.platform3000.model;

/**
 * Zdjęcie oferty.
 */
public class Photo extends Document
{
	private static final long serialVersionUID = 1L;

	/**
	 * Rozszerzenia plików (bez kropki), które można dodać jako zdjęcie.
	 */
	public static final String[] ALLOWED_FILE_EXTENSIONS = new String[] { "jpg", "jpeg", "gif", "png" };

	private int propertyID;
	/**
	 * Plain int that defaults to 0; nothing here keeps it unique among one property's photos or
	 * checks it for gaps.
	 */
	private int order;
	private boolean sendToInternet;
	private String token;

	public Photo()
	{
	}

	public Photo(int id)
	{
		super(id);
	}

	public Photo(int id, String filename)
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

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public boolean isSendToInternet()
	{
		return sendToInternet;
	}

	public void setSendToInternet(boolean sendToInternet)
	{
		this.sendToInternet = sendToInternet;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
}
