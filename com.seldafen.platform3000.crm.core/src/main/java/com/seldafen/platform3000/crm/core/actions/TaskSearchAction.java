/*
 * A toolbar action with a drop-down menu for searching the task list. Clicking it, or the menu's
 * first item, calls run. run fills in a default task-date range when the filter has none, then
 * opens TaskSearchDialog. On OK it stores the dialog's filter and departments in the view and
 * refreshes the list. The menu's second item clears the view's filter and refreshes.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.crm.core.dialogs.TaskSearchDialog;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Calendar;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class TaskSearchAction extends Action implements IMenuCreator {
	
	private TaskListView view;
	/**
	 * Holds the last drop-down menu built, so dispose and the next getMenu call can release it.
	 */
	private Menu fMenu;
	
	public TaskSearchAction(TaskListView view, int style) {
    super("Wyszukaj zadania", style);
    
    setId("agencja3000.search");
    setText("Wyszukaj");
    setToolTipText("Wyszukaj zadania");
    setDescription("Wyszukaj zadania");
    setActionDefinitionId("agencja3000.search");
    setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/search.png"));
    
    this.view = view;
    
    setMenuCreator(this);
	}
	
	public TaskSearchAction(TaskListView view) {
		this(view, AS_DROP_DOWN_MENU);
	}
	
	public void dispose() {
		if (fMenu != null) {
		  fMenu.dispose();
		  fMenu= null;
		}		
	}

	public Menu getMenu(Menu parent) {
		// Returns null, so no cascading menu is offered when the action is placed inside another
		// menu.
		return null;
	}

	public Menu getMenu(Control parent) {
		if (fMenu != null) {
		  fMenu.dispose();
		}
		// The menu is rebuilt on every open, so the clear-filter item's enabled state follows the
		// view's current filter.
		fMenu= new Menu(parent);
		
		Action searchAction = new Action("Wyszukaj") { 
			public void run() {
				TaskSearchAction.this.run();
			}
		};
		Action disbleSearchAction = new Action("Wyłącz filtr") { 
			public void run() {
				view.setFilter(null);
				RefreshListHandler.refresh("com.seldafen.agencja3000.crm.task.list");
			}
		};
		
		addActionToMenu(fMenu, searchAction);
		addActionToMenu(fMenu, disbleSearchAction);
		
		disbleSearchAction.setEnabled(view.getFilter()!=null);
		
		return fMenu;
	}

	protected void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item= new ActionContributionItem(action);
		// An index of -1 makes fill append the item at the end of the menu.
		item.fill(parent, -1);
	}
	
	public void run() {
		Filter f = null;
		if (view!=null) f = view.getFilter();
		if (f==null) f = new Filter();
		
		Criteria c = f.getCriteria("taskDate");
		// Both ends are set to midnight and the start is moved back one month. A search at 14:30
		// on the 15th therefore gets a range from midnight on the 15th of the previous month to
		// midnight on the 15th.
		if (c==null) {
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
			
			f.set(Criteria.between("taskDate", calFrom.getTime(), calTo.getTime()));
		}
		
		TaskSearchDialog d = new TaskSearchDialog(Display.getDefault().getActiveShell());
		d.setFilter(f);
		d.setFilterDepartments(view.getFilterDepartments());
		if (d.open()==TaskSearchDialog.OK) {
			view.setFilter(d.getFilter());
			view.setFilterDepartments(d.getFilterDepartments());
			RefreshListHandler.refresh("com.seldafen.agencja3000.crm.task.list");
		}
	}	

}
