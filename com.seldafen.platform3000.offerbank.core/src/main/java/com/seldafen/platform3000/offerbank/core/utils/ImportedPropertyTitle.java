/*
 * Builds a display title for a property: the original id, then the location name and street when
 * present, then in parentheses the source agency looked up by offer source and login.
 */
package com.seldafen.platform3000.offerbank.core.utils;

import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

public class ImportedPropertyTitle {
	private Property property;
	
	public ImportedPropertyTitle(Property property) {
		this.property = property;
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append("Zgłoszenie " + property.getOryginalId());
		if (property.getLocation() != null) {
			s.append(", " + property.getLocation().getDisplayName());
		}
		if (property.getStreet() != null) {
			s.append(", ul. " + property.getStreet().toString());
		}
		
		if(property.getSourceAgencyLogin() != null) {
			SourceAgency agency = Platform5000UI.getDefault().getSourceAgencyDAO().getSourceAgency(property.getOfferSource(), property.getSourceAgencyLogin());

			// If the DAO finds no agency, the raw login is shown instead; a null login adds no
			// parentheses at all.
			if(agency != null) {
				s.append(" (" + agency.toString() + ")");
			} else {
				s.append(" (" + property.getSourceAgencyLogin() + ")");
			}
		}
		
		return s.toString();
	}
}
