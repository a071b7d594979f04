/*
 * Dashboard list part that lists CRM tasks with alarms that the current agent may see, and
 * refreshes itself when the platform signals a task change. The part registers as a platform
 * listener in its constructor and unregisters in dispose. The refresh thread loads alarmed tasks
 * from the DAO, keeps those passing the task permission rules, and finishes with a Polish status
 * message. createClient opens a task on double-click and colours overdue alarms red.
 */
package com.seldafen.platform3000.crm.ui.pro.dashboard;

import com.seldafen.agencja3000.dashboard.views.parts.DashboardListViewPart;
import com.seldafen.agencja3000.dashboard.views.parts.DashboardRefreshThread;
import com.seldafen.platform3000.crm.core.actions.TaskOpenAction;
import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.events.CrmTaskEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class DashboardTaskPart extends DashboardListViewPart implements IPlatformEventListener {

	/**
	 * Listening starts at construction, so task events can request a refresh before the client is
	 * created.
	 */
	public DashboardTaskPart() {
		super();
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
	
	@Override
	public void createClient(Composite parent) {
		super.createClient(parent);
		// Double-click acts on the first selected element only, and only if it is a CrmTask.
		getViewer().getTable().addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selection = (IStructuredSelection)getViewer().getSelection();
				if (selection.getFirstElement() instanceof CrmTask)
					new TaskOpenAction((CrmTask)selection.getFirstElement()).run();
			}
		});
		getViewer().setColorProvider(new IColorProvider(){
			public Color getBackground(Object element) {
				return null;
			}
			// The task alarm is compared with the current time at each colour query, so a row can
			// turn red on the next repaint without reloading.
			public Color getForeground(Object element) {
				if (element instanceof CrmTask) {
					CrmTask task = (CrmTask)element;
					if (task.getTaskAlarm() != null && task.getTaskAlarm().before(new Date()))
						return ConvertColor.parse("255,0,0");
				}
				return null;
			}
		});
	}

	@Override
	public DashboardRefreshThread createRefreshThread() {
		return new DashboardRefreshThread("dashboardTaskRefresh"){
			@Override
			protected void refreshPart() {
				// Each refresh calls startPartRefresh once and finishPartRefresh once; a data
				// error finishes with an empty list and leaves early.
				startPartRefresh("pobieranie zadań", isInteractive());
				List<CrmTask> tasks = null;
				try {
					// A data error is printed and the part reports that loading failed.
					tasks = Platform5000UI.getDefault().getCrmTaskDAO().getAlarms();
				} catch (PlatformDataException e) {
					e.printStackTrace();
					finishPartRefresh(new ArrayList<CrmTask>(), "Błąd pobierania zadań", isInteractive());
					return;
				}
				// A null task list from the DAO yields an empty input and the no-alarms message.
				List<CrmTask> input = new ArrayList<CrmTask>();
				// Because && binds tighter than ||, a task with CRM_TASK_LET_READ is always kept.
				// A task with only CRM_TASK_READ is kept just when the agent is a participant or
				// the owner. A readable task where the agent is neither is dropped.
				if (tasks != null)
					for (CrmTask ct : tasks) {
						// readable own tasks (participant or owner), or tasks the agent may read on behalf of others
						if (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_READ, ct) &&
								(ct.isAgentInTask(Platform5000UI.getSession().getAgentData())
										|| ct.getOwner().equals(Platform5000UI.getSession().getAgentData()))
										|| CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_READ, ct))
							input.add(ct);
					}
				// With two kept tasks, the message is "2", a form chosen by Plural.get for 2, and
				// " z alarmem".
				if (input.size() == 0)
					finishPartRefresh(input, "Nie masz zadań z alarmami", isInteractive());
				else
					finishPartRefresh(input, input.size() + " "
							+ Plural.get(input.size(), "zadanie", "zadania", "zadań") + " z alarmem", isInteractive());
			}
		};
	}
	
	@Override
	public void dispose() {
		// Removing the listener first keeps task events from reaching a disposed part.
		Platform5000UI.getDefault().removePlatformEventListener(this);
		super.dispose();
	}
	
	/**
	 * Only CrmTaskEvent causes a refresh, and every other platform event is ignored.
	 */
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof CrmTaskEvent)
			this.refresh(false, false);
	}

}
