package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Czynność objęta kontrolą uprawnień (lista w {@link ActivityList}).
 * Czynność "owner" rozróżnia obiekty własne użytkownika od obiektów innych,
 * czynność "limit" ma liczony poziom alarmowy i limit wykonań.
 */
public class Activity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String group;
	private String name;
	private boolean owner;
	private boolean limit;

	public Activity(int id, String group, String name, boolean owner, boolean limit) {
		this.id = id;
		this.group = group;
		this.name = name;
		this.owner = owner;
		this.limit = limit;
	}

	public int getId() {
		return id;
	}

	/**
	 * Nazwa grupy czynności (sekcji panelu uprawnień).
	 */
	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public boolean isOwner() {
		return owner;
	}

	public boolean isLimit() {
		return limit;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Activity)) {
			return false;
		}
		return id == ((Activity) obj).id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return name;
	}
}
