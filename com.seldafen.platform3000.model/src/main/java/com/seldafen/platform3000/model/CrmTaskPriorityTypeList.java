/*
 * Holds the fixed priority instances. PRIORITY_LIST lists ids 1 to 4 in order, and its last three
 * entries are the same objects as the named constants.
 */
package com.seldafen.platform3000.model;

/**
 * Priorytety zadań CRM od najniższego do najwyższego.
 */
public final class CrmTaskPriorityTypeList {

	public static final CrmTaskPriorityType CRM_PRIORITY_NORMAL = new CrmTaskPriorityType(2, "Normalny");
	public static final CrmTaskPriorityType CRM_PRIORITY_HIGH = new CrmTaskPriorityType(3, "Wysoki");
	public static final CrmTaskPriorityType CRM_PRIORITY_VERY_HIGH = new CrmTaskPriorityType(4, "Bardzo wysoki");

	public static final CrmTaskPriorityType[] PRIORITY_LIST = {
		new CrmTaskPriorityType(1, "Niski"),
		CRM_PRIORITY_NORMAL,
		CRM_PRIORITY_HIGH,
		CRM_PRIORITY_VERY_HIGH
	};

	private CrmTaskPriorityTypeList() {
	}
}
