/*
 * Defines the fixed set of permission-checked activities as shared Activity constants, grouped
 * under ten section names, together with ALL, which lists each constant once. Ids run from 1 to 56
 * with no gaps, and ALL holds the constants in id order, so ALL[i].getId() equals i + 1 for every
 * entry. Code elsewhere uses single constants, as the import wizard does with IMPORT_PROPERTIES
 * before reading a file, or walks ALL to reach every activity.
 */
package com.seldafen.platform3000.model;

/**
 * Wszystkie czynności objęte kontrolą uprawnień, w kolejności sekcji panelu uprawnień.
 */
public final class ActivityList {

	/**
	 * Each activity gets one of these strings as its group. Activities that share a string belong
	 * to one section, and the constants below are declared section by section in this order.
	 */
	private static final String OFFERS = "Oferty";
	private static final String REQUESTS = "Poszukujący";
	private static final String CUSTOMERS = "Kontrahenci";
	private static final String PRINTS = "Wydruki i wysyłka";
	private static final String EVENTS = "Zdarzenia";
	private static final String TASKS = "Zadania";
	private static final String IMPORT = "Import ofert";
	private static final String DICTIONARIES = "Słowniki, lokalizacje i ulice";
	private static final String OFFLINE = "Praca bez połączenia";
	private static final String ADMIN = "Administracja";

	/**
	 * The arguments are the id, the group, the name, the owner flag and the limit flag.
	 * Activity.equals and hashCode compare only the id, so every id must stay unique, or two
	 * activities would count as one in any set or map. In this section adding has owner false, and
	 * read and read-ID are the only entries with limit true.
	 */
	public static final Activity PROPERTY_ADD = new Activity(1, OFFERS, "Dodawanie ofert", false, false);
	public static final Activity PROPERTY_READ = new Activity(2, OFFERS, "Podgląd oferty", true, true);
	public static final Activity PROPERTY_READ_ID = new Activity(3, OFFERS, "Podgląd danych identyfikacyjnych oferty", true, true);
	public static final Activity PROPERTY_MODIFY = new Activity(4, OFFERS, "Edycja oferty", true, false);
	public static final Activity PROPERTY_MODIFY_ID = new Activity(5, OFFERS, "Edycja danych identyfikacyjnych oferty", true, false);
	public static final Activity PROPERTY_DELETE = new Activity(6, OFFERS, "Usuwanie oferty", true, false);
	public static final Activity PROPERTY_OWNER_CHANGE = new Activity(7, OFFERS, "Zmiana opiekuna oferty", true, false);
	public static final Activity PROPERTY_BROKER_CHANGE = new Activity(8, OFFERS, "Zmiana pośrednika oferty", true, false);
	public static final Activity PROPERTY_CUSTOMER_SWITCH = new Activity(9, OFFERS, "Zmiana kontrahenta oferty", true, false);
	public static final Activity PROPERTY_TO_ARCHIVE = new Activity(10, OFFERS, "Przenoszenie oferty do archiwum", true, false);
	public static final Activity PROPERTY_FROM_ARCHIVE = new Activity(11, OFFERS, "Przywracanie oferty z archiwum", true, false);
	public static final Activity PROPERTY_RECREATE = new Activity(12, OFFERS, "Nadawanie ofercie nowego numeru", true, false);
	public static final Activity PROPERTY_DOCUMENT_DELETE = new Activity(13, OFFERS, "Usuwanie dokumentów oferty", true, false);
	public static final Activity PROPERTY_OFFERBANK = new Activity(14, OFFERS, "Udostępnianie oferty w wymianie", true, false);
	public static final Activity EXPORT_TO_INTERNET = new Activity(15, OFFERS, "Eksport oferty do internetu", true, false);

