package com.seldafen.platform3000.model.exceptions;

/**
 * A document or photo file is missing in the store.
 */
public class DocumentNotFoundException extends PlatformDataException {

	private static final long serialVersionUID = 1L;

	public DocumentNotFoundException(String message) {
		super(message);
	}
}
