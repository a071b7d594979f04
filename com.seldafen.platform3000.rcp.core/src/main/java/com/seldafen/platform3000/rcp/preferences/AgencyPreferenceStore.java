/*
 * Supplies the defaults for the agency-level preference store, which passes the given remote store
 * and the string "agency" to PlatformPreferenceStore; initDefaults() registers a fixed set of
 * string, int, boolean and double defaults.
 */
package com.seldafen.platform3000.rcp.preferences;

import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;

public class AgencyPreferenceStore extends PlatformPreferenceStore {

	public AgencyPreferenceStore(IRemotePreferenceStore store) {
		super(store, "agency");
	}
	
	@Override
	protected void initDefaults() {
		setDefault("ips.allowed", "*");
		setDefault("comment.direction", 0);
		setDefault("export.add.agentdata", true);
		setDefault("export.additionaltext.position", 0);
		setDefault("import.autotranslation", 0);
		setDefault("photo.default.to.internet", true);
		setDefault("property.default.send.geolocation", true);
		setDefault("property.default.with.additionaltext", true);
		setDefault("vat", 0.23);
	}
}
