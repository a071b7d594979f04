package com.seldafen.platform3000.model;

/**
 * Klienci poczty, przez których program wysyła wiadomości; id jest zapisywane w preferencji
 * "com.seldafen.rcp.email_client".
 */
public final class EmailClientTypeList {

	/**
	 * Rodzaj klienta poczty: identyfikator i nazwa wyświetlana w ustawieniach.
	 */
	public static class EmailClientType {
		private String id;
		private String name;

		public EmailClientType(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String toString() {
			return name;
		}
	}

	public static final EmailClientType JDIC = new EmailClientType("jdic", "Domyślny klient pocztowy systemu");
	public static final EmailClientType THUNDERBIRD = new EmailClientType("thunderbird", "Mozilla Thunderbird");
	public static final EmailClientType MSOUTLOOK = new EmailClientType("msoutlook", "Microsoft Outlook");
	public static final EmailClientType SMTP = new EmailClientType("smtp", "Wysyłka przez serwer SMTP");

	public static final EmailClientType[] ALL = { JDIC, THUNDERBIRD, MSOUTLOOK, SMTP };

	private EmailClientTypeList() {
	}
}
