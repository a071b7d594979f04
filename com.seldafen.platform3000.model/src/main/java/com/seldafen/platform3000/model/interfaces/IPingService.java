package com.seldafen.platform3000.model.interfaces;

/**
 * Sprawdzanie połączenia i zgodności wersji modelu z serwerem (pingService).
 */
public interface IPingService {

	/**
	 * Wersja modelu danych; klient i serwer muszą mieć tę samą.
	 */
	public static final int MODEL_VERSION = 201;

	public int getModelVersion();

	/**
	 * Zwraca przekazaną wartość.
	 */
	public int ping(int value);
}
