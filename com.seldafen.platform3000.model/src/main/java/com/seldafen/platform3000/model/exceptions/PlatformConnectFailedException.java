package com.seldafen.platform3000.model.exceptions;

/**
 * The server cannot be reached at all.
 */
public class PlatformConnectFailedException extends PlatformConnectException {

	private static final long serialVersionUID = 1L;

	public PlatformConnectFailedException(String message) {
		super(message);
	}
}
