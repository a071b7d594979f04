/*
 * Colours a table's cells so that changes of value between neighbouring rows stand out, but only
 * while the table is sorted by the column whose header text matches sortByColumn. The constructor
 * finds that column by header text and puts one shared listener on every column. Clicking any
 * column header makes the listener record the clicked column and the direction the table reports
 * at that moment, then recolour every cell. Cells in excluded columns, and all cells when another
 * column is the sort column, are painted black.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MHistoryColorProvider {

	private Table table;
	private String sortByColumn;
	private String[] excludeCols;

	class SimpleHistorySortListener implements Listener {
		public void handleEvent(Event e) {
			setSortColumn((TableColumn) e.widget);
			setSortDirection(getTable().getSortDirection());
			MHistoryColorProvider.this.run();
		}
	}

	private final Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	private final Color red = Display.getDefault().getSystemColor(SWT.COLOR_RED);

	private TableColumn sortColumn;
	/**
	 * Starts as SWT.DOWN, and init sets it again, so the first run before any click assumes a
	 * descending order.
	 */
	private int sortDirection = SWT.DOWN;
	private SimpleHistorySortListener sortListener = new SimpleHistorySortListener();

	public MHistoryColorProvider(Table table, String sortByColumn, String[] excludeCols) {
		this.table = table;
		this.sortByColumn = sortByColumn;
		this.excludeCols = excludeCols;
		init();
	}

	private String getSortByColumn() {
		return sortByColumn;
	}

	private Table getTable() {
		return table;
	}

	private String[] getExcludeCols() {
		return excludeCols;
	}

	public TableColumn getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(TableColumn sortColumn) {
		this.sortColumn = sortColumn;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}

	private void init() {

		for (TableColumn tc : getTable().getColumns()) {
			if (tc.getText().equals(getSortByColumn())) {
				setSortColumn(tc);
			}
			// Every column gets the listener, not just the sort column, so clicking another column
			// clears the highlighting.
			tc.addListener(SWT.Selection, sortListener);
		}
		setSortDirection(SWT.DOWN); // default sorting

		getTable().redraw();
	}

	public void run() {
		// The sort column must be known and its header text must equal sortByColumn; otherwise
		// highlightCells paints every cell black.
		highlightCells((getSortColumn() != null && getSortColumn().getText() != null && getSortColumn().getText().equals(getSortByColumn())));
	}

	private void highlightCells(boolean run) {
		TableItem items[] = getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < getTable().getColumnCount(); j++) {

				if (run && !isColExcluded(getTable().getColumn(j).getText())) {

					if (getSortDirection() == SWT.DOWN) {
						// For SWT.DOWN a cell turns red when it differs from the cell below. For
						// column values A, A, B, row 1 is red and rows 0 and 2 are black; the last
						// row is always black.
						if (i + 1 < items.length && items[i + 1] != null && !equals(items[i].getText(j), items[i + 1].getText(j))) {
							items[i].setForeground(j, red);
						}
						else {
							items[i].setForeground(j, black);
						}
					}
					else if (getSortDirection() == SWT.UP) {
						// For SWT.UP the comparison is with the row above, so A, A, B gives red
						// only on row 2, and the first row is always black.
						if (i - 1 >= 0 && items[i - 1] != null && !equals(items[i].getText(j), items[i - 1].getText(j))) {
							items[i].setForeground(j, red);
						}
						else {
							items[i].setForeground(j, black);
						}
					}
					else { // not sorted
						items[i].setForeground(j, black);
					}
				}
				else {
					items[i].setForeground(j, black);
				}
			}
		}
	}

	private boolean isColExcluded(String colName) {
		if (getExcludeCols() == null) return false;
		for (int i = 0; i < getExcludeCols().length; i++) {
			if (getExcludeCols()[i].equals(colName)) return true;
		}
		return false;
	}

	/**
	 * Two null texts count as different, so such a pair would be painted red.
	 */
	private boolean equals(String item1, String item2) {
		if (item1 != null && item2 != null && item1.equals(item2)) return true;
		else return false;
	}

}
