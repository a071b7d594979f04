/*
 * Toolbar item holding a read-only combo of offer types, kept in two-way sync with the platform's
 * current offer selection. Its entries come from the dialog action's selection list, so combo
 * index i maps to list item i. Picking an entry sets the platform selection, and
 * OfferSelectionChanged events from the platform set the combo text back. The item registers
 * itself as a platform listener when its control is created and removes itself when the combo is
 * disposed.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.agencja3000.common.ui.actions.OfferTypeSelectionDialogAction;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.events.OfferSelectionChanged;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class OfferTypeSelectionCombo extends ControlContribution implements IPlatformEventListener{

	private OfferTypeSelectionDialogAction selectAction;
	private Combo selectionCombo;

	public OfferTypeSelectionCombo(OfferTypeSelectionDialogAction selectOfferAction) {
		super("Typ ofert");
		this.selectAction = selectOfferAction;
	}

	protected Control createControl(Composite parent) {

		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new FillLayout(SWT.HORIZONTAL));
		// Initial size of 150 by 21 pixels; FillLayout stretches the combo to fill it.
		client.setSize(150, 21);

		selectionCombo = new Combo(client, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY);
		selectionCombo.setVisibleItemCount(9);
		// Entries are added in list order, which the selection handler relies on to map an index
		// back to the list.
		for (OfferTypeSelection type : selectAction.getSelectionList()) {
			selectionCombo.add(type.toString());
		}

		if (Platform5000UI.getDefault().getOfferSelection() != null){
			selectionCombo.setText(Platform5000UI.getDefault()
					.getOfferSelection().toString());
		} 

		selectionCombo.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// -1 means nothing is selected; skipping it avoids calling get(-1).
				if (selectionCombo.getSelectionIndex() != -1) {
					OfferTypeSelection selection = selectAction
							.getSelectionList().get(
									selectionCombo.getSelectionIndex());
					Platform5000UI.getDefault().setOfferSelection(selection);
				}
			}
			
		});

		// keep the combo in sync with selection changes made elsewhere
		Platform5000UI.getDefault().addPlatformEventListener(this);
		// Unregistering on dispose stops platform events from reaching a disposed combo.
		selectionCombo.addListener(SWT.Dispose, new Listener() {

			public void handleEvent(Event event) {
				Platform5000UI.getDefault().removePlatformEventListener(OfferTypeSelectionCombo.this);
			}

		});

		return client;
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof OfferSelectionChanged){
			OfferSelectionChanged sce = (OfferSelectionChanged) event;	
			// On a read-only combo, setText selects the matching entry and ignores text that isn't
			// in the list. Being programmatic, it fires no Selection event, so it doesn't loop
			// back into setOfferSelection.
			selectionCombo.setText(sce.getSelection().toString());
		}
	}

}
