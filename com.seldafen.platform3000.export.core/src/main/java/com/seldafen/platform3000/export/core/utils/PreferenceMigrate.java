/*
 * Copies print-field selections from old-format preference keys into new-format keys for each
 * offer type, once for each of its sale and rent flags that is set. An existing new value is never
 * overwritten, and old values are left in place.
 */
package com.seldafen.platform3000.export.core.utils;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.utils.PrintFieldUtils;
import com.seldafen.platform3000.model.utils.PrintFieldsComparator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Collections;
import java.util.List;

public final class PreferenceMigrate {

	private final static void migrate(OfferType type, boolean forSale, boolean forRent) {
		String prefKey = PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", type, forSale, forRent);
		String prefValue = Platform5000UI.getDefault().getUserPreferenceStore().getString(prefKey);
		
		String prefKeyOld = PrintFieldUtils.getPreferenceKeyOld("com.seldafen.rcp.print.fields", type, forSale, forRent);
		String prefValueOld = Platform5000UI.getDefault().getUserPreferenceStore().getString(prefKeyOld);
		
		// Only an empty new key is filled: the old list is parsed, sorted with
		// PrintFieldsComparator and re-encoded, and a null parse result leaves the key empty.
		if (prefValue == null || "".equals(prefValue)) {
			if (prefValueOld != null && !"".equals(prefValueOld)) {
				List<Field> fields = PrintFieldUtils.getFieldsFromPreferencesOld(prefValueOld);
				if (fields != null) {
					Collections.sort(fields, new PrintFieldsComparator());
					prefValue = PrintFieldUtils.getPreferenceValue(fields);
					Platform5000UI.getDefault().getUserPreferenceStore().setValue(prefKey, prefValue);
				}
			}
		}
	}
	
	public final static void migrate() {
		
		List<OfferType> offerTypes = Platform5000UI.getDefault().getOfferTypes();
		// A type that is both for sale and for rent is migrated twice, under two separate keys.
		for (OfferType type : offerTypes) {
			if (type.isForSale()) {
				migrate(type, true, false);
			}
			if (type.isForRent()) {
				migrate(type, false, true);
			}
		}
	}
}
