package com.seldafen.platform3000.model.exceptions;

/**
 * Connecting to the platform (server or offline file) failed.
 */
public class PlatformConnectException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public PlatformConnectException(String message) {
		super(message);
	}
}
