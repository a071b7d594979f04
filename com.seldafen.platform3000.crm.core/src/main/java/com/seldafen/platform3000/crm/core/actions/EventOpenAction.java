/*
 * Lets the user edit a CRM event in a dialog and saves the changes through a background save job.
 * On the UI thread, run() reloads the event from the DAO, builds a summary message, opens the
 * dialog and compares its values field by field with the event. Only when something changed does
 * it copy the values back, stamp the modification and schedule an EventSaveJob. Which constructor
 * was used decides the view the job refreshes afterwards: the tab part, the list view, or neither.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.dialogs.EventDialog;
import com.seldafen.platform3000.crm.core.views.EventListView;
import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

/**
 * Open event
 * 
 * 
 */
public class EventOpenAction extends CrmEventAction implements Runnable {
	/**
	 * Set only by the tab-part constructor; when non-null it is the refresh target passed to the
	 * save job and takes precedence over listView.
	 */
	private EventMainTabPart view;

	private EventListView listView;

	public EventOpenAction(EventMainTabPart view) {
		super();
		setId("agencja3000.crm.open");
		setText("Edytuj zdarzenie");
		setToolTipText("Edytuj wybrane zdarzenie");
		setDescription("Edytuj wybrane zdarzenie");
		setActionDefinitionId("agencja3000.edit");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/edit.png")); //$NON-NLS-1$
		this.view = view;
	}

	public EventOpenAction(EventListView listView) {
		super();
		setId("agencja3000.crm.open");
		setText("Edytuj zdarzenie");
		setToolTipText("Edytuj wybrane zdarzenie");
		setDescription("Edytuj wybrane zdarzenie");
		// The list-view form binds to a different command id than the tab-part form.
		setActionDefinitionId("agencja3000.crm.event.edit");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/edit.png")); //$NON-NLS-1$
		this.listView = listView;
	}

	/**
	 * This constructor and the event constructor leave both views null, so a save made through
	 * them refreshes no view.
	 */
	public EventOpenAction() {
		super();
	}

	public EventOpenAction(CrmEvent crmEvent) {
		super(crmEvent);
	}

