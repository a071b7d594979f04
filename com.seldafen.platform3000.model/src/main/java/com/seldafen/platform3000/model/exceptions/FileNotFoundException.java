package com.seldafen.platform3000.model.exceptions;

/**
 * The file to store was not found.
 */
public class FileNotFoundException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public FileNotFoundException(String message) {
		super(message);
	}
}
