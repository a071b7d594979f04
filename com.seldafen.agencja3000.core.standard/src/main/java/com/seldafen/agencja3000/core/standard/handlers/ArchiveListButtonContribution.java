/*
 * Adds a drop-down tool bar item that switches the active list view between current, archived and
 * all records. The button is only built in fill(ToolBar, int), and only while the client is not
 * offline. Choosing an entry sets the list mode on whichever part is active at that moment, if it
 * implements IArchiveList, and then refreshes that part.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.listeners.DropdownSelectionListener;
import com.seldafen.agencja3000.common.ui.views.IArchiveList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ArchiveListButtonContribution extends ContributionItem {

	public ArchiveListButtonContribution() {}
	
	public ArchiveListButtonContribution(String id) {
		super(id);
	}
	
	/**
	 * Placing the item on a cool bar adds nothing beyond the inherited behaviour. Only the tool
	 * bar variant creates the button.
	 */
	public void fill(CoolBar parent, int index) {
		super.fill(parent, index);
	}
	
	public void fill(ToolBar parent, int index) {
		super.fill(parent, index);
		if (Platform5000UI.getDefault().isOffline()) {
			return;
		}
		// DROP_DOWN style gives the item the arrow part that the dropdown listener is attached to.
		final ToolItem item = new ToolItem(parent, SWT.DROP_DOWN);
		item.setToolTipText("Aktualne");
		item.setImage(Platform5000UI.createImage(item,
				"images/folder_database.png"));
		
		DropdownSelectionListener dropdownlistener= 
			new DropdownSelectionListener(item) {
				public void setSelected(String selected) {
					super.setSelected(selected);
					// The mode goes to the part active when the entry is picked, not to a fixed
					// view. Parts that are not IArchiveList are left untouched and are not
					// refreshed.
					IWorkbenchPart part =
						PlatformUI.getWorkbench().getActiveWorkbenchWindow(
						).getActivePage().getActivePart();
					if (!(part instanceof IArchiveList)) {
						return;
					}
					// Labels map to list modes: Aktualne is ACTUAL, Archiwalne is ARCHIVE,
					// anything else (Wszystkie) is ALL. The labels must match those added below.
					if ("Aktualne".equals(getSelected())) {
						((IArchiveList)part).setArchiveList(IArchiveList.ACTUAL);
					}
					else if ("Archiwalne".equals(getSelected())) {
						((IArchiveList)part).setArchiveList(IArchiveList.ARCHIVE);
					}
					else {
						((IArchiveList)part).setArchiveList(IArchiveList.ALL);
					}
					// Refresh runs only after the mode is set, so the list reloads with the newly
					// chosen mode.
					RefreshListHandler.refresh(part);
				}
		};
		// The first entry is added with an extra true flag, and its label is also the tooltip set
		// on the item above.
		dropdownlistener.add("Aktualne", true);
		dropdownlistener.add("Archiwalne");
		dropdownlistener.add("Wszystkie");
		
		item.addSelectionListener(dropdownlistener);
	}
}
