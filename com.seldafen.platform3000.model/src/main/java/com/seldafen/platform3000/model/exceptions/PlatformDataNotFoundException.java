package com.seldafen.platform3000.model.exceptions;

/**
 * The requested data do not exist.
 */
public class PlatformDataNotFoundException extends PlatformDataException {

	private static final long serialVersionUID = 1L;

	public PlatformDataNotFoundException(String message) {
		super(message);
	}
}
