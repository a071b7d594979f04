/*
 * Shows CRM events in a table and reloads them on a background thread. Each refresh does four
 * things: it sets the filter's "done" criterion from finishState, loads events through the CRM
 * event DAO, keeps only the events the user may read whose owner's department is in
 * filterDepartments, and hands the result to finishListRefresh. The shared refreshThread field
 * makes sure only the newest refresh publishes. Selecting a row points the open and mark-done
 * actions at that event, and the context menu adds actions for the objects linked to the selected
 * event. The action fields are null until makeActions runs, and the listeners and menu builders
 * rely on them.
 */
package com.seldafen.platform3000.crm.core.views;

import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.crm.core.actions.EventCreateAction;
import com.seldafen.platform3000.crm.core.actions.EventMarkDoneAction;
import com.seldafen.platform3000.crm.core.actions.EventOpenAction;
import com.seldafen.platform3000.crm.core.actions.EventSearchAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Lista zdarzeń
 * 
 */
public class EventListView extends ListViewPart implements IFinishStateList {

	public static final String ID = "com.seldafen.agencja3000.crm.event.list";
	
	/**
	 * Starts as UNFINISHED, so the first refresh shows only events not yet done. It holds one of
	 * the IFinishStateList constants.
	 */
	private int finishState = UNFINISHED;
	/**
	 * Created on the first refresh if it is null. Its "done" criterion is replaced on every
	 * refresh, and any other criteria stay.
	 */
	private Filter filter;
	/**
	 * Null or empty means no department restriction. Otherwise an event passes only if its owner's
	 * department equals one of these entries.
	 */
	private List<AgencyDepartment> filterDepartments;
	private EventCreateAction eventCreateAction;
	private EventOpenAction eventOpenAction;
	/**
	 * There are two instances: the first goes on the toolbar and the second, a push button, goes
	 * into the context menu's "filter" group.
	 */
	private EventSearchAction eventSearchAction1;
	private EventSearchAction eventSearchAction2;
	private EventMarkDoneAction markDoneAction;
	/**
	 * Volatile, so the background thread's check refreshThread != this sees the latest assignment
	 * made by refresh or dispose.
	 */
	private volatile Thread refreshThread;
	
