/*
 * Stand-in for the platform5000 server: ILoginManager (loginManagerService) - the session of the
 * logged-in agent, its agency and agent data, the agency's agents, permissions from the agent's groups
 * (with counted limits, each execution written to the agency's activity log) and the program version
 * the agent last reported.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.events.AgentAlarmEvent;
import com.seldafen.platform3000.model.events.AgentLimitEvent;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.LimitExceedException;
import com.seldafen.platform3000.model.interfaces.IOwner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class LoginManagerService {

	private final ServerState state;

	LoginManagerService(ServerState state) {
		this.state = state;
	}

	/**
	 * The session is opened when the call's credentials are accepted (RmiHandler); it is usable while
	 * its agent is enabled.
	 */
	public boolean sessionStart() {
		Session s = Session.current();
		state.data(s.getAgency()).activityLog.add(new LogEntry(s.getAgent(), null, "Logowanie do programu", null));
		return s.getAgent().isEnabled();
	}

	public void sessionEnd() {
		Session s = Session.current();
		state.endSession(s.getId());
		System.out.println("Sesja " + s.getId() + " zakończona");
	}

	public Agency getAgencyData() {
		return Session.current().getAgency();
	}

	public Agent getAgentData() {
		return Session.current().getAgent();
	}

	public Date getServerDate() {
		return new Date();
	}

	public List<Agent> getAgentList() {
		return state.getAgents(Session.current().getAgency());
	}

	/**
	 * The agency's other sessions hear of the execution that passes the day's alarm level
	 * (AgentAlarmEvent) or limit (AgentLimitEvent) of the activity; 0 = none.
	 */
	private void tellOthers(Session s, Activity activity, int alarm, int limit, int count) {
		if (alarm > 0 && count == alarm + 1) {
			state.publish(s, new AgentAlarmEvent(s.getAgent(), activity), false);
		}
		if (limit > 0 && count == limit + 1) {
			state.publish(s, new AgentLimitEvent(s.getAgent(), activity), false);
		}
	}

	/**
	 * Allowed when a group of the agent allows the activity: for an activity that tells own objects
	 * from others, the owner flag counts when the object belongs to the agent.
	 */
	public boolean canActivity(Activity activity, Object object) throws AuthorizationException {
		return find(activity, object) != null;
	}

	/**
	 * Records one execution of the activity; refused when not allowed, LimitExceedException when the
	 * day's limit of the allowing group is passed (0 = no limit).
	 */
	public void doActivity(Activity activity, Object object) throws AuthorizationException {
		GroupActivity ga = find(activity, object);
		if (ga == null) {
			throw new AuthorizationException("Brak uprawnienia: " + activity.getName());
		}
		Session s = Session.current();
		String key = s.getAgent().getId() + "/" + activity.getId() + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		AgencyData data = state.data(s.getAgency());
		Integer count = data.activityCounts.get(key);
		count = count == null ? 1 : count + 1;
		data.activityCounts.put(key, count);
		tellOthers(s, activity, isOwn(activity, object) ? ga.getOwnerAlarm() : ga.getAlarm(),
				isOwn(activity, object) ? ga.getOwnerLimit() : ga.getLimit(), count);
		int limit = isOwn(activity, object) ? ga.getOwnerLimit() : ga.getLimit();
		if (limit > 0 && count > limit) {
			throw new LimitExceedException("Przekroczono limit czynności: " + activity.getName());
		}
		data.activityLog.add(new LogEntry(s.getAgent(), activity, activity.getName(), LogEntry.describe(object)));
	}

	/**
	 * HTML table of all activities with "tak"/"nie" for other agents' objects and for own objects.
	 */
	public String getAgentActivities() {
		return activitiesHtml(state, Session.current().getAgent());
	}

	static String activitiesHtml(ServerState state, Agent agent) {
		StringBuilder html = new StringBuilder("<html><body><table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
		html.append("<tr><th>Czynność</th><th>Obiekty innych</th><th>Własne obiekty</th></tr>");
		String group = null;
		for (Activity activity : ActivityList.ALL) {
			if (!activity.getGroup().equals(group)) {
				group = activity.getGroup();
				html.append("<tr><th colspan=\"3\" align=\"left\">").append(group).append("</th></tr>");
			}
			boolean all = false;
			boolean own = false;
			for (Group g : state.getGroups(agent)) {
				GroupActivity ga = state.getGroupActivity(g, activity);
				if (ga != null) {
					all |= ga.isAllow();
					own |= ga.isAllow() || ga.isOwnerAllow();
				}
			}
			html.append("<tr><td>").append(activity.getName()).append("</td><td>").append(all ? "tak" : "nie")
					.append("</td><td>").append(activity.isOwner() ? (own ? "tak" : "nie") : "-").append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	public void setLastUsedApplicationVersion(String version) {
		lastUsed()[0] = version;
	}

	public void setLastUsedJRE(String jre) {
		lastUsed()[1] = jre;
	}

	public void setLastUsedOS(String os) {
		lastUsed()[2] = os;
	}

	private String[] lastUsed() {
		Session s = Session.current();
		AgencyData data = state.data(s.getAgency());
		String[] values = data.lastUsed.get(s.getAgent().getId());
		if (values == null) {
			values = new String[3];
			data.lastUsed.put(s.getAgent().getId(), values);
		}
		return values;
	}

	private GroupActivity find(Activity activity, Object object) {
		boolean own = isOwn(activity, object);
		for (Group g : state.getGroups(Session.current().getAgent())) {
			GroupActivity ga = state.getGroupActivity(g, activity);
			if (ga != null && (ga.isAllow() || (own && ga.isOwnerAllow()))) {
				return ga;
			}
		}
		return null;
	}

	private static boolean isOwn(Activity activity, Object object) {
		return activity.isOwner() && object instanceof IOwner
				&& Session.current().getAgent().equals(((IOwner) object).getOwner());
	}
}
