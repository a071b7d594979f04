/*
 * Turns CRM task platform events into balloon notices for the session agent. Alarm events list the
 * due tasks the agent may see. INSERT and UPDATE task events reload the task by id through the CRM
 * task DAO and announce either a new assignment or a change made by someone else. Every permission
 * check goes through CrmTaskActivityAdapter.can, so agents who hold only let rights are included.
 * Each notice is built on the SWT display thread with asyncExec, and its links open the task
 * through TaskOpenAction.
 */
package com.seldafen.platform3000.crm.core.utils;

import com.seldafen.platform3000.crm.core.actions.TaskOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.events.CrmTaskAlarmEvent;
import com.seldafen.platform3000.model.events.CrmTaskEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.BalloonInfo;
import com.novocode.naf.swt.custom.Hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public final class TaskAlarmListener implements IPlatformEventListener {

	public TaskAlarmListener() {
	
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof CrmTaskAlarmEvent) {
			fireAlarmEvent((CrmTaskAlarmEvent) event);
		} else if (event instanceof CrmTaskEvent) {
			fireModificationEvent((CrmTaskEvent) event);
		}

	}

	private void fireModificationEvent(CrmTaskEvent event) {
		try {
			// The task is fetched again by id instead of being taken from the event. A null result
			// ends handling without a notice.
			final CrmTask crmTask = Platform5000UI.getDefault().getCrmTaskDAO()
					.getById(event.getTaskId(), true);
			if (crmTask == null) {
				return;
			}

			// Assignment notice: only for let tasks in which the session agent takes part but is
			// not the owner, and only if the task is readable through either the plain or the let
			// right. The owner is therefore never told about the insert.
			if (event.getType() == CrmTaskEvent.INSERT
					&& crmTask.isLetTask()
					&& crmTask.isAgentInTask(Platform5000UI.getSession()
							.getAgentData())
					&& !crmTask.getOwner().equals(
							Platform5000UI.getSession().getAgentData())
					&& (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_READ,
							crmTask) || CrmTaskActivityAdapter.can(
							ActivityList.CRM_TASK_LET_READ, crmTask))) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						final BalloonInfo bInfo = new BalloonInfo(
								Display.getDefault().getActiveShell(),
								"Nowe zadanie");

						Composite c = bInfo.getParent();
						Label lb = new Label(c, SWT.WRAP);
						lb.setText("Zostało Ci przydzielone nowe zadanie:");
						lb.setBackground(c.getBackground());
						// Pressing the mouse on the label closes the balloon. The double-click and
						// mouse-up callbacks do nothing.
						lb.addMouseListener(new MouseListener() {

							@Override
							public void mouseDoubleClick(MouseEvent e) {

							}

							@Override
							public void mouseDown(MouseEvent e) {
								bInfo.close();
							}

							@Override
							public void mouseUp(MouseEvent e) {

							}
						});

						final Hyperlink h = new Hyperlink(c, SWT.NONE);
						// TaskTitle gives the title if there is one, then the date and time, then
						// the creator.
						h.setText(new TaskTitle(crmTask).toString());
						h.setBackground(c.getBackground());
						h.setToolTipText("Kliknij, aby wyświetlić zadanie");
						h.addSelectionListener(new SelectionAdapter() {

							@Override
							public void widgetSelected(SelectionEvent e) {
								// The open action is deferred to a later display cycle, after the
								// click handling returns.
								Display.getDefault().asyncExec(new Runnable() {

									@Override
									public void run() {
										TaskOpenAction action = new TaskOpenAction();
										action.setCrmTask(crmTask);
										action.run();

									}
								});
							}
						});

						bInfo.open();
					}
				});
			} else if (event.getType() == CrmTaskEvent.UPDATE
					&& crmTask.isLetTask()
					&& (crmTask.isAgentInTask(Platform5000UI.getSession()
							.getAgentData()) || crmTask.getOwner().equals(
							Platform5000UI.getSession().getAgentData()))
					&& !Platform5000UI.getSession().getAgentData().equals(
							crmTask.getModifyBy())
					&& (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_READ, crmTask) || CrmTaskActivityAdapter.can(
							ActivityList.CRM_TASK_LET_READ, crmTask))) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						final BalloonInfo bInfo = new BalloonInfo(
								Display.getDefault().getActiveShell(),
								"Zmiany w zadaniu");

						Composite c = bInfo.getParent();
						Label lb = new Label(c, SWT.WRAP);
						lb.setText(crmTask.getModifyBy().toString() + " zmienił zadanie:");
						lb.setBackground(c.getBackground());
						lb.addMouseListener(new MouseListener() {

							@Override
							public void mouseDoubleClick(MouseEvent e) {

							}

							@Override
							public void mouseDown(MouseEvent e) {
								bInfo.close();
							}

							@Override
							public void mouseUp(MouseEvent e) {

							}
						});

						final Hyperlink h = new Hyperlink(c, SWT.NONE);
						h.setText(new TaskTitle(crmTask).toString());
						h.setBackground(c.getBackground());
						h.setToolTipText("Kliknij, aby wyświetlić zadanie");
						h.addSelectionListener(new SelectionAdapter() {

							@Override
							public void widgetSelected(SelectionEvent e) {
								Display.getDefault().asyncExec(new Runnable() {

									@Override
									public void run() {
										TaskOpenAction action = new TaskOpenAction();
										action.setCrmTask(crmTask);
										action.run();

									}
								});
							}
						});

						bInfo.open();
					}
				});
			}

		} catch (PlatformDataException e) {
			// Data errors from the DAO are only printed, and no notice is shown.
			e.printStackTrace();
		}
	}

	private void fireAlarmEvent(CrmTaskAlarmEvent event) {
		final List<CrmTask> dueTasks = event.getTasks();
		final List<CrmTask> tasks = new ArrayList<CrmTask>();
		// A null or empty list ends handling without a balloon.
		if (dueTasks == null || dueTasks.size() == 0){
			return;
		}

		for (CrmTask ct : dueTasks) {
			// A due task is kept if the agent can read it and is a participant or the owner, or
			// else if the let-read rule grants it. Because the branches are else-if, a task that
			// matches both rules is added only once.
			if (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_READ, ct)
					&& (ct.isAgentInTask(Platform5000UI.getSession().getAgentData()) || ct
							.getOwner().equals(
									Platform5000UI.getSession().getAgentData()))) {
				tasks.add(ct);
			} else if (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_READ,
					ct)) {
				tasks.add(ct);
			}
		}
		
		if (tasks == null || tasks.size() == 0){
			return;
		}

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				final BalloonInfo bInfo = new BalloonInfo(Display.getDefault()
						.getActiveShell(), "Przypomnienie o zadaniach");

				Composite c = bInfo.getParent();
				// The final loop variable lets each link's listener capture its own task.
				for (final CrmTask ct : tasks) {
					Hyperlink h = new Hyperlink(c, SWT.NONE);
					h.setText(new TaskTitle(ct).toString());
					h.setBackground(c.getBackground());
					h.setToolTipText("Kliknij, aby wyświetlić zadanie");
					h.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									TaskOpenAction action = new TaskOpenAction();
									action.setCrmTask(ct);
									action.run();

								}
							});
						}
					});
				}

				// Opened after every task link has been added.
				bInfo.open();
			}
		});
	}
}
