/*
 * Records who locked which object and when; every field is set once in the constructor and only
 * read afterwards. Two locks are equal when data type and id match, whatever their secondary id,
 * owner or date, so a set holds at most one lock per object.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Blokada edycji obiektu: rodzaj danych ("property", "request" lub "customer"), identyfikator i
 * numer obiektu, kto i kiedy go zablokował.
 */
public class LockInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String dataType;
	private int dataId;
	private String dataSecondaryId;
	private String lockedBy;
	private Date lockedDate;

	public LockInfo(String dataType, int dataId, String dataSecondaryId, String lockedBy, Date lockedDate)
	{
		this.dataType = dataType;
		this.dataId = dataId;
		this.dataSecondaryId = dataSecondaryId;
		this.lockedBy = lockedBy;
		this.lockedDate = lockedDate;
	}

	public String getDataType()
	{
		return dataType;
	}

	public int getDataId()
	{
		return dataId;
	}

	public String getDataSecondaryId()
	{
		return dataSecondaryId;
	}

	public String getLockedBy()
	{
		return lockedBy;
	}

	public Date getLockedDate()
	{
		return lockedDate;
	}

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof LockInfo) ) {
			return false;
		}
		LockInfo other = (LockInfo)obj;
		return dataId == other.dataId && (dataType == null ? other.dataType == null : dataType.equals(other.dataType));
	}

	@Override
	public int hashCode()
	{
		// Mirrors equals, so a null data type counts as 0; for example, dataId 7 with a null type
		// hashes to 217.
		return dataId * 31 + (dataType == null ? 0 : dataType.hashCode());
	}
}
