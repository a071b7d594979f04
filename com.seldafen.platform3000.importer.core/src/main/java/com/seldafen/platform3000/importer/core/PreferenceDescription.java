/*
 * Builds the text that tells the user which agency settings an import will apply. It reads five
 * boolean flags from the agency preference store and returns an empty string when none is set.
 * Otherwise it returns a heading, an offer line that joins the set offer flags, and a photo line.
 */
package com.seldafen.platform3000.importer.core;

import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceDescription {

	/**
	 * The text starts with two line breaks so it can be appended straight after other message
	 * text.
	 */
	public static String getPreferenceDescription() {
		StringBuffer sb = new StringBuffer();
		IPreferenceStore pref = Platform5000UI.getDefault()
				.getAgencyPreferenceStore();

		boolean propertyExchange = pref
				.getBoolean("property.default.to.exchange");
		boolean propertyInternet = pref
				.getBoolean("property.default.to.internet");
		boolean propertySendGeolocation = pref
				.getBoolean("property.default.send.geolocation");
		boolean propertyWithAdditionalText = pref
				.getBoolean("property.default.with.additionaltext");
		boolean photoInternet = pref
				.getBoolean("photo.default.to.internet");

		if (propertyExchange || propertyInternet || propertyWithAdditionalText
				|| propertySendGeolocation || photoInternet) {
			sb.append("\n\nPodczas importu zostan\u0105 zastosowane ustawienia agencji:\n");

			// Only the four offer flags go into the offer line. With exchange and geolocation set,
			// the two labels are joined in flag order with ", " into a single sentence.
			if (propertyExchange || propertyInternet
					|| propertySendGeolocation || propertyWithAdditionalText) {
				List<String> list = new ArrayList<String>();
				if (propertyExchange)
					list.add("na wymian\u0119");
				if (propertyInternet)
					list.add("\"do internetu\"");
				if (propertySendGeolocation)
					list.add("wysy\u0142ka danych o geolokalizacji");
				if (propertyWithAdditionalText)
					list.add("z dodatkowym tekstem");
				sb.append("1. Oferty zostan\u0105 oznaczone ").append(
						ListConvertUtils.toString(list, ", ")).append(
						".\n");
			}

			// The item labels are fixed, so the photo line keeps label 2 even when the offer line
			// is absent.
			if (photoInternet)
				sb.append("2. Zdj\u0119cia zostan\u0105 oznaczone \"do internetu\".\n");
		}
		return sb.toString();

	}

}
