package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Archived requests whose archive alarm falls on the current minute.
 */
public class RequestArchiveAlarmEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private List<Request> requests;

	public RequestArchiveAlarmEvent(List<Request> requests) {
		super(requests);
		this.requests = requests;
	}

	public List<Request> getRequests() {
		return requests;
	}
}
