/*
 * Registers startup defaults: first in the bundle's own preference store, then in the logged-in
 * user's store from Platform5000UI. Only defaults are set, so values the user has stored take
 * precedence.
 */
package com.seldafen.platform3000.rcp.preferences;

import com.seldafen.platform3000.model.EmailClientTypeList;
import com.seldafen.platform3000.rcp.Activator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// This default lives in the bundle's store, so it exists before any user store does.
		store.setDefault("com.seldafen.rcp.confirmexit", false);
		
		
		// The local variable is reused, so every later default goes to the user store only.
		store = Platform5000UI.getDefault().getUserPreferenceStore();
		// Before login there is no user store; AgentPreferenceStore.initDefaults sets the same defaults.
		if (store == null) return;
		store.setDefault("com.seldafen.rcp.allow_edit_views_count", 50);
		store.setDefault("com.seldafen.rcp.calc.last.commission", 2.90);
		store.setDefault("com.seldafen.rcp.clone_property_with_customer", true);
		store.setDefault("com.seldafen.rcp.clone_property_with_id_data", true);
		store.setDefault("com.seldafen.rcp.clone_property_with_offerbank", true);
		store.setDefault("com.seldafen.rcp.clone_property_with_offerstate", true);
		store.setDefault("com.seldafen.rcp.close.editors", "ask");
		store.setDefault("com.seldafen.rcp.close.preview", true);
		store.setDefault("com.seldafen.rcp.customer_filter_count", 2000);
		store.setDefault("com.seldafen.rcp.customer_filter", true);
		store.setDefault("com.seldafen.rcp.dashboard.hide_empty_part", true);
		store.setDefault("com.seldafen.rcp.main_location", 351);
		// Taken from the JVM's file.encoding system property, so the default differs between
		// machines.
		store.setDefault("com.seldafen.rcp.email_charset_name", System.getProperty("file.encoding"));
		store.setDefault("com.seldafen.rcp.email_client", EmailClientTypeList.JDIC.getId());
		store.setDefault("com.seldafen.rcp.last_opened_history_count", 30);
		store.setDefault("com.seldafen.rcp.print.agent.data", true);
		store.setDefault("com.seldafen.rcp.print.file.name.prefix", "login");
		store.setDefault("com.seldafen.rcp.print.location.type", "location.default");
		store.setDefault("com.seldafen.rcp.print.photos.limit.count", 0);
		store.setDefault("com.seldafen.rcp.property.value.increase.percent", 0.0);
		store.setDefault("com.seldafen.rcp.request.value.increase.percent", 0.0);
		store.setDefault("com.seldafen.rcp.select.color", "255,255,127");
		store.setDefault("com.seldafen.rcp.email.send_copy_to_sender", true);
		store.setDefault("com.seldafen.rcp.email.send_html_as_attachment", true);
		// Given as a string, unlike the other numeric defaults here.
		store.setDefault("com.seldafen.rcp.smtp_port", "25");
		store.setDefault("com.seldafen.rcp.template_email_subject", "com.seldafen.rcp.template_subject_default");
		// Both defaults come from the list classes' TYPE_DEFAULT entries, giving the separator " "
		// and the pattern "yyyy-MM-dd".
		store.setDefault("com.seldafen.rcp.user_date_and_time_separator", UserDateAndTimeSeparatorList.TYPE_DEFAULT.getSeparator());
		store.setDefault("com.seldafen.rcp.user_date_format", UserDateFormatList.TYPE_DEFAULT.getDateFormat());
	}

}
