/*
 * Dashboard list part that shows the CRM events with alarms that the current user may read, and
 * refreshes itself whenever the platform signals a CRM event change. The constructor registers the
 * part as a platform listener and dispose unregisters it. createRefreshThread supplies the loading
 * logic: fetch alarms, filter by permission, and finish with a Polish status line. createClient
 * adds a double-click open action and red text for overdue alarms.
 */
package com.seldafen.platform3000.crm.ui.pro.dashboard;

import com.seldafen.agencja3000.dashboard.views.parts.DashboardListViewPart;
import com.seldafen.agencja3000.dashboard.views.parts.DashboardRefreshThread;
import com.seldafen.platform3000.crm.core.actions.EventOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.events.CrmEventEvent;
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

public class DashboardEventPart extends DashboardListViewPart implements IPlatformEventListener {

	/**
	 * Registration happens at construction, before any client exists, so refreshes can be
	 * requested even before createClient runs.
	 */
	public DashboardEventPart() {
		super();
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}

	@Override
	public void createClient(Composite parent) {
		super.createClient(parent);
		// Only the first selected element is opened, and only when it is a CrmEvent; an empty
		// selection does nothing.
		getViewer().getTable().addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selection = (IStructuredSelection)getViewer().getSelection();
				if (selection.getFirstElement() instanceof CrmEvent)
					new EventOpenAction((CrmEvent)selection.getFirstElement()).run();
			}
		});
		getViewer().setColorProvider(new IColorProvider(){
			public Color getBackground(Object element) {
				return null;
			}
			// An alarm earlier than now, for example 9:00 seen at 9:05, gives RGB 255,0,0; a
			// missing or future alarm returns null, keeping the default colour.
			public Color getForeground(Object element) {
				if (element instanceof CrmEvent) {
					CrmEvent event = (CrmEvent)element;
					if (event.getAlarm() != null && event.getAlarm().before(new Date()))
						return ConvertColor.parse("255,0,0");
				}
				return null;
			}
		});
	}

	@Override
	public DashboardRefreshThread createRefreshThread() {
		return new DashboardRefreshThread("dashboardEventRefresh"){
			@Override
			protected void refreshPart() {
				// Every path pairs this start with exactly one finishPartRefresh; the error branch
				// finishes with an empty list and returns.
				startPartRefresh("pobieranie zdarzeń", isInteractive());
				List<CrmEvent> events = null;
				try {
					// A data error is printed and the part reports that loading failed.
					events = Platform5000UI.getDefault().getCrmEventDAO().getAlarms();
				} catch (PlatformDataException e) {
					e.printStackTrace();
					finishPartRefresh(new ArrayList<CrmEvent>(), "Błąd pobierania zdarzeń", isInteractive());
					return;
				}
				// A null DAO result is treated like an empty one, and events failing the
				// CRM_EVENT_READ check are dropped.
				List<CrmEvent> input = new ArrayList<CrmEvent>();
				if (events != null)
					for (CrmEvent ce : events) {
						if (Platform5000UI.can(ActivityList.CRM_EVENT_READ, ce))
							input.add(ce);
					}
				// With three readable events, the message is "3", a word form chosen by Plural.get
				// for 3, and " z alarmem".
				if (input.size() == 0)
					finishPartRefresh(input, "Nie masz zdarzeń z alarmami", isInteractive());
				else
					finishPartRefresh(input, input.size() + " "
							+ Plural.get(input.size(), "zdarzenie", "zdarzenia", "zdarzeń") + " z alarmem", isInteractive());
			}
		};
	}

	@Override
	public void dispose() {
		// Unregistering before the base dispose stops platform events from refreshing a part that
		// is being torn down.
		Platform5000UI.getDefault().removePlatformEventListener(this);
		super.dispose();
	}

	/**
	 * Only CrmEventEvent triggers a refresh, and other platform events are ignored.
	 */
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof CrmEventEvent)
			this.refresh(false, false);
	}

}
