package com.seldafen.platform3000.model.events;

/**
 * A message from the administrator; the client marks it as read by its id.
 */
public class AdminMessageEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private int id;
	private String message;

	public AdminMessageEvent(int id, String message) {
		super(message);
		this.id = id;
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}
}
