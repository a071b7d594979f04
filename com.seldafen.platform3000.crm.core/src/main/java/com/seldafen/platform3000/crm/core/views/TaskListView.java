/*
 * Shows the user's CRM tasks in a table and loads them on a background thread. refresh builds a
 * Filter from the finish state, fetches tasks through the task DAO, keeps those the user may read
 * that match the department filter, and hands them to finishListRefresh with a count title.
 * Selecting a row pushes the first selected task into the open, edit, delete and event actions,
 * and a double-click runs the open action. Because these listeners and the menus use the action
 * fields, makeActions must have run before the user interacts with the table.
 */
package com.seldafen.platform3000.crm.core.views;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.crm.core.actions.EventCreateFromTaskListAction;
import com.seldafen.platform3000.crm.core.actions.TaskCreateAction;
import com.seldafen.platform3000.crm.core.actions.TaskDeleteAction;
import com.seldafen.platform3000.crm.core.actions.TaskEditAction;
import com.seldafen.platform3000.crm.core.actions.TaskMarkFinishedAction;
import com.seldafen.platform3000.crm.core.actions.TaskMarkUnfinishedAction;
import com.seldafen.platform3000.crm.core.actions.TaskNotifyAction;
import com.seldafen.platform3000.crm.core.actions.TaskOpenAction;
import com.seldafen.platform3000.crm.core.actions.TaskPriorityAction;
import com.seldafen.platform3000.crm.core.actions.TaskSearchAction;
import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.CrmTaskPriorityTypeList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class TaskListView extends ListViewPart implements IFinishStateList {
	public static final String ID = "com.seldafen.agencja3000.crm.task.list";

	/**
	 * Starts at UNFINISHED, so the first refresh shows only tasks under 100 percent complete; any
	 * value other than UNFINISHED or FINISHED shows every task.
	 */
	private int finishState = UNFINISHED;
	
	/**
	 * Created by refresh when null; each refresh replaces only its completePercent criterion, so
	 * other criteria carry over between refreshes.
	 */
	private Filter filter;
	/**
	 * Null or empty means no department restriction in refresh.
	 */
	private List<AgencyDepartment> filterDepartments;
	
	private TaskCreateAction taskCreateAction;
	private TaskOpenAction taskOpenAction;
	private TaskEditAction taskEditAction;
	private TaskDeleteAction taskDeleteAction;
	
	/**
	 * The first goes on the toolbar, the push-button variant into the context menu's filter group.
	 */
	private TaskSearchAction taskSearchAction1, taskSearchAction2;
	
	private TaskMarkFinishedAction markFinishedAction;
	private TaskMarkUnfinishedAction markUnfinishedAction;
	private TaskNotifyAction taskNotifyAction;
	private EventCreateFromTaskListAction eventCreateAction;
	
	/**
	 * Volatile because the UI thread writes it in refresh and dispose while the running refresh
	 * thread reads it to detect that it has been superseded.
	 */
	private volatile Thread refreshThread;
	
	
	public TaskListView() {
		super();
		// An agent without a department leaves filterDepartments null, so every readable task is
		// shown.
		if(Platform5000UI.getSession().getAgentData().getAgencyDepartment() != null) {
			this.filterDepartments = new ArrayList<AgencyDepartment>();
			filterDepartments.add(Platform5000UI.getSession().getAgentData().getAgencyDepartment());		
		}
	}
	
	
	
	@Override
	public void dispose() {
		if(refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		// Clearing the field makes a still-running refresh thread fail its refreshThread != this
		// check, so it never delivers results to the disposed view.
		refreshThread = null;
		super.dispose();
	}



	@Override
	protected void createFormControls(Composite body) {
		super.createFormControls(body);		
		
		getViewer().getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Opens whichever task the selection listener last passed to the action.
				taskOpenAction.run();
			}
		});
		
		// Captured once so tasks matching no colour rule keep the table's original colours.
		final Color defaultForegound = getViewer().getControl().getForeground();
		final Color defaultBackground = getViewer().getControl().getBackground();
		
		getViewer().setColorProvider(new IColorProvider() {
			
			public Color getForeground(Object element) {
				
				if(element instanceof CrmTask) {
					
					CrmTask ct = (CrmTask)element;
					
					// All three dates are cut to midnight so the test compares calendar days; a
					// task from Monday 15:00 to Wednesday 09:00 is blue on Tuesday and also on
					// Wednesday evening, since Wednesday 00:00 equals the end date.
					Calendar checkDate = Calendar.getInstance();
					checkDate.set(Calendar.HOUR_OF_DAY, 0);
					checkDate.set(Calendar.MINUTE, 0);
					checkDate.set(Calendar.SECOND, 0);
					checkDate.set(Calendar.MILLISECOND, 0);
					
					Calendar startDate = Calendar.getInstance();
					startDate.setTime(ct.getTaskDate());
					startDate.set(Calendar.HOUR_OF_DAY, 0);
					startDate.set(Calendar.MINUTE, 0);
					startDate.set(Calendar.SECOND, 0);
					startDate.set(Calendar.MILLISECOND, 0);
					
					Calendar endDate = Calendar.getInstance();
					// A task without an end date counts as a one-day task on its start date.
					endDate.setTime(ct.getTaskEndDate() != null ? ct.getTaskEndDate() : ct.getTaskDate());
					endDate.set(Calendar.HOUR_OF_DAY, 0);
					endDate.set(Calendar.MINUTE, 0);
					endDate.set(Calendar.SECOND, 0);
					endDate.set(Calendar.MILLISECOND, 0);
					
					// The branch order sets precedence: done (grey) beats high or very high
					// priority (red), which beats running today (blue), so a finished urgent task
					// shows grey.
					if(ct.isDone()){
						return ConvertColor.parse("150,150,150");
					}else if(ct.getPriority() != null && (ct.getPriority().getId() == CrmTaskPriorityTypeList.CRM_PRIORITY_HIGH.getId() || 
							ct.getPriority().getId() == CrmTaskPriorityTypeList.CRM_PRIORITY_VERY_HIGH.getId())){
						return ConvertColor.parse("255,0,0");					
					}else if((checkDate.equals(startDate) || checkDate.after(startDate)) && 
							(checkDate.equals(endDate) || checkDate.before(endDate))){
						return ConvertColor.parse("0,0,255");
					}				
				}
				
				return defaultForegound;
			}

			public Color getBackground(Object element) {
				return defaultBackground;
			}
		});
		
		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if(event.getSelection() instanceof IStructuredSelection) {
					
					IStructuredSelection selection = (IStructuredSelection)event.getSelection();
					
					// Only the first selected element feeds these single-task actions; if it is
					// not a CrmTask the actions keep the previously selected task.
					if(selection.getFirstElement() instanceof CrmTask) {
						CrmTask ct = (CrmTask)selection.getFirstElement();
						taskOpenAction.setCrmTask(ct);
						taskEditAction.setCrmTask(ct);
						taskDeleteAction.setCrmTask(ct);
						
						eventCreateAction.setGoalDesc(ct.getDesc());
						eventCreateAction.setTaskId(ct.getId());
					}
				}
			}
		});
		
	}

	/**
	 * Interrupts any refresh still running before starting a new one, so only the latest thread
	 * fills the list. The new thread filters, loads and permission-checks the tasks off the UI
	 * thread, then hands the result to finishListRefresh.
	 */
	public void refresh(final boolean _ignoreCache, final boolean _progress) {
		// The interrupt is only a signal; a superseded thread is stopped from publishing by the
		// refreshThread != this check near its end.
		if(refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		
		refreshThread = new Thread("taskListRefresh") {
			@Override
			public void run() {
				startListRefresh(_progress);
				
				List<CrmTask> list = new ArrayList<CrmTask>();
				List<CrmTask> loaded = null;
				
				// dzialajace + nie dzialajace + kryteria
				if(getFilter() == null){
					setFilter(new Filter());
				}
				
				// Removing the old criterion before adding the new one stops switching states from
				// stacking conflicting completePercent conditions.
				getFilter().remove("completePercent");
				
				if(getFinishState() == UNFINISHED){
					// Less than 100 and at least 100 split tasks into two disjoint sets with no
					// gap.
					getFilter().set(Criteria.lt("completePercent", 100));	
					log.debug("Wyświetlam niezakończone zadania");
				}else if(getFinishState() == FINISHED){
					getFilter().set(Criteria.gtEq("completePercent", 100));
					log.debug("Wyświetlam zakończone zadania");
				}else{
					log.debug("Wyświetlam wszystkie zadania");
				}
				
				getFilter().setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
				
				// If the DAO call fails, loaded stays null and the refresh still finishes with an
				// empty list, titled with a loading error instead of a count.
				String errorText = null;
				try {
					loaded = Platform5000UI.getDefault().getCrmTaskDAO().getAll(getFilter());
				} catch (PlatformDataException e) {
					e.printStackTrace();
					errorText = "Błąd pobierania zadań";
				}

				// dodawanie listy
				if(loaded != null) {
					for(CrmTask ct : loaded) {
						boolean add = false;
						
						// A task is kept when the user has either the direct read or the delegated
						// read activity on it.
						if(CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_READ, ct) ||
								CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_READ, ct)) {
							add = true;
						}
						
						if(add) {
							// With departments set, a task is kept when any assigned agent or its
							// creator belongs to any listed department; the contains checks stop a
							// task matching several times from being added twice.
							if(getFilterDepartments() != null && getFilterDepartments().size() > 0) {
								
								for(AgencyDepartment ad : getFilterDepartments()) {
									for(Agent a : ct.getAgents()) {
										if(a.getAgencyDepartment() != null && a.getAgencyDepartment().equals(ad) &&
												!list.contains(ct)) {
											list.add(ct);
										}
									}
									
									if(ct.getCreatedBy().getAgencyDepartment() != null &&
											ct.getCreatedBy().getAgencyDepartment().equals(ad) && !list.contains(ct)) {
										list.add(ct);
									}
								}
							} else {
								list.add(ct);
							}
						}
					}	
				}
				
				// A thread replaced by a newer refresh, or by dispose, drops its results here.
				if(refreshThread != this) {
					return;
				}
				// On a DAO failure the error text replaces the count title, and the list is empty.
				finishListRefresh(list, errorText != null ? errorText : getFormText(list.size()), getPartName(), _progress);
			}
		};
		
		refreshThread.start();
	}

	// tytul w naglowku widoku
	private String getFormText(int _count) {
		StringBuffer title = new StringBuffer();
		
		title.append(_count + " " + Plural.get(_count, "zadanie", "zadania", "zadań"));
		
		if(getFinishState() == UNFINISHED){
			title.append(" (niezakończone" + (hasFilter() ? ", filtrowanie" : "") + ")");
		}else if(getFinishState() == FINISHED){
			title.append(" (zakończone" + (hasFilter() ? ", filtrowanie" : "") + ")");
		}else{
			title.append(" (wszystkie" + (hasFilter() ? ", filtrowanie" : "") + ")");
		}
		
		return title.toString();
	}

	/**
	 * Ignores completePercent because refresh always sets it for the finish state; true only if at
	 * least one other criterion exists, so a filter holding just completePercent < 100 reports
	 * false.
	 */
	private boolean hasFilter() {
		if(getFilter() == null) return false;
		
		int count = 0;
		for(Criteria c : getFilter().getCriteria()){
			if("completePercent".equals(c.getName())){
				continue;
			}else{
				count++;
			}
		}
		
		if(count > 0) return true;
		
		return false;
	}

	@Override
	protected void makeActions() {		
		// Creates every action field that the listeners, toolbar and context menu rely on.
		super.makeActions();
		
		taskCreateAction = new TaskCreateAction();
		registerAction(taskCreateAction);
		
		taskOpenAction = new TaskOpenAction();
		registerAction(taskOpenAction);
		
		taskEditAction = new TaskEditAction();
		registerAction(taskEditAction);
		
		taskDeleteAction = new TaskDeleteAction(this);
		registerAction(taskDeleteAction);
		
		taskSearchAction1 = new TaskSearchAction(this);
		taskSearchAction2 = new TaskSearchAction(this, IAction.AS_PUSH_BUTTON);
		registerAction(taskSearchAction1);
		
		markFinishedAction = new TaskMarkFinishedAction();
		registerAction(markFinishedAction);
		
		markUnfinishedAction = new TaskMarkUnfinishedAction();
		registerAction(markUnfinishedAction);
		
		taskNotifyAction = new TaskNotifyAction();
		registerAction(taskNotifyAction);
		
		eventCreateAction = new EventCreateFromTaskListAction();
		registerAction(eventCreateAction);
	}

	@Override
	protected void fillContextMenu(IMenuManager _manager) {
		super.fillContextMenu(_manager);
		
		_manager.appendToGroup("basic", taskCreateAction);
		_manager.appendToGroup("basic", taskOpenAction);
		_manager.appendToGroup("basic", taskDeleteAction);
		
		_manager.appendToGroup("filter", taskSearchAction2);
		
		_manager.appendToGroup("additions", eventCreateAction);
		
		// Selection may be null; the counting below then leaves all counters at zero.
		List<CrmTask> tasks = getSelected();
		
		int finished = 0;
		int unfinished = 0;
		// Stays true only if every selected task was created by the current agent; the notify
		// entry below also requires a non-empty selection.
		boolean oneAuthor = true;
		
		if(tasks != null){
			for(CrmTask ct : tasks){
				if(ct.isDone()){
					finished++;
				}else{
					unfinished++;
				}
				
				if(!ct.getCreatedBy().equals(Platform5000UI.getSession().getAgentData())){
					oneAuthor = false;
				}
			}
		}
		
		// A mixed selection shows both mark entries, each given the whole selection list.
		if(finished > 0){
			markUnfinishedAction.setTasks(tasks);
			_manager.appendToGroup("additions", markUnfinishedAction);
		}
		
		if(unfinished > 0){
			markFinishedAction.setTasks(tasks);
			_manager.appendToGroup("additions", markFinishedAction);
		}
		
		// Null when nothing is selected, in which case the submenu is skipped.
		MenuManager taskPriority = getTaskPriorityMenu();
		
		if(taskPriority != null){
			_manager.appendToGroup("additions", taskPriority);
		}
		
		if(tasks != null && tasks.size() > 0 && oneAuthor){
			taskNotifyAction.setTasks(tasks);
			_manager.appendToGroup("additions", taskNotifyAction);
		}
	}

	@Override
	protected void fillToolbar(IContributionManager _manager) {
		super.fillToolbar(_manager);
		
		_manager.appendToGroup("basic", taskCreateAction);
		_manager.appendToGroup("basic", taskOpenAction);
		_manager.appendToGroup("basic", taskDeleteAction);
		_manager.appendToGroup("basic", taskSearchAction1);
		
	}
	
	/**
	 * Builds new priority actions each time the menu is filled, one per entry of PRIORITY_LIST,
	 * and returns null for an empty or null selection.
	 */
	protected MenuManager getTaskPriorityMenu() {
		List<CrmTask> tasks = getSelected();
		TaskPriorityAction priorityAction;

		if(tasks == null || tasks.size() == 0) return null;
		
		MenuManager submenu = new MenuManager("Priorytet zadania");
		
		for(int i = 0, j = CrmTaskPriorityTypeList.PRIORITY_LIST.length; i < j; i++){
			priorityAction = new TaskPriorityAction(this, CrmTaskPriorityTypeList.PRIORITY_LIST[i]);
			submenu.add(priorityAction);
			
			// A checkmark appears only for a single selection whose priority id matches; with
			// several tasks nothing is checked because they may differ.
			if(tasks.size() == 1){
				if(tasks.get(0).getPriority() != null && tasks.get(0).getPriority().getId() == CrmTaskPriorityTypeList.PRIORITY_LIST[i].getId()){
					priorityAction.setChecked(true);
				}
			}
		}
		
		return submenu;
	}

	public Filter getFilter() {
		return filter;
	}
	/**
	 * The refresh thread also reads and mutates this object, and creates one when it is null.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}



	public List<AgencyDepartment> getFilterDepartments() {
		return filterDepartments;
	}



	/**
	 * Takes effect on the next refresh; null or an empty list disables department filtering.
	 */
	public void setFilterDepartments(List<AgencyDepartment> filterDepartments) {
		this.filterDepartments = filterDepartments;
	}



	/**
	 * Does not refresh the list itself; the new state applies on the next refresh call.
	 */
	public void setFinishState(int finishState) {
		this.finishState = finishState;
	}



	public int getFinishState() {
		return finishState;
	}
	
			
}
