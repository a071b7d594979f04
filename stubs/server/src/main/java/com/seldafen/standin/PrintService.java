/*
 * Stand-in for the platform5000 server: IPrintManager (printManagerService) - the agency's print
 * templates. The program has no way to add them; the stand-in keeps the stored ones.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

class PrintService {

	private final ServerState state;

	PrintService(ServerState state) {
		this.state = state;
	}

	public List<PrintTemplate> getAll() throws PlatformDataException {
		return data().printTemplates.getAll();
	}

	public PrintTemplate getById(int id) throws PlatformDataException {
		return data().printTemplates.get(id);
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
