/*
 * Holds the SMTP settings as strings: the constructor sets all seven fields and only the getters
 * read them. Nothing here parses or checks the flags (auth, starttlsEnabled, ssl) or the port, so
 * callers must convert them. It is Serializable and can be stored or passed as a whole.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Ustawienia serwera SMTP do wysyłki poczty z programu, w postaci zapisanej w preferencjach
 * agenta (wartości logiczne jako "true"/"false", port jako tekst).
 */
public class SmtpServerDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private String host;
	private String auth;
	private String username;
	private String password;
	private String port;
	private String starttlsEnabled;
	private String ssl;

	/**
	 * The arguments are seven strings in field order, from host to ssl. Swapping two of them still
	 * compiles, so check the order at each call.
	 */
	public SmtpServerDefinition(String host, String auth, String username, String password, String port,
			String starttlsEnabled, String ssl) {
		this.host = host;
		this.auth = auth;
		this.username = username;
		this.password = password;
		this.port = port;
		this.starttlsEnabled = starttlsEnabled;
		this.ssl = ssl;
	}

	public String getHost() {
		return host;
	}

	public String getAuth() {
		return auth;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getPort() {
		return port;
	}

	public String getStarttlsEnabled() {
		return starttlsEnabled;
	}

	public String getSsl() {
		return ssl;
	}
}
