/*
 * Keeps table column definitions contributed through the extension registry, grouped by table id,
 * and turns them into JFace viewer columns. It also saves and restores a table's column order,
 * widths and visibility as one preference string made of three '|'-separated parts. The
 * constructor reads the registry once. The layout methods find columns only through the
 * 'column.id' data, such as populateTableColumns sets. A hidden column is one whose width is 0,
 * and its last visible width is kept in the 'column.width' data so that showing the column again,
 * or saving the layout, can use that width.
 */
package com.seldafen.platform3000.rcp.toolkit.internal;

import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.rcp.toolkit.table.ITableColumnFactory;
import com.seldafen.platform3000.rcp.toolkit.table.ITableService;
import com.seldafen.platform3000.rcp.toolkit.table.TableColumnFactory;
import com.seldafen.platform3000.rcp.toolkit.table.TableColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

public class TableServiceImpl implements ITableService {
	
	/**
	 * Holds one list per table id. getColumnFactories creates an empty list on first access, so a
	 * list is never null, and factories keep the order in which they were added.
	 */
	private Map<String, List<ITableColumnFactory>> columnFactories = new HashMap<String, List<ITableColumnFactory>>();
	
	public TableServiceImpl() {
		parseRegistry();
	}
	
	/**
	 * Any id that is looked up gets an entry, even when nothing was registered for it, so callers
	 * can iterate the result without a null check.
	 */
	protected List<ITableColumnFactory> getColumnFactories(String tableId) {
		if (columnFactories.get(tableId) == null) {
			columnFactories.put(tableId, new ArrayList<ITableColumnFactory>());
		}
		return columnFactories.get(tableId);
	}
	
	/**
	 * A factory without a table id is ignored, because it has no key in the map.
	 */
	public void addTableColumnFactory(ITableColumnFactory pFactory) {
		if (pFactory == null || pFactory.getTableId() == null)
			return;
		getColumnFactories(pFactory.getTableId()).add(pFactory);
	}
	
	/**
	 * Removal relies on the list's equality check, so a factory that was never registered leaves
	 * the list unchanged.
	 */
	public void removeTableColumnFactory(ITableColumnFactory pFactory) {
		if (pFactory == null || pFactory.getTableId() == null)
			return;
		getColumnFactories(pFactory.getTableId()).remove(pFactory);
	}
	
	/**
	 * Builds one TableColumnFactory for each configuration element with a non-empty 'target', and
	 * one TableColumnInfo for each child that has an 'id' and a label provider.
	 */
	private void parseRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.seldafen.platform5000.table"); //$NON-NLS-1$
		
