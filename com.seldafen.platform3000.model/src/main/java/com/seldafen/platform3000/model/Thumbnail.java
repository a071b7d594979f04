package com.seldafen.platform3000.model;

/**
 * Miniatura zdjęcia zapisana w magazynie dokumentów obok zdjęcia.
 */
public class Thumbnail extends Document
{
	private static final long serialVersionUID = 1L;

	public Thumbnail(int id, String filename)
	{
		super(id, filename);
	}
}
