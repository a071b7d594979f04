/*
 * Builds table column label providers for the agent list, picking the provider type by the column
 * id read from configuration. After setInitializationData stores the id, create returns a text,
 * boolean, date or date-time provider, or null for an unknown id. The lastActivity column queries
 * the agency admin manager on every getValue call. The groups column reads the group list and the
 * agent-to-group-id map from the open AgentListView each time a cell is asked for. It stores both
 * in static fields that every factory instance shares.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.agencja3000.common.ui.views.AgentListView;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.DateColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class AgentListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Column id from the extension's "id" attribute; create returns null until it is set.
	 */
	private String columnName = null;
	/**
	 * Static, so the last group list read by any groups cell is shared across every instance; it
	 * is overwritten on each getValue call rather than cached.
	 */
	private static List<Group> groups = null;
	/**
	 * Maps an agent id to the ids of the groups that agent belongs to; also replaced on every
	 * groups getValue call.
	 */
	private static HashMap<Integer, ArrayList<Integer>> groupsIds = null;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id");
		if (null == columnName || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
		}
	}
	
	/**
	 * Matches columnName against each known id in turn and returns a new provider, so every call
	 * creates a fresh provider object.
	 */
	public Object create() throws CoreException {
		if ("loginAccountEmail".equals(columnName)) {
			return new ObjectColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					// An agent without a login account shows an empty cell instead of throwing on
					// the missing account.
					return item.getLoginAccount() != null ? item.getLoginAccount().getEmail() : null;
				}
			};
		} else if ("name".equals(columnName)) {
			return new ObjectColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					return item.getName();
				}
			};
		} else if ("surname".equals(columnName)) {
			return new ObjectColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					return item.getSurname();
				}
			};
		} else if ("email".equals(columnName)) {
			return new ObjectColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					return item.getEmail();
				}
			};
		} else if ("enabled".equals(columnName)) {
			return new BooleanColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					return item.isEnabled();
				}
			};
		} else if ("expireDate".equals(columnName)) {
			// Expiration is shown with DateColumnProvider, while lastActivity below uses
			// DateTimeColumnProvider to include the time.
			return new DateColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					return item.getExpiration();
				}
			};
		} else if ("lastActivity".equals(columnName)) {
			return new DateTimeColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					try {
						// Fetched from the admin manager for each cell request, not stored on the
						// Agent.
						return Platform5000UI.getDefault().getAgencyAdminManager().getLastActivity(item);
					} catch (PlatformException e) {
						// On a PlatformException the trace is printed and the cell falls through
						// to null.
						e.printStackTrace();
					}
					return null;
				}
			};
		} else if ("groups".equals(columnName)) {
			return new ObjectColumnProvider<Agent>() {
				@Override
				public Object getValue(Agent item) {
					StringBuffer b = new StringBuffer();
					try {
						// group data comes from the open agent list view
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						if (page != null) {
							// Looks the view up by its registered id and casts it, so a view with
							// that id must be an AgentListView or the cast throws inside the try.
							AgentListView part = (AgentListView) page.findView("com.seldafen.platform3000.admin.userlist");
							if (part != null) {
								groups = part.getGroups();
								groupsIds = part.getGroupsIdForAgents();
								// Agents with no entry in the map get an empty string.
								ArrayList<Integer> currentGroups = groupsIds.get(item.getId());
								if (currentGroups != null) {
									// Names are emitted in the order of the view's group list, not
									// the agent's id list; for groups A(1), B(2), C(3) and agent
									// ids [3, 1], the result is "A, C".
									for (int i=0; i<groups.size(); i++) {
										if (groups.get(i) != null && currentGroups.contains(groups.get(i).getId())) {
											// A separator is added only once something has been
											// written, so there is no leading comma.
											if (!"".equals(b.toString())) {
												b.append(", ");
											}
											b.append(groups.get(i).getName());
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure, for example a null active window, is printed and whatever
						// was built so far is returned.
						e.printStackTrace();
					}
					return b.toString();
				}
			};
		}
		return null;
	}
	
}
