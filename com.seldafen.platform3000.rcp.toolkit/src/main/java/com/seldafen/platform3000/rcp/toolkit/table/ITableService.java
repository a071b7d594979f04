/*
 * Declares the workbench service that builds, lays out and saves table columns;
 * AdvancedTableViewer gets it from the workbench, calls populateTableColumns when created with a
 * non-null id, and hands saveState and restoreState to the layout methods, passing its own id when
 * none is given.
 */
package com.seldafen.platform3000.rcp.toolkit.table;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Interfejs wspierający operacje na tabelach
 *
 */
public interface ITableService {

	public static final String EXTENSION = "com.seldafen.platform5000.table";

	/**
	 * Key under which a column's identifier is stored with TableColumn.setData;
	 * AdvancedTableViewer.sort(String, int) finds columns by it.
	 */
	public static final String DATA_COLUMN_ID = "column.id";
	public static final String DATA_COLUMN_WIDTH = "column.width";

	public static final int DEFAULT_COLUMN_WIDTH = 128;

	public void populateTableColumns(TableViewer viewer, String id);

	/**
	 * zapamiętanie ustawień widoków
	 * @param viewer
	 * @param store
	 */
	public void saveViewerLayout(TableViewer viewer, IPreferenceStore store, String prefKey) throws Exception;

	/**
	 * odtworzenie zapamiętanych ustawień widoków
	 */
	public void restoreViewerLayout(TableViewer viewer, IPreferenceStore store, String prefKey);
	
	/**
	 * rejestracja factory widoków
	 */	
	public void addTableColumnFactory(ITableColumnFactory factory);
	
	/**
	 * odłączanie factory widoków
	 */	
	public void removeTableColumnFactory(ITableColumnFactory factory);

	public void setVisibleColumns(TableViewer viewer, List<TableColumn> columns);
	
	public void setColumnVisible(TableColumn column, boolean visible);
}
