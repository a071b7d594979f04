/*
 * UI action that re-imports one offer for a given agent by wrapping the property in a one-element
 * list and handing it to a PropertyImportJob. The constructor stores the source, agent and
 * property, and run checks them and the client's state before anything is scheduled.
 */
package com.seldafen.platform3000.offerbank.importer.actions;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class PropertyCheckForModificationsAction extends Action {

	private IOfferBankSource offerBankSource;
	private Agent agent;
	private Property property;
	
	public PropertyCheckForModificationsAction(IOfferBankSource offerBankSource, Agent agent, Property property){
		super();
		setId("com.seldafen.offerbank.property.import");
		setText("Uaktualnianie oferty");
		setDescription("Uaktualnianie oferty w Banku Ofert");
		setActionDefinitionId("com.seldafen.offerbank.property.import");
		
		this.offerBankSource = offerBankSource;
		this.agent = agent;
		this.property = property;
	}
	
	public void run() {
		// A missing source, agent or property makes the action a silent no-op.
		if(offerBankSource == null || agent == null || property == null){
			return;
		}
		// Offline mode and a missing Professional edition each show a dialog and stop. They are
		// checked in this order, so an offline user sees only the offline warning.
		if(Platform5000UI.getDefault().isOffline()){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					"Program pracuje w trybie awaryjnym", 
					"Aktualizacja oferta z Banku Ofert nie jest mo\u017cliwa w trybie awaryjnym.");
			return;
		}
		if(!Platform5000UI.getDefault().isProInstalled()){
			MessageDialog.openInformation(null, 
					"Uaktualnianie oferty", 
					"Aktualizacja oferta z Banku Ofert jest dost\u0119pna w programie Agencja3000 Professional.");
			return;
		}
		
		List<Property> l = new ArrayList<Property>();
		l.add(property);
		// The import itself runs inside the job, not in this method.
		PropertyImportJob importJob = new PropertyImportJob(l,agent);
		importJob.schedule();
	}
	
	
}
