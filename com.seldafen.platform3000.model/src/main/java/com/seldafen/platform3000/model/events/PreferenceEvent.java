package com.seldafen.platform3000.model.events;

/**
 * A remote preference changed: category ("agent" or "agency"), key and new value.
 */
public class PreferenceEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private String category;
	private String id;
	private String value;

	public PreferenceEvent(String category, String id, String value) {
		super(id);
		this.category = category;
		this.id = id;
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
