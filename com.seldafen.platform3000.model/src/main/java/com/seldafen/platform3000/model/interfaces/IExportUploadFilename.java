package com.seldafen.platform3000.model.interfaces;

/**
 * Domyślne nazwy plików eksportu dla typów kont eksportowych. Symbole %Y, %m, %d, %h, %i są
 * zastępowane datą i godziną utworzenia pliku.
 */
public interface IExportUploadFilename {

	public static class Utils {

		public static String getFilename(int type) {
			switch (type) {
			case IExportDestinationType.GRATKA:
			case IExportDestinationType.GRATKA_KOMERCYJNE:
			case IExportDestinationType.GRATKA_RYNEK_PIERWOTNY: return "gratka_%Y%m%d_%h%i.zip";
			case IExportDestinationType.OFERTY_NET: return "ofertynet_%Y%m%d_%h%i.zip";
			case IExportDestinationType.MLS_LOKUMNET: return "lokumnet_%Y%m%d_%h%i.zip";
			default: return "eksport_%Y-%m-%d_%h%i.zip";
			}
		}
	}
}
