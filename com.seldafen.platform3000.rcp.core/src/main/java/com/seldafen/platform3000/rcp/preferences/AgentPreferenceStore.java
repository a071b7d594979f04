/*
 * Supplies the agent-level preference store: the constructor hands the remote store and the string
 * "agent" to PlatformPreferenceStore, and initDefaults() registers defaults for editing, cloning,
 * e-mail, printing, date display and table layouts. After the defaults are set, and only when a
 * workbench window is active, it also removes three help and browser pages from the workbench
 * preference dialog.
 */
package com.seldafen.platform3000.rcp.preferences;

import com.seldafen.platform3000.model.EmailClientTypeList;
import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;

/**
 * Agent's preferences
 */
public class AgentPreferenceStore extends PlatformPreferenceStore {
	
	public AgentPreferenceStore(IRemotePreferenceStore store) {
		super(store, "agent");
	}

	@Override
	protected void initDefaults() {

		setDefault("com.seldafen.rcp.allow_edit_views_count", 50);
		setDefault("com.seldafen.rcp.calc.last.commission", 2.9);
		setDefault("com.seldafen.rcp.clone_property_with_customer", true);
		setDefault("com.seldafen.rcp.clone_property_with_id_data", true);
		setDefault("com.seldafen.rcp.clone_property_with_offerbank", true);
		setDefault("com.seldafen.rcp.clone_property_with_offerstate", true);
		setDefault("com.seldafen.rcp.close.editors", "ask");
		setDefault("com.seldafen.rcp.close.preview", true);
		setDefault("com.seldafen.rcp.customer_filter_count", 2000);
		setDefault("com.seldafen.rcp.customer_filter", true);
		setDefault("com.seldafen.rcp.dashboard.hide_empty_part", true);
		setDefault("com.seldafen.rcp.main_location", 351);
		// Read from the JVM's file.encoding system property at the moment defaults are
		// initialised, so it can differ from one machine to another.
		setDefault("com.seldafen.rcp.email_charset_name", System.getProperty("file.encoding"));
		// Stores the id of the JDIC entry, not the entry itself.
		setDefault("com.seldafen.rcp.email_client", EmailClientTypeList.JDIC.getId());
		setDefault("com.seldafen.rcp.last_opened_history_count", 30);
		setDefault("com.seldafen.rcp.print.agent.data", true);
		setDefault("com.seldafen.rcp.print.file.name.prefix", "login");
		setDefault("com.seldafen.rcp.print.location.type", "location.default");
		setDefault("com.seldafen.rcp.print.photos.limit.count", 0);
		setDefault("com.seldafen.rcp.property.value.increase.percent", 0.0);
		setDefault("com.seldafen.rcp.request.value.increase.percent", 0.0);
		setDefault("com.seldafen.rcp.select.color", "255,255,127");
		setDefault("com.seldafen.rcp.email.send_copy_to_sender", true);
		setDefault("com.seldafen.rcp.email.send_html_as_attachment", true);
		setDefault("com.seldafen.rcp.smtp_port", "25");
		setDefault("com.seldafen.rcp.template_email_subject", "com.seldafen.rcp.template_subject_default");
		// The separator and date format defaults come from the TYPE_DEFAULT entries of their
		// lists, the same entries DatePreference falls back to when a stored value is not in those
		// lists.
		setDefault("com.seldafen.rcp.user_date_and_time_separator", UserDateAndTimeSeparatorList.TYPE_DEFAULT.getSeparator());
		setDefault("com.seldafen.rcp.user_date_format", UserDateFormatList.TYPE_DEFAULT.getDateFormat());
		setDefault("com.seldafen.rcp.smtp_starttls_enabled", true);

		// Each table default is three '|'-separated groups of ';'-separated numbers, and within
		// one string every group has the same count, here 11; the third group lists 0 up to the
		// count minus one in order. The pattern holds after an edit only if all three groups gain
		// or lose an entry together.
		setDefault("table.searchCustomerComposite", "110;100;100;100;100;100;100;100;100;100;100|1;1;1;1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7;8;9;10");
		
		// 33 entries per group, indexed 0 to 32; the value is split over three literals joined
		// with +.
		setDefault("table.com.seldafen.agencja3000.property.history", 
				"115;100;110;150;130;75;75;130;125;60;55;60;90;90;90;100;100;100;100;100;100;100;100;100;100;100;100;150;150;100;100;100;200|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20;21;22;23;24;25;26;27;28;29;30;31;32");

		// The photo list is the only one whose first entry is 0 in both the first and the second
		// group; every other list starts both groups with a non-zero value.
		setDefault("table.com.seldafen.agencja3000.property.photos.list", "0;90;200;100;50;100;130;100;130|0;1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7;8");
		setDefault("table.com.seldafen.agencja3000.property.documents.list", "100;200;100;120;100;100;115;100;115|1;1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7;8");
		// 26 entries per group here; the requests list below has 14.
		setDefault("table.com.seldafen.agencja3000.customer.properties.list", "25;70;90;65;65;115;100;120;120;60;50;55;90;100;70;90;70;100;80;100;80;70;100;100;100;155|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20;21;22;23;24;25");
		setDefault("table.com.seldafen.agencja3000.customer.requests.list", "25;70;100;115;120;120;120;120;130;130;130;130;100;155|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13");

		setDefault("table.com.seldafen.agencja3000.customer.edit.employe.list", "100;100;90;120;120;120;100;100;100|1;1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7;8");
		setDefault("table.com.seldafen.agencja3000.customer.history", "115;100;120;120;100;120;120;120;90;90;100;120;100;120;100;100;100;100;100;100;100;100;100;100;100;100|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20;21;22;23;24;25");
		setDefault("table.com.seldafen.agencja3000.customer.employe.history", "115;100;120;120;120;120;120;120;100;100;100|1;1;1;1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7;8;9;10");
		setDefault("table.com.seldafen.agencja3000.archive.history", "115;160;100;200;115|1;1;1;1;1|0;1;2;3;4");
		// The three event lists differ in length: 23 entries per group for customer and request
		// events, 19 for property events.
		setDefault("table.com.seldafen.agencja3000.customer.event.list", "25;100;100;70;100;120;50;150;150;100;120;100;120;120;120;120;120;70;145;115;100;115;100|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20;21;22");
		setDefault("table.com.seldafen.agencja3000.property.event.list", "25;100;100;70;100;120;100;110;120;120;120;120;120;70;145;115;100;115;100|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18");
		setDefault("table.com.seldafen.agencja3000.request.event.list", "25;100;100;70;100;120;50;120;120;120;120;120;120;120;120;120;120;70;145;115;100;115;100|" +
				"1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1|" +
				"0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16;17;18;19;20;21;22");
		setDefault("table.com.seldafen.agencja3000.crm.task.history", "115;100;100;100;75;150;120;90;90|1;1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7;8");
		setDefault("table.com.seldafen.offerbank.property.comment.list", "25;115;75;200;100;100;115;100|1;1;1;1;1;1;1;1|0;1;2;3;4;5;6;7");

		// This removes help and browser pages from the workbench preference dialog every time
		// defaults are initialised, so the workbench must already be running (Eclipse 4: not yet in
		// the splash, where the first store is made; those pages are not installed then anyway).
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null)
			return;
		// Reached only with an active workbench window; PreferenceManager.remove returns null when
		// an id is not found, so running this again after the pages are gone is harmless.
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		pm.remove("org.eclipse.help.ui.browsersPreferencePage");
		pm.remove("org.eclipse.help.ui.contentPreferencePage");
		pm.remove("org.eclipse.ui.browser.preferencePage");
	}
}
