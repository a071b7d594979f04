package com.seldafen.platform3000.model.events;

/**
 * Event about one stored object: its type says whether it was inserted, updated or deleted.
 */
public abstract class DomainObjectEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private int type;

	/**
	 * A null object is allowed; the event then carries id 0, which the listeners ignore.
	 */
	public DomainObjectEvent(Object object, int type) {
		super(object);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isInsert() {
		return type == INSERT;
	}

	public boolean isUpdate() {
		return type == UPDATE;
	}

	public boolean isDelete() {
		return type == DELETE;
	}
}