		IExtension[] extensions = point.getExtensions();
		// Extensions are walked from last to first, so within one table the factories of later
		// extensions are added, and their columns listed, before those of earlier ones.
		for (int k = extensions.length - 1; k >= 0; k--) {
			IExtension extension = extensions[k];
			
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (IConfigurationElement element : elements) {
				String target = element.getAttribute("target");
				if (target == null || "".equals(target)) {
					continue;
				}
				TableColumnFactory columnFactory = new TableColumnFactory(target);
				
				for (IConfigurationElement col : element.getChildren()) {
					try {
						String id = col.getAttribute("id"); //$NON-NLS-1$
						// Instantiates the class named by 'labelprovider'. A CoreException here is
						// caught below and drops only this column; the element's other children
						// are still read.
						ColumnLabelProvider label = (ColumnLabelProvider) col.createExecutableExtension("labelprovider"); //$NON-NLS-1$
						
						if (id != null && label != null) {
							TableColumnInfo info = new TableColumnInfo(id, label);
							info.setTitle(col.getAttribute("title")); //$NON-NLS-1$
							info.setToolTip(col.getAttribute("tooltip")); //$NON-NLS-1$
							info.setAfter(col.getAttribute("after")); //$NON-NLS-1$
							
							String align = col.getAttribute("alignment"); //$NON-NLS-1$
							
							// Alignment values other than left, right and center are ignored,
							// which leaves the alignment as TableColumnInfo already has it.
							if (align != null && !"".equals(align)) { //$NON-NLS-1$
								if ("left".equals(align)) { //$NON-NLS-1$
									info.setAlignment(SWT.LEFT);
								}
								if ("right".equals(align)) { //$NON-NLS-1$
									info.setAlignment(SWT.RIGHT);
								}
								if ("center".equals(align)) { //$NON-NLS-1$
									info.setAlignment(SWT.CENTER);
								}
							}
							
							String width = col.getAttribute("width"); //$NON-NLS-1$
							if (width != null && !"".equals(width)) { //$NON-NLS-1$
								// A width that is not a number is skipped, and
								// populateTableColumns then uses DEFAULT_COLUMN_WIDTH for any
								// width that is not above zero.
								try {
									info.setWidth(Integer.parseInt(width));
								} catch (NumberFormatException nfe) {
								}
							}
							
							columnFactory.addColumnInfo(info);
						}
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				
				// The factory is registered even when none of its children yielded a column.
				addTableColumnFactory(columnFactory);
			}
		}
	}
	
	public void populateTableColumns(TableViewer viewer, String tableId) {
		// Gathers the columns of all factories for this table in registration order, and leaves
		// out any column without a label provider, because the viewer column needs one to render
		// its cells.
		List<ITableColumnFactory> columnFactories = getColumnFactories(tableId);
		List<TableColumnInfo> columns = new ArrayList<TableColumnInfo>();
		
		for (ITableColumnFactory factory : columnFactories) {
			for (TableColumnInfo column : factory.getColumnInfo()) {
				if (column.getLabelProvider() != null)
					columns.add(column);
			}
		}
		
		// Moves each column that names an 'after' id other than its own to just behind the column
		// with that id; an id that is not found leaves the column in place. With [A,B,C] and C
		// after A: i=2, j=0, C is removed and inserted at j+1, giving [A,C,B]. With A after C:
		// i=0, j=2, A is removed so C shifts to index 1, and A is inserted at j=2, giving [B,C,A].
		for (int i = 0; i < columns.size(); i++) {
			TableColumnInfo ci = columns.get(i);
			
			if (ci.getAfter() != null && !"".equals(ci.getAfter()) && !ci.getId().equals(ci.getAfter())) { //$NON-NLS-1$
				for (int j = 0; j < columns.size(); j++) {
					if (columns.get(j).getId().equals(ci.getAfter())) {
						columns.remove(i);
						if (i >= j) {
							columns.add(j + 1, ci);
						} else {
							columns.add(j, ci);
							// Once a column has moved forward, the element now at index i has not
							// been checked yet, so i steps back and the outer i++ revisits it. At
							// -1 the scan stops and the outer loop restarts at 0.
							if (--i < 0) {
								break;
							}
						}
					}
				}
			}
		}
		
		for (TableColumnInfo columnInfo : columns) {
			TableViewerColumn tc = new TableViewerColumn(viewer, SWT.NONE);
			tc.setLabelProvider(columnInfo.getLabelProvider());
			tc.getColumn().setText(columnInfo.getTitle());
			tc.getColumn().setToolTipText(columnInfo.getToolTip());
			// This id is the key that getColumnIndex, getColumnId and the saved layout string use
			// to find the column.
			tc.getColumn().setData("column.id", columnInfo.getId()); //$NON-NLS-1$
			tc.getColumn().setMoveable(true);
			tc.getColumn().setResizable(true);
			tc.getColumn().setAlignment(columnInfo.getAlignment());
							
			// A label provider that also implements Comparator makes the column sortable by
			// clicking its header.
			if (columnInfo.getLabelProvider() instanceof Comparator) {
				tc.getColumn().addSelectionListener(new TableViewerSortListener(viewer, (Comparator<?>) columnInfo.getLabelProvider()));
			}

			if (columnInfo.getWidth() > 0) {
				tc.getColumn().setWidth(columnInfo.getWidth());				
			} else {
				tc.getColumn().setWidth(DEFAULT_COLUMN_WIDTH);
			}
		}
	}
	
	/**
	 * Writes the ids in display order, then id:width entries, then id:on/off entries, joined by
	 * '|'. restoreViewerLayout reads this back by splitting the parts on '|', the entries on ';'
	 * and each entry on ':'.
	 */
	public void saveViewerLayout(TableViewer viewer, IPreferenceStore preference, String tableId) throws Exception {
		
		String[] colWidth = new String[viewer.getTable().getColumnCount()];
		String[] colVisibility = new String[viewer.getTable().getColumnCount()];
		
		for (int idx = 0; idx < viewer.getTable().getColumnCount(); idx++) {
			TableColumn tc = viewer.getTable().getColumn(idx);
			// if column is hidden when set column width, but if data "column.width" is not null set value from map
			if (tc.getWidth() == 0 && tc.getData("column.width") != null) {
				colWidth[idx] = tc.getData("column.id") + ":" + tc.getData("column.width");
			} else {
				colWidth[idx] = tc.getData("column.id") + ":" + tc.getWidth(); //$NON-NLS-1$
			}
			colVisibility[idx] = tc.getData("column.id") + ":" + (tc.getWidth() == 0 ? "off" : "on"); //$NON-NLS-1 //$NON-NLS-$
		}
		
		// getColumnOrder gives creation indexes in display order. Each index is mapped to its id
		// so that the saved order does not depend on creation indexes.
		int[] columnOrder = viewer.getTable().getColumnOrder();
		String[] colOrders = new String[columnOrder.length];
		for (int idx = 0; idx < columnOrder.length; idx++) {
			colOrders[idx] = getColumnId(viewer, columnOrder[idx]);
		}
		
		String value = ArrayConvertUtils.arrayToString(colOrders) + "|" + ArrayConvertUtils.arrayToString(colWidth) + "|" + ArrayConvertUtils.arrayToString(colVisibility);
		
		preference.setValue(tableId, value);
		// Reading the value back checks that the store kept it, and a mismatch reaches the caller
		// as an exception.
		if (!preference.getString(tableId).equals(value)) {
			throw new Exception("Układ nie został zapisany");
		}
	}
	
	public void restoreViewerLayout(TableViewer viewer, IPreferenceStore preference, String tableId) {
		
		// A missing key gives the store's default string. Such a value does not split into three
		// parts and is ignored. The same happens to a value that ends in an empty part, because
		// split drops trailing empty strings.
		String value = preference.getString(tableId);
		if (value == null) {
			return;
		}
		
		String[] parts = value.split("\\|"); //$NON-NLS-$
		if (parts.length != 3) {
			return; // niepoprawny format danych
		}
		
		// użyte kolumny oraz ich szerokość
		if (parts[1].length() > 0) {
			// Widths are applied first and also remembered in 'column.width', so the visibility
			// step below hides a column with its saved width already in place. For
			// 'a;b|a:120;b:80|a:on;b:off', column a gets width 120 and b gets 80. Unknown ids and
			// widths of 0 or less are skipped.
			for (String column : parts[1].split(";")) { //$NON-NLS-$
				String[] tmp = column.split(":"); //$NON-NLS-$
				if (tmp.length == 2) {
					int idx = getColumnIndex(viewer, tmp[0]);
					try {
						int width = Integer.parseInt(tmp[1]);
						
						if (idx >= 0 && width > 0) {
							viewer.getTable().getColumn(idx).setWidth(width);
							viewer.getTable().getColumn(idx).setData("column.width", new Integer(width));
						}
					} catch (NumberFormatException nfe) {
					}
				}
			}
		}
		
		// zmiana kolejności kolumn
		if (parts[0].length() > 0) {
			// The saved ids give the target order. Current columns that have a place in it go into
			// ordered, indexed by their saved position, and the rest go into left in their current
			// display order.
			List<String> colOrders = new ArrayList<String>();
			Collections.addAll(colOrders, parts[0].split(";")); //$NON-NLS-$
			
			int[] columnOrder = viewer.getTable().getColumnOrder();
			
			int[] ordered = new int[columnOrder.length];
			int[] left = new int[columnOrder.length];
			
			String column = null;
			int idx = 0;
			int idx2 = 0;
			
			Arrays.fill(ordered, -1);
			Arrays.fill(left, -1);
			
			// Every current column lands in exactly one of the two arrays, so the compacted result
			// below is a full permutation, as setColumnOrder requires.
			for (idx = 0; idx < columnOrder.length; idx++) {
				column = getColumnId(viewer, columnOrder[idx]);
				idx2 = colOrders.indexOf(column);
				// idx2 < ordered.length guards against saved lists longer than the table, and
				// ordered[idx2] == -1 lets only the first column claim a slot.
				if (idx2 >= 0 && idx2 < ordered.length && ordered[idx2] == -1) {
					ordered[idx2] = columnOrder[idx];
				} else {
					left[idx] = columnOrder[idx];
				}
			}
			
			// Example: display order [0,1,2] with ids a, b, c and saved order 'c;a'. Column a
			// fills ordered[1], c fills ordered[0] and b goes to left, which gives [2,0,1], that
			// is c, a, b.
			idx = 0;
			Arrays.fill(columnOrder, -1);
			
			for (idx2 = 0; idx2 < ordered.length; idx2++) {
				if (ordered[idx2] >= 0 && idx < columnOrder.length) {
					columnOrder[idx] = ordered[idx2];
					idx++;
				}
			}
			
			for (idx2 = 0; idx2 < left.length; idx2++) {
				if (left[idx2] >= 0 && idx < columnOrder.length) {
					columnOrder[idx] = left[idx2];
					idx++;
				}
			}
			
			viewer.getTable().setColumnOrder(columnOrder);
		}
		// ukrywanie kolumn
		if (parts[2].length() > 0) {
			// 'on' shows a hidden column at its remembered width, or at DEFAULT_COLUMN_WIDTH when
			// none was stored. Any other value hides the column after storing its current width,
			// which the width step above may already have set.
			for (String column : parts[2].split(";")) { //$NON-NLS-$
				String[] tmp = column.split(":"); //$NON-NLS-$
				
				if (tmp.length == 2) {
					int idx = getColumnIndex(viewer, tmp[0]);
					if (idx >= 0) {
						TableColumn tc = viewer.getTable().getColumn(idx);
						if ("on".equals(tmp[1])) {
							if (tc.getWidth() == 0) {
								Integer w = (Integer) tc.getData("column.width");
								if (w == null) {
									w = DEFAULT_COLUMN_WIDTH;
								}
								
								tc.setWidth(w);
							}
						} else {
							tc.setData("column.width", new Integer(tc.getWidth()));
							tc.setWidth(0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Pobranie indeksu kolumny na podstawie ID tej kolumny.<br>
	 * ID kolumny jest przechowywane w data: <code>column.id</code>.
	 * @param viewer
	 * @param columnId
	 * @return indeks kolumny, -1 w przypadku braku kolumny
	 */
	private int getColumnIndex(TableViewer viewer, String columnId) {
		if (viewer == null) {
			return -1;
		}
		
		if (columnId == null || "".equals(columnId)) { //$NON-NLS-$
			return -1;
		}
		
		String cid;
		
		// Returns the creation index, not the display position, of the first column whose
		// 'column.id' data matches.
		for (int idx = 0; idx < viewer.getTable().getColumnCount(); idx++) {
			cid = (String) viewer.getTable().getColumn(idx).getData("column.id"); //$NON-NLS-$
			if (cid != null && columnId.equals(cid)) {
				return idx;
			}
		}
		
		return -1;
	}

	/**
	 * Pobranie ID kolumny.<br>
	 * ID kolumny jest przechowywane w data: <code>column.id</code>.
	 * @param viewer
	 * @param idx
	 * @return ID kolumny, null w przypadku gdy brak takiej kolumny
	 */
	private String getColumnId(TableViewer viewer, int idx) {
		if (viewer == null) {
			return null;
		}
		
		// idx is a creation index, the same kind that getColumnOrder returns.
		if (idx >= 0 && idx <= viewer.getTable().getColumnCount() - 1) {
			return (String) viewer.getTable().getColumn(idx).getData("column.id"); //$NON-NLS-$
		}
		
		return null;
	}
	
	public void setVisibleColumns(TableViewer viewer, List<TableColumn> columns) {
		if (viewer == null) {
			return;
		}
		
		// A null or empty list changes nothing instead of hiding every column.
		if (columns == null || columns.size() == 0) {
			return;
		}
		
		for (TableColumn col : viewer.getTable().getColumns()) {
			if (columns.contains(col)) {
				setColumnVisible(col, true);
			} else if (!"".equals(col.getText())) { //$NON-NLS-1$
				setColumnVisible(col, false);
			}
		}
	}
	
	public void setColumnVisible(TableColumn column, boolean visible) {
		if (column == null) {
			return;
		}
		
		if (visible) {
			// Showing uses the remembered width, and falls back to DEFAULT_COLUMN_WIDTH when no
			// width was stored or the stored width is 0. A column that is already visible keeps
			// its width.
			int width = DEFAULT_COLUMN_WIDTH;
			if (column.getWidth() > 0) {
				return; // kolumna widoczna
			}
			if (column.getData("column.width") != null) {
				width = (Integer) column.getData("column.width");
			}
			if (width == 0) {
				width = DEFAULT_COLUMN_WIDTH;
			}
			column.setWidth(width);
			column.setResizable(true);
		} else {
			if (column.getWidth() == 0) {
				return; // kolumna niewidoczna
			}
			// The current width is remembered before the column collapses to 0, and resizing is
			// turned off so the user cannot drag the hidden column open.
			column.setData("column.width", new Integer(column.getWidth()));
			column.setWidth(0);
			column.setResizable(false);
		}
	}
}
