package com.seldafen.platform3000.model.exceptions;

/**
 * Filtr nie dał się zastosować do listy obiektów.
 */
public class PlatformFilterException extends PlatformDataException {

	private static final long serialVersionUID = 1L;

	public PlatformFilterException(String message) {
		super(message);
	}
}
