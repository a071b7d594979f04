package com.seldafen.platform3000.model.interfaces;

/**
 * Typy docelowe kont eksportowych (portale i serwery, na które wysyłane są eksporty ofert).
 */
public interface IExportDestinationType {

	public static final int OFERTY_NET = 1;
	/** Własny serwer FTP; jedyny typ z adresem serwera podawanym przez użytkownika. */
	public static final int FTP = 2;
	public static final int OTODOM = 3;
	public static final int GRATKA = 4;
	public static final int DOMIPORTA = 5;
	public static final int MORIZON = 6;
	public static final int NIERUCHOMOSCI_ONLINE = 7;
	public static final int SZYBKO = 8;
	public static final int GRATKA_KOMERCYJNE = 11;
	public static final int GRATKA_RYNEK_PIERWOTNY = 15;
	public static final int MLS_LOKUMNET = 20;

	public static final int[] ALL = new int[] { OFERTY_NET, FTP, OTODOM, GRATKA, DOMIPORTA, MORIZON,
			NIERUCHOMOSCI_ONLINE, SZYBKO, GRATKA_KOMERCYJNE, GRATKA_RYNEK_PIERWOTNY, MLS_LOKUMNET };

	public static class Utils {

		/**
		 * Nazwa typu; dla nieznanego typu pusty tekst.
		 */
		public static String getName(int type) {
			switch (type) {
			case OFERTY_NET: return "Oferty.net";
			case FTP: return "Serwer FTP";
			case OTODOM: return "Otodom";
			case GRATKA: return "Gratka";
			case DOMIPORTA: return "Domiporta";
			case MORIZON: return "Morizon";
			case NIERUCHOMOSCI_ONLINE: return "Nieruchomości-online";
			case SZYBKO: return "Szybko.pl";
			case GRATKA_KOMERCYJNE: return "Gratka - nieruchomości komercyjne";
			case GRATKA_RYNEK_PIERWOTNY: return "Gratka - rynek pierwotny";
			case MLS_LOKUMNET: return "MLS Lokumnet";
			default: return "";
			}
		}

		/**
		 * Typ o podanej nazwie; 0, gdy nazwa nie pasuje do żadnego typu.
		 */
		public static int getType(String name) {
			if (name == null) return 0;
			for (int i = 0; i < ALL.length; i++) {
				if (getName(ALL[i]).equals(name)) return ALL[i];
			}
			return 0;
		}

		/**
		 * Czy adres serwera FTP podaje użytkownik.
		 */
		public static boolean exportFtp(int type) {
			return type == FTP;
		}
	}
}
