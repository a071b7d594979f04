package com.seldafen.platform3000.model.exceptions;

/**
 * A search matched more data than can be shown.
 */
public class TooManyDataException extends PlatformDataException {

	private static final long serialVersionUID = 1L;

	public TooManyDataException(String message) {
		super(message);
	}
}
