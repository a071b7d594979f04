/*
 * Represents a task priority identified by its numeric id. Equality, hashing and ordering all use
 * only the id, while the name is what toString shows.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Priorytet zadania CRM (lista w {@link CrmTaskPriorityTypeList}).
 */
public class CrmTaskPriorityType implements Serializable, Comparable<CrmTaskPriorityType> {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public CrmTaskPriorityType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int compareTo(CrmTaskPriorityType o) {
		// Sorts by ascending id through comparisons rather than subtraction, so the result cannot
		// overflow.
		return id < o.id ? -1 : (id == o.id ? 0 : 1);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CrmTaskPriorityType)) {
			return false;
		}
		return id == ((CrmTaskPriorityType) obj).id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return name;
	}
}
