/*
 * Provides the event search command, either as a toolbar drop-down for the event list view or as a
 * plain button for the event tab part. run() takes the current filter of whichever view it serves,
 * adds a default date range if none is set, and edits it in a search dialog. On OK it stores the
 * filter and departments back into that view and triggers its refresh. For the list view,
 * getMenu(Control) builds a two-item menu whose second item clears the filter.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.crm.core.dialogs.EventSearchDialog;
import com.seldafen.platform3000.crm.core.views.EventListView;
import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Calendar;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class EventSearchAction extends Action implements IMenuCreator {
	private EventListView view;

	private EventMainTabPart tabView;

	/**
	 * The single drop-down menu owned by this action; each getMenu(Control) call replaces it, and
	 * dispose() frees it.
	 */
	private Menu fMenu;

	public EventSearchAction(EventListView view, int style) {
		super("Wyszukaj zdarzenia", style);
		init();
		this.view = view;
		// Only the list-view constructors register the drop-down menu, so getMenu(Control) relies
		// on view rather than tabView.
		this.setMenuCreator(this);
	}

	public EventSearchAction(EventListView view) {
		super("Wyszukaj zdarzenia", IAction.AS_DROP_DOWN_MENU);
		init();
		this.view = view;
		this.setMenuCreator(this);
	}

	public EventSearchAction(EventMainTabPart tabView) {
		super("Wyszukaj zdarzenia", IAction.AS_PUSH_BUTTON);
		init();
		// No menu creator is set here, so this form acts as a plain button.
		this.tabView = tabView;
	}

	public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}
	}

	public Menu getMenu(Menu parent) {
		// Returning null offers no cascading submenu form of the drop-down.
		return null;
	}

	public Menu getMenu(Control parent) {
		// The previous menu is disposed before a new one is built so only one exists at a time.
		if (fMenu != null) {
			fMenu.dispose();
		}
		fMenu = new Menu(parent);
		Action searchAction = new Action("Wyszukaj") {
			public void run() {
				EventSearchAction.this.run();
			}
		};
		final Action disbleSearchAction = new Action("Wyłącz filtr") {
			public void run() {
				view.setFilter(null);
				RefreshListHandler.refresh("com.seldafen.agencja3000.crm.event.list");
			}
		};
		this.addActionToMenu(fMenu, searchAction);
		this.addActionToMenu(fMenu, disbleSearchAction);
		// Traced over all cases, the clear item ends up enabled with two or more criteria, or with
		// exactly one that is not named "done"; it stays disabled with no filter, no criteria, or
		// only a "done" criterion.
		if (view.getFilter() == null || view.getFilter().getCriteria().size() <= 1) {
			disbleSearchAction.setEnabled(false);
		}
		if (view.getFilter() == null) {
			disbleSearchAction.setEnabled(false);
		}
		else {
			int type = -1; // 1-niewykonane, 2-wykonane
			if (view.getFilter().getCriteria().size() == 0) {
				disbleSearchAction.setEnabled(false);
			}
			else if (view.getFilter().getCriteria().size() == 1) {
				for (Criteria c : view.getFilter().getCriteria()) {
					if (c.getName().equals("done")) {
						if (c.accept(true)) { // wykonane
							type = 2;
						}
						else { // niewykonane
							type = 1;
						}
					}
				}
				if (type == 1 || type == 2) {
					disbleSearchAction.setEnabled(false);
				}
				else {
					disbleSearchAction.setEnabled(true);
				}
			}
		}
		return fMenu;
	}

	protected void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		// Index -1 appends the item at the end of the menu.
		item.fill(parent, -1);
	}

	public void run() {
		Filter f = null;

		// The list view is preferred when both are set; with neither, the dialog starts from a new
		// empty filter.
		if (view != null) {
			f = view.getFilter();
		}
		else if (tabView != null) {
			f = tabView.getFilter();
		}

		if (f == null) {
			f = new Filter();
		}
		// Without a date criterion the range runs from midnight one calendar month ago to midnight
		// today; e.g. run at 14:20, it ends at 00:00 today and starts at 00:00 on the same day of
		// the previous month.
		Criteria c = f.getCriteria("date");
		if (c == null) {
			Calendar calFrom = Calendar.getInstance();
			calFrom.set(Calendar.HOUR_OF_DAY, 0);
			calFrom.set(Calendar.MINUTE, 0);
			calFrom.set(Calendar.SECOND, 0);
			calFrom.set(Calendar.MILLISECOND, 0);
			calFrom.add(Calendar.MONTH, -1);

			Calendar calTo = Calendar.getInstance();
			calTo.set(Calendar.HOUR_OF_DAY, 0);
			calTo.set(Calendar.MINUTE, 0);
			calTo.set(Calendar.SECOND, 0);
			calTo.set(Calendar.MILLISECOND, 0);
			f.set(Criteria.between("date", calFrom.getTime(), calTo.getTime()));
		}

		EventSearchDialog d = new EventSearchDialog(Display.getDefault().getActiveShell());
		d.setFilter(f);
		if (view != null) {
			d.setFilterDepartments(view.getFilterDepartments());
		}
		else if (tabView != null) {
			d.setFilterDepartments(tabView.getFilterDepartments());
		}
		// The list view is refreshed by its view id, while the tab part is reloaded through a
		// RefreshEventTabList job with force set.
		if (d.open() == Dialog.OK) {
			if (view != null) {
				view.setFilter(d.getFilter());
				view.setFilterDepartments(d.getFilterDepartments());
				RefreshListHandler.refresh("com.seldafen.agencja3000.crm.event.list");
			}
			else if (tabView != null) {
				tabView.setFilter(d.getFilter());
				tabView.setFilterDepartments(d.getFilterDepartments());

				new RefreshEventTabList(tabView, true).run();
			}
		}
	}

	/**
	 * Called from every constructor after super(), so its setText overrides the label passed to
	 * super.
	 */
	public void init() {
		setId("agencja3000.search");
		setText("Wyszukaj");
		setToolTipText("Wyszukaj zdarzenia");
		setDescription("Wyszukaj zdarzenia");
		setActionDefinitionId("agencja3000.search");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/search.png"));
	}
}
