/*
 * Returns the photo limit for prints, or -1 when limiting is off or reading the user preferences
 * throws.
 */
package com.seldafen.platform3000.export.core.utils;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

public class PrintUtils {

	public static int getPreferencePhotoLimit() {
		
		boolean limitPhotos = false;
		try {
			limitPhotos = Platform5000UI.getDefault().getUserPreferenceStore().getBoolean(
					"com.seldafen.rcp.print.photos.limit");
		} catch (Exception e) {
			e.printStackTrace();
			limitPhotos = false;
		}
		
		if (!limitPhotos) {
			return -1;
		}
		
		int photoLimit = -1;
		try {
			// With limiting on but no count stored, getInt returns the JFace default of 0.
			photoLimit = Platform5000UI.getDefault().getUserPreferenceStore().getInt(
					"com.seldafen.rcp.print.photos.limit.count");
		} catch (Exception e) {
			e.printStackTrace();
			photoLimit = -1;
		}
		
		return photoLimit;
	}
}
