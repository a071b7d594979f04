/*
 * Suggests street names within one chosen city. setCity loads that city's streets from the
 * location DAO. getProposals(String) filters them by a case-insensitive prefix, or returns a
 * single message string when no city is set.
 */
package com.seldafen.platform3000.rcp.toolkit.assist;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IMAssistContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreetAssistContentProvider extends AbstractContentProvider implements IMAssistContentProvider {

	private Location city = null;
	private List<Street> streets = null;

	/**
	 * Null clears both the city and its streets. A location whose type is not a locality type is
	 * ignored, so the previous city and streets stay in place.
	 */
	public void setCity(Location city) {
		if (city == null) {
			this.city = null;
			this.streets = null;
		} else {
			if (Arrays.asList(LocationType.LOCALITY_TYPES).contains(city.getType())) {
				this.city = city;
				// Each valid call reloads the streets, even when the same city is passed again.
				streets = Platform5000UI.getDefault().getLocationDAO().getStreetByLocation(city);				
			}
		}
	}

	public Location getCity() {
		return city;
	}

	public List  getProposals() {
		return streets;
	}

	/**
	 * A city with no loaded streets gives an empty list, which shows no popup.
	 */
	public List getProposals(String word) {
		List<String> proposals = new ArrayList<String>();
		if (city != null) {
			if (streets != null) {
				word =word.toLowerCase();
				for (Street l : streets) {
					if (l.toString().toLowerCase().startsWith(word)) {
						proposals.add(l.toString());
					}
				}
				return proposals;
			} else return proposals;
		} else {
			// This message becomes the only proposal, so it appears in the popup as if it were a
			// street.
			proposals.add("musisz poda\u0107 poprawn\u0105 nazw\u0119 miejscowo\u015bci");
			return proposals;
		}
		
		
	}
}
