/*
 * Stand-in for the platform5000 server: ILocaleManager (localeManagerService) - the languages of the data
 * file.
 */
package com.seldafen.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LocaleService {

	private final ServerState state;

	LocaleService(ServerState state) {
		this.state = state;
	}

	public List<Locale> getAll() {
		return new ArrayList<Locale>(state.getReference().locales);
	}
}
