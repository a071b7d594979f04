/*
 * Suggests locality names for a text field. The constructor loads every location of each locality
 * type once, through the location DAO, and sorts them by their natural order. Each lookup then
 * filters that cached list by a case-insensitive prefix of the typed word.
 */
package com.seldafen.platform3000.rcp.toolkit.assist;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IMAssistContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityAssistContentProvider extends AbstractContentProvider implements IMAssistContentProvider {
	
	/**
	 * Stays null when the DAO was unavailable at construction, and is then never loaded later.
	 */
	private List<Location> locations = null;

	public CityAssistContentProvider() {	
		// The null check on locations is always true in a constructor; the real guard is the DAO
		// being present.
		if (locations == null && Platform5000UI.getDefault().getLocationDAO() != null) {
			locations = new ArrayList<Location>();
			for (int i=0; i< LocationType.LOCALITY_TYPES.length; i++)
				for (Location l : Platform5000UI.getDefault().getLocationDAO().getLocationByType(LocationType.LOCALITY_TYPES[i], null))
					locations.add(l);
			// Sorting here gives proposals in location order, before the base class sorts them
			// again by label.
			Collections.sort(locations);
		}
		
	}
	
	/**
	 * The word must be non-null; the base class only calls this with three or more characters. For
	 * example, "kra" matches any location whose toString starts with "kra" in any case.
	 */
	public List getProposals(String word) {
		List<String> proposals = new ArrayList<String>();
		word =word.toLowerCase();
		if (locations == null)
			return proposals;
		for (Location l : locations) {
			if (l.toString().toLowerCase().startsWith(word)) {
				proposals.add(l.toString());
			}
		}
		return proposals;
	}
	/**
	 * Returns the cached Location objects themselves, or null if nothing was loaded.
	 */
	public List getProposals() {
		return locations;
	}
}