	public EventListView() {
		super();
		// The list is seeded only when the agent has a department. Otherwise it stays null and
		// every readable event is listed.
		if (Platform5000UI.getSession().getAgentData().getAgencyDepartment() != null) {
			filterDepartments = new ArrayList<AgencyDepartment>();
			filterDepartments.add(Platform5000UI.getSession().getAgentData().getAgencyDepartment());
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// This interrupts a running refresh so its result is dropped after the view is gone.
		if (refreshThread != null && refreshThread.isAlive()) refreshThread.interrupt();
		refreshThread = null;
		super.dispose();
	}

	protected void createFormControls(Composite body) {
		super.createFormControls(body);
		
		getViewer().getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Runs the open action for whichever event the selection listener last passed to
				// it.
				eventOpenAction.run();
			}
		});
		
		// The table's original colours are captured once, so events that are not done keep them.
		final Color defaultForegound = getViewer().getControl().getForeground();
		final Color defaultBackground = getViewer().getControl().getBackground();
		
		getViewer().setColorProvider(new IColorProvider() {
			public Color getBackground(Object o) { return defaultBackground; }
			public Color getForeground(Object o) {
				if (o instanceof CrmEvent) {
					CrmEvent ce = (CrmEvent) o;
					// A done event gets a fixed foreground colour parsed from "150,150,150", and
					// every other row keeps the default.
					if (ce.isDone() ) return ConvertColor.parse("150,150,150");
				}
				return defaultForegound;
			}
		});

		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// Only the first selected element is used. A selection whose first element is
					// not a CrmEvent leaves both actions pointing at the previous event.
					if (selection.getFirstElement() instanceof CrmEvent) {
						CrmEvent ce = (CrmEvent) selection.getFirstElement();
						eventOpenAction.setCrmEvent(ce);
						markDoneAction.setCrmEvent(ce);
					}
				}
			}
		});
	}

	public void refresh(boolean force, final boolean interactive) {

		// Any refresh still running is interrupted before a new one starts, so only the latest
		// refreshThread publishes its result; force is not used.
		if (refreshThread != null && refreshThread.isAlive()) refreshThread.interrupt();

		refreshThread = new Thread("eventListRefresh") {
			public void run() {

				// Runs on the background thread, before the filter is built.
				EventListView.this.startListRefresh(interactive);

				List<CrmEvent> list = new ArrayList<CrmEvent>();
				List<CrmEvent> loaded = null;
				
				if (EventListView.this.getFilter() == null) {
					EventListView.this.setFilter(new Filter());
				}
				
				// The old criterion is removed first so it cannot outlive a state change. ALL, or
				// any value other than UNFINISHED or FINISHED, leaves no "done" criterion and so
				// loads both states.
				EventListView.this.getFilter().remove("done");
				if (EventListView.this.getFinishState() == UNFINISHED) {
					EventListView.this.getFilter().set(Criteria.eq("done", false));
					log.debug("Wy\u015bwietlam niezako\u0144czone zdarzenia");
				}
				else if (EventListView.this.getFinishState() == FINISHED) {
					EventListView.this.getFilter().set(Criteria.eq("done", true));
					log.debug("Wy\u015bwietlam zako\u0144czone zdarzenia");
				}
				else {
					log.debug("Wy\u015bwietlam wszystkie zdarzenia");
				}

				// Copies the user preference "filter.acceptnull" into the filter before each load.
				EventListView.this.getFilter().setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
					
				try {
					// On PlatformDataException the view shows an empty list titled with a
					// loading error instead of a count.
					loaded = Platform5000UI.getDefault().getCrmEventDAO().getAll(EventListView.this.getFilter());
				} catch (PlatformDataException e) {
					e.printStackTrace();
					// A refresh that has been replaced by a newer one, or cut off by dispose
					// setting the field to null, returns without touching the view.
					if (refreshThread != this) return;
					EventListView.this.finishListRefresh(list, "B\u0142\u0105d pobierania zdarze\u0144", EventListView.this.getPartName(), interactive);
					return;
				}
				
				//Zawężamy zdarzenia do oddziałów właściciela z listy filtrującej
				if (loaded != null) { 
					// Duplicates are skipped through list.contains. Example: filterDepartments [A,
					// B], and a readable event whose owner is in B is added once. An owner with no
					// department is dropped whenever the department list is non-empty.
					for (CrmEvent ce : loaded) {
						if (Platform5000UI.can(ActivityList.CRM_EVENT_READ, ce) && !list.contains(ce)) {
							if (EventListView.this.getFilterDepartments() != null && EventListView.this.getFilterDepartments().size() > 0) {
								for (AgencyDepartment ad : EventListView.this.getFilterDepartments()) {
									if (ce.getOwner().getAgencyDepartment() != null && ce.getOwner().getAgencyDepartment().equals(ad)) {
										if (!list.contains(ce)) list.add(ce);
									}
								}
							}
							else {
								list.add(ce);
							}
						}
					}
				}

				// Checked again after the slow load, so a refresh that has been replaced never
				// overwrites newer results.
				if (refreshThread != this) return;
				EventListView.this.finishListRefresh(list, EventListView.this.getFormText(list.size()), EventListView.this.getPartName(), interactive);			

			}
		};
		
		refreshThread.start();
	}

	
	private String getFormText(int size) {
		StringBuffer title = new StringBuffer();
		// Plural.get picks one of three noun forms for size. The suffix names the finish state,
		// and ", filtrowanie" is added only when hasFilter finds criteria other than "done".
		title.append(size + " " + Plural.get(size, "zdarzenie", "zdarzenia", "zdarze\u0144"));
		if (getFinishState() == UNFINISHED) title.append(" (niezako\u0144czone" + (hasFilter() ? ", filtrowanie" : "") + ")");
		else if (getFinishState() == FINISHED) title.append(" (zako\u0144czone" + (hasFilter() ? ", filtrowanie" : "") + ")");
		else title.append(" (wszystkie" + (hasFilter() ? ", filtrowanie" : "") + ")");
		
		return title.toString();
	}
	
	/**
	 * Jeżeli istnieje filtr, ale zawiera tylko kryterium done, to false 
	 */
	private boolean hasFilter() {
		// Department restrictions are not counted, only filter criteria are. Example: criteria
		// [done, price] give count 1 and true, while [done] alone gives false.
		if (getFilter() == null) return false;
		int count = 0;
		for (Criteria c : getFilter().getCriteria()) {
			if ("done".equals(c.getName())) continue;
			count++;
		}
		if (count > 0) return true;
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.seldafen.agencja3000.common.ui.views.ListViewPart#makeActions()
	 */
	protected void makeActions() {
		// Creates the action instances that the listeners, the context menu and the toolbar use,
		// and registers each of them except eventSearchAction2.
		super.makeActions();
			this.eventCreateAction = new EventCreateAction();
			registerAction(this.eventCreateAction);
			this.eventOpenAction = new EventOpenAction(this); 
			registerAction(eventOpenAction);

			this.eventSearchAction1 = new EventSearchAction(this);
			this.eventSearchAction2 = new EventSearchAction(this, IAction.AS_PUSH_BUTTON);
			registerAction(this.eventSearchAction1);

			this.markDoneAction = new EventMarkDoneAction(this);
			registerAction(this.markDoneAction);
	}

	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		// The create and open actions go in "basic" and the push-button search goes in "filter".
		// The groups must already exist in the menu supplied by the superclass.
		manager.appendToGroup("basic", this.eventCreateAction);
		manager.appendToGroup("basic", this.eventOpenAction);
		manager.appendToGroup("filter", this.eventSearchAction2);
		List<CrmEvent> events = getSelected();
		// Mark-done is offered only for exactly one selected event that is not yet done.
		if (events != null && events.size() == 1 && !events.get(0).isDone())
			manager.appendToGroup("additions", this.markDoneAction);

		addPersonalizedEventActions(manager);
	}
	
	
	private void addPersonalizedEventActions(IMenuManager manager) {
		CrmEvent ce = null;
		// Assumes the viewer's selection is structured. An empty selection or a non-event
		// selection adds nothing.
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		if (selection.getFirstElement() instanceof CrmEvent) ce = (CrmEvent) selection.getFirstElement();
		if (ce == null) return;
		
		//TODO - uzależnić wyświetlanie powiązanych obiektów od kontroli dostępu!!!
		
		if (ce.getPropertyId() != 0) manager.appendToGroup("additions", new PropertyOpenAction(ce.getPropertyId()));
		// An id of 0 means no linked property or request, so no action is added for it.
		if (ce.getRequestId() != 0) manager.appendToGroup("additions", new RequestOpenAction(ce.getRequestId()));
		
		Request request = null;
		// A customer on the event itself is used first. Only when the event has none is the linked
		// request loaded, synchronously while the menu is built, to reach its customer. If loading
		// fails, the customer entry is just left out.
		if (ce.getCustomer() != null) {
			manager.appendToGroup("additions", new CustomerOpenAction(ce.getCustomer()));
		}
		else if (ce.getRequestId() != 0) {
			try {
				request = Platform5000UI.getDefault().getRequestDAO().getById(ce.getRequestId(), false);
			} catch (PlatformException e) {
				e.printStackTrace();
			}
			if (request != null && request.getCustomer() != null) {
				manager.appendToGroup("additions", new CustomerOpenAction(request.getCustomer()));
			}
		}
		
	}
	

	/* (non-Javadoc)
	 * @see com.seldafen.agencja3000.common.ui.views.ListViewPart#fillToolbar(org.eclipse.jface.action.IContributionManager)
	 */
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);
		// Only the first search action goes on the toolbar.
		manager.appendToGroup("basic", this.eventCreateAction);
		manager.appendToGroup("basic", this.eventOpenAction);
		manager.appendToGroup("basic", this.eventSearchAction1);
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public List<AgencyDepartment> getFilterDepartments() {
		return filterDepartments;
	}

	public void setFilterDepartments(List<AgencyDepartment> filterDepartments) {
		this.filterDepartments = filterDepartments;
	}

	/**
	 * Only stores the state. The list changes on the next refresh call.
	 */
	public void setFinishState(int state) {
		this.finishState = state;
	}

	public int getFinishState() {
		return this.finishState;
	}
	
}
