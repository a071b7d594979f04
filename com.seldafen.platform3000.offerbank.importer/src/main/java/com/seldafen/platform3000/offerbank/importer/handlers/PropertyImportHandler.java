/*
 * Handles the command that imports the offers selected in the active view. execute stops if the
 * client is offline or the professional edition is not installed. It then counts the selected
 * offers that are already imported and, if the user declines re-import, drops them. The remaining
 * ImportedProperty offers are converted to Property objects, the lead agent is chosen in
 * SelectAgentDialog, and a PropertyImportJob is scheduled. setProperty only drives the handler's
 * enablement.
 */
package com.seldafen.platform3000.offerbank.importer.handlers;

import com.seldafen.agencja3000.common.ui.views.ISelectedOffersProvider;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.core.utils.BasicUtils;
import com.seldafen.platform3000.offerbank.importer.actions.PropertyImportJob;
import com.seldafen.platform3000.offerbank.importer.dialogs.SelectAgentDialog;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class PropertyImportHandler extends AbstractHandler
{
	/**
	 * Used only for enablement; execute works on the active view's selection instead.
	 */
	private Property property;
	private IWorkbenchPart view;
	
	public Property getProperty()
	{
		return property;
	}
	
	public void setProperty(Property p)
	{
		property = p;
		
		// Enabled only when a property is given, the user has import permission for it, and the
		// client is online.
		setEnabled(p != null && Platform5000UI.can(ActivityList.OFFERBANK_IMPORT, p) && !Platform5000UI.getDefault().isOffline());
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		if (Platform5000UI.getDefault().isOffline())
		{
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", 
					"Import danych z Banku Ofert nie jest możliwy w trybie awaryjnym.");
			
			return null;
		}
		if (!Platform5000UI.getDefault().isProInstalled())
		{
			MessageDialog.openInformation(null, "Import danych", "Import ofert z Bank Ofert dostępny jest w programie Agencja3000 Professional.");
			return null;
		}

		view = HandlerUtil.getActivePart(event);
		
		// If the active part cannot supply selected offers, the command does nothing.
		if (!(view instanceof ISelectedOffersProvider))
			return null;
		
		// This list is changed by offers.remove below, so the provider must return a list that
		// allows removal.
		List<Offer> offers = ((ISelectedOffersProvider)view).getSelectedOffers();
		
		List<Property> properties = new ArrayList<Property>();
		
		//Sprawdzanie czy któraś z wybranych ofert jest już zaimportowana
		int imported = 0;
		for (Offer o : offers)
		{
			// The cast requires every selected offer to be a Property; any other Offer type throws
			// ClassCastException.
			if (OfferBank.getInstance().isImported((Property)o))
				imported++;
		}
		
		if (imported > 0)
		{
			// Confirming keeps the already imported offers, so they are overwritten. Declining
			// removes them, and only new offers continue.
			if (!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Ostrzeżenie", imported + Plural.get(imported, " oferta", " oferty", " ofert") + " " + 
					Plural.get(imported, "jest już zaimportowana", " są już zaimportowane", " jest już zaimportowanych") + 
					" do bazy. Ponowny import spowoduje nadpisanie wszystkich zmian w ofercie. " + 
					" Czy chcesz ponownie zaimportować " + 
					Plural.get(imported, "tą ofertę", "te oferty", "te oferty") + "?"))
			{
				// The loop runs backwards so that each removal does not shift indices still to be
				// visited. For example, with three offers where indices 0 and 2 are imported,
				// index 2 is removed first, then index 0, leaving the old index 1.
				for (int i = offers.size()-1; i >= 0; i--)
				{
					if (OfferBank.getInstance().isImported((Property)offers.get(i)))
						offers.remove(i);
				}
			}
		}
		
		//Konwersja wybranych ofert na Property
		for (Offer o : offers)
		{
			// Offers that are not ImportedProperty are skipped without notice.
			if (o instanceof ImportedProperty)
			{
				Property p = BasicUtils.createFrom((ImportedProperty)o);

				properties.add(p);
			}
		}
		
		//Jeśli nic nie wybrano, przerwij
		if (properties == null || properties.size() == 0)
		{
			// This is reached, for example, when the user declines re-import and every selected
			// offer was already imported.
			return null;
		}
		
		//Zaimportowanie oferty/ofert
		SelectAgentDialog d = new SelectAgentDialog(Display.getDefault().getActiveShell());
		d.setDesc("Wybierz agenta prowadzącego i kliknij \"Importuj\" w celu rozpoczęcia importu " + 
				Plural.get(properties.size(), "wybranej oferty", properties.size() + " zaznaczonych ofert", properties.size() + " zaznaczonych ofert") + ".");
		// The job starts only on OK, and SelectAgentDialog returns OK only with a non-null agent.
		if (d.open() == Window.OK)
		{
			PropertyImportJob job = new PropertyImportJob(properties, d.getAgent());
			// The import runs as a background job, so execute returns before the import finishes.
			job.schedule();
		}
		
		return null;
	}
}
