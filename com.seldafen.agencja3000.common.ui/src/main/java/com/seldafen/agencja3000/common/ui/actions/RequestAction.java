package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.Request;

import org.eclipse.jface.action.Action;

/**
 * Enabled exactly while a request is set. The no-arg constructor leaves enablement untouched.
 */
public class RequestAction extends Action {

	private Request request = null;

	public RequestAction() {
		super();
	}

	public RequestAction(Request request) {
		super();
		this.setRequest(request);
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
		this.setEnabled(request != null);
	}

}
