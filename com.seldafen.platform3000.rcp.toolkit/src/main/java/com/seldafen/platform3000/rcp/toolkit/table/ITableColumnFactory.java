/*
 * Pairs a table id with the column descriptions supplied for it.
 */
package com.seldafen.platform3000.rcp.toolkit.table;

public interface ITableColumnFactory {

	public String getTableId();

	public TableColumnInfo[] getColumnInfo();
	
}
