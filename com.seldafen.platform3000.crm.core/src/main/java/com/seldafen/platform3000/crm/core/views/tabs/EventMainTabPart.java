/*
 * Builds an abstract editor tab that lists CRM events in a checkable table, with a toolbar and a
 * right-click menu for adding, editing, searching, refreshing and choosing columns.
 * createTabControl creates the widgets in a fixed order: toolbar, summary label, table viewer,
 * column bindings, column selector and popup menu, and then it starts the first load. refresh
 * fetches events on a background thread and keeps those the user may read that also match
 * filterDepartments. It then hands the resulting list to the table on the UI thread. Table
 * selection sets currentEvent, which the edit and open actions read and which enables or disables
 * the popup menu items.
 */
package com.seldafen.platform3000.crm.core.views.tabs;

import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.platform3000.crm.core.actions.EventOpenAction;
import com.seldafen.platform3000.crm.core.actions.EventSearchAction;
import com.seldafen.platform3000.crm.core.actions.RefreshEventTabList;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.binding.NumericBinding;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.RowStyleAdapter;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

public abstract class EventMainTabPart implements IEditorTab {

	private IEditorView editor;
	private Composite parent;

	private ToolBar toolbar;
	private Label fSummary;

	private MTableViewer fEventList;

	private ICurrencyManager cms;
	/**
	 * Replaced by a new list on each completed refresh rather than cleared, and that same list
	 * becomes the viewer input.
	 */
	protected ArrayList<CrmEvent> eventList = null;
	/**
	 * Passed to the event DAO's getAll on every refresh, so changes take effect on the next
	 * refresh.
	 */
	protected Filter filter = new Filter();
	/**
	 * Null or empty means events are not restricted by department.
	 */
	private List<AgencyDepartment> filterDepartments = null;
	private MColumnSelector columnSelector = null;
	/**
	 * Key handed to MColumnSelector when the tab control is built.
	 */
	private String tableID = null;
	/**
	 * Volatile because the UI thread reassigns it while a worker thread compares it with itself to
	 * learn whether it is still the latest refresh.
	 */
	private volatile Thread refreshThread = null;
	/**
	 * First element of the table selection, or null when nothing usable is selected.
	 */
	private CrmEvent currentEvent;
	private MenuItem editMenuItem;

	/**
	 * These three stay null when the subclass is the matching entity tab, because createPopupMenu
	 * skips creating them, so callers must null-check.
	 */
	protected MenuItem openPropertyMenuItem;
	protected MenuItem openRequestMenuItem;
	protected MenuItem openCustomerMenuItem;

	/**
	 * tableID is used only later, when createTabControl builds the column selector.
	 */
	public EventMainTabPart(String tableID) {
		this.tableID = tableID;
	}

	@Override
	public void dispose() {
		// A refresh still running is interrupted and its result dropped, so it does not fill the list of a closed tab.
		if (refreshThread != null) {
			if (refreshThread.isAlive()) {
				refreshThread.interrupt();
			}
		}
		// Clearing the field makes a worker still fetching fail its refreshThread != this check,
		// so it returns without touching eventList or the table.
		refreshThread = null;
	}

	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		// Order matters: bindColumns needs fEventList to exist, the column selector needs the
		// bound columns, and setCurrentEvent(null) runs after createPopupMenu so the edit and open
		// items start disabled.
		this.editor = editor;
		this.parent = parent;

		this.parent.setLayout(new GridLayout(1, false));

		toolbar = new ToolBar(parent, SWT.FLAT);
		toolbar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		editor.getToolkit().adapt(toolbar);
		fillToolbar();

		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		fSummary = new Label(client, SWT.NONE);
		fSummary.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		editor.getToolkit().adapt(client);

		fEventList = new MTableViewer(parent, SWT.FLAT | SWT.CHECK);
		// The minimum width is taken from the parent's bounds at creation time and is not updated
		// afterwards.
		fEventList.getTable().setLayoutData(GridDataFactory.fillDefaults().minSize(parent.getBounds().width, 100).grab(true, true).create());

		// Only when the editor is a ViewPart does the table become the site's selection provider,
		// letting other workbench parts observe its selection.
		if(getEditor() instanceof ViewPart) {
			ViewPart e = (ViewPart)getEditor();
			e.getSite().setSelectionProvider(fEventList);
		}

		bindColumns();
		columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(getViewer().getTable());

		// An empty input gives the table no rows until the first refresh delivers data.
		fEventList.setInput(new ArrayList<Object>());

