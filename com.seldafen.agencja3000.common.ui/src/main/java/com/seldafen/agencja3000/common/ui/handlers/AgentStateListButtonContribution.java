/*
 * Adds a drop-down tool bar button that picks which agents the active list shows. The choices are
 * active, inactive or all. Choosing an entry sets the state on the active part, if it implements
 * IAgentStateList, and then refreshes that part.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.listeners.DropdownSelectionListener;
import com.seldafen.agencja3000.common.ui.views.IAgentStateList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Przycisk pokazania listy agentów aktywnych - archiwalnych
 * <br/>	  	
 */
public class AgentStateListButtonContribution	extends ContributionItem {
	
	
	public AgentStateListButtonContribution() {
		
	}

	public AgentStateListButtonContribution(String id) {
		super(id);		
	}

	/**
	 * A cool bar gets only the default behaviour of the parent class. The button is built only in
	 * the tool bar variant.
	 */
	@Override
	public void fill(CoolBar parent, int index) {
		super.fill(parent, index);			
	}

	@Override
	public void fill(ToolBar parent, int index) {
		super.fill(parent, index);

        // DROP_DOWN style gives the item an arrow, and the listener attached below handles clicks
        // on it.
        ToolItem archive = new ToolItem(parent, SWT.DROP_DOWN);								
		archive.setToolTipText("Aktywni");								
        archive.setImage(Platform5000UI.createImage(archive, "images/folder_database.png"));
        
		// An anonymous subclass hooks setSelected so each new choice is applied to the list at
		// once.
		DropdownSelectionListener dropdownlistener = new DropdownSelectionListener(archive) {					        
		    @Override
		    public void setSelected(String selected) {		    	
		        super.setSelected(selected);		        
		        
		        // The target is the part active when the entry is chosen, not when the button was
		        // created.
		        IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
				// A part without IAgentStateList is left unchanged and is not refreshed.
				if (!(part instanceof IAgentStateList)) return;
				
				// These labels must match the add() calls exactly. Aktywni gives ENABLED, Nieaktywni
				// DISABLED, and any other label gives ALL, which covers all agents.
				if ("Aktywni".equals(getSelected())) {
					((IAgentStateList) part).setAgentState(IAgentStateList.ENABLED);					
				} else if ("Nieaktywni".equals(getSelected())) {					
					((IAgentStateList) part).setAgentState(IAgentStateList.DISABLED);
				} else {					
					((IAgentStateList) part).setAgentState(IAgentStateList.ALL);
				}
				
				// The state only takes effect in the list after this refresh reloads it.
				RefreshListHandler.refresh(part);
		    }
		}; 
		// The labels added here are the strings compared in setSelected.
		dropdownlistener.add("Aktywni",true);
		dropdownlistener.add("Nieaktywni");
		dropdownlistener.add("Wszyscy");									
		archive.addSelectionListener(dropdownlistener);
	}
}
