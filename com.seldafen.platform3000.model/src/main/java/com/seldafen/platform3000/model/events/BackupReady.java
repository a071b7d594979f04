package com.seldafen.platform3000.model.events;

/**
 * The offline backup file is ready on the server under the given document name.
 */
public class BackupReady extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private String filename;

	public BackupReady(String filename) {
		super(filename);
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
