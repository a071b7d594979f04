package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Plik zapisany na serwerze. filename to ścieżka pliku w magazynie dokumentów; nazwa
 * wyświetlana to nazwa pliku nadana przy dodaniu (bez katalogu), a rozszerzenie wynika z nazwy
 * pliku.
 */
public class Document implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private String filename;
	private String displayName;
	/** Empty, never null, for a new file: the photo dialogs put it straight into text fields. */
	private String comment = "";
	private int size;
	private Agent createBy;
	private Date createDate;
	private Agent modifiedBy;
	private Date modificationDate;

	public Document()
	{
	}

	public Document(int id)
	{
		this.id = id;
	}

	public Document(int id, String filename)
	{
		this.id = id;
		this.filename = filename;
		this.displayName = baseName(filename);
	}

	private static String baseName(String path)
	{
		if( path == null ) {
			return null;
		}
		int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return idx >= 0 ? path.substring(idx + 1) : path;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	/**
	 * Nazwa nadana przy tworzeniu, a gdy jej brak - nazwa pliku z aktualnej ścieżki.
	 */
	public String getDisplayName()
	{
		return displayName != null ? displayName : baseName(filename);
	}

	/**
	 * Rozszerzenie pliku małymi literami, bez kropki, np. "jpg"; null gdy plik go nie ma.
	 */
	public String getExt()
	{
		String name = baseName(filename);
		if( name == null ) {
			name = displayName;
		}
		if( name == null || name.lastIndexOf('.') < 0 ) {
			return null;
		}
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Rozmiar pliku w kB.
	 */
	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public Agent getCreateBy()
	{
		return createBy;
	}

	public void setCreateBy(Agent createBy)
	{
		this.createBy = createBy;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public Agent getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(Agent modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public Date getModificationDate()
	{
		return modificationDate;
	}

	public void setModificationDate(Date modificationDate)
	{
		this.modificationDate = modificationDate;
	}

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( obj == null || obj.getClass() != getClass() ) {
			return false;
		}
		Document other = (Document)obj;
		if( id == 0 && other.id == 0 ) {
			return filename == null ? other.filename == null : filename.equals(other.filename);
		}
		return id == other.id;
	}

	@Override
	public int hashCode()
	{
		return id != 0 ? id : (filename == null ? 0 : filename.hashCode());
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
