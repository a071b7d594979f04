/*
 * Menu action that sets one offer state, or clears it, on a chosen set of properties or requests
 * by scheduling an OfferStateJob. A null dictionary value makes the reset entry labelled "Brak";
 * otherwise the id, label and icon come from the value. setOffers must be called before run, since
 * run turns that list into the array the job receives.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.preferences.OfferStatePreferencesManager;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Offer;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;

public class OfferStateAction extends Action implements Runnable {
	protected final Log log = LogFactory.getLog(getClass());
	
	private OfferListView offerListView = null;
	private DictionaryValue dictionaryValue = null;
	private List<Offer> offers = null;
	
	public OfferStateAction(OfferListView offerListView, DictionaryValue dictionaryValue) {
		super();
		if(dictionaryValue != null) {
			// Suffixing the value's id gives each state entry its own action id.
			setId("agencja3000.offerStateSet" + dictionaryValue.getId());
			setText(String.valueOf(dictionaryValue.getValue()));
			setDescription(String.valueOf(dictionaryValue.getValue()));
			this.dictionaryValue = dictionaryValue;
		} else {
			setId("agencja3000.offerStateReset");
			setText("Brak");
			setDescription("Brak");
			this.dictionaryValue = null;
		}
		
		// All entries share one command id whatever their value.
		setActionDefinitionId("agencja3000.offerState");
		if(dictionaryValue != null)
			setImageDescriptor(OfferStatePreferencesManager.getDefault().getImageDescriptor(dictionaryValue.getId()));
		
		this.offerListView = offerListView;
	}
	
	public void run() {
		Job job = new OfferStateJob(offerListView, getOffers().toArray(new Offer[getOffers().size()]), dictionaryValue);
		job.schedule();
	}

	private List<Offer> getOffers() {
		return offers;
	}

	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

}
