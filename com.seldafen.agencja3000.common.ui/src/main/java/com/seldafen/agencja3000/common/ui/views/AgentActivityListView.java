/*
 * Admin-only view listing agent activity statistics for an optional from/to date range, filled by
 * a background thread. refresh checks the admin-panel permission, then starts a thread that
 * fetches activities for the current range through the agency admin manager and hands the list and
 * a counted title to the ListViewPart refresh hooks. dispose interrupts a running thread. Setting
 * the dates does not refresh the view; the range is read when the next refresh thread runs.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgentActivity;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class AgentActivityListView extends ListViewPart {

	public static final String ID = "com.seldafen.platform3000.admin.activityagentlist";

	/**
	 * The range bounds are passed as they are to getActivityAgents, and clearFilter sets both to
	 * null.
	 */
	private Date from;
	private Date to;
	/**
	 * Volatile so that the running thread's identity check sees the latest assignment made by
	 * refresh or dispose on another thread.
	 */
	private volatile Thread refreshThread;

	public AgentActivityListView() {
		setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}

	protected void createFormControls(Composite body) {

		// tylko admin może edytować listę aktywnosci agentów
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			// Without the permission the body holds only a link that hides this view, and the list
			// controls are never created.
			Hyperlink link = getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.",
					SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					getViewSite().getPage().hideView(AgentActivityListView.this);
				}
			});
			return;
		}
		super.createFormControls(body);
	}

	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		// Nulling the field also makes a still-running thread fail its refreshThread != this
		// check, so it does not publish after disposal.
		refreshThread = null;
		super.dispose();
	}

	public void refresh(final boolean force, final boolean interactive) {

		// tylko admin może edytować listę aktywnosci agentów
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			return;
		}

		// A still-running earlier refresh is interrupted before the new one starts; only the latest
		// thread fills the list.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}

		refreshThread = new Thread("agentActivityListRefresh") {

			@Override
			public void run() {
				startListRefresh(interactive);

				List<AgentActivity> list = null;
				boolean failed = false;
				try {
					list = Platform5000UI.getDefault().getAgencyAdminManager().getActivityAgents(from, to);

				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				}

				// A failed or null fetch still reaches finishListRefresh, with an empty list and
				// "(błąd)" or "(0)" in the title.
				if (list == null) {
					list = new ArrayList<AgentActivity>();
				}
				// A thread replaced by a newer refresh or by dispose drops its result here; the
				// interrupt alone does not stop it once the fetch has returned.
				if (refreshThread != this) {
					return;
				}

				// With 3 entries the title reads "Statystyki agentów (3)". A failure shows
				// "(błąd)" with an empty list.
				finishListRefresh(list,
						"Statystyki agentów "
								+ (failed ? "(błąd)" : ((list != null && list.size() > 0) ? "(" + list.size() + ")" : "(0)")),
						getPartName(), interactive);
			}

		};
		refreshThread.start();
	}

	public void setFrom(Date from) {
		this.from = from;

	}

	public Date getFrom() {
		return this.from;
	}

	public void setTo(Date to) {
		this.to = to;

	}

	public Date getTo() {
		return this.to;
	}

	/**
	 * Only clears the fields; the unfiltered list appears after the next refresh.
	 */
	public void clearFilter() {
		setFrom(null);
		setTo(null);
	}

}
