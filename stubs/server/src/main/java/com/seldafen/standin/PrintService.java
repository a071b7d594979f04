/*
 * Stand-in for the platform5000 server: IPrintManager (printManagerService) - the print templates of
 * the data file. The printout itself is made by PrintPage (print/index.shtml).
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.PrintTemplate;

import java.util.ArrayList;
import java.util.List;

class PrintService {

	private final ServerState state;

	PrintService(ServerState state) {
		this.state = state;
	}

	public List<PrintTemplate> getAll() {
		return new ArrayList<PrintTemplate>(state.getReference().printTemplates);
	}

	/**
	 * The template with this id, or null.
	 */
	public PrintTemplate getById(int id) {
		for (PrintTemplate t : state.getReference().printTemplates) {
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}
}
