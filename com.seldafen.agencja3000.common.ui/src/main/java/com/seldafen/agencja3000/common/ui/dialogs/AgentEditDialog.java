/*
 * Edits an existing agent or creates a new one in a multi-tab dialog, and saves it when OK is
 * pressed. The title and shell text depend on whether the agent already has a positive id. OK
 * validates every tab, loads the agent's stored groups and saves the tabs. It then requires a
 * login account and stores the agent with the session's agency data. After that it writes the
 * groups back, clears the caches and queues a refresh of the agent list view before closing.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.views.AgentListView;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Okno dialogowe wyświetlające agenta agencji
 */
public class AgentEditDialog extends MultipleEditDialog {

public final static String ID = "com.seldafen.platform3000.admin.useredit";

	/**
	 * The same agent object is handed out by getObject and getObjectPart for every locale, and
	 * okPressed sends it to the admin manager.
	 */
	private Agent agent;
	/**
	 * Starts empty and is replaced in okPressed by the agent's stored groups; it is served to
	 * callers that ask for ArrayList.class.
	 */
	private List<Group> groups = new ArrayList<Group>();
	
	
	public AgentEditDialog(Shell parentShell, Agent agent) {
		super(parentShell);
		this.agent = agent;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control c = super.createDialogArea(parent);

		// An id above zero means an existing agent; a null agent or an id of 0 or below means a
		// new one. For example, id 17 gives the "Edycja agenta" title.
		if (getAgent() != null && getAgent().getId() > 0)
			setTitle("Edycja agenta " + getAgent());
		else 
			setTitle("Podaj dane nowego agenta");
		
		return c;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText((getAgent() != null && getAgent().getId() > 0) ? "Edycja agenta" : "Tworzenie nowego agenta");
	}
	
	
    
    public IWorkbenchPartSite getSite() {
    	// Returns null when the agent list view is not open in the active page, and the refresh in
    	// okPressed then does nothing.
    	IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.userlist");
        return view != null ? view.getSite() : null;
    }
    
	@Override
	public String getID() {
		return ID;
	}
	
	private Agent getAgent() {
		// getObject ignores the locale, so this always returns the agent given to the constructor.
		return (Agent)getObject(Platform5000UI.getDefaultLocale());
	}
	
	@Override
	public Object getObject(Locale locale) {
		return agent;
	}
	
	@Override
	public Object getObjectPart(Class clazz, Locale locale) {
		// Matches exact classes only: Agent.class gives the agent, ArrayList.class the groups, and
		// anything else, such as List.class, gives null.
		if(Agent.class.equals(clazz)){
			return agent;
		}else if(ArrayList.class.equals(clazz)){
			return groups;
		}
    	return null;
	}
	
	@Override
	protected void okPressed() {
		for (IEditorTab tab : getFormTabs()) {
			String msg = null;
			// The first tab that returns a message stops the save and leaves the dialog open.
			if ((msg = tab.isValid()) != null) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", msg);
				return;
			}
		}
		/* get UserGroups */
		try {
			// Both a null result and a PlatformException fall back to an empty list, so
			// setAgentGroups below always receives an array.
			groups = Platform5000UI.getDefault().getAgencyAdminManager().getAgentGroups(this.getAgent());
			if (groups == null)
				groups = new ArrayList<Group>();
		} catch (PlatformException e) {
			e.printStackTrace();
			groups = new ArrayList<Group>();
		}
		saveFormTabs();
		// Checked after the tabs are saved; a missing login account keeps the dialog open before
		// anything is sent to the manager.
		if (getAgent().getLoginAccount() == null) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Proszę uzupełnić pole \"Email logowania\" w zakładce \"Dane Konta\"!");
			return;
		}
		try {
			getAgent().setAgency(Platform5000UI.getSession().getAgencyData());
			int id = Platform5000UI.getDefault().getAgencyAdminManager().putAgent(getAgent());			
			// The id returned by putAgent is stored on the agent, so a newly created agent counts
			// as existing from then on.
			getAgent().setId(id);
			if (groups != null) {
				Platform5000UI.getDefault().getAgencyAdminManager().setAgentGroups(agent, groups.toArray(new Group[groups.size()]));
				Platform5000UI.clearCacheActivities();
			}
			Platform5000UI.getDefault().clearAgentCache();	
		} catch (PlatformException e) {
			e.printStackTrace();
			// A failure here keeps the dialog open, but steps that already succeeded, such as
			// putAgent, are not undone.
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Nie udało się zapisać agenta: " + e.getMessage());
			return;
		}
		// The list refresh is queued on the UI event loop rather than run inline.
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				IWorkbenchPartSite site = getSite();
				if (site == null)
					return;
	    		IViewPart part = site.getPage().findView("com.seldafen.platform3000.admin.userlist");
	    		if (part != null && part instanceof AgentListView) {
	    			((AgentListView)part).setGroupRefresh(false);
	    			((AgentListView)part).refresh(false);
	    		}
			}
		});
		// Reached only when every earlier step succeeded, so the dialog closes only after a full
		// save.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800, 600);
	}
}