		createPopupMenu();

		setCurrentEvent(null);

		parent.layout();

		// The initial load is triggered last, once the table, summary label and menus all exist.
		new RefreshEventTabList(this, true).run();

	}

	/**
	 * Called with the type picked from the toolbar drop-down menu or the popup submenu, and with
	 * CRM_EVENT_PRESENTATION when the main part of the add button is clicked.
	 */
	public abstract void addEventAction(CrmEventType type);

	private void fillToolbar() {

		// Built once and shown by the arrow listener below, and parented to whichever shell is
		// active when the toolbar is filled.
		final Menu typeMenu = new Menu(Display.getDefault().getActiveShell(), SWT.POP_UP);

		for(int i=0; i<CrmEventTypeList.ALL.length; i++) {
			MenuItem item = new MenuItem(typeMenu, SWT.PUSH);
			item.setText(CrmEventTypeList.ALL[i].getName());
			// The event type rides on the item as data, so the same listener code serves every
			// type entry.
			item.setData(CrmEventTypeList.ALL[i]);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = ((MenuItem)e.widget);
					if(item.getData() != null) {
						addEventAction((CrmEventType)item.getData());
					}
				}
			});
		}


		// Both listeners on this drop-down item receive every selection: this one ignores clicks
		// on the arrow, and the one below handles only the arrow.
		ToolItem addEvent = new ToolItem (toolbar, SWT.DROP_DOWN);
		addEvent.setToolTipText("Dodaj zdarzenie");
		addEvent.setImage(Platform5000UI.createImage(toolbar, "images/add.png"));
		addEvent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(e.detail != SWT.ARROW) {
					addEventAction(CrmEventTypeList.CRM_EVENT_PRESENTATION);
				}
			}
		});

		// the arrow part of the drop-down item opens the event type menu
		addEvent.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if (event.detail == SWT.ARROW) {
					// The menu is placed under the item's bottom-left corner; for bounds x=40,
					// y=0, height=22 the point (40,22) is converted from toolbar to display
					// coordinates.
					Rectangle rect = addEvent.getBounds();
					Point pt = new Point(rect.x, rect.y + rect.height);
					pt = toolbar.toDisplay(pt);
					typeMenu.setLocation(pt.x, pt.y);
					typeMenu.setVisible(true);
				}
			}
		});


		ToolItem editEvent = new ToolItem (toolbar, SWT.FLAT);
		editEvent.setToolTipText("Edytuj zdarzenie");
		editEvent.setImage(Platform5000UI.createImage(toolbar, "images/edit.png"));
		editEvent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Without a current event the button does nothing.
				if(getCurrentEvent() == null) return;
				EventOpenAction action = new EventOpenAction(EventMainTabPart.this);
				action.setCrmEvent(getCurrentEvent());
				action.run();
			}
		});

		new ToolItem(toolbar, SWT.SEPARATOR);

		ToolItem searchEvents = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		searchEvents.setToolTipText("Wyszukaj zdarzenia");
		searchEvents.setImage(Platform5000UI.createImage(toolbar, "images/search.png"));
		searchEvents.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new EventSearchAction(EventMainTabPart.this).run();
			}
		});

		new ToolItem(toolbar, SWT.SEPARATOR);

		ToolItem refreshList = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		refreshList.setToolTipText("Odśwież listę zdarzeń");
		refreshList.setImage(Platform5000UI.createImage(toolbar, "images/refresh.png"));
		refreshList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new RefreshEventTabList(EventMainTabPart.this, true).run();
			}
		});

		ToolItem columnSelectorItem = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		columnSelectorItem.setToolTipText("Wybierz kolumny");
		columnSelectorItem.setImage(Platform5000UI.createImage(toolbar, "images/select_columns.png"));
		columnSelectorItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				columnSelector.select();
			}
		});

	}

	/**
	 * Binds nine columns, then the row style, the selection listener and the double-click
	 * listener; cms is fetched here because the cost column reads it on every cell.
	 */
	protected void bindColumns() {

		cms = Platform5000UI.getDefault().getCurrencyManagerService();

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Rezultat", SWT.NONE) {
			@Override
			public Object getValue(CrmEvent item) {
				return item.getResult() != null ? item.getResult().getValue() : "";
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Opis rezultatu", SWT.NONE) {
			@Override
			public Object getValue(CrmEvent item) {
				if(item.getResultDesc() != null) {
					// Only the first line of the description is shown; "Call back\r\nlater" splits
					// at \n into "Call back\r", and the replace leaves "Call back".
					return item.getResultDesc().split("\n")[0].replace("\r", "");
				} else {
					return "";
				}
			}
		});

		getViewer().bindColumn(new NumericBinding<CrmEvent>("Koszt", "price", "zł", SWT.RIGHT) {
			@Override
			public Object getValue(CrmEvent item) {
				// A missing price yields null rather than an empty string.
				if(item.getPrice() == null) return null;

				// Prices already in the default currency are shown as is; other currencies go
				// through cms.convert to the default currency.
				if(item.getPrice().getCurrency().equals(cms.getDefault())) {
					return item.getPrice().getValue();
				} else {
					Price p = cms.convert(item.getPrice(), cms.getDefault());
					return p != null ? p.getValue() : item.getPrice();
				}
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Alarm", SWT.NONE) {
			// Text and value are separate: the cell shows the date formatted by DatePreference,
			// while getValue keeps the raw date object.
			public String getText(CrmEvent item) {
				return item.getAlarm() != null ? DatePreference.getDefault().getDateAndTime(item.getAlarm()) : "";
			}

			@Override
			public Object getValue(CrmEvent item) {
				return item.getAlarm();
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Utworzone automatycznie", SWT.NONE) {
			@Override
			public Object getValue(CrmEvent item) {
				return item.isAutomaticEvent() ? "tak" : "nie";
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Data dodania", SWT.NONE) {
			public String getText(CrmEvent item) {
				return item.getCreatedDate() != null ? DatePreference.getDefault().getDateAndTime(item.getCreatedDate()) : "";
			}

			@Override
			public Object getValue(CrmEvent item) {
				return item.getCreatedDate();
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Dodał", SWT.NONE) {
			@Override
			public Object getValue(CrmEvent item) {
				return item.getCreatedBy() != null ? item.getCreatedBy().toString(): "";
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Data modyfikacji", SWT.NONE) {
			public String getText(CrmEvent item) {
				return item.getModifyDate() != null ? DatePreference.getDefault().getDateAndTime(item.getModifyDate()) : "";
			}

			@Override
			public Object getValue(CrmEvent item) {
				return item.getModifyDate();
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Zmodyfikował", SWT.NONE) {
			@Override
			public Object getValue(CrmEvent item) {
				return item.getModifyBy() != null ? item.getModifyBy().toString(): "";
			}
		});

		// completed events are shown greyed out
		getViewer().setRowStyleProvider(new RowStyleAdapter() {
			@Override
			public Color getForeground(Object o,  int column) {
				if(o instanceof CrmEvent) {
					CrmEvent ce = (CrmEvent)o;
					if(ce.isDone()) {
						return ConvertColor.parse("150,150,150");
					}
				}
				return super.getForeground(o, column);
			}
		});

		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A selection that is not structured leaves currentEvent unchanged; a structured
				// one whose first element is not a CrmEvent, including an empty one, clears it.
				if(event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection)event.getSelection();
					if(selection.getFirstElement() instanceof CrmEvent) {
						setCurrentEvent((CrmEvent)selection.getFirstElement());
					} else {
						setCurrentEvent(null);
					}
				}
			}
		});

		getViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				if(selection.getFirstElement() instanceof CrmEvent) {
					EventOpenAction action = new EventOpenAction(EventMainTabPart.this);
					CrmEvent ce = (CrmEvent)selection.getFirstElement();
					// Double-click opens the event only when the user holds CRM_EVENT_READ for it.
					if(Platform5000UI.can(ActivityList.CRM_EVENT_READ, ce)) {
						action.setCrmEvent(ce);
						action.run();
					}
				}
			}
		});

	}

	/**
	 * The popup is attached to the table itself; its Add submenu repeats the toolbar's list of
	 * event types.
	 */
	private void createPopupMenu() {
		Menu tablePopup = new Menu(fEventList.getTable());
		fEventList.getTable().setMenu(tablePopup);

		MenuItem addEvents = new MenuItem(tablePopup, SWT.CASCADE);
		addEvents.setText("Dodaj");
		addEvents.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/add.png"));
		Menu addEventsSubmenu = new Menu(tablePopup);
		addEvents.setMenu(addEventsSubmenu);

		for(int i=0; i< CrmEventTypeList.ALL.length; i++) {
			MenuItem item = new MenuItem(addEventsSubmenu, SWT.NONE);
			item.setText(CrmEventTypeList.ALL[i].getName());
			item.setData(CrmEventTypeList.ALL[i]);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = ((MenuItem)e.widget);
					if(item.getData() != null) {
						addEventAction((CrmEventType)item.getData());
					}
				}
			});
		}
		editMenuItem = new MenuItem(tablePopup, SWT.NONE);
		editMenuItem.setText("Edytuj zdarzenie");
		editMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/edit.png"));
		editMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(getCurrentEvent() == null) return;
				EventOpenAction action = new EventOpenAction(EventMainTabPart.this);
				action.setCrmEvent(getCurrentEvent());
				action.run();
			}
		});

		new MenuItem(tablePopup, SWT.SEPARATOR);

		MenuItem searchMenuItem = new MenuItem(tablePopup, SWT.NONE);
		searchMenuItem.setText("Szukaj");
		searchMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/search.png"));
		searchMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new EventSearchAction(EventMainTabPart.this).run();
			}
		});

		new MenuItem(tablePopup, SWT.SEPARATOR);

		// A tab that already belongs to a property, request or customer gets no item for opening
		// its own kind of entity.
		if(!(this instanceof PropertyEventTabPart)) {
			openPropertyMenuItem = new MenuItem(tablePopup, SWT.NONE);
			openPropertyMenuItem.setText("Otwórz ofertę");
			openPropertyMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/house.png"));
			openPropertyMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A property id of 0 is treated as no linked property, and the click does
					// nothing.
					if(getCurrentEvent() != null && getCurrentEvent().getPropertyId() != 0) {
						new PropertyOpenAction(getCurrentEvent().getPropertyId()).run();
					} else return;
				}
			});
		}

		if(!(this instanceof RequestEventTabPart)) {
			openRequestMenuItem = new MenuItem(tablePopup, SWT.NONE);
			openRequestMenuItem.setText("Otwórz poszukującego");
			openRequestMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/request.png"));
			openRequestMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// As above, a request id of 0 means no linked request.
					if(getCurrentEvent() != null && getCurrentEvent().getRequestId() != 0) {
						new RequestOpenAction(getCurrentEvent().getRequestId()).run();
					} else return;
				}
			});
		}

		if(!(this instanceof CustomerEventTabPart)) {
			openCustomerMenuItem = new MenuItem(tablePopup, SWT.NONE);
			openCustomerMenuItem.setText("Otwórz kontrahenta");
			openCustomerMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/customer.png"));
			openCustomerMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(getCurrentEvent() != null && getCurrentEvent().getCustomer() != null) {
						new CustomerOpenAction(getCurrentEvent().getCustomer()).run();
					} else return;
				}
			});
		}

		new MenuItem(tablePopup, SWT.SEPARATOR);

		MenuItem refreshMenuItem = new MenuItem(tablePopup, SWT.NONE);
		refreshMenuItem.setText("Odśwież");
		refreshMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/refresh.png"));
		refreshMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new RefreshEventTabList(EventMainTabPart.this, true).run();
			}
		});

		new MenuItem(tablePopup, SWT.SEPARATOR);

		MenuItem columnsMenuItem = new MenuItem(tablePopup, SWT.NONE);
		columnsMenuItem.setText("Kolumny");
		columnsMenuItem.setImage(Platform5000UI.createImage(fEventList.getTable(), "images/select_columns.png"));
		columnsMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				columnSelector.select();
			}
		});

	}

	@Override
	public void setFocus() {}

	@Override
	public void doSave() {}

	@Override
	public String isValid() {
		return null;
	}

	@Override
	public boolean isShowTab(IEditorView editor) {
		// The tab is hidden while the application is offline.
		if(Platform5000UI.getDefault().isOffline()) return false;
		return true;
	}

	public IEditorView getEditor() {
		return editor;
	}

	public Composite getParent() {
		return parent;
	}

	public MTableViewer getViewer() {
		return fEventList;
	}

	/**
	 * Each call starts a new worker thread; the UI is updated before the fetch and again after it,
	 * both times through Display.
	 */
	public void refresh(boolean force) {

		// Any refresh still running is interrupted before a new one starts, so only the latest
		// thread fills eventList and sets the table input.
		if(refreshThread != null) {
			if(refreshThread.isAlive()) {
				refreshThread.interrupt();
			}
		}

		refreshThread = new Thread("eventTabListRefresh") {
			public void run() {

				// syncExec waits until the table is cleared and the loading text shown before the
				// fetch starts.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						setInput(new ArrayList<Object>());
						fSummary.setText("pobieranie danych");
					}
				});

				List<CrmEvent> cel = null;
				boolean loadFailed = false;

				// If the fetch throws, cel stays null and the table ends up empty rather than
				// keeping the old rows, and the summary tells of the error instead of a count.
				try {
					// The fetch runs on the worker thread so the UI thread stays responsive.
					cel = Platform5000UI.getDefault().getCrmEventDAO().getAll(getFilter());
				} catch (PlatformDataException e) {
					e.printStackTrace();
					loadFailed = true;
				}

				// If a newer refresh or dispose replaced refreshThread during the fetch, this
				// thread's result is discarded here.
				if(refreshThread != this) {
					return;
				}

				eventList = new ArrayList<CrmEvent>();

				if(cel != null) {
					for(CrmEvent ce: cel) {
						if(Platform5000UI.can(ActivityList.CRM_EVENT_READ, ce)) {
							// contains relies on CrmEvent equality, so duplicates returned by
							// getAll are listed once; each check scans the whole list.
							if(!eventList.contains(ce)) {
								// with a department filter set, keep only events whose owner belongs to one of the departments
								if(getFilterDepartments() != null && getFilterDepartments().size() > 0) {
									for(AgencyDepartment ad: getFilterDepartments()) {
										// Events whose owner has no department are dropped
										// whenever a department filter is set; with departments
										// [A, B] and the owner in B, the event is added once.
										if(ce.getOwner().getAgencyDepartment() != null) {
											if(ce.getOwner().getAgencyDepartment().equals(ad) && !eventList.contains(ce)) {
												eventList.add(ce);
											}
										}
									}
								} else {
									eventList.add(ce);
								}
							}
						}
					}
				}

				// Copied into an effectively final local so the anonymous Runnable can read it.
				final boolean failed = loadFailed;
				// asyncExec does not wait; inside it, setInput's syncExec already runs on the UI
				// thread, so the input is set before the summary counts the table's rows.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setInput(eventList);
						fSummary.setText(failed ? "błąd pobierania danych" : getListTitle());
					}
				});

			}

		};

		refreshThread.start();

	}

	/**
	 * Wrapped in syncExec so it can be called from any thread; the caller blocks until the viewer
	 * has the new input.
	 */
	protected void setInput(Object input) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				getViewer().setInput(input);
			}
		});
	}

	/**
	 * Returns at most one event, the first element of the selection, and an empty list when no
	 * event is selected.
	 */
	public List<CrmEvent> getSelectedEvents() {
		List<CrmEvent> events = new ArrayList<CrmEvent>();

		CrmEvent ce = null;

		IStructuredSelection selection = (IStructuredSelection)getViewer().getSelection();
		if(selection.getFirstElement() instanceof CrmEvent) {
			ce = ((CrmEvent)selection.getFirstElement());
		}

		if(ce != null) {
			events.add(ce);
		}

		return events;

	}

	/**
	 * The count comes from the table's rows rather than eventList, so it reflects what the viewer
	 * actually shows.
	 */
	private String getListTitle() {
		int size = getViewer().getTable().getItemCount();
		return size + " " + Plural.get(size, "zdarzenie", "zdarzenia", "zdarzeń");
	}

	/**
	 * @return the filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public List<AgencyDepartment> getFilterDepartments() {
		return filterDepartments;
	}

	/**
	 * Takes effect on the next refresh; null or an empty list turns department filtering off.
	 */
	public void setFilterDepartments(List<AgencyDepartment> filterDepartments) {
		this.filterDepartments = filterDepartments;
	}

	/**
	 * @return the currentEvent
	 */
	public CrmEvent getCurrentEvent() {
		return currentEvent;
	}

	/**
	 * @param currentEvent the currentEvent to set
	 */
	public void setCurrentEvent(CrmEvent currentEvent) {
		// Null checks are needed because the menu items may not exist yet or were skipped for this
		// subclass; the open items are enabled for any event, even one with no linked entity.
		this.currentEvent = currentEvent;
		if(this.editMenuItem != null)
			this.editMenuItem.setEnabled(this.currentEvent != null);

		if(this.openPropertyMenuItem != null)
			this.openPropertyMenuItem.setEnabled(this.currentEvent != null);

		if(this.openRequestMenuItem != null)
			this.openRequestMenuItem.setEnabled(this.currentEvent != null);

		if(this.openCustomerMenuItem != null)
			this.openCustomerMenuItem.setEnabled(this.currentEvent != null);
	}

}
