/*
 * Shows the customer list in a view backed by a background refresh thread. Each refresh fetches
 * customers either through the user's filter or, when a size limit applies, as a capped batch. It
 * then keeps only readable customers that match the hasProperties and hasRequests criteria. It
 * passes the result to finishListRefresh and shows or hides a warning bar. The selection feeds the
 * open, edit and delete actions. Customer, property and request platform events trigger a silent
 * refresh until dispose unregisters the view.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.actions.CustomerCreateAction;
import com.seldafen.agencja3000.common.ui.actions.CustomerDeleteAction;
import com.seldafen.agencja3000.common.ui.actions.CustomerEditAction;
import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class CustomerListView extends ListViewPart<Customer> implements IUserFilter, IPlatformEventListener {
	
	public static final String ID = "com.seldafen.agencja3000.customer.list";

	/**
	 * Starts inactive; the constructor sets its accept-null flag from the "filter.acceptnull"
	 * preference, and each refresh re-reads that flag.
	 */
	private Filter filter = new Filter();
	private boolean searchOnlyMainEmploye = true;

	private CustomerOpenAction customerOpenAction;
	private CustomerEditAction customerEditAction;
	private CustomerCreateAction customerCreateAction;
	private CustomerDeleteAction customerDeleteAction;

	/**
	 * Holds the newest refresh worker; a worker publishes its result only while it is still the
	 * value stored here, so an older, slower run cannot overwrite a newer list.
	 */
	private volatile Thread refreshThread;	
	/**
	 * Created by createWarnignComposite; showWarningComposite and refreshWarningComposite
	 * dereference these three fields, so that method must run before any refresh completes.
	 */
	private Composite warning;
	private Label warningLabel;
	private Composite parent;
	/**
	 * Set to true only by the "Pokaż wszystkich" button after the user confirms, which lifts the
	 * size limit; a refresh with force set clears it, so the limit applies again.
	 */
	private boolean forceConfirm = false;

	public CustomerListView() {
		getFilter().setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
		getFilter().setActive(false);
		// The listener stays registered for the view's life and is removed in dispose; until then
		// every matching event starts a new refresh thread.
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}

	@Override
	protected void createFormControls(Composite body) {
		super.createFormControls(body);
		
		this.getViewer().getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Runs whatever customer the selection listener last set, so it relies on
				// makeActions having created the actions first.
				customerOpenAction.run();
			}
		});
		// Only the first selected customer is passed to the actions. If the selection holds
		// something else, the actions are cleared.
		this.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if(event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if(selection.getFirstElement() instanceof Customer) {
						Customer c = (Customer) selection.getFirstElement();
						customerOpenAction.setCustomer(c);
						customerEditAction.setCustomer(c);
						customerDeleteAction.setCustomer(c);
					} else {
						customerOpenAction.setCustomer(null);
						customerEditAction.setCustomer(null);
						customerDeleteAction.setCustomer(null);
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
		Platform5000UI.getDefault().removePlatformEventListener(this);
		// Interrupting only signals the worker; a worker that still finishes is ignored because
		// refreshThread is cleared below and no longer equals it.
		if(refreshThread!=null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = null;
		super.dispose();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void refresh(final boolean force, final boolean interactive) {
		// Each call replaces the worker; the earlier one is signalled and later drops its result
		// through the identity check before finishListRefresh.
		if(refreshThread!=null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = new Thread("customerListRefresh") {
			@Override
			public void run() {
				if(force) forceConfirm = false;
				boolean isShowWarningLimit = false;
				startListRefresh(interactive);
				List<Customer> found = new ArrayList<Customer>();
				try {
					// update filter
					if(getFilter()!=null) {
						getFilter().setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
					}
					// The limit is read on each refresh. Example: with a limit of 500, 1200
					// customers in total, the filter inactive, the "customer_filter" preference on
					// and no confirmation, only the capped batch of 500 is fetched and the warning
					// bar is shown.
					int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt("com.seldafen.rcp.customer_filter_count");
					if(!getFilter().isActive() && 
							Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.customer_filter") && 
							Platform5000UI.getDefault().getCustomerDAO().getCustomersCount() > count &&
							!forceConfirm) {
						found = Platform5000UI.getDefault().getCustomerDAO().getCustomers(count, 0, Platform5000UI.getDefaultLocale());
						isShowWarningLimit = true;
					} else {
						// An active filter, a disabled limit preference, a total at or under the
						// limit, or a confirmed "show all" all take this path and fetch through
						// the filter.
						found = Platform5000UI.getDefault().getCustomerDAO().getCustomers(getFilter());
					}
				} catch (final PlatformFilterException e) {
					// On a filter error, found stays the empty list and isShowWarningLimit stays
					// false, so the view still finishes with zero entries and a hidden warning.
					// The error dialog is posted to the UI thread because this code runs on the
					// worker.
					e.printStackTrace();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(Display.getDefault().getActiveShell(), 
									"Lista kontrahentów", 
									"Nie udało się pobrać listy kontrahentów: "+e.getMessage());
						}
					});
				}
				List<Customer> list = new ArrayList<Customer>();
				// Walks from the last element to the first, so the shown list is in reverse of the
				// DAO order. Customers the user may not read are dropped before the two criteria
				// checks, which each cost an extra DAO call per customer.
				if(found!=null)
					for (int i=found.size()-1; i>=0; i--) {
						if(Platform5000UI.can(ActivityList.CUSTOMER_READ, found.get(i))) {
							if(getFilter().getCriteria("hasProperties")!=null && 
								!Platform5000UI.getDefault().getPropertyDAO().hasProperties(found.get(i))) continue;
							if(getFilter().getCriteria("hasRequests")!=null && 
								!Platform5000UI.getDefault().getRequestDAO().hasRequests(found.get(i))) continue;
							list.add(found.get(i));
						}
					}
				// A newer refresh has replaced this worker, so this result is stale and is
				// discarded without touching the UI.
				if(refreshThread != this) {
					return;
				}
				// The counts come from the list after permission and criteria filtering, so a
				// capped batch of 500 may be titled with fewer.
				finishListRefresh(list, getFormText(list.size()), getPartName(list.size()), interactive);
				showWarningComposite(isShowWarningLimit);
			}
		};
		refreshThread.start();
	}

	private String getFormText(int size) {
		// Builds the count text; since the second and third forms are the same, "kontrahentów" is
		// used whenever Plural does not pick the first form, e.g. 5 gives "5 kontrahentów".
		return size+" "+Plural.get(size, "kontrahent", "kontrahentów", "kontrahentów");
	}
	
	private String getPartName(int size) {
		// The title depends only on whether the filter is active; the size argument does not
		// change it.
		if(getFilter()!=null && getFilter().isActive()) {
			return "Lista kontrahentów (filtrowanie)";
		}
		return "Lista kontrahentów";
	}

	@Override
	protected void makeActions() {
		// The selection listener and the double-click handler call these four actions, so they
		// must exist before the table gets events.
		super.makeActions();
		customerCreateAction = new CustomerCreateAction();
		registerAction(customerCreateAction);
		customerOpenAction = new CustomerOpenAction();
		registerAction(customerOpenAction);
		customerEditAction = new CustomerEditAction();
		registerAction(customerEditAction);
		customerDeleteAction = new CustomerDeleteAction();
		registerAction(customerDeleteAction);
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		manager.appendToGroup("basic", customerCreateAction);
		manager.appendToGroup("basic", customerOpenAction);
		manager.appendToGroup("basic", customerEditAction);
		manager.appendToGroup("basic", customerDeleteAction);
	}

	@Override
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);
		// The toolbar gets the same group as the context menu except the edit action.
		manager.appendToGroup("basic", customerCreateAction);
		manager.appendToGroup("basic", customerOpenAction);
		manager.appendToGroup("basic", customerDeleteAction);
	}

	public Filter getFilter() {
		return filter;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	@Override
	public Filter getUserFilter() {
		return getFilter();
	}

	public boolean isSearchOnlyMainEmploye() {
		return searchOnlyMainEmploye;
	}
	
	public void setSearchOnlyMainEmploye(boolean searchOnlyMainEmploye) {
		this.searchOnlyMainEmploye = searchOnlyMainEmploye;
	}

	@Override
	public UserFilter getSelectedFilter() {
		return null;
	}
	
	@Override
	public void setSelectedFilter(UserFilter filter) {
		
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		// Property and request events matter because the hasProperties and hasRequests criteria
		// depend on them. Each event starts a non-forced, non-interactive refresh, which keeps any
		// earlier "show all" confirmation.
		if(event instanceof PropertyEvent || 
		   event instanceof RequestEvent ||
		   event instanceof CustomerEvent) {
			refresh(false, false);
		}
	}
	
	@Override
	public void createWarnignComposite(Composite body) {
		warning = new Composite(body, SWT.NONE);
		warning.setLayout(new GridLayout(2,false));
		warning.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		warning.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		warning.setVisible(false);
		int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt("com.seldafen.rcp.customer_filter_count");
		warningLabel = new Label(warning, SWT.LEFT);
		warningLabel.setText(String.format("Wyświetlane jest %s "+getFormText(count), count));
		warningLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// The label's FontData is copied into a new bold 11-point Font. That Font is owned here
		// and freed by the dispose listener when the label goes away.
		FontData[] fD = warningLabel.getFont().getFontData();
		fD[0].setHeight(11);
		fD[0].setStyle(SWT.BOLD);
		final Font warningFont = new Font(Display.getDefault(), fD);
		warningLabel.setFont(warningFont);
		warningLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				warningFont.dispose();
			}
		});
		warningLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		Button show = new Button(warning, SWT.PUSH);
		show.setText("Pokaż wszystkich");
		show.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent ev) {
				boolean flag = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
						"Pokaż wszystkich kontrahentów", 
						"UWAGA: Lista kontrahentów do wyświetlenia przekroczy limit określony w ustawieniach programu. Pokazanie pełnej bazy może być czasochłonne. Czy nadał chcesz wyświetlić wszystkie pozycje?\n\nPODPOWIEDŹ: Aby wyświetlić żądanych kontrahentów, bez uwzględnienia limitów filtra w ustawieniach, skorzystaj z wyszukiwarki kontrahentów [F3]"
						);
				// Confirming sets forceConfirm before refreshing, so the new worker skips the
				// capped branch and loads everything through the filter.
				if(flag) {
					forceConfirm = true;
					refresh(false, true);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});		
		parent = body;
	}
	
	@Override
	public void showWarningComposite(boolean visible) {
		// Called from the refresh worker, so all widget work is posted to the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshWarningComposite();
				warning.setVisible(visible);
				// When hidden, the composite is excluded from the GridLayout so it takes no space,
				// and parent.layout(true) reflows the body.
				if(visible) warning.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				else warning.setLayoutData(GridDataFactory.swtDefaults().exclude(!visible).create());
				parent.layout(true);
			}
		});
	}
	
	@Override
	public void refreshWarningComposite() {
		int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt("com.seldafen.rcp.customer_filter_count");
		// Rewrites the label from the current limit preference before every show, so a changed
		// limit appears the next time the bar is displayed.
		warningLabel.setText(String.format("Wyświetlane jest %s ", getFormText(count)));
	}	
}
