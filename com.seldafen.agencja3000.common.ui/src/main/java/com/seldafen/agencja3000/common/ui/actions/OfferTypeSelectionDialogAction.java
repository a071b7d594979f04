/*
 * Action that lets the user pick which kinds of offers are shown: it builds a list of offer type
 * selections, one per sale or rent variant, shows it in a selection dialog and stores the chosen
 * entry in Platform5000UI. It also implements the workbench window action delegate, whose
 * callbacks are empty except run(IAction), which forwards to run().
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Akcja wyświetlająca okno dialogowe do wyboru typu wyświetlanych ofert
 *  
 */
public class OfferTypeSelectionDialogAction extends Action implements IWorkbenchWindowActionDelegate {
    
    public static final String ID = "agencja3000.type"; 

    /**
     * Filled once by the constructor; it stays empty if the client was not connected at that
     * moment.
     */
    private List<OfferTypeSelection> selectionList = new ArrayList<OfferTypeSelection>();
    
    public OfferTypeSelectionDialogAction() {
        super();
        init();
    }
    
    public void run() {
    	ListSelectionDialog otsd = new ListSelectionDialog(Display.getDefault().getActiveShell(), selectionList, 0);
    	otsd.create();
    	otsd.setTitle("Wybierz typ nieruchomości");
    	Image titleImage = Platform5000UI.getSharedImageDescriptor("images/type_selection_title.png").createImage();
    	otsd.setTitleImage(titleImage);
    	otsd.setLabelTitle("Wybierz typ nieruchomości:");
    	// The dialog starts on the selection currently stored in Platform5000UI.
    	otsd.setSelection(Platform5000UI.getDefault().getOfferSelection());
        if (otsd.open() == Dialog.OK) {
            if (otsd.getResult() != null) {
                // Stored only on OK with a non-null result, so cancelling keeps the previous
                // selection.
                Platform5000UI.getDefault().setOfferSelection(
                		(OfferTypeSelection) otsd.getResult());
            }
        }
        // The title image was created in this method, which owns it, so it is disposed once open
        // has returned.
        titleImage.dispose();
    }
    
    /**
     * Private overload, separate from the delegate's init(IWorkbenchWindow) below.
     */
    private void init() {
        this.setId(ID);
        this.setActionDefinitionId(ID);
        this.setText("&Typ nieruchomości");
        this.setToolTipText("Wybierz typ nieruchomości");
        this.setDescription("Wybierz typ nieruchomości");
        this.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/house.png"));
        if (Platform5000UI.getDefault().isConnected()) {
            // Wyczyść listę selekcji
            selectionList.clear();
            List<OfferType> types = Platform5000UI.getDefault().getOfferTypes();
            OfferTypeSelection selection = null;
            // A type for both sale and rent yields two entries, one with only the sale flag and
            // one with only the rent flag; a type with neither yields none. Example: one sale
            // type, one rent type and one for both give four entries.
            for(OfferType type : types) {
            	if (type.isForSale()) {
            		selection = new OfferTypeSelection(type, true, false);
            		selectionList.add(selection);
            	}
            	if (type.isForRent()) {
            		selection = new OfferTypeSelection(type, false, true);
            		selectionList.add(selection);
            	}
            }
        }
    }
    
	public List<OfferTypeSelection> getSelectionList() {
		return selectionList;
	}
	
    public void dispose() {
    }

    /**
     * Empty: the dialog uses the active shell, so the window passed in is not kept.
     */
    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        this.run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
    
}