	public void run() {
		// The work is posted to the UI thread because it opens a dialog; run() itself returns
		// before the dialog is shown.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (getCrmEvent() == null)
					return;

				try {
					// pobranie zdarzenia
					CrmEvent reloaded = Platform5000UI.getDefault().getCrmEventDAO().getById(getCrmEvent().getId(), true);
					if (reloaded != null) {
						setCrmEvent(reloaded);
					}
				} catch (PlatformDataException e) {
					e.printStackTrace();
				}

				// Builds the dialog message: the type name, an optional activity value, a line
				// break, then the offer and counterparty parts; e.g. an event with an activity and
				// a customer but no property gives "<type>, <activity>\nKontrahent: <customer>".
				StringBuffer b = new StringBuffer();
				b.append(getCrmEvent().getType().getName());
				if (getCrmEvent().getActivity() != null) {
					b.append(", ");
					b.append(getCrmEvent().getActivity().getValue());
				}
				b.append("\n");
				if (getCrmEvent().getPropertyId() != 0 && getCrmEvent().getPropertySecondaryId() != null) {
					b.append("Oferta: " + getCrmEvent().getPropertySecondaryId());
				}

				// The counterparty part appears when there is a customer or a request with a
				// secondary id; the customer wins over the request owner, and the comma is added
				// only if the offer part was written.
				if ((getCrmEvent().getRequestId() != 0 && getCrmEvent().getRequestSecondaryId() != null) || getCrmEvent().getCustomer() != null) {
					if (getCrmEvent().getPropertyId() != 0 && getCrmEvent().getPropertySecondaryId() != null)
						b.append(", ");
					b.append("Kontrahent: ");
					if (getCrmEvent().getCustomer() != null) {
						b.append(getCrmEvent().getCustomer().toString());
					}
					else if (getCrmEvent().getRequestId() != 0
							&& getCrmEvent().getRequestSecondaryId() != null) {
						b.append(getCrmEvent().getRequestOwner().toString());
					}
				}

				EventDialog d = new EventDialog(Display.getDefault().getActiveShell());
				d.setDate(getCrmEvent().getDate());
				d.setAlarm(getCrmEvent().getAlarm());
				d.setDone(getCrmEvent().isDone());
				d.setGoalDesc(getCrmEvent().getGoalDesc());
				d.setResultDesc(getCrmEvent().getResultDesc());
				d.setResult(getCrmEvent().getResult());
				d.setPrice(getCrmEvent().getPrice());
				d.create();
				d.setMessage(b.toString());
				// The dialog is read-only when the user may not modify this event; the same
				// permission check decides later whether anything is saved.
				d.setReadOnly(!Platform5000UI.can(ActivityList.CRM_EVENT_MODIFY, getCrmEvent()));
				d.setAutomaticEvent(getCrmEvent().isAutomaticEvent());
				if (d.open() == Dialog.OK) {
					boolean modified = false;
					// Date and done state count only for non-automatic events. For alarm, result
					// and price, a change in either direction between null and a value counts. For
					// the two descriptions an old empty string replaced by null does not count,
					// e.g. goalDesc "" with the dialog returning null leaves modified false.
					if ((!getCrmEvent().isAutomaticEvent() && !getCrmEvent().getDate().equals(
							d.getDate()))
							|| (getCrmEvent().getAlarm() == null && d.getAlarm() != null)
							|| (getCrmEvent().getAlarm() != null && d.getAlarm() == null)
							|| (getCrmEvent().getAlarm() != null && d.getAlarm() != null && !getCrmEvent()
									.getAlarm().equals(d.getAlarm()))
							|| (!getCrmEvent().isAutomaticEvent() && getCrmEvent()
									.isDone() != d.isDone())
							|| (getCrmEvent().getGoalDesc() == null && d.getGoalDesc() != null)
							|| (getCrmEvent().getGoalDesc() != null
									&& !"".equals(getCrmEvent().getGoalDesc()) && d.getGoalDesc() == null)
							|| (getCrmEvent().getGoalDesc() != null && d.getGoalDesc() != null && !getCrmEvent()
									.getGoalDesc().equals(d.getGoalDesc()))
							|| (getCrmEvent().getResultDesc() == null && d.getResultDesc() != null)
							|| (getCrmEvent().getResultDesc() != null
									&& !"".equals(getCrmEvent().getResultDesc()) && d.getResultDesc() == null)
							|| (getCrmEvent().getResultDesc() != null && d.getResultDesc() != null && !getCrmEvent()
									.getResultDesc().equals(d.getResultDesc()))
							|| (getCrmEvent().getResult() == null && d.getResult() != null)
							|| (getCrmEvent().getResult() != null && d.getResult() == null)
							|| (getCrmEvent().getResult() != null && d.getResult() != null && !getCrmEvent()
									.getResult().equals(d.getResult()))
							|| (getCrmEvent().getPrice() == null && d.getPrice() != null)
							|| (getCrmEvent().getPrice() != null && d.getPrice() == null)
							|| (getCrmEvent().getPrice() != null && d.getPrice() != null && !getCrmEvent()
									.getPrice().equals(d.getPrice()))) {
						modified = true;
					}

					// With no change nothing is written back, no modify stamp is set and no job is
					// scheduled.
					if (!modified) {
						return;
					}

					// Automatic events keep their stored date and done state; every other edited
					// field is copied.
					if (!getCrmEvent().isAutomaticEvent()) {
						getCrmEvent().setDate(d.getDate());
					}
					getCrmEvent().setAlarm(d.getAlarm());
					if (!getCrmEvent().isAutomaticEvent()) {
						getCrmEvent().setDone(d.isDone());
					}
					getCrmEvent().setGoalDesc(d.getGoalDesc());
					getCrmEvent().setResultDesc(d.getResultDesc());
					getCrmEvent().setResult(d.getResult());
					getCrmEvent().setPrice(d.getPrice());
					getCrmEvent().setModifyDate(new Date());
					getCrmEvent().setModifyBy(Platform5000UI.getSession().getAgentData());
					// If this check fails, the copied values stay on the held event object but no
					// save job is scheduled.
					if (Platform5000UI.can(ActivityList.CRM_EVENT_MODIFY, getCrmEvent())) {
						if (getView() != null) {
							EventSaveJob job = new EventSaveJob(getView(), getCrmEvent());
							job.schedule();
						}
						else if (getListView() != null) {
							EventSaveJob job = new EventSaveJob(getListView(), getCrmEvent());
							job.schedule();
						}
						else {
							EventSaveJob job = new EventSaveJob(getCrmEvent());
							job.schedule();
						}
					}
				}
			}
		});
	}

	/**
	 * @return the listView
	 */
	public EventListView getListView() {
		return listView;
	}

	/**
	 * @return the view
	 */
	public EventMainTabPart getView() {
		return view;
	}
}
