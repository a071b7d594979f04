/*
 * Lets the user show and hide the named columns of an SWT table, and keeps each table's widths,
 * visible columns and column order in the user preference store. The store key is built from the
 * table name and the current offer selection. A column is hidden by setting its width to zero and
 * making it non-resizable, and its last width is kept in columnWidths so showColumn can restore
 * it. init must run once a table is known. It collects the named columns, loads and applies the
 * saved layout, and registers a dispose listener that saves the layout. Saving and loading do
 * nothing while Platform5000UI reports no connection.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class MColumnSelector {

	protected final Log log = LogFactory.getLog(getClass());

	public static final String TAG_COLUMN_WIDTHS = ".widths";
	public static final String TAG_COLUMN_ORDER = ".order";
	public static final String TAG_COLUMN_SELECTION = ".selection";

	private Table table;

	private ListSelectionDialog dialog;
	/**
	 * Columns with non-empty header text, in table order; only these appear in the dialog and in
	 * the saved selection array.
	 */
	private List<TableColumn> tableColumnList;
	/**
	 * The visible subset of tableColumnList; init seeds it, and showColumn, hiddeColumn and the
	 * dialog result keep it current.
	 */
	private List<TableColumn> selectedTableColumnList;

	// szerokości kolumn

	private int[] columnWidths;

	/**
	 * Labels each dialog entry with the column's tooltip when it has one, otherwise with its
	 * header text.
	 */
	class ColumnLabelProvider implements IListSelectLabelProvider {
		public String getText(Object element) {
			if (element instanceof TableColumn) {
				TableColumn tc = (TableColumn) element;
				return (tc.getToolTipText() == null || tc.getToolTipText().equals("")) ? tc.getText() : tc
						.getToolTipText();
			}
			return element.toString();
		}

		public Image getImage(Object element) {
			if (element instanceof TableColumn) {
				return ((TableColumn) element).getImage();
			}
			return null;
		}

	}

	/**
	 * Layout loaded from preferences or captured just before saving: widths by table column index,
	 * the 0/1 array from getSelectedColumns, and the order from getColumnOrder; null means nothing
	 * is held yet.
	 */
	private int[] memoTableColumnWidths = null;

	private int[] memoTableSelectedColumns = null;

	private int[] memoTableColumnOrder = null;

	// Informacja do zapisujacej tak aby dzieki temu mozne bylo zachowanie
	// dla poszczegolnych informacji
	private String tableName;

	// informacja o tym co zostalo wybrane
	private OfferTypeSelection selection;

	/**
	 * Leaves the table unset, so setTable must be called before any method that touches the table.
	 */
	public MColumnSelector(String name) {
		tableName = name;
	}

	public MColumnSelector(String name, Table table) {
		this.table = table;
		tableName = name;
		init();
	}

	public void setTable(Table table) {
		this.table = table;
		init();
	}

	protected void init() {
		// Sized to every column, unnamed ones included, because it is indexed by the table's own
		// column index and not by position in tableColumnList.
		columnWidths = new int[table.getColumnCount()];
		tableColumnList = new ArrayList<TableColumn>();
		selectedTableColumnList = new ArrayList<TableColumn>();

		for (TableColumn tc : table.getColumns()) {

			// kolumny bez nazwy nie sa brane pod uwage

			if (!tc.getText().equals("")) {
				tableColumnList.add(tc);

				// A column counts as visible only when it is resizable and wider than zero, the
				// opposite of how hiddeColumn marks a hidden one.
				if ((tc.getResizable()) && (tc.getWidth() > 0)) {
					selectedTableColumnList.add(tc);
				}
			}
		}

		// sprawdzamy szerokosci wszystkich kolumn widocznych
		calclulateColumnWidths();

		// wczytujemy stan tabeli

		setTableData();
		// setTableData applies only memo values already held, so a fresh selector changes nothing
		// there; loadState then reads the stored layout into the memo fields and applies it
		// through setTableData again.
		loadState();

		// Captures the layout into the memo fields while the columns can still be read, then
		// writes it out.
		getTable().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				memoTableColumnWidths = getColumnWidths();
				memoTableSelectedColumns = getSelectedColumns();
				memoTableColumnOrder = getTable().getColumnOrder();
				saveState();

			}
		});

	}

	private void setTableData() {

		if (getTable() != null) {

			log.debug("Ustawiam wczytane parametry tabeli");

			// jesli arraye nie sa nullami ustawiamy odpowiednie wartosci
			if (memoTableColumnWidths != null) {
				setColumnWidths(memoTableColumnWidths);
			}

			// Arrays of length 0 or 1 are skipped; on a check-style table a single entry would
			// hold only the leading check slot.
			if (memoTableSelectedColumns != null
					&& memoTableSelectedColumns.length > 1) {

				setSelectedColumns(memoTableSelectedColumns);
			}

			if (memoTableColumnOrder != null) {

				try {

					// SWT throws if the order does not fit the current columns (wrong length or
					// bad index); the exception is dropped and the current order stays.
					getTable().setColumnOrder(memoTableColumnOrder);

				} catch (Exception e) {

				}

			}

		} else {

			System.err.println("Nie ma tabeli do wczytania układu");

		}

	}

	private Table getTable() {

		return table;
	}

	/**
	 * Pobiera wartości kolumn z tabeli
	 */

	protected void calclulateColumnWidths() {

		// i counts every table column so the array stays aligned with table indices; zero-width
		// columns keep the width remembered earlier.
		int i = 0;
		if (table != null && !table.isDisposed()) {
			for (TableColumn tc : table.getColumns()) {

				// zapamietaj tylko szerokosci widocznych kolumn

				if (tc.getWidth() > 0) {
					columnWidths[i] = tc.getWidth();
				}

				i++;

			}
		}

	}

	/**
	 * idx is a table column index; widths are refreshed first so a visible column reports its
	 * current width.
	 */
	public int getColumnWidth(int idx) {

		calclulateColumnWidths();

		return columnWidths[idx];
	}

	/**
	 * Returns the internal array itself, so the caller sees later refreshes of it.
	 */
	public int[] getColumnWidths() {

		calclulateColumnWidths();

		return columnWidths;

	}

	/**
	 * Applies widths by table index up to the shorter of the two lengths; entries of zero or less
	 * are skipped, so visibility is left to setSelectedColumns.
	 */
	public void setColumnWidths(int[] columns) {

		int idx = 0;

		while ((idx < columns.length) && (idx < table.getColumnCount())) {

			TableColumn tc = table.getColumn(idx);

			if (tc != null && columns[idx] > 0) {
				tc.setWidth(columns[idx]);
			}
			idx++;
		}

		// zauktualizuj tablice

		calclulateColumnWidths();

	}

	/**
	 * zwraca informacje o tym które kolumny są wybrane 1 - prawda , 0 - falsz
	 */
	public int[] getSelectedColumns() {

		int selectedColumns[];

		// A check-style table gets one extra leading slot, always 1; e.g. three named columns with
		// the middle one hidden give [1,1,0,1] with SWT.CHECK and [1,0,1] without.
		if ((table.getStyle() & SWT.CHECK) > 0) {
			selectedColumns = new int[tableColumnList.size() + 1];
		} else {
			selectedColumns = new int[tableColumnList.size()];
		}

		int idx = 0;

		if ((table.getStyle() & SWT.CHECK) > 0) {
			selectedColumns[idx++] = 1;
		}

		for (TableColumn tc : tableColumnList) {

			selectedColumns[idx++] = selectedTableColumnList.contains(tc) ? 1
					: 0;

		}

		return selectedColumns;

	}

	/**
	 * Ustawia ktore moga byc widoczne kolumny na podstawie tablicy z zawartoscia 1
	 * - widoczna 0 - niewidoczna
	 * 
	 * @param columns
	 */
	public void setSelectedColumns(int[] columns) {

		// The array has the layout returned by getSelectedColumns: an optional leading entry for
		// check-style tables, then one entry per named column. Zero hides the column, any other
		// value shows it, and entries past the named columns are ignored.
		int offset = ((table.getStyle() & SWT.CHECK) > 0) ? 1 : 0;
		for (int i = 0; i + offset < columns.length && i < tableColumnList.size(); i++) {

			// Turns the position in tableColumnList into the table column index that showColumn
			// and hiddeColumn expect.
			int column = table.indexOf(tableColumnList.get(i));

			if (columns[i + offset] == 0) {

				// jesli jest 0 wtedy schowaj
				hiddeColumn(column);

			} else {

				// jesli cokolwiek innego niz 0 wtedy pokaz
				showColumn(column);

			}

		}

	}

	/**
	 * Opens a check-list dialog of the named columns, pre-checked with the visible ones; on OK
	 * each column is shown or hidden to match the result.
	 */
	@SuppressWarnings("unchecked")
	public void select() {

		int i = 0;

		// dla dialogu

		dialog = new ListSelectionDialog(table.getShell(), tableColumnList,
				SWT.CHECK);
		dialog.setLabelProvider(new ColumnLabelProvider());

		dialog.setSelection(selectedTableColumnList);
		dialog.setTitle("Wybierz kolumny");

		i = 0;
		// Refreshes the remembered widths of visible columns so that columns shown after the
		// dialog reopen at their last width.
		for (TableColumn tc : table.getColumns()) {

			if (tc.getWidth() > 0) {
				columnWidths[i] = tc.getWidth();
			}

			i++;

		}

		if (dialog.open() == IDialogConstants.OK_ID) {
			// The dialog result replaces the list object and is cast to columns, since the dialog
			// was filled with tableColumnList.
			selectedTableColumnList = (List<TableColumn>) dialog.getResult();
			i = 0;
			for (TableColumn tc : table.getColumns()) {

				if (selectedTableColumnList.contains(tc)) {
					showColumn(i);

				} else {

					// Unnamed columns are never offered in the dialog, so they are left as they
					// are instead of being hidden.
					if (!tc.getText().equals("")) {
						hiddeColumn(i);
					}

				}

				i++;

			}

			table.redraw();
		}

	}

	public void showColumn(int column) {
		TableColumn tc = table.getColumn(column);
		
		// A column that never had a positive width opens at 100 pixels.
		if (columnWidths[column] > 0) {
			tc.setWidth(columnWidths[column]);
		} else {
			tc.setWidth(100);
		}
		tc.setResizable(true);

		// dodaj do aktywne jesli jeszcze tam nie ma
		if (!selectedTableColumnList.contains(tc)) {
			selectedTableColumnList.add(tc);
		}

	}

	/**
	 * Width 0 plus setResizable(false) is what init treats as hidden; the current width is saved
	 * first so showColumn can restore it.
	 */
	public void hiddeColumn(int column) {
		TableColumn tc = table.getColumn(column);

		// zachowaj szerokosc dla kolumny o ile ma szerokosc
		if (tc.getWidth() > 0) {
			columnWidths[column] = tc.getWidth();
		}

		tc.setWidth(0);
		tc.setResizable(false);

		// usun z aktywnych jesli tam jest
		if (selectedTableColumnList.contains(tc)) {
			selectedTableColumnList.remove(tc);
		}

	}

	/**
	 * The key is "table." plus the name and, when a selection is set, "." plus its subtype, then
	 * ".sale" and/or ".rent"; e.g. name offers, subtype flat and sale only give
	 * "table.offers.flat.sale".
	 */
	private String getTableTagName() {

		StringBuffer tabletagname = new StringBuffer();
		tabletagname.append("table.");
		tabletagname.append(tableName);

		if (selection != null) {
			tabletagname.append(".");
			tabletagname.append(selection.getType().getSubType());
			tabletagname.append(selection.isSale() ? ".sale" : "");
			tabletagname.append(selection.isRent() ? ".rent" : "");
		}
		return tabletagname.toString();
	}

	/**
	 * Zapisuje uklad tabeli w preferencjach uzytkownika
	 */
	public void saveState() {
		
		// bez polaczenia nie zapisuj
		if (!Platform5000UI.getDefault().isConnected()) {
			return;
		}

		IPreferenceStore preference = Platform5000UI.getDefault()
				.getUserPreferenceStore();

		if (preference != null) {

			// zapisuje stan tabeli

			if (table != null && !table.isDisposed()) {
				// Only a live table refreshes the memo fields; otherwise the values last loaded or
				// captured are written.
				memoTableColumnWidths = getColumnWidths();
				memoTableSelectedColumns = getSelectedColumns();
				memoTableColumnOrder = getTable().getColumnOrder();
			}

			// zapisanie w memento dla name

			String tag = getTableTagName();

			log.debug("Zapisanie stanu tabeli  " + tag + " jako: "
					+ ArrayConvertUtils.arrayToString(memoTableColumnWidths));

			// szerokosci polaczone okropnym znaczkiem

			String params = ArrayConvertUtils.arrayToString(memoTableColumnWidths)
					+ "|"
					+ ArrayConvertUtils.arrayToString(memoTableSelectedColumns)
					+ "|" + ArrayConvertUtils.arrayToString(memoTableColumnOrder);

			// Written as three ArrayConvertUtils strings joined by "|", in the order widths,
			// selection, order, which loadState splits apart again.
			preference.setValue(tag, params);

		}

	}

	/**
	 * Wczytuje z memento informacje o układzie tabeli
	 */
	public void loadState() {
		
		if (!Platform5000UI.getDefault().isConnected()) {
			return;
		}

		IPreferenceStore preference = Platform5000UI.getDefault()
				.getUserPreferenceStore();

		if (preference != null) {

			log.debug("Wczytanie danych o układzie tabeli z memento");

			// If parsing throws, the fields parsed before the failure keep their new values and
			// the rest keep their old ones; the layout is applied after the catch either way.
			try {

				String tag = getTableTagName();

				String data = preference.getString(tag);

				// split drops trailing empty strings, so a missing value or empty trailing parts
				// give fewer than three pieces and fall back to the default string.
				String[] parametrs = data.split("\\|");

				if (parametrs.length < 3) {
					
					// pobierz wartosc domyslna
					
					parametrs = preference.getDefaultString(tag).split("\\|");

					System.err.println("Nie ma wystarczającej ilości danych");

				}

				// od 3 (równe trzy elemnty) wtedy mozna obierac
				if (parametrs.length >= 3) {

					// An empty part leaves the matching memo field with its earlier value.
					if ((parametrs[0] != null) && (!parametrs[0].equals(""))) {
						memoTableColumnWidths = ArrayConvertUtils
								.stringToNumberArray(parametrs[0]);

					}

					if ((parametrs[1] != null) && (!parametrs[1].equals(""))) {
						memoTableSelectedColumns = ArrayConvertUtils
								.stringToNumberArray(parametrs[1]);

					}

					if ((parametrs[2] != null) && (!parametrs[2].equals(""))) {
						memoTableColumnOrder = ArrayConvertUtils
								.stringToNumberArray(parametrs[2]);

					}

				}

			} catch (NullPointerException e) {

				System.err.println("Nie wczytalem danych o układzie kolumn");

			} catch (NumberFormatException e) {

				System.err.println("Nie wczytalem danych o układzie kolumn");

			}

			if (getTable() != null) {
				setTableData();
			}

		}

	}

	public OfferTypeSelection getOfferSelection() {
		return selection;
	}

	/**
	 * Saves under the old selection's key before switching, then loads the new key's layout; in
	 * the other order the new key would be overwritten with the old layout.
	 */
	public void setOfferSelection(OfferTypeSelection typeSelection) {

		log.debug("Wczytanie zapisanie statusu parametrów tabeli");

		saveState();
		this.selection = typeSelection;

		loadState();

	}
}
