/*
 * Sorts a TableViewer when a column header is clicked. The first click on a column makes it the
 * table's sort column, and further clicks on it flip the direction between SWT.UP and SWT.DOWN.
 * The listener installs a single ViewerComparator built in init. Its sort first records which
 * column is the sort column, and its compare then uses the given Comparator, or without one
 * collates the texts from that column's ColumnLabelProvider.
 */
package com.seldafen.platform3000.rcp.toolkit.internal;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Obsługa sortowania tabeli.
 * Dane sortuje przekazanym komparatorem, a bez niego wg tekstu z <code>ColumnLabelProvider</code> kolumny.
 */
public class TableViewerSortListener implements SelectionListener {
	
	/**
	 * Creation index of the sort column, written by sort and read by compare within the same sort
	 * call.
	 */
	private int sortColumnIndex = 0;
	
	private Comparator comparator = null;
	
	private TableViewer viewer = null;
	
	private ViewerComparator viewercomparator = null;
	
	
	public TableViewerSortListener(TableViewer viewer) {
		this.viewer = viewer;
		init();
	}
	
	public TableViewerSortListener(TableViewer viewer, Comparator comparator) {
		this.viewer = viewer;
		this.comparator = comparator;
		init();
	}
	
	public void init() {
		this.viewercomparator = new ViewerComparator() {
			
			public void sort(Viewer viewer, Object[] elements) {
				TableViewer v = (TableViewer) viewer;
				TableColumn column = v.getTable().getSortColumn();
				int idx = 0;
				for (idx = v.getTable().getColumnCount() - 1; idx >= 0; idx--) {
					if (column == v.getTable().getColumn(idx)) {
						break;
					}
				}
				
				sortColumnIndex = idx;
				
				super.sort(viewer, elements);
			}
			
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Only SWT.UP sorts ascending. Any other direction, including none before the
				// first flip, reverses the result.
				int dir = (((TableViewer) viewer).getTable().getSortDirection() == SWT.UP) ? 1 : -1;
				int res = 0;
				
				if (comparator == null) {
					TableViewer v = (TableViewer) viewer;
					// bierzący column label provider
					CellLabelProvider provider = v.getLabelProvider(sortColumnIndex);
					if (provider instanceof ColumnLabelProvider) {
						String s1 = ((ColumnLabelProvider) provider).getText(e1);
						String s2 = ((ColumnLabelProvider) provider).getText(e2);
						res = Collator.getInstance().compare(s1, s2);
					} else {
						res = 0;
					}
				} else {
					res = comparator.compare(e1, e2);
				}
				
				return dir * res;
			}
		};
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	public void widgetSelected(SelectionEvent e) {
		TableColumn oldsortcolumn = viewer.getTable().getSortColumn();
		TableColumn column = (TableColumn) e.widget;
		
		if (oldsortcolumn == column) {
			if (viewer.getTable().getSortDirection() == SWT.UP) {
				viewer.getTable().setSortDirection(SWT.DOWN);
			} else {
				viewer.getTable().setSortDirection(SWT.UP);
			}
		} else {
			// Choosing a new column keeps the table's current sort direction.
			viewer.getTable().setSortColumn(column);
		}

		// setComparator already refreshes the viewer, so an explicit refresh is needed only when
		// this comparator is already installed and only the column or direction changed.
		if (viewer.getComparator() == viewercomparator) {
			viewer.refresh();
		} else {
			viewer.setComparator(viewercomparator);
		}
	}
}
