/*
 * Reports an insert, update or delete of a request and stores only the request id, 0 for null, for
 * getRequestId and toString.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Request;

public class RequestEvent extends DomainObjectEvent {

	private static final long serialVersionUID = 1L;

	private int requestId;

	public RequestEvent(Request request, int type) {
		super(request, type);
		this.requestId = request != null ? request.getId() : 0;
	}

	public int getRequestId() {
		return requestId;
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + getType() + ", id=" + requestId + "]";
	}
}
