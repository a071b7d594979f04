/*
 * Listens for platform events and ignores every type except CrmEventAlarmEvent. For those, it
 * shows a reminder balloon that lists the due CRM events the user may read, with each one as a
 * link that opens the event. The permission filtering runs on the calling thread. The widgets are
 * built later on the SWT display thread.
 */
package com.seldafen.platform3000.crm.core.utils;

import com.seldafen.platform3000.crm.core.actions.EventOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.events.CrmEventAlarmEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.BalloonInfo;
import com.novocode.naf.swt.custom.Hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class EventAlarmListener implements IPlatformEventListener {

	
	public EventAlarmListener(){
		
	}
	
	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof CrmEventAlarmEvent){
			fireAlarmEvent((CrmEventAlarmEvent) event);
		}
	}
	
	private void fireAlarmEvent(CrmEventAlarmEvent event){
		final List<CrmEvent> dueEvents = event.getEvents();
		final List<CrmEvent> events = new ArrayList<CrmEvent>();
		// A null or empty list ends handling and shows no balloon.
		if (dueEvents == null || dueEvents.size() == 0){
			return;
		}
		
		// Events without CRM_EVENT_READ for this user are dropped. If none are left, nothing is
		// shown.
		for (CrmEvent ce : dueEvents){
			if (Platform5000UI.can(ActivityList.CRM_EVENT_READ, ce)){
				events.add(ce);
			}
		}
		
		if (events == null || events.size() == 0){
			return;
		}
		
		// SWT widgets may only be created on the display thread, so building the balloon is queued
		// with asyncExec and this method returns at once.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				final BalloonInfo bInfo = new BalloonInfo(Display.getDefault().getActiveShell(), "Przypomnienie o zdarzeniach");
				Composite c = bInfo.getParent();
				for (CrmEvent ce : events){
					// Each link's listener captures this final copy, so every link opens its own
					// event and not the loop variable.
					final CrmEvent event = ce;
					Hyperlink h = new Hyperlink(c, SWT.NONE);
					h.setText("Zdarzenie z dnia " +  DatePreference.getDefault().getDateAndTime(event.getDate()));
					h.setBackground(c.getBackground());
					h.setToolTipText("Kliknij, aby wyświetlić zdarzenie");
					h.addSelectionListener(new SelectionAdapter() {
						
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Opening is queued again, so the action runs only after the selection
							// event has returned.
							Display.getDefault().asyncExec(new Runnable() {
								
								@Override
								public void run() {
									EventOpenAction action = new EventOpenAction();
									action.setCrmEvent(event);
									action.run();
								}
							});
						}
					});
				}
				// Opened only after all the links have been added to its parent.
				bInfo.open();
			}
		});

	}

}
