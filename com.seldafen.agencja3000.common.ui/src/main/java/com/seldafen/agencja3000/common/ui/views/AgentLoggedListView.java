package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Admin-only list of active agent sessions, refreshed on a background thread.
 */
public class AgentLoggedListView extends ListViewPart {

	public static final String ID = "com.seldafen.platform3000.admin.userloggedlist";

	private volatile Thread refreshThread;

	protected void createFormControls(Composite body) {

		// tylko admin ma dostęp do panelu administracyjnego
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			// Without the admin-panel right, the view shows only this link, which closes the view
			// when clicked.
			Hyperlink link = getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.",
					SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					getViewSite().getPage().hideView(AgentLoggedListView.this);
				}
			});
			return;
		}
		super.createFormControls(body);

	}

	/**
	 * A refresh that is still running is interrupted and dropped, so it does not publish once the
	 * view is gone.
	 */
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = null;
		super.dispose();
	}

	public void refresh(final boolean force, final boolean interactive) {

		// tylko admin ma dostęp do panelu administracyjnego
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			return;
		}
		// Each refresh replaces the previous one; an earlier thread that is still alive is interrupted
		// first, and only the latest thread publishes its result.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}

		refreshThread = new Thread("agentLoggedListRefresh") {

			@Override
			public void run() {
				startListRefresh(interactive);

				List<Agent> list = null;
				boolean failed = false;
				try {
					list = Platform5000UI.getDefault().getAgencyAdminManager().getActiveAgentList();
				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				}

				// A failed or null fetch still finishes the refresh, with an empty list titled
				// "(błąd)" or "(0)".
				if (list == null) {
					list = new ArrayList<Agent>();
				}
				if (refreshThread != this) {
					return;
				}

				finishListRefresh(list,
						"Sesje użytkowników " + (failed ? "(błąd)" : ((list != null && list.size() > 0) ? "(" + list.size() + ")" : "(0)")),
						getPartName(), interactive);
			}

		};
		refreshThread.start();
	}

}
