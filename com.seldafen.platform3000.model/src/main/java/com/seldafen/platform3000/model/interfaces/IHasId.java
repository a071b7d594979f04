package com.seldafen.platform3000.model.interfaces;

/**
 * Obiekt posiadający identyfikator.
 */
public interface IHasId {

	public int getId();
}
