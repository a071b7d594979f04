/*
 * Lists user-activity log entries as string maps, filtered by a date range, an agent, an activity
 * and a search text held in fields. Its permission gate and threaded refresh work as in the lock
 * list. Callers set the criteria through the setters and then call refresh. Refresh does nothing
 * while every criterion is empty, and clearFilter empties them all.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LogActivityListView extends ListViewPart {

	public static final String ID = "com.seldafen.platform3000.admin.logactivitylist";

	public LogActivityListView() {
		setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}

	protected void createFormControls(Composite body) {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			Hyperlink link=getToolkit().createHyperlink(
					body,
					"Brak uprawnie\u0144 do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e){
					getViewSite().getPage().hideView(LogActivityListView.this);
				}
			});
			return;
		}
		super.createFormControls(body);
	}

	/**
	 * The criteria are read by the worker thread when it calls the manager, not captured when
	 * refresh starts.
	 */
	private Date dateFrom;
	private Date dateTo;
	private Agent agent;
	private Activity activity;
	private String search;
	private volatile Thread refreshThread;

	/**
	 * Interrupts a running load and clears the field, so its result is dropped before the viewer
	 * is disposed.
	 */
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive())
			refreshThread.interrupt();
		refreshThread = null;
		super.dispose();
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData()))
			return;
		// At least one criterion must be set, and an empty search string counts as unset. With
		// only an agent set the load runs; with all criteria empty the list keeps whatever it
		// showed before.
		if (dateFrom == null && dateTo == null && (search == null || "".equals(search)) && agent == null && activity == null)
			return;
		// A previous load still running is interrupted, and only the latest one fills the list.
		if (refreshThread != null && refreshThread.isAlive())
			refreshThread.interrupt();
		refreshThread = new Thread("logActivityListRefresh") {
			public void run() {
				startListRefresh(interactive);
				List<Map<String, String>> list = null;
				boolean failed = false;
				try {
					list = Platform5000UI
							.getDefault()
							.getAgencyAdminManager()
							.getLogActivityItems(dateFrom, dateTo, agent, activity, search);
				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				}
				// A failed call is shown as an empty list with an error title.
				if (list == null)
					list = new ArrayList<Map<String, String>>();
				// A newer refresh or dispose has replaced or cleared the field, so this result is
				// discarded.
				if (refreshThread != this)
					return;
				// With 12 entries the title ends "(12)", with none it ends "(0)", and after a
				// PlatformException it ends with the error marker.
				finishListRefresh(list, "Aktywno\u015bci u\u017cytkownik\u00f3w "
						+ (failed ? "(b\u0142\u0105d)" : (list != null && list.size() > 0 ? "(" + list.size() + ")" : "(0)")), getPartName(),
						interactive);
			}
		};
		refreshThread.start();
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getSearch() {
		return search;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public Agent getAgent() {
		return agent;
	}

	/**
	 * Does not reload. Because every criterion is now empty, a later refresh returns early and the
	 * old rows stay until a criterion is set again.
	 */
	public void clearFilter() {
		setAgent(null);
		setActivity(null);
		setDateFrom(null);
		setDateTo(null);
		setSearch(null);
	}

}
