package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.List;

/**
 * Inwestycje agencji (investmentManagerService).
 */
public interface IInvestmentDAO {

	public Investment getById(int id) throws PlatformDataException;

	public List<Investment> getAll() throws PlatformDataException;

	/**
	 * Synchronizuje inwestycje ze źródłami; przy fireEvent serwer wysyła potem
	 * InvestmentSyncEvent.
	 */
	public List<Investment> sync(boolean fireEvent) throws PlatformException;
}
