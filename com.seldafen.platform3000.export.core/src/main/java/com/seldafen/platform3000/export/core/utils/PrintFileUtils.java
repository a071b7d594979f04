/*
 * Builds output file names for printed offers and prunes old files from an output folder. A name
 * has an optional agency login or name prefix, then either one offer's id, location and area or a
 * count of offers. A file already at that path is deleted, or if that fails, avoided with a
 * numbered suffix.
 */
package com.seldafen.platform3000.export.core.utils;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public final class PrintFileUtils {

	public static String getEmptyFilePath(String destinationDir, String fileExtension,
			List<Property> properties, Map<Integer, List<String>> printFields) {
		
		StringBuffer b = new StringBuffer();
		IPreferenceStore preferenceStore = null;
		try {
			preferenceStore = Platform5000UI.getDefault().getUserPreferenceStore();
			
			String fileNamePrefix = preferenceStore.getString(
					"com.seldafen.rcp.print.file.name.prefix");
			// An unset prefix preference falls back to login; any value other than login or name
			// adds no prefix.
			if (fileNamePrefix == null || "".equals(fileNamePrefix)) {
				fileNamePrefix = "login";
			}
			
			if ("login".equals(fileNamePrefix) || "name".equals(fileNamePrefix)) {
				Agency agency = Platform5000UI.getSession().getAgencyData();
				if (agency != null) {
					String prefix = agency.getLogin();
					if ("name".equals(fileNamePrefix)) {
						prefix = agency.getName();
					}
					
					b.append(FormatUtils.cleanString(prefix) + "_");
				}
			}
		} catch (Exception e) {
			// Any failure while reading the preferences or the session only drops the prefix, and
			// the name is still built.
			e.printStackTrace();
		}
		
		if (properties.size() == 1) {
			Property p = properties.get(0);
			b.append("oferta_" + FormatUtils.cleanString(p.getSecondaryId()));
			
			boolean showLocation = true;
			boolean showLivingArea = true;
			boolean showAvailableArea = true;
			boolean showPlotArea = true;

			List<String> fields = null;
			if (printFields != null) {
				fields = printFields.get(p.getId());
			}
			
			// Without a field list for this offer every part is shown; with one, only the parts
			// whose field names are listed.
			if (fields != null) {
				showLocation = fields.contains("location");
				showLivingArea = fields.contains("livingArea");
				showAvailableArea = fields.contains("availableArea");
				showPlotArea = fields.contains("plotArea");
			}
			
			if (showLocation && p.getLocation() != null) {
				b.append("_" + FormatUtils.cleanString(p.getLocation().getDisplayName()));
			}
			
			// Only the first available area is used, in the order living, available, plot;
			// intValue drops any fraction, so 54.7 gives _54m.
			if (showLivingArea && p.getLivingArea() != null) {
				b.append("_" + p.getLivingArea().intValue() + "m");
			} else if (showAvailableArea && p.getAvailableArea() != null) {
				b.append("_" + p.getAvailableArea().intValue() + "m");
			} else if (showPlotArea && p.getPlotArea() != null) {
				b.append("_" + p.getPlotArea().intValue() + "m");
			}
			
		} else {
			b.append(properties.size() + "_" + Plural.get(properties.size(), "oferta", "oferty", "ofert"));
		}
		
		b.append("." + fileExtension); //$NON-NLS-1$
		
		// Example: prefix abc, id 12, location X and living area 54 give
		// dir/abc_oferta_12_X_54m.pdf for extension pdf, if cleanString leaves those parts
		// unchanged.
		String basePath = destinationDir + "/" + b.toString();
		String filePath = basePath;
		String extSuffix = "." + fileExtension;
		int i = 1;
		
		// A file that can be deleted ends the loop and its name is reused; one that cannot moves
		// the name to a_(1).pdf, then a_(2).pdf, each checked and deleted the same way.
		while (new File(filePath).exists()) {
			//proba usunicia pliku
			if (!new File(filePath).delete()) {
				// numbered name: only the trailing extension is replaced
				filePath = basePath.substring(0, basePath.length() - extSuffix.length())
						+ "_(" + i + ")" + extSuffix;
				i++;
			}
		}
		
		return filePath;
	}
	
	public static void cleanOldFiles(String destinationDir, long daysBack) {
		
		File dir = new File(destinationDir);
		if (!dir.isDirectory()) {
			return;
		}
		
		File[] children = dir.listFiles();
		// daysBack is a long, so the millisecond product is computed in long arithmetic; entries
		// modified before now minus that span are deleted, and java.io.File only deletes a
		// directory when it is empty.
		long deadline = System.currentTimeMillis() - (daysBack * 24 * 60 * 60 * 1000);
		
		for (File child : children) {
			if (child.lastModified() < deadline) {
				try {
					child.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
