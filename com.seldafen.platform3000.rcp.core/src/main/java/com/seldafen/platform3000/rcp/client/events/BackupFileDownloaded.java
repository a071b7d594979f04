/*
 * Event whose source is a downloaded backup file; it adds no accessor for reading that file back.
 */
package com.seldafen.platform3000.rcp.client.events;

import com.seldafen.platform3000.model.events.PlatformEvent;

import java.io.File;

public class BackupFileDownloaded extends PlatformEvent {

	private static final long serialVersionUID = 4593195359298470921L;

	public BackupFileDownloaded(File file) {
		super(file);
	}
}
