package com.seldafen.platform3000.model.interfaces;

/**
 * Domyślne adresy serwerów docelowych dla typów kont eksportowych.
 */
public interface IExportDestination {

	public static class Utils {

		/**
		 * Domyślny adres serwera (bez "ftp://") dla typu z IExportDestinationType; pusty tekst dla
		 * własnego serwera FTP i typów nieznanych.
		 */
		public static String getDestination(int type) {
			switch (type) {
			case IExportDestinationType.OFERTY_NET: return "ftp.oferty.net";
			case IExportDestinationType.OTODOM: return "ftp.otodom.pl";
			case IExportDestinationType.GRATKA:
			case IExportDestinationType.GRATKA_KOMERCYJNE:
			case IExportDestinationType.GRATKA_RYNEK_PIERWOTNY: return "ftp.gratka.pl";
			case IExportDestinationType.DOMIPORTA: return "ftp.domiporta.pl";
			case IExportDestinationType.MORIZON: return "ftp.morizon.pl";
			case IExportDestinationType.NIERUCHOMOSCI_ONLINE: return "ftp.nieruchomosci-online.pl";
			case IExportDestinationType.SZYBKO: return "ftp.szybko.pl";
			case IExportDestinationType.MLS_LOKUMNET: return "ftp.lokumnet.pl";
			default: return "";
			}
		}
	}
}
