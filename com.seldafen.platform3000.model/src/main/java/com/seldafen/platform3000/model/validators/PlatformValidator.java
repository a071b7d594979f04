package com.seldafen.platform3000.model.validators;

import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;

import java.util.regex.Pattern;

/**
 * Sprawdzanie poprawności danych wpisywanych przez użytkownika. Metody statyczne sprawdzają
 * pojedyncze formaty; instancja jest walidatorem pola jednego rodzaju (e-mail, NIP, PESEL,
 * adres WWW).
 */
public class PlatformValidator {

	public static final int EMAIL = 1;
	public static final int NIP = 2;
	public static final int PESEL = 3;
	public static final int URL = 4;

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");
	private static final Pattern URL_PATTERN = Pattern
			.compile("^((https?)://)?[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+(:\\d{1,5})?(/\\S*)?$");
	private static final Pattern FTP_URL_PATTERN = Pattern
			.compile("^(ftp://)?[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*(:\\d{1,5})?(/\\S*)?$");
	private static final Pattern OFFLINE_KEY_PATTERN = Pattern.compile("^[!-~]{4,64}$");
	private static final Pattern IP_PART_PATTERN = Pattern.compile("^(\\*|\\d{1,3}(-\\d{1,3})?)$");

	private final int kind;

	public PlatformValidator(int kind) {
		this.kind = kind;
	}

	/**
	 * Sprawdza wartość zgodnie z rodzajem walidatora. Puste pole przechodzi: wymagalność sprawdza
	 * formularz (Field.isRequired).
	 */
	public void isValid(String value) throws PlatformValidatorException {
		if( isEmpty(value) ) {
			return;
		}
		switch( kind ) {
		case EMAIL:
			if( !isValidEmail(value) ) {
				throw new PlatformValidatorException("Nieprawidłowy adres e-mail: " + value);
			}
			break;
		case NIP:
			if( !isValidNip(value) ) {
				throw new PlatformValidatorException("Nieprawidłowy numer NIP: " + value);
			}
			break;
		case PESEL:
			if( !isValidPesel(value) ) {
				throw new PlatformValidatorException("Nieprawidłowy numer PESEL: " + value);
			}
			break;
		case URL:
			if( !isValidUrl(value) ) {
				throw new PlatformValidatorException("Nieprawidłowy adres strony WWW: " + value);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pusty: null albo same białe znaki.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Liczba całkowita (same cyfry, ewentualnie ze znakiem minus).
	 */
	public static boolean isNumeric(String value) {
		return value != null && value.trim().matches("-?\\d+");
	}

	public static boolean isValidEmail(String value) {
		return value != null && EMAIL_PATTERN.matcher(value.trim()).matches();
	}

	/**
	 * Adres WWW (http, https albo bez protokołu), np. "www.agencja.pl".
	 */
	public static boolean isValidUrl(String value) {
		return value != null && URL_PATTERN.matcher(value.trim()).matches();
	}

	/**
	 * Adres serwera FTP, np. "ftp.portal.pl", "ftp://ftp.portal.pl:21/oferty".
	 */
	public static boolean isValidFtpUrl(String value) {
		return value != null && FTP_URL_PATTERN.matcher(value.trim()).matches();
	}

	/**
	 * NIP: 10 cyfr (myślniki i spacje pomijane) z poprawną cyfrą kontrolną.
	 */
	public static boolean isValidNip(String value) {
		if( value == null ) {
			return false;
		}
		String nip = value.replaceAll("[\\s-]", "");
		if( nip.toUpperCase().startsWith("PL") ) {
			nip = nip.substring(2);
		}
		if( !nip.matches("\\d{10}") ) {
			return false;
		}
		int[] weights = { 6, 5, 7, 2, 3, 4, 5, 6, 7 };
		int sum = 0;
		for( int i = 0; i < 9; i++ ) {
			sum += weights[i] * (nip.charAt(i) - '0');
		}
		int control = sum % 11;
		return control != 10 && control == nip.charAt(9) - '0';
	}

	/**
	 * PESEL: 11 cyfr z poprawną cyfrą kontrolną.
	 */
	public static boolean isValidPesel(String value) {
		if( value == null ) {
			return false;
		}
		String pesel = value.trim();
		if( !pesel.matches("\\d{11}") ) {
			return false;
		}
		int[] weights = { 1, 3, 7, 9, 1, 3, 7, 9, 1, 3 };
		int sum = 0;
		for( int i = 0; i < 10; i++ ) {
			sum += weights[i] * (pesel.charAt(i) - '0');
		}
		return (10 - sum % 10) % 10 == pesel.charAt(10) - '0';
	}

	/**
	 * Hasło: co najmniej 8 znaków, małe i duże litery łacińskie oraz cyfry lub znaki specjalne,
	 * bez polskich liter, np. "MojeHaslo1", "Haslo%#$#".
	 */
	public static boolean isValidPassword(String value) {
		if( value == null || value.length() < 8 ) {
			return false;
		}
		boolean lower = false;
		boolean upper = false;
		boolean other = false;
		for( int i = 0; i < value.length(); i++ ) {
			char c = value.charAt(i);
			if( c > 126 || c < 33 ) {
				return false;
			}
			if( c >= 'a' && c <= 'z' ) {
				lower = true;
			} else if( c >= 'A' && c <= 'Z' ) {
				upper = true;
			} else {
				other = true;
			}
		}
		return lower && upper && other;
	}

	/**
	 * Klucz pracy bez połączenia albo hasło (okno logowania sprawdza nim oba): 4 do 64 znaków ASCII
	 * bez spacji - liter łacińskich, cyfr i znaków specjalnych, jak w hasłach (isValidPassword).
	 */
	public static boolean isValidOfflineKey(String value) {
		return value != null && OFFLINE_KEY_PATTERN.matcher(value.trim()).matches();
	}

	/**
	 * Lista masek adresów IPv4 rozdzielonych przecinkami, np. "192.168.1.*, 10.0.0.1-20".
	 * Część adresu to liczba 0-255, zakres liczb albo gwiazdka.
	 */
	public static boolean isValidIpMasks(String value) {
		if( isEmpty(value) ) {
			return false;
		}
		for( String mask : value.split(",") ) {
			String m = mask.trim();
			// "*" alone: any address
			if( m.length() == 0 || "*".equals(m) ) {
				continue;
			}
			String[] parts = m.split("\\.", -1);
			if( parts.length != 4 ) {
				return false;
			}
			for( String part : parts ) {
				String p = part.trim();
				if( !IP_PART_PATTERN.matcher(p).matches() ) {
					return false;
				}
				if( "*".equals(p) ) {
					continue;
				}
				String[] range = p.split("-");
				int from = Integer.parseInt(range[0]);
				int to = range.length > 1 ? Integer.parseInt(range[1]) : from;
				if( from > 255 || to > 255 || from > to ) {
					return false;
				}
			}
		}
		return true;
	}
}
