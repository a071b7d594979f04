/*
 * Admin-only view listing the agency's users, filtered by enabled state and loaded by a background
 * thread. createFormControls adds double-click opening of an agent and grey text for disabled
 * agents. refresh loads the group data on the first refresh of each instance, then fetches the
 * agent list, filters it by agentState and hands it to the ListViewPart hooks. The groups and the
 * group-id map are static, so every instance shares them and they hold whatever the last load
 * fetched.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.handlers.AgentOpenHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Widok listy użytkowników agencji.
 */
public class AgentListView extends ListViewPart implements IAgentStateList {

	public static final String ID = "com.seldafen.platform3000.admin.userlist";

	/**
	 * Filter state: ENABLED shows enabled agents only, DISABLED shows disabled agents only, and
	 * any other value, including the default ALL, shows all agents.
	 */
	private int agentState = ALL;
	/**
	 * Set after the first refreshGroups call even when that call failed, so later refreshes of
	 * this instance reuse the static group data.
	 */
	private boolean isGroupRefresh = false;
	private static List<Group> groups;
	/**
	 * Holds the map returned by getGroupsIdForAgents, keyed by Integer. It is null until a load
	 * succeeds, and a failed fetch leaves it unchanged.
	 */
	private static HashMap<Integer, ArrayList<Integer>> groupsIdForAgents;

	/**
	 * Volatile so that the running thread's identity check sees the latest assignment from refresh
	 * or dispose.
	 */
	private volatile Thread refreshThread;

	public AgentListView() {
		setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}

	protected void createFormControls(Composite body) {

		// tylko admin ma dostęp do panelu administracyjnego
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			Hyperlink link = getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.",
					SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					getViewSite().getPage().hideView(AgentListView.this);
				}
			});
			return;
		}
		super.createFormControls(body);

		getViewer().getTable().addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {

				IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
				// Acts only when the first selected element is an Agent; an empty selection gives
				// null, which fails instanceof.
				if (selection.getFirstElement() instanceof Agent) {

					Agent selectdAgent = (Agent) selection.getFirstElement();
					AgentOpenHandler.open(selectdAgent);
				}
			}
		});

		getViewer().setColorProvider(new IColorProvider() {

			@Override
			public Color getBackground(Object element) {
				return null;
			}

			@Override
			public Color getForeground(Object element) {

				if (element instanceof Agent) {
					Agent a = (Agent) element;
					if (!a.isEnabled()) {
						// Disabled agents use the colour parsed from "150,150,150". Returning null
						// keeps the default colour for enabled agents and other elements.
						return ConvertColor.parse("150,150,150");
					}

				}
				return null;
			}
		});
	}

	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		// Clearing the field makes a still-running thread fail its refreshThread != this check, so
		// nothing is published after disposal.
		refreshThread = null;
		super.dispose();
	}

	@Override
	public void setAgentState(int listState) {
		agentState = listState;
	}

	@Override
	public int getAgentState() {
		return agentState;
	}

	public void refresh(final boolean force, final boolean interactive) {

		// tylko admin ma dostęp do panelu administracyjnego
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			return;
		}

		// A still-running earlier refresh is interrupted before the new one starts; only the latest
		// thread publishes its result.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}

		refreshThread = new Thread("agentListRefresh") {

			@Override
			public void run() {
				startListRefresh(interactive);

				// Groups load on the same thread before the agent list, so on the first refresh
				// they are in place before the list is published, unless their fetch failed.
				if (!isGroupRefresh()) {
					refreshGroups();
					setGroupRefresh(true);
				}

				List<Agent> agentList = null;
				boolean failed = false;
				try {
					agentList = Platform5000UI.getDefault().getAgencyAdminManager().getAgentList();
				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				}

				// A failed or null fetch yields an empty list with "(błąd)" or "(0)" in the title.
				if (agentList == null) {
					agentList = new ArrayList<Agent>();
				}

				List<Agent> list = new ArrayList<Agent>();
				// For ENABLED or DISABLED, 5 agents with 2 disabled give 3 or 2 rows respectively;
				// any other state copies all 5.
				if (getAgentState() == ENABLED || getAgentState() == DISABLED) {
					for (Agent a : agentList) {
						if (getAgentState() == ENABLED && a.isEnabled()) {
							list.add(a);
						} else if (getAgentState() == DISABLED && !a.isEnabled()) {
							list.add(a);
						}
					}
				} else {
					list.addAll(agentList);
				}
				// A thread that was replaced by a newer refresh or by dispose discards its
				// filtered list here.
				if (refreshThread != this) {
					return;
				}

				// The count is taken after filtering, so with 3 enabled agents under ENABLED the
				// title reads "Lista użytkowników (3)".
				finishListRefresh(list,
						"Lista użytkowników " + (failed ? "(błąd)" : ((list != null && list.size() > 0) ? "(" + list.size() + ")" : "(0)")),
						getPartName(), interactive);
			}

		};
		refreshThread.start();
	}

	public HashMap<Integer, ArrayList<Integer>> getGroupsIdForAgents() {
		return groupsIdForAgents;
	}

	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * The fields are assigned in order, so if the second call throws, groups is already updated
	 * while the map keeps its previous value.
	 */
	private void refreshGroups() {
		try {
			groups = Platform5000UI.getDefault().getAgencyAdminManager().getGroups();
			groupsIdForAgents = Platform5000UI.getDefault().getAgencyAdminManager().getGroupsIdForAgents();
		} catch (PlatformException e) {
			e.printStackTrace();
		}
	}

	public void setGroupRefresh(boolean isGroupRefresh) {
		this.isGroupRefresh = isGroupRefresh;
	}

	public boolean isGroupRefresh() {
		return this.isGroupRefresh;
	}

}
