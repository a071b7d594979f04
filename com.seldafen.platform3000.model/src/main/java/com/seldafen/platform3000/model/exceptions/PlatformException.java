/*
 * The shown platform exceptions extend this checked root. Its four constructors map directly onto
 * Exception's, so message and cause behave as in java.lang.Exception.
 */
package com.seldafen.platform3000.model.exceptions;

/**
 * Root of the platform's checked exceptions.
 */
public class PlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformException() {
		super();
	}

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformException(Throwable cause) {
		super(cause);
	}
}
