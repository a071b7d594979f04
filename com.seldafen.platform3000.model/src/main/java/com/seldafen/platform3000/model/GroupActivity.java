/*
 * Holds one group's permission for one activity as two parallel sets of settings: allow, alarm and
 * limit, plus their owner-prefixed counterparts. It is a plain holder with no checks, so the
 * setters accept any alarm and limit values. Because equals is not overridden, two instances for
 * the same activity and group stay distinct in collections.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Uprawnienie grupy do czynności: zgoda, poziom alarmowy i limit osobno dla obiektów wszystkich i dla obiektów użytkownika.
 */
public class GroupActivity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Activity activity;
	private Group group;
	private boolean allow;
	private int alarm;
	private int limit;
	private boolean ownerAllow;
	private int ownerAlarm;
	private int ownerLimit;

	/**
	 * Only the links are set here; both allow flags start false and all alarms and limits start at
	 * 0 until their setters run.
	 */
	public GroupActivity(Activity activity, Group group) {
		this.activity = activity;
		this.group = group;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public boolean isAllow() {
		return allow;
	}

	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isOwnerAllow() {
		return ownerAllow;
	}

	public void setOwnerAllow(boolean ownerAllow) {
		this.ownerAllow = ownerAllow;
	}

	public int getOwnerAlarm() {
		return ownerAlarm;
	}

	public void setOwnerAlarm(int ownerAlarm) {
		this.ownerAlarm = ownerAlarm;
	}

	public int getOwnerLimit() {
		return ownerLimit;
	}

	public void setOwnerLimit(int ownerLimit) {
		this.ownerLimit = ownerLimit;
	}

	/**
	 * Nazwa sekcji panelu uprawnień, do której należy czynność.
	 */
	public String getAdminGroupName() {
		// With no activity the section name is an empty string rather than null, so callers can
		// show or group it without a null check.
		return activity != null ? activity.getGroup() : "";
	}
}
