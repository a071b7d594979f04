/*
 * Keeps the changed export account in its own field, since the EventObject source holding the same
 * object is transient.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.ExportAccount;

/**
 * An export account changed.
 */
public class ExportAccountEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private ExportAccount exportAccount;

	public ExportAccountEvent(ExportAccount exportAccount) {
		super(exportAccount);
		this.exportAccount = exportAccount;
	}

	public ExportAccount getExportAccount() {
		return exportAccount;
	}
}
