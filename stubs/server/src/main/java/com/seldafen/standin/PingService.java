/*
 * Stand-in for the platform5000 server: IPingService (pingService) - the model version it speaks, which
 * is the model's own constant, and an echo.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.interfaces.IPingService;

class PingService {

	public int getModelVersion() {
		return IPingService.MODEL_VERSION;
	}

	public int ping(int value) {
		return value;
	}
}
