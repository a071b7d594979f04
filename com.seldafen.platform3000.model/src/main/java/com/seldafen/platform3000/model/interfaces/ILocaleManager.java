package com.seldafen.platform3000.model.interfaces;

import java.util.List;
import java.util.Locale;

/**
 * Języki obsługiwane przez serwer (localeManagerService).
 */
public interface ILocaleManager {

	public List<Locale> getAll();
}
