/*
 * Adds a drop-down tool item to a toolbar that filters the active list view by finish state.
 * Picking an entry sets the matching state on the active workbench part and then refreshes it.
 * Nothing happens when that part does not implement IFinishStateList.
 */
package com.seldafen.platform3000.crm.core.handlers;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.listeners.DropdownSelectionListener;
import com.seldafen.platform3000.crm.core.views.IFinishStateList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class FinishStateListButtonContribution extends ContributionItem {
	public FinishStateListButtonContribution() {
	}

	public FinishStateListButtonContribution(String id) {
		super(id);
	}

	@Override
	public void fill(CoolBar parent, int index) {
		super.fill(parent, index);
	}

	@Override
	public void fill(ToolBar parent, int index) {
		super.fill(parent, index);
		
		//zakończone
		final ToolItem archive = new ToolItem(parent, SWT.DROP_DOWN);
		archive.setToolTipText("Niezakończone");
		archive.setImage(Platform5000UI.createImage(archive, "images/folder_database.png"));
		
		DropdownSelectionListener dropdownlistener = new DropdownSelectionListener(archive) {
			@Override
			public void setSelected(String selected) {
				// The chosen label must be stored by super.setSelected before the getSelected
				// calls below can read it.
				super.setSelected(selected);
				
				IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
				// The active part may be any view or editor, so the filter is applied only to list
				// views.
				if(!(part instanceof IFinishStateList))
					return;

				// 1 = unfinished, 2 = finished, 3 = all
				if("Niezakończone".equals(getSelected()))
					((IFinishStateList)part).setFinishState(IFinishStateList.UNFINISHED);
				else if("Zakończone".equals(getSelected()))
					((IFinishStateList)part).setFinishState(IFinishStateList.FINISHED);
				else
					((IFinishStateList)part).setFinishState(IFinishStateList.ALL);
	    		
	    		// The refresh runs after setFinishState, so the reloaded list uses the new state.
	    		RefreshListHandler.refresh(part);
			}
		};
		
		// The second argument, true, is passed only for this first entry.
		dropdownlistener.add("Niezakończone", true);
		dropdownlistener.add("Zakończone");
		dropdownlistener.add("Wszystkie");
		archive.addSelectionListener(dropdownlistener);
	}
}
