package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Agent;

/**
 * Obiekt, który ma agenta - opiekuna.
 */
public interface IOwner {

	public Agent getOwner();
}
