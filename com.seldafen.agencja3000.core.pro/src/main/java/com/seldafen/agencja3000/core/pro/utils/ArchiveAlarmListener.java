/*
 * Listens for platform events and, for archive-alarm events about properties or requests, shows a
 * balloon that lists only the items archived by the logged-in agent. Each listed item is a
 * hyperlink that opens that item. onPlatformEvent picks one of the two fireAlarmEvent overloads by
 * event type, and any other event is ignored. Each overload filters the event's list, returns
 * early when nothing is left, and otherwise queues the balloon on the display thread.
 */
package com.seldafen.agencja3000.core.pro.utils;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyArchiveAlarmEvent;
import com.seldafen.platform3000.model.events.RequestArchiveAlarmEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.BalloonInfo;
import com.novocode.naf.swt.custom.Hyperlink;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class ArchiveAlarmListener implements IPlatformEventListener {

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		// The two type checks run in order, and an event that matches neither falls through with
		// no effect.
		if (event instanceof PropertyArchiveAlarmEvent) {
			fireAlarmEvent((PropertyArchiveAlarmEvent) event);
		} else if (event instanceof RequestArchiveAlarmEvent) {
			fireAlarmEvent((RequestArchiveAlarmEvent) event);
		}
	}

	private void fireAlarmEvent(final PropertyArchiveAlarmEvent event) {
		List<Property> eventProperties = event.getProperties();
		final List<Property> properties = new ArrayList<Property>();

		// A null or empty list returns before any filtering or UI work is done.
		if ((eventProperties != null) && (eventProperties.size() != 0)) {
			for (Property property : eventProperties) {
				// Only items whose archivedBy equals the current session's agent data are kept.
				// For example, if an event has three properties and one was archived by this
				// agent, the balloon shows one link.
				if (Platform5000UI.getSession().getAgentData()
						.equals(property.getArchivedBy())) {
					properties.add(property);
				}
			}
		} else {
			return;
		}

		// properties is never null here, so this check only skips the balloon when no property
		// belonged to this agent.
		if ((properties == null) || (properties.size() == 0)) {
			return;
		}

		// SWT widgets must be built on the display thread. asyncExec runs this block there later,
		// whichever thread delivered the event.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final BalloonInfo bInfo = new BalloonInfo(Display.getDefault()
						.getActiveShell(), "Przypomnienie archiwalnych ofert");
				Composite c = bInfo.getParent();
				for (Property pp : properties) {
					// The per-iteration final copy is what the click listener captures, so each
					// link opens its own property.
					final Property property = pp;
					Hyperlink h = new Hyperlink(c, SWT.NONE);
					h.setText(new OfferTitle(property).toString());
					h.setBackground(c.getBackground());
					h.setToolTipText("Kliknij, aby wyświetlić ofertę");
					h.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The open action is posted through asyncExec again, so it runs after
							// the click handler has returned.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									new PropertyOpenAction(property).run();
								}
							});
						}
					});
				}
				// The balloon is opened only after every link has been added to its parent
				// composite.
				bInfo.open();
			}
		});
	}

	/**
	 * This overload follows the same filter, early-return and balloon flow as the property
	 * overload, applied to requests and the request open action.
	 */
	private void fireAlarmEvent(RequestArchiveAlarmEvent event) {
		List<Request> eventRequests = event.getRequests();
		final List<Request> requests = new ArrayList<Request>();

		if ((eventRequests != null) && (eventRequests.size() != 0)) {

			for (Request request : eventRequests) {
				if (Platform5000UI.getSession().getAgentData()
						.equals(request.getArchivedBy())) {
					requests.add(request);
				}

			}
		} else {
			return;
		}

		if ((requests == null) || (requests.size() == 0)) {
			return;
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final BalloonInfo bInfo = new BalloonInfo(Display.getDefault()
						.getActiveShell(),
						"Przypomnienie archiwalnych poszukujących");
				Composite c = bInfo.getParent();
				for (Request rr : requests) {
					final Request request = rr;
					Hyperlink h = new Hyperlink(c, SWT.NONE);
					h.setText(new OfferTitle(request).toString());
					h.setBackground(c.getBackground());
					h.setToolTipText("Kliknij, aby wyświetlić poszukującego");
					h.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									new RequestOpenAction(request).run();
								}
							});
						}
					});
				}
				bInfo.open();
			}
		});
	}
}
