package com.seldafen.platform3000.model.exceptions;

/**
 * A street could not be added or changed.
 */
public class StreetUpdateException extends PlatformDataException {

	private static final long serialVersionUID = 1L;

	public StreetUpdateException(String message) {
		super(message);
	}
}