	/**
	 * Ids continue straight on from the offers section. As with offers, adding is the only
	 * activity here with owner false, and preview is the only one with limit true.
	 */
	public static final Activity REQUEST_ADD = new Activity(16, REQUESTS, "Dodawanie poszukujących", false, false);
	public static final Activity REQUEST_READ = new Activity(17, REQUESTS, "Podgląd poszukującego", true, true);
	public static final Activity REQUEST_MODIFY = new Activity(18, REQUESTS, "Edycja poszukującego", true, false);
	public static final Activity REQUEST_DELETE = new Activity(19, REQUESTS, "Usuwanie poszukującego", true, false);
	public static final Activity REQUEST_OWNER_CHANGE = new Activity(20, REQUESTS, "Zmiana opiekuna poszukującego", true, false);
	public static final Activity REQUEST_CUSTOMER_SWITCH = new Activity(21, REQUESTS, "Zmiana kontrahenta poszukującego", true, false);
	public static final Activity REQUEST_TO_ARCHIVE = new Activity(22, REQUESTS, "Przenoszenie poszukującego do archiwum", true, false);
	public static final Activity REQUEST_FROM_ARCHIVE = new Activity(23, REQUESTS, "Przywracanie poszukującego z archiwum", true, false);

	/**
	 * Customers follow the same pattern: adding has owner false, and preview is the only activity
	 * with limit true.
	 */
	public static final Activity CUSTOMER_ADD = new Activity(24, CUSTOMERS, "Dodawanie kontrahentów", false, false);
	public static final Activity CUSTOMER_READ = new Activity(25, CUSTOMERS, "Podgląd kontrahenta", true, true);
	public static final Activity CUSTOMER_MODIFY = new Activity(26, CUSTOMERS, "Edycja kontrahenta", true, false);
	public static final Activity CUSTOMER_DELETE = new Activity(27, CUSTOMERS, "Usuwanie kontrahenta", true, false);

	/**
	 * All three printing and sending activities have limit true. Printing without a recipient has
	 * owner false, unlike the two that involve identification data.
	 */
	public static final Activity PROPERTY_PRINT_ID = new Activity(28, PRINTS, "Wydruk oferty z danymi identyfikacyjnymi", true, true);
	public static final Activity PROPERTY_EMAIL_ID = new Activity(29, PRINTS, "Wysyłka oferty z danymi identyfikacyjnymi", true, true);
	public static final Activity PRINT_WITHOUT_RECIPIENT = new Activity(30, PRINTS, "Wydruk oferty bez wskazania odbiorcy", false, true);

	/**
	 * Event preview has owner true and limit false. It is the only preview activity declared with
	 * limit false.
	 */
	public static final Activity CRM_EVENT_ADD = new Activity(31, EVENTS, "Dodawanie zdarzeń", false, false);
	public static final Activity CRM_EVENT_READ = new Activity(32, EVENTS, "Podgląd zdarzenia", true, false);
	public static final Activity CRM_EVENT_MODIFY = new Activity(33, EVENTS, "Edycja zdarzenia", true, false);

	/**
	 * The last two task activities, for reading and editing a task set for someone else, have
	 * owner false. Reading a delegated task still has limit true.
	 */
	public static final Activity CRM_TASK_ADD = new Activity(34, TASKS, "Dodawanie zadań", false, false);
	public static final Activity CRM_TASK_READ = new Activity(35, TASKS, "Podgląd zadania", true, true);
	public static final Activity CRM_TASK_MODIFY = new Activity(36, TASKS, "Edycja zadania", true, false);
	public static final Activity CRM_TASK_DELETE = new Activity(37, TASKS, "Usuwanie zadania", true, false);
	public static final Activity CRM_TASK_LET = new Activity(38, TASKS, "Zlecanie zadań innym agentom", true, false);
	public static final Activity CRM_TASK_LET_READ = new Activity(39, TASKS, "Podgląd zleconego zadania", false, true);
	public static final Activity CRM_TASK_LET_MODIFY = new Activity(40, TASKS, "Edycja zleconego zadania", false, false);

	/**
	 * The two import activities, and every activity below them, have both flags false.
	 */
	public static final Activity IMPORT_PROPERTIES = new Activity(41, IMPORT, "Import ofert z serwisu Oferty.net", false, false);
	public static final Activity OFFERBANK_IMPORT = new Activity(42, IMPORT, "Import ofert z banków ofert", false, false);

