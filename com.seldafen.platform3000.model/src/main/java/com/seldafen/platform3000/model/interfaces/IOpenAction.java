package com.seldafen.platform3000.model.interfaces;

/**
 * Akcja otwierająca obiekt przekazany przez setData.
 */
public interface IOpenAction {

	public void setData(Object object);
}
