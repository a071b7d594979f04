package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.SourceAgency;

import java.util.Date;
import java.util.List;

/**
 * Agencje źródłowe ofert importowanych (sourceAgencyService).
 */
public interface ISourceAgencyDAO {

	/**
	 * Agencja o podanym loginie w danym źródle albo null.
	 */
	public SourceAgency getSourceAgency(String source, String login);

	public List<SourceAgency> getAll();

	public List<SourceAgency> getModifiedBetween(Date dateFrom, Date dateTo);

	public List<SourceAgency> getDeletedBetween(Date dateFrom, Date dateTo);
}
