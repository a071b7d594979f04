package com.seldafen.platform3000.model.adapters;

import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Baza źródeł banku ofert: log dla podklas i brak agencji udostępniających, gdy źródło ich nie
 * obsługuje.
 */
public abstract class OfferBankSourceAdapter implements IOfferBankSource {

	protected final Log log = LogFactory.getLog(getClass());

	public List<OfferBankAgency> getAllAgenciesFromFlow() {
		return new ArrayList<OfferBankAgency>();
	}
}
