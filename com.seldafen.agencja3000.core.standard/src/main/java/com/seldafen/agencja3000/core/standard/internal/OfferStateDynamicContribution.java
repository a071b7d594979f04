/*
 * Builds a submenu of offer states for the offers selected in the active list view, with one
 * OfferStateAction per state. fill runs each time the menu is shown. It stops early, adding
 * nothing, when the client is offline, when no states are configured, when nothing is selected, or
 * when any selected offer is archived. The states come from OfferStatePreferencesManager and are
 * sorted case-insensitively by their displayed value. The selection and the workbench part are
 * both read through getPart, which looks up the active part again on each call.
 */
package com.seldafen.agencja3000.core.standard.internal;

import com.seldafen.agencja3000.common.ui.preferences.OfferStatePreferencesManager;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.agencja3000.core.standard.actions.OfferStateAction;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class OfferStateDynamicContribution extends ContributionItem {

    public OfferStateDynamicContribution() {
        super();
    }

    public OfferStateDynamicContribution(String id) {
        super(id);
    }

    @Override
    public void fill(Menu menu, int index) {
        super.fill(menu, index);
        if (Platform5000UI.getDefault().isOffline()) {
            return;
        }
        // Collects the states in alphabetical order of their displayed value. For example, "b",
        // "A", "c" become "A", "b", "c".
        List<DictionaryValue> offerStates = new ArrayList<DictionaryValue>();
        List<DictionaryValue> dictionaryValues = OfferStatePreferencesManager.getDefault().getDictionaryValues();
        if ( (dictionaryValues == null) || (dictionaryValues.size() <= 0) ) {
            return;
        }
        // Maps each displayed value to its state so the sorted titles can be turned back into
        // states. If two states share a value, the map keeps the later one, so both sorted slots
        // yield that same state.
        HashMap<String, DictionaryValue> dictionaryValuesMap = new HashMap<String, DictionaryValue>();
        String[] dictionaryValuesTitle = new String[dictionaryValues.size()];
        int i = 0;
        for(DictionaryValue d : dictionaryValues) {
            dictionaryValuesTitle[i] = d.getValue();
            dictionaryValuesMap.put(d.getValue(), d);
            i++;
        }
        // CASE_INSENSITIVE_ORDER keeps lower- and upper-case values together, so "abc" does not
        // fall after "Zed".
        Arrays.sort(dictionaryValuesTitle, String.CASE_INSENSITIVE_ORDER);
        for(i=0; i<dictionaryValuesTitle.length; i++) {
            if (dictionaryValuesMap.containsKey(dictionaryValuesTitle[i])) {
                offerStates.add(dictionaryValuesMap.get(dictionaryValuesTitle[i]));
            }
        }
        // menu nie jest pokazywane, gdy ktorakolwiek z zaznaczonych ofert jest zarchiwizowana
        List<Offer> offers = getSelectedOffers();
        // A null result (the part is not an OfferListView) or an empty selection leaves the menu
        // without this submenu.
        if ( (offers != null) && (offers.size() != 0) ) {
            for(Offer o : offers) {
                if (o.isArchived()) {
                    return;
                }
            }
            // Offer state
            MenuManager manager = null;
            // RequestListView gets the label used for seekers, and any other part gets the offer
            // label.
            if (getPart() instanceof RequestListView) {
                manager = new MenuManager("Status poszukującego");
            } else {
                manager = new MenuManager("Status oferty");
            }
            try {
                for(DictionaryValue d : offerStates) {
                    OfferStateAction offerStateAction = new OfferStateAction((OfferListView)getPart(), d);
                    offerStateAction.setOffers(offers);
                    // A state is shown as checked only when exactly one offer is selected and that
                    // state equals its current state. With several offers, no state is checked.
                    if (offers.size() == 1) {
                        if (d.equals(offers.get(0).getOfferState())) {
                            offerStateAction.setChecked(true);
                        }
                    }
                    manager.add(offerStateAction);
                }
                // Forces the manager to rebuild its items before they are placed in the menu.
                manager.update(true);
                // At this item's own index: a submenu appended at the end (-1) is not where the
                // menu manager expects its items, and it then drops others while updating.
                manager.fill(menu, index);
            } catch (Exception ex) {
                // Any failure while building or placing the actions is only printed, so the menu
                // opens without the submenu.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the selection of the active part when it is an OfferListView, otherwise null.
     */
    private List<Offer> getSelectedOffers() {
        IWorkbenchPart part = getPart();
        if (part instanceof OfferListView) {
            OfferListView olv = (OfferListView)part;
            return olv.getSelected();
        }
        return null;
    }

    /**
     * Walks from the workbench through the active window and page, so the result follows whichever
     * part is active when it is called.
     */
    private IWorkbenchPart getPart() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
    }

}
