/*
 * Keeps the new logo file name in a field, because the transient source is dropped when the event
 * is serialized.
 */
package com.seldafen.platform3000.model.events;

/**
 * The agency logo file changed.
 */
public class LogoChangeEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private String filename;

	public LogoChangeEvent(String filename) {
		super(filename);
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
