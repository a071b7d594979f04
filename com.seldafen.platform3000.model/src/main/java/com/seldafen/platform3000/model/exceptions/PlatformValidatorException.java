package com.seldafen.platform3000.model.exceptions;

/**
 * Wartość nie przeszła walidacji; komunikat jest pokazywany użytkownikowi.
 */
public class PlatformValidatorException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public PlatformValidatorException(String message) {
		super(message);
	}
}
