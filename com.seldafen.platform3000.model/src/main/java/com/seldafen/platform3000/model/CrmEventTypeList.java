package com.seldafen.platform3000.model;

/**
 * Typy zdarzeń CRM w kolejności wyświetlania. Każdy typ ma własny słownik czynności (ids 61-67).
 */
public final class CrmEventTypeList {

	public static final CrmEventType CRM_EVENT_PRESENTATION = new CrmEventType(3, "Prezentacja", 63);
	public static final CrmEventType CRM_EVENT_REMINDER = new CrmEventType(6, "Przypomnienie", 66);

	public static final CrmEventType[] ALL = {
		new CrmEventType(1, "Kontakt", 61),
		new CrmEventType(2, "Spotkanie", 62),
		CRM_EVENT_PRESENTATION,
		new CrmEventType(4, "Umowa", 64),
		new CrmEventType(5, "Reklama", 65),
		CRM_EVENT_REMINDER,
		new CrmEventType(7, "Inne", 67)
	};

	/**
	 * Typ zdarzenia o podanym id albo null.
	 */
	public static CrmEventType get(int id) {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].getId() == id) {
				return ALL[i];
			}
		}
		return null;
	}

	private CrmEventTypeList() {
	}
}
