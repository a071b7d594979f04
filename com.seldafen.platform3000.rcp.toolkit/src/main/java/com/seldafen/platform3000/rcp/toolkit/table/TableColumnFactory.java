/*
 * Keeps a table id and an ordered list of column descriptions, and hands the columns out as an
 * array in the order they were added.
 */
package com.seldafen.platform3000.rcp.toolkit.table;

import java.util.ArrayList;
import java.util.List;

public class TableColumnFactory implements ITableColumnFactory
{

	protected String		tableId	= null;
	protected List<TableColumnInfo>	columns	= new ArrayList<TableColumnInfo>();

	public TableColumnFactory(String tableId)
	{
		super();
		this.tableId = tableId;
	}

	@Override
	public String getTableId()
	{
		return tableId;
	}

	public void setTableId(String tableId)
	{
		this.tableId = tableId;
	}

	public void addColumnInfo(TableColumnInfo info)
	{
		columns.add(info);
	}

	public void removeColumnInfo(String column)
	{
		for (TableColumnInfo c : columns)
		{
			if (c.getId().equals(column))
			{
				columns.remove(c);
				// Stopping at the first match also keeps the loop from going on over the list it
				// just changed, which would throw ConcurrentModificationException.
				break;
			}
		}
	}

	public void removeColumnInfo(TableColumnInfo info)
	{
		columns.remove(info);
	}

	@Override
	public TableColumnInfo[] getColumnInfo()
	{
		return columns.toArray(new TableColumnInfo[columns.size()]);
	}

}
