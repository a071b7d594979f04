/*
 * Lazily created, process-wide registry of offer sources. The private constructor fills it once
 * with a fixed list. get finds a source by id with a linear scan, and getAll exposes a read-only
 * view in registration order.
 */
package com.seldafen.platform3000.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rejestr znanych źródeł ofert. Kolejność getAll() jest kolejnością rejestracji.
 */
public class SourceList {

	private static SourceList instance;

	private List<Source> sources = new ArrayList<Source>();

	/**
	 * synchronized, so two threads calling this for the first time still create only one instance.
	 */
	public static synchronized SourceList getInstance() {
		if (instance == null) {
			instance = new SourceList();
		}
		return instance;
	}

	private SourceList() {
		sources.add(new Source("mls.agencja3000.com", "MLS Agencja3000", Source.TYPE_OFFER_BANK));
		sources.add(new Source("oferty.net", "Oferty.net", Source.TYPE_OFFER_BANK));
		sources.add(new Source("wspon", "WSPON MLS", Source.TYPE_OFFER_BANK));
		sources.add(new Source("agencjanet", "Agencja.net", Source.TYPE_FILE_IMPORT));
	}

	/**
	 * Zwraca źródło o podanym identyfikatorze albo null, gdy takiego nie ma.
	 */
	public Source get(String id) {
		// A null id returns null without scanning. Ids are compared exactly and case-sensitively,
		// and the first match wins.
		if (id == null) return null;
		for (Source s : sources) {
			if (id.equals(s.getId())) return s;
		}
		return null;
	}

	public List<Source> getAll() {
		// Returns a view, not a copy: callers cannot add or remove sources through it.
		return Collections.unmodifiableList(sources);
	}
}
