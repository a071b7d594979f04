/*
 * Base of the data-access failures; the no-argument constructor leaves the message null, as
 * Exception() does.
 */
package com.seldafen.platform3000.model.exceptions;

/**
 * Reading or writing platform data failed.
 */
public class PlatformDataException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public PlatformDataException() {
		super();
	}

	public PlatformDataException(String message) {
		super(message);
	}
}
