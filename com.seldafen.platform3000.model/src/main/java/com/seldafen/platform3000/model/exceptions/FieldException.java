package com.seldafen.platform3000.model.exceptions;

/**
 * Błąd pola opisu obiektu (Field): nieznane pole, brak dostępu do wartości, błędna definicja.
 */
public class FieldException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public FieldException(String message) {
		super(message);
	}

	public FieldException(String message, Throwable cause) {
		super(message, cause);
	}
}
