/*
 * Adds a drop-down tool bar button that filters export account lists by state. The
 * DropdownSelectionListener holds the labels. When one is picked, the active part, if it is an
 * IExportAccountList, gets the matching state and is reloaded through RefreshListHandler.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.listeners.DropdownSelectionListener;
import com.seldafen.agencja3000.common.ui.views.IExportAccountList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ExportAccountStateListButtonContribution extends ContributionItem {

	public ExportAccountStateListButtonContribution() {
    }
	
	public ExportAccountStateListButtonContribution(String id) {
        super(id);
    }
	
    /**
     * Adds nothing of its own to a cool bar; the button is created only in the tool bar variant.
     */
    @Override
    public void fill(CoolBar parent, int index) {
        super.fill(parent, index);
    }
    
    @Override
    public void fill(ToolBar parent, int index) {
    	super.fill(parent, index);
    	
        // SWT.DROP_DOWN gives the item an arrow, and the listener added below supplies the labels.
        // The tooltip starts as the first label.
        final ToolItem archive = new ToolItem(parent, SWT.DROP_DOWN);
        archive.setToolTipText("Aktywne");
        archive.setImage(Platform5000UI.createImage(archive, "images/folder_database.png"));
        
        DropdownSelectionListener dropdownlistener = new DropdownSelectionListener(archive)
        {
            public void setSelected(String selected)
            {
                // super runs first so that getSelected below returns the newly chosen label.
                super.setSelected(selected);
                IWorkbenchPart part = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActivePart();
		        if (!(part instanceof IExportAccountList)) return;
                    // Maps the label to a state: Aktywne is ACTIVE, Nieaktywne is INACTIVE, any other
                    // label is ALL. These labels must match the strings added below.
                    if("Aktywne".equals(getSelected()))
                    {
                    	((IExportAccountList)part).setExpirationState(IExportAccountList.ACTIVE);
                    }
                    else if("Nieaktywne".equals(getSelected()))
                    {
                    	((IExportAccountList)part).setExpirationState(IExportAccountList.INACTIVE);
                    }
                    else
                    {
                    	((IExportAccountList)part).setExpirationState(IExportAccountList.ALL);
                    }

                // The refresh runs after the state is set, so the reload uses the new state. When
                // the part is not an export account list, the early return skips both.
                RefreshListHandler.refresh(part);
            }
        };
        dropdownlistener.add("Aktywne", true);
        dropdownlistener.add("Nieaktywne");
        dropdownlistener.add("Wszystkie");
        
        archive.addSelectionListener(dropdownlistener);
    	
    }
	
}
