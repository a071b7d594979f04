/*
 * Marks the selected events as done. It gathers the selection from the event list view or the
 * event tab it was built with. It keeps only events the user may modify that are neither done nor
 * automatic, warns when none remain, and otherwise hands them to an EventMarkJob that saves them
 * in the background.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.views.EventListView;
import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class EventMarkDoneAction
extends CrmEventAction
implements Runnable {

	/**
	 * Exactly one of view and tabView is set, depending on the constructor used; the other stays
	 * null.
	 */
	private EventListView view;
	private EventMainTabPart tabView;

	/**
	 * Akcja oznacza zaznaczone zdarzenia jako zakonczone
	 * 
	 * @param view
	 */
	public EventMarkDoneAction(EventListView view) {
		super();
		// Starts disabled; setCrmEvent enables it when the assigned event is not done.
		setEnabled(false);
		setId("agencja3000.event.finished");
		setText("Oznacz jako zakończone");
		setDescription("Oznacz zdarzenie jako zakończone");
		setActionDefinitionId("agencja3000.crm.event.edit");
		this.view = view;
	}
	
	/**
	 * Akcja oznacza zaznaczone zdarzenia jako zakonczone
	 * 
	 * @param tabView
	 */
	public EventMarkDoneAction(EventMainTabPart tabView) {
		super();
		setEnabled(false);
		setId("agencja3000.event.finished");
		setText("Oznacz jako zakończone");
		setDescription("Oznacz zdarzenie jako zakończone");
		setActionDefinitionId("agencja3000.crm.event.edit");
		this.tabView = tabView;
	}

	/**
	 * {@inheritDoc}
	 */
	public void run() {
		List<CrmEvent> events = new ArrayList<CrmEvent>();
		List<CrmEvent> selected = null;
		if (view != null) {
			selected = view.getSelected();
		} else {
			if (tabView != null) {
				selected = tabView.getSelectedEvents();
			}
		}
		for (CrmEvent ce : selected) {
			if (Platform5000UI.can(ActivityList.CRM_EVENT_MODIFY, ce) &&
				!ce.isDone() && !ce.isAutomaticEvent()) {
				events.add(ce);
			}
		}
		// With an empty selection, or when every event was filtered out, a warning is shown and no
		// job starts.
		if (events.size() == 0) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnień", "Nie wybrałeś żadnego zdarzenia do edycji lub nie masz uprawnień do usuwania!");
			return;
		}

		// uruchamiam job'a oznaczajacego zdarzenia jako zakonczone
		CrmEvent[] crmEvents = events.toArray(new CrmEvent[events.size()]);
		EventMarkJob job = new EventMarkJob(crmEvents);
		job.schedule();
	}

	/**
	 * @param crmEvent the crmEvent to set
	 */
	@Override
	public void setCrmEvent(CrmEvent crmEvent) {
		super.setCrmEvent(crmEvent);
		// The enabled state follows the assigned event, so a done event disables the action.
		setEnabled(!crmEvent.isDone());
	}
	
}
