/*
 * Locates offline backup files in the workspace's offline directory and keeps a serialized map
 * from each file's key to a readable owner description. Each agent has its own file, named after
 * the MD5 of the agent id, so the current session decides which file getFile() points to.
 * saveDescription() adds the current agent to the map, and getFiles() lists every described file
 * that still exists.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.utils.SerializedHashMap;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.Platform;

public class OfflineFileManager {

	private static final String DESCRIPTION_FILE = "offline.ser";

	/**
	 * Needs a logged-in session; the agent id is turned into a string before hashing.
	 */
	private static String getKey() {
		return PlatformEncrypter.MD5(Platform5000UI.getSession().getAgentData().getId() + "");
	}

	private static String getDescription() {
		return Platform5000UI.getSession().getAgentData().toString() + " ("
				+ Platform5000UI.getSession().getAgencyData().getName() + ")";
	}

	public static File getDir() {
		return new File(Platform.getLocation() + "/offline");
	}

	private static File getDescriptionFile() {
		return new File(getDir().getAbsolutePath() + "/" + DESCRIPTION_FILE);
	}

	public static File getFile() {
		return new File(getDir().getAbsolutePath() + "/" + getKey() + ".a3k");
	}

	/**
	 * Keys are collected first and removed after the loop, because removing through the map while
	 * iterating its entry set would break the iteration.
	 */
	private static void checkMap(SerializedHashMap<String, String> map) {
		List<String> deleteKeys = new ArrayList<String>();

		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			File file = new File(getDir().getAbsolutePath() + "/" + pairs.getKey() + ".a3k");
			if (!file.exists())
				deleteKeys.add(pairs.getKey() + "");
		}

		for (String key : deleteKeys) {
			map.remove(key);
		}
	}

	public static Map<String, File> getFiles() {
		SerializedHashMap<String, String> map;
		
		try {
			map = new SerializedHashMap<String, String>(getDescriptionFile());
			
			// A TreeMap keyed by "description, date" orders the entries alphabetically by that
			// text; files that no longer exist are left out.
			Map<String, File> result = new TreeMap<String, File>();

			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				File file = new File(getDir().getAbsolutePath() + "/" + pairs.getKey() + ".a3k");
				String descripotion = (String) pairs.getValue();
				if (file.exists()) {
					descripotion = descripotion + ", " + DatePreference.getDefault().getDate(new Date(file.lastModified()));
					result.put(descripotion, file);
				}
			}

			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned when anything in loading or listing throws, so callers must check for
		// it.
		return null;
	}

	public static void saveDescription() {
		// The directory must exist before the map is stored into it.
		getDir().mkdirs();

		SerializedHashMap<String, String> map;
		try {
			map = new SerializedHashMap<String, String>(getDescriptionFile());
			map.put(getKey(), getDescription());
			checkMap(map);
			map.store();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
