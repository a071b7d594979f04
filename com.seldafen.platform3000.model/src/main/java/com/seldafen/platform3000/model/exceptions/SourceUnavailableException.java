package com.seldafen.platform3000.model.exceptions;

/**
 * An outside data source (offer bank) cannot be reached.
 */
public class SourceUnavailableException extends PlatformDataException {

	private static final long serialVersionUID = 1L;

	public SourceUnavailableException(String message) {
		super(message);
	}
}
