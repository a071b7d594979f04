/*
 * Opens the new-event wizard prefilled from the context the action holds. It works as a toolbar
 * button with a drop-down. The button opens the wizard with the stored event type. The drop-down
 * lists one entry per type in CrmEventTypeList.ALL, and each entry opens the wizard with that
 * type. openWizard reads every value through its getter, so subclasses change the prefill by
 * overriding getters rather than by setting fields.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;
import com.seldafen.platform3000.crm.core.wizards.NewEventWizard;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class EventCreateAction
extends Action
implements Runnable,
		IMenuCreator,
		IWorkbenchWindowPulldownDelegate,
        IWorkbenchWindowPulldownDelegate2 {

	/**
	 * Menu entry for one event type. Its label is the type name, and choosing it opens the wizard
	 * with that type instead of the stored crmEventType.
	 */
	private class EventTypeAction extends Action {
		private CrmEventType eventType;
		
		EventTypeAction(CrmEventType eventType) {
			this.eventType = eventType;
			setText(eventType.getName());
		}
		public void run() {
			openWizard(eventType);
		}
	}

	private IWorkbenchWindow window;
	/**
	 * The drop-down menu last built by getMenu, kept so that the next build and dispose can free
	 * it.
	 */
	private Menu fMenu;
	private EventMainTabPart tabView;
	
	// typ zdarzenia
	private CrmEventType crmEventType = null;
	
	// aktywności
	private DictionaryValue activity = null;

	// listy
	private List<Property> properties = null;
	private Request request = null;
	private Customer customer = null;
	private String goalDesc = null;
	/**
	 * Zero means no task, and openWizard passes the id on only when it is greater than zero.
	 */
	private int taskId = 0;
	
	/**
	 * The two-argument super call makes this a drop-down action, and setMenuCreator(this) makes
	 * this object supply its menu.
	 */
	public EventCreateAction() {
		super("Nowe zdarzenie", Action.AS_DROP_DOWN_MENU);
		setId("agencja3000.crm.event.new");
		setText("Dodaj");
		setToolTipText("Dodaj nowe zdarzenie");
		setDescription("Dodaj nowe zdarzenie");
		setActionDefinitionId("agencja3000.new");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/event_add.png"));
		setMenuCreator(this);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		// Frees the cached menu's native resources and clears the field, so a second dispose does
		// nothing.
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent) {
		// Each call disposes the previous menu before building a fresh one, so only one menu
		// widget is alive at a time.
		if (fMenu != null)
			fMenu.dispose();
		fMenu = new Menu(parent);
		// Adds one item per entry of CrmEventTypeList.ALL, in array order. With an empty array the
		// menu is returned with no items.
		int j = CrmEventTypeList.ALL.length;
		for (int i = 0; i < j; i++) {
			Action a = new EventTypeAction(CrmEventTypeList.ALL[i]);
			addActionToMenu(fMenu, a);
		}
		return fMenu;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		// Same build as the Control overload, but the menu is created under a parent menu.
		if (fMenu != null)
			fMenu.dispose();
		fMenu = new Menu(parent);
		int j = CrmEventTypeList.ALL.length;
		for (int i = 0; i < j; i++) {
			Action a = new EventTypeAction(CrmEventTypeList.ALL[i]);
			addActionToMenu(fMenu, a);
		}
		return fMenu;
	}
	/**
	 * Dodaje akcje jako pozycje menu.
	 */
	protected void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		// An index of -1 appends the item at the end of the menu.
		item.fill(parent, -1);
	}
	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	/**
	 * {@inheritDoc}
	 */
	public void run(IAction action) {
		// The IAction argument is ignored, and the same path as a button click is taken.
		run();
	}
	/**
	 * {@inheritDoc}
	 */
	public void run() {
		// The stored event type may be null, and then the wizard gets no preset type.
		openWizard(getCrmEventType());
	}
	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
	/**
	 * @return the crmEventType
	 */
	public CrmEventType getCrmEventType() {
		return crmEventType;
	}
	/**
	 * @param crmEventType the crmEventType to set
	 */
	public void setCrmEventType(CrmEventType crmEventType) {
		this.crmEventType = crmEventType;
	}
	/**
	 * @return the customer
	 */
	public Customer getCustomer() {
		return customer;
	}
	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	/**
	 * @return the request
	 */
	public Request getRequest() {
		return request;
	}
	/**
	 * @param request the request to set
	 */
	public void setRequest(Request request) {
		this.request = request;
	}
	/**
	 * @return the properties
	 */
	public List<Property> getProperties() {
		return properties;
	}
	/**
	 * @param properties the properties to set
	 */
	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
	/**
	 * @return the tabView
	 */
	public EventMainTabPart getTabView() {
		return tabView;
	}
	/**
	 * @param tabView the tabView to set
	 */
	public void setTabView(EventMainTabPart tabView) {
		this.tabView = tabView;
	}
	/**
	 * @return the goalDesc
	 */
	public String getGoalDesc() {
		return goalDesc;
	}
	/**
	 * @param goalDesc the goalDesc to set
	 */
	public void setGoalDesc(String goalDesc) {
		this.goalDesc = goalDesc;
	}
	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		return taskId;
	}
	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	/**
	 * @return the activity
	 */
	public DictionaryValue getActivity() {
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(DictionaryValue activity) {
		this.activity = activity;
	}
	/**
	 * Otwiera kreator nowego zdarzenia z ustawionymi wartosciami domyslnymi.
	 * 
	 * @param type
	 */
	protected void openWizard(CrmEventType type) {
		try {
			NewEventWizard eventWizard = new NewEventWizard();
			// Values are read through getters, not fields, so subclass overrides decide what is
			// prefilled.
			if (getTabView() != null) {
				eventWizard.setAutoTabView(getTabView());
			}
			if (type != null) {
				eventWizard.setAutoCrmEventType(type);
			}
			// The activity is passed only with a non-empty property list and a request or
			// customer. For example, an activity with two properties but neither request nor
			// customer is dropped, while the two properties are still passed below.
			if (getActivity() != null && getProperties() != null && getProperties().size() > 0 && (getRequest() != null || getCustomer() != null)) {
				eventWizard.setAutoCrmTypeActivity(getActivity());
			}
			if (getProperties() != null && getProperties().size() > 0) {
				eventWizard.setAutoProperties(getProperties());
			}
			if (getRequest() != null) {
				eventWizard.setAutoRequest(getRequest());
			}
			if (getCustomer() != null) {
				eventWizard.setAutoCustomer(getCustomer());
			}
			// An empty goal description is still passed; only null is skipped.
			if (getGoalDesc() != null) {
				eventWizard.setAutoGoalDesc(getGoalDesc());
			}
			if (getTaskId() > 0) {
				eventWizard.setAutoTaskId(getTaskId());
			}
			// Opens the wizard in a dialog on the currently active shell.
			new WizardDialog(Display.getDefault().getActiveShell(), eventWizard).open();
		} catch (PlatformDataException e) {
			// A PlatformDataException is only printed, and the action then ends quietly.
			e.printStackTrace();
		}
	}
}
