package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Źródło ofert (portal, bank ofert, import), rozpoznawane po identyfikatorze zapisanym w
 * ofercie (offerSource). Typ TYPE_OFFER_BANK oznacza oferty pochodzące z zewnętrznej bazy.
 */
public class Source implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Import danych z pliku innego programu. */
	public static final int TYPE_FILE_IMPORT = 1;
	/** Bank ofert / zewnętrzny serwis ofert (oferta importowana). */
	public static final int TYPE_OFFER_BANK = 2;

	private String id;
	private String name;
	private int type;

	public Source(String id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return name != null ? name : id;
	}
}