	/**
	 * Dictionary values, locations and streets take three activities each, add, modify and delete,
	 * with ids 43 to 51.
	 */
	public static final Activity DICTIONARY_ADD = new Activity(43, DICTIONARIES, "Dodawanie wartości słownikowych", false, false);
	public static final Activity DICTIONARY_MODIFY = new Activity(44, DICTIONARIES, "Edycja wartości słownikowych", false, false);
	public static final Activity DICTIONARY_DELETE = new Activity(45, DICTIONARIES, "Usuwanie wartości słownikowych", false, false);
	public static final Activity LOCATION_ADD = new Activity(46, DICTIONARIES, "Dodawanie lokalizacji", false, false);
	public static final Activity LOCATION_MODIFY = new Activity(47, DICTIONARIES, "Edycja lokalizacji", false, false);
	public static final Activity LOCATION_DELETE = new Activity(48, DICTIONARIES, "Usuwanie lokalizacji", false, false);
	public static final Activity STREET_ADD = new Activity(49, DICTIONARIES, "Dodawanie ulic", false, false);
	public static final Activity STREET_MODIFY = new Activity(50, DICTIONARIES, "Edycja ulic", false, false);
	public static final Activity STREET_DELETE = new Activity(51, DICTIONARIES, "Usuwanie ulic", false, false);

	/**
	 * Offline work has two separate activities, one without identification data and one with it.
	 */
	public static final Activity WORK_OFFLINE = new Activity(52, OFFLINE, "Praca w trybie offline", false, false);
	public static final Activity WORK_OFFLINE_WITH_ID = new Activity(53, OFFLINE, "Praca w trybie offline z danymi identyfikacyjnymi", false, false);

	/**
	 * LIMIT_PREVIEW, id 56, is the highest id. A new activity needs the next free id and must also
	 * be added to ALL.
	 */
	public static final Activity AGENCY_ADMIN_PANEL = new Activity(54, ADMIN, "Panel administracyjny agencji", false, false);
	public static final Activity AGENCY_PREFERENCE_EDIT = new Activity(55, ADMIN, "Edycja ustawień agencji", false, false);
	public static final Activity LIMIT_PREVIEW = new Activity(56, ADMIN, "Powiadomienia o przekroczeniu limitów", false, false);

	/**
	 * Holds all 56 constants in id order. A constant left out of this array would not appear
	 * wherever ALL is walked, even though it is still defined.
	 */
	public static final Activity[] ALL = {
		PROPERTY_ADD, PROPERTY_READ, PROPERTY_READ_ID, PROPERTY_MODIFY, PROPERTY_MODIFY_ID, PROPERTY_DELETE,
		PROPERTY_OWNER_CHANGE, PROPERTY_BROKER_CHANGE, PROPERTY_CUSTOMER_SWITCH, PROPERTY_TO_ARCHIVE,
		PROPERTY_FROM_ARCHIVE, PROPERTY_RECREATE, PROPERTY_DOCUMENT_DELETE, PROPERTY_OFFERBANK, EXPORT_TO_INTERNET,
		REQUEST_ADD, REQUEST_READ, REQUEST_MODIFY, REQUEST_DELETE, REQUEST_OWNER_CHANGE, REQUEST_CUSTOMER_SWITCH,
		REQUEST_TO_ARCHIVE, REQUEST_FROM_ARCHIVE, CUSTOMER_ADD, CUSTOMER_READ, CUSTOMER_MODIFY, CUSTOMER_DELETE,
		PROPERTY_PRINT_ID, PROPERTY_EMAIL_ID, PRINT_WITHOUT_RECIPIENT, CRM_EVENT_ADD, CRM_EVENT_READ,
		CRM_EVENT_MODIFY, CRM_TASK_ADD, CRM_TASK_READ, CRM_TASK_MODIFY, CRM_TASK_DELETE, CRM_TASK_LET,
		CRM_TASK_LET_READ, CRM_TASK_LET_MODIFY, IMPORT_PROPERTIES, OFFERBANK_IMPORT, DICTIONARY_ADD,
		DICTIONARY_MODIFY, DICTIONARY_DELETE, LOCATION_ADD, LOCATION_MODIFY, LOCATION_DELETE, STREET_ADD,
		STREET_MODIFY, STREET_DELETE, WORK_OFFLINE, WORK_OFFLINE_WITH_ID, AGENCY_ADMIN_PANEL,
		AGENCY_PREFERENCE_EDIT, LIMIT_PREVIEW
	};

	/**
	 * The private constructor keeps the class from being instantiated. Only its static members are
	 * meant to be used.
	 */
	private ActivityList() {
	}
}
