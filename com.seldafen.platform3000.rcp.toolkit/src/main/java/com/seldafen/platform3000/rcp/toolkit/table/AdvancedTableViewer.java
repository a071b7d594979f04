package com.seldafen.platform3000.rcp.toolkit.table;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.internal.CheckedViewFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Dodatkowe funkcje:
 * <ul>
 *  <li>Zaznaczanie elementów (Space, Kliknięcie na CheckBox)</li>
 *  <li>Określenie indeksu kolumny kliknięcia myszą</li> 
 *  <li>Labele i Colory dla Widoków z włączonym ustawieniem SWT.VIRTUAL</li>
 * </ul>
 *
 */

public class AdvancedTableViewer extends TableViewer {
	protected final Log log = LogFactory.getLog(getClass());

	/** Kolor wiersza dla elementu zaznaczonego */
	public static Color CHECKED_COLOR = new Color(null,255,255,127);
	
	/**
	 * Key handed to the table service to build the columns and used as the default preference key
	 * by saveState/restoreState. A null id skips column population.
	 */
	private String id = ""; 
	private int style = SWT.NONE;
	
	/**Indeks kolumny na ktorej wykonano ostatnio klikniecie myszą*/
	private int columnIndex = 0;
	
	/**
	 * In non-virtual mode this is done with checkedViewFilter. In virtual mode it is done by
	 * swapping the input (see allInput).
	 */
	private boolean checkedOnly = false;
	private CheckedViewFilter checkedViewFilter = new CheckedViewFilter();

	/**
	 * Holds the full input while virtual checked-only mode shows only the checked subset. It is
	 * put back when the mode is switched off.
	 */
	private Object allInput = null;
	
	/**
	 * Applied in doUpdateItem, so colours and fonts also reach rows created lazily under
	 * SWT.VIRTUAL.
	 */
	private IColorProvider colorProvider = null;
	private IFontProvider fontProvider = null;
	private ITableService service = null;
	private IPropertyChangeListener checkedColorListener = null;
	
	public AdvancedTableViewer(String id, Composite parent) {
		super(parent);
		this.id = id;
		init();
	}

	public AdvancedTableViewer(String id, Composite parent, int style) {
		super(parent, style);
		this.id = id;
		this.style = style;
		init();
	}
	
	/**
	 * Pierwsza inicjalizacja viewer
	 */
	private void init() {
		
		// Needs a running workbench. The two-argument saveState/restoreState return early when no
		// service is found, but populateTableColumns below is called unguarded.
		this.service = PlatformUI.getWorkbench().getService(ITableService.class);

		getTable().setHeaderVisible( true );
		getTable().setLinesVisible( true );
		
		// Input must be an array or Collection. The virtual-mode check operations also require it
		// to be a List.
		setContentProvider( new ArrayContentProvider() );
		
		if ((style & SWT.CHECK) != 0) {
			createCheckColumn();
		}
		
        // ustawienie i wczytanie kolumn
		if (this.id != null) {
			// Columns must exist before the sort below, because sort(int, int) ignores indexes
			// outside the current column count.
			service.populateTableColumns(this, this.id);
		}
        
        // Index 0 holds the check column, so the default sort goes to the first data column,
        // ascending. Otherwise column 0 is sorted descending.
        if ((style & SWT.CHECK) != 0 && getTable().getColumnCount() > 1) {
        	sort(1, SWT.UP);
        } else {
        	sort(0, SWT.DOWN);
        }
        
        // uaktywnienie zapamietywania indeksu klikniętej kolumny
        getTable().addMouseListener( new MouseAdapter() {
         @Override
		public void mouseDown(MouseEvent event) {
          // Hit-tests every cell of the row under the cursor. A click inside a row but outside all
          // cells records -1. A click below the last row leaves the previous index unchanged.
          Point pt = new Point(event.x, event.y);
          TableItem item = getTable().getItem(pt);
          if(item != null) {
	            int column = -1;
	            int n = getTable().getColumnCount();
	            for (int i = 0; i < n; i++) {
	              Rectangle rect = item.getBounds(i);
	              if (rect.contains(pt)) {
	                  column = i;
	                  break;
	              }
	            }
	            setColumnIndex(column);
          } else {
              return;
          }
         }
        });
	};
	
	@Override
	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		super.doUpdateItem(widget, element, fullMap);

		// Providers run only on full updates. A null colour or font leaves the item's current one,
		// so a checked-row background is not cleared by a provider returning null.
		if(fullMap && widget instanceof TableItem) {
			if(getColorProvider() != null) {
				Color f = getColorProvider().getForeground(element);
				if(f != null) {
					((TableItem)widget).setForeground(f);
				}
				Color b = getColorProvider().getBackground(element);
				if(b != null) {
					((TableItem)widget).setBackground(b);
				}
			}
			if(getFontProvider() != null) {
				Font ff = getFontProvider().getFont(element);
				if(ff != null) {
					((TableItem)widget).setFont(ff);
				}
			}
		}
	}
	
	/** Utworzenie kolumny z CheckBox */
	private void createCheckColumn() {
		if ((style & SWT.CHECK) == 0) {
			return;
		}
		
	    // The check column shows no text and has a fixed width. The user cannot drag or resize it.
	    // Its id is stored exactly as spelled, and lookups by id must use that spelling.
	    TableViewerColumn tc = new TableViewerColumn(this, SWT.CHECK);
	    tc.setLabelProvider(new ColumnLabelProvider(){
	        public String getText(Object element) {
	            return "";
	        }
	    });
	    tc.getColumn().setWidth(40);
	    tc.getColumn().setMoveable(false);
	    tc.getColumn().setResizable(false);
	    tc.getColumn().setData(ITableService.DATA_COLUMN_ID, "chceckColumn");

	    // keyPressed records the row's state before the table reacts to Space. keyReleased toggles
	    // and recolours the row only if the state is still unchanged, so the row is never toggled
	    // twice. Selection then moves one row down. Example: Space on row 3 of 10 checks it and
	    // selects row 4; on the last row the selection stays.
	    getTable().addKeyListener( new KeyListener() {
	        private boolean checked;

	        @Override
	        public void keyPressed(KeyEvent e) {
	            if (e.keyCode == SWT.SPACE) {
	                int idx = getTable().getSelectionIndex();
	                if (idx != -1) {
	                    checked = getTable().getItem(idx).getChecked();
	                }
	            }
	        }

	        @Override
	        public void keyReleased(KeyEvent e) {
	            if (e.keyCode == SWT.SPACE) {
	                int idx = getTable().getSelectionIndex();
	                if (idx == -1)
	                    return;
	                if (checked == getTable().getItem(idx).getChecked()) {
	                    getTable().getItem(idx).setChecked(!checked);
	                    getTable().getItem(idx).setBackground(((!checked)? AdvancedTableViewer.CHECKED_COLOR: null));
	                }
	                if (getTable().getItemCount() > ++idx)
	                    getTable().setSelection(idx);
	            }
	        }

	    });

		// kolor przy zaznaczeniu
		String color = "255,255,127";
		// A colour from the user preference store replaces the built-in default. If parsing
		// returns null, the current CHECKED_COLOR is kept. CHECKED_COLOR is static, so the change
		// applies to every viewer.
		if(Platform5000UI.getDefault().getUserPreferenceStore() != null) {
			color = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.select.color");
		}
		Color selectColor = ConvertColor.parse(color);
		if(selectColor != null) {
			CHECKED_COLOR = selectColor;
		}
		// Registered at most once per viewer. After a change, only rows recoloured later get the
		// new colour; rows already painted keep the old one.
		if (checkedColorListener == null) {
			checkedColorListener = new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if(event.getProperty().equals("com.seldafen.rcp.select.color")) {
						Color selectColor = ConvertColor.parse(event.getNewValue().toString());
						if(selectColor != null) {
							CHECKED_COLOR = selectColor;		
						}
					}
				}
			};
			if (Platform5000UI.getDefault().getUserPreferenceStore() != null) {
				Platform5000UI.getDefault().getUserPreferenceStore()
				.addPropertyChangeListener(checkedColorListener);
				getTable().addListener(SWT.Dispose, new Listener() {
					@Override
					public void handleEvent(Event event) {
						IPreferenceStore userStore = Platform5000UI.getDefault().getUserPreferenceStore();
						if (userStore != null) {
							userStore.removePropertyChangeListener(checkedColorListener);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Przestawia sortowanie na daną kolumnę
	 * @param columnName - identyfikator kolumny
	 * @param direction - kierunek (SWT.UP, SWT.DOWN)
	 */
	public void sort(String columnName, int direction) {
		// Searches from the last column down, so with duplicate ids the highest index wins. With
		// no match idx ends at -1, which sort(int, int) ignores. A null columnName throws
		// NullPointerException.
		int idx = 0;
		for (idx = getTable().getColumnCount() - 1; idx >= 0; --idx) {
			if (columnName.equals(getTable().getColumn(idx).getData(ITableService.DATA_COLUMN_ID)))
				break;
		}
		sort(idx, direction);
	}
	
	/**
	 * Przestawia sortowanie na daną kolumnę
	 * @param columnIndex - indeks kolumny
	 * @param direction - kierunek (SWT.UP, SWT.DOWN)
	 */
	public void sort(int columnIndex, int direction) {
		// Out-of-range indexes are ignored silently.
		if (columnIndex > getTable().getColumnCount() - 1 || columnIndex < 0)
			return;
			
		getTable().setSortColumn(getTable().getColumn(columnIndex));
		getTable().setSortDirection(direction);
		// sortujemy
		Listener[] listeners = getTable().getSortColumn().getListeners(SWT.Selection);
        for (Listener listener: listeners) {
            Event e = new Event();
            e.type = SWT.Selection;
            e.widget = getTable().getSortColumn();
            listener.handleEvent(e);
        }
	}
	
	/**
	 * Nie resetuje zaznaczonych wierszy
	 * @param updateCode - kod aktualizujący widok
	 */
	@Override
	protected void preservingSelection(Runnable updateCode) {
	    // With an input set, checks are remembered by element and reapplied after the update.
	    // Without one, checked and grayed states are recorded per item's data and matched by
	    // equals/hashCode.
	    if (getInput() != null) {
			Object[] checkedElements = getCheckedElements();
			super.preservingSelection(updateCode);
			// przywrócenie zaznaczenia
			setCheckedElements(checkedElements);			
	    } else {
			// Record the checked state in terms of data elements
			TableItem[] children = getTable().getItems();
			// Capacity 2n+1 keeps the table below its load factor for n rows, so it never rehashes
			// while filling.
			Hashtable checked = new Hashtable(children.length * 2 + 1);
			Hashtable grayed = new Hashtable(children.length * 2 + 1);
			for (int i = 0; i < children.length; i++) {
				TableItem item = children[i];
				Object element = item.getData();
				if (element != null) {
					if (item.getChecked()) {
						checked.put(element, element);
					}
					if (item.getGrayed()) {
						grayed.put(element, element);
					}
				}
			}

			super.preservingSelection(updateCode);

			// Update the checked state to match that before the update
			children = getTable().getItems();
			for (int i = 0; i < children.length; i++) {
				TableItem item = children[i];
				Object element = item.getData();
				if (element != null) {
					item.setChecked(checked.containsKey(element));
					item.setGrayed(grayed.containsKey(element));
				}
	  			// Every row's background is re-synced to its checked state, including rows whose
	  			// data is null.
	  			item.setBackground(item.getChecked()? CHECKED_COLOR: null);
			}
		}
	}
	
	
	/**
	 * Zwraca Indeks kolumny, w ktorej wygenerowane zostalo ostatnie zdarzenie myszy
	 * @return
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Pomocnicza metoda zapamietująca ostatni indeks kolumny w ktorej zarejestrowano zdarzenie kliknięcia myszą
	 * @param columnIndex
	 */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/**
	 * Sprawdza czy element jest zaznaczony 
	 * @param element - element obiektowy
	 * @return TRUE jesli jest zaznaczony
	 */
	public boolean getChecked(Object element) {
		// Non-virtual tables look the row up by element.
		if (!isVirtual()) {
			Widget widget = findItem(element);
			if (widget instanceof TableItem) {
				return ((TableItem) widget).getChecked();
			}
		} else if (getInput() instanceof List<?>) {
			// dla widokow wirtualnych jest inaczej !
			// pobierzmy obiekty z model
			List<?> list = (List<?>) getInput();
			// posortujmy wg sortera
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					if (AdvancedTableViewer.this.getComparator() == null) {
						return 0;
					}
					return AdvancedTableViewer.this.getComparator().compare(AdvancedTableViewer.this, o1, o2);
				}				
			});
			// sprawdzamy czy element istnieje
			int idx = list.indexOf(element);
			// i czy posortowany element (data oraz indeks w model) jest zaznaczony
			if (idx >= 0) {
				// A row that has not been materialized yet is reported as unchecked.
				TableItem item = getTable().getItem(idx);
				if (isVirtual(item)) 
					return false;
				else
					return item.getChecked();
			}
		} else {
			// Inputs other than List in virtual mode only log to stderr and return false.
			System.err.println("AdvancedTableViewer - Błąd sprawdzania czy element jest zaznaczony!");
		}
		return false;
	}
	
	/**
	 * Pozwala pobrać zaznaczone obiekty (działa z interface standardowym i widokami wirtualnymi)
	 * @return
	 */
	public Object[] getCheckedElements() {
		// Returns null, not an empty array, once the table is disposed.
		if(getTable().isDisposed()) {
			return null;
		}
		List result = new ArrayList();
		for (int i=0;i < getTable().getItemCount(); ++i) {
			TableItem item = getTable().getItem(i);
			// jeśli to nie wirtual, to kazdy item jest poprawny
			// i jesli virtual to nie pusty item
			if ((!isVirtual()) || (isVirtual() && !isVirtual(item))) {
				if (item.getChecked()) 
					result.add(item.getData());
			}
		}
		return result.toArray();
	}

	/**
	 * Zaznaczenie elementu (działa z interface standardowym i widokami wirtualnymi)
	 * @return
	 */
	public boolean setChecked(Object element, boolean state) {
		// Throws on a null element.
		Assert.isNotNull(element);
		if (!isVirtual()) {
			Widget widget = findItem(element);
			if (widget instanceof TableItem) {
				TableItem item = (TableItem) widget;
				item.setChecked(state);
				item.setBackground((item.getChecked()? CHECKED_COLOR: null));
				return true;
			}
		} else if (getInput() instanceof List<?>) {
			// dla widokow wirtualnych jest inaczej !
			// pobierzmy obiekty z model
			List<?> list = (List<?>) getInput();
			// posortujmy wg sortera
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					if (AdvancedTableViewer.this.getComparator() == null) {
						return 0;
					}
					return AdvancedTableViewer.this.getComparator().compare(AdvancedTableViewer.this, o1, o2);
				}				
			});
			// sprawdzamy czy element istnieje
			int idx = list.indexOf(element);
			// i czy po sortowaniu element (data oraz indeks w model) jest zaznaczony
			if (idx >= 0) {
				TableItem item = getTable().getItem(idx);
				// Unchecking a row that has not been materialized is a no-op reported as success.
				// In every other found case the row is set and recoloured.
				if (isVirtual(item)) 
					if (state == false)
						return true;
					else
						item.getChecked();
				// jeszcze zaznaczymy ....
				item.setChecked(state);
				item.setBackground((item.getChecked()? CHECKED_COLOR: null));
				return true;
			}
		} else {
			System.err.println("AdvancedTableViewer - błąd ustawiania zaznaczenia elementu!");
		}
		// False means the element is not a row of the table.
		return false;
	}

	/**
	 * Zaznacza elementy podane w tablicy
	 * @param elements - elementy do podswietlenia
	 */
	public void setCheckedElements(Object[] elements) {
		// Only rows whose state differs are touched. Elements not present in the table are
		// ignored.
		assertElementsNotNull(elements);
		if (!isVirtual()) {
			Hashtable set = new Hashtable(elements.length * 2 + 1);
			for (int i = 0; i < elements.length; ++i) {
				set.put(elements[i], elements[i]);
			}
			TableItem[] items = getTable().getItems();
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				Object element = item.getData();
				if (element != null) {
					boolean check = set.containsKey(element);
					if(item.getChecked() != check) {
						item.setChecked(check);
						item.setBackground((item.getChecked()? CHECKED_COLOR: null));
					}
				}
			}
		} else { //VIRTUAL MODE
			if (getInput() instanceof List<?>) {
				// najpierw odznaczmy wszystko
				setAllChecked(false);
				List<Object> selected = new ArrayList<Object>();
				for (Object object : elements) {
					selected.add(object);
				}
				// pobierzmy obiekty z model
				List<?> list = (List<?>) getInput();
				// posortujmy wg sortera
				Collections.sort(list, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						if (getComparator() == null) {
							return 0;
						} else {
							return getComparator().compare(AdvancedTableViewer.this, o1, o2);
						}
					}				
				});
				// i zaznaczamy
				for (Object o: elements) {
					int idx = list.indexOf(o);
					if (idx >= 0) {
						TableItem item = getTable().getItem(idx);
						item.getChecked();
						// znaleziony element i index wiersza
						getTable().getItem(idx).setChecked(true);
						getTable().getItem(idx).setBackground(CHECKED_COLOR);
					}
				}
			} else {
				System.err.println("Błąd zaznaczania wszystkich elementów!");
			}
		}
	}

	/**
	 * Zaznacza lub odznaczza wszystkie elementy
	 * @param state - true/false zaznaczenia
	 */
	public void setAllChecked(boolean state) {
		TableItem[] children = getTable().getItems();
		for (int i = 0; i < children.length; ++i) {
			TableItem item = children[i];
			// When unchecking in virtual mode, rows not yet materialized are skipped and only
			// checked rows are touched. Checking sets every row, virtual or not.
			if (isVirtual() && state == false) {
				if (isVirtual(item)) 
					continue;
				else if (item.getChecked()) {
					item.setChecked(state);
					item.setBackground((item.getChecked()? CHECKED_COLOR: null));
				}
			} else {
				item.getChecked();
				item.setChecked(state);
				item.setBackground((item.getChecked()? CHECKED_COLOR: null));
			}
		}
	}
	
	@Override
	protected void handlePostSelect(SelectionEvent e) {
		super.handlePostSelect(e);
		// After a selection event with detail SWT.CHECK, the row background is set to match its
		// checked state.
		if((e.detail == SWT.CHECK)) {
			TableItem item = (TableItem)e.item;
			if(item.getChecked()) {
				item.setBackground(CHECKED_COLOR);					
			} else {
				item.setBackground(null);
			}
		}
	}

	
	/**
	 * Zwraca czy ma być pokazywane tylko zaznaczone elementy
	 * @return
	 */
	public boolean isCheckedOnly() {
		return checkedOnly;
	}

	/** 
	 * Ustawienie AdvancedTableViewer aby działał tylko jako pokazujący zaznaczone elementy
	 * @param checkedOnly
	 */
	public void setCheckedOnly(boolean checkedOnly) {
		// Does nothing if the mode is unchanged. Redraw is suspended while the filter or input is
		// swapped.
		if (this.checkedOnly != checkedOnly) {
			this.checkedOnly = checkedOnly;
			getTable().setRedraw(false);
			if (!isVirtual()) {
				if (this.checkedOnly) {
					addFilter( checkedViewFilter );
				} else {
					removeFilter( checkedViewFilter );
				}				
			} else if (isVirtual() && getInput() instanceof List<?>) {
				if (checkedOnly) {
					allInput = getInput();
					Object[] c = getCheckedElements();
					// Arrays.asList yields a fixed-size list. It still supports the in-place
					// sorting done by the virtual check methods, because that sort only sets
					// elements.
					setInput(Arrays.asList( c ));
					setAllChecked(true);
				} else if (allInput != null) {
					setInput(allInput);
				}
			} else {
				System.err.println("AdvancedTableViewer - błąd wyświetlania tylko zaznaczonych");
			}
			getTable().setRedraw(true);
		}
	}
	
	/**
	 * @return czy viewer jest wirtualny(true), czy seyjny(false) 
	 */
	private boolean isVirtual() {
		return ((getTable().getStyle() & SWT.VIRTUAL) != 0);
	}

	private boolean isVirtual(TableItem item) {
		// Detects a row whose data has not been requested yet, using the marker that SWT's
		// TableItem.toString appends.
		if (item != null && item.toString().endsWith("{*virtual*}") )
			return true;
		else
			return false;
	}

	/**
	 * Zapisanie stanu widoku (kolejność i rozmiar kolumn) do storea
	 * @param store - storage ustawień
	 */
	public void saveState(IPreferenceStore store) {
		saveState(store, null);
	}

	/**
	 * Zapisanie stanu widoku (kolejność i rozmiar kolumn) do storea
	 * @param store - storage ustawień
	 * @param id - ID do zapisu
	 */
	public void saveState(IPreferenceStore store, String id) {
	    // Returns silently without a service or store. A null or empty id falls back to the viewer
	    // id. Service exceptions are printed, not rethrown.
	    if (service == null) return;
	    if (store==null) return;

	    if(id == null || "".equals(id)) {
	        id = this.id;
	    }
	    try {
	    	service.saveViewerLayout(this, store, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Przywraca stan widoku (kolejność i rozmiar kolumn) z storea
	 * @param store - storage ustawień
	 */
	public void restoreState(IPreferenceStore store) {
		// Unlike the two-argument form, this has no service or store checks and passes a null key
		// to the service as is.
		service.restoreViewerLayout(this, store, null);
	}
	
	/**
	 * Przywraca stan widoku (kolejność i rozmiar kolumn) z storea
	 * @param store - storage ustawień
	 * @param id - ID do wczytania
	 */
	public void restoreState(IPreferenceStore store, String id) {
	    if (service == null) return;
	    if (store==null) return;
	    if(id == null || "".equals(id)) {
	        id = this.id;
	    }
		service.restoreViewerLayout(this, store, id);		
	}
	
	public String getId() {
		return id;
	}
	
	public IColorProvider getColorProvider() {
		return colorProvider;
	}
	
	public void setColorProvider(IColorProvider colorProvider) {
		this.colorProvider = colorProvider;
	}

	public IFontProvider getFontProvider() {
		return fontProvider;
	}

	public void setFontProvider(IFontProvider fontProvider) {
		this.fontProvider = fontProvider;
	}
	
	/**
	 * Eksport zawartości tabeli
	 * @return String cvs
	 */
	public String exportData() {
		return exportData(true);
	}

	/**
	 * Eksport zawartości tabeli
	 * @param showHeaders - czy uwzględnić nagłówki kolumn
	 * @return String cvs
	 */
	public String exportData(boolean showHeaders) {
		// Output is semicolon-separated, with every field quoted, inner quotes doubled and
		// newlines removed. Columns with an empty header or zero width are left out, e.g. the
		// check column and hidden columns. A separator follows every column except the last index,
		// so skipping the last column leaves a trailing ';'.
		String lineSeparator = System.getProperty("line.separator");
		String text = null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("");
		
		TableColumn[] tc = getTable().getColumns();
		if (showHeaders) {
			for (int i = 0; i < tc.length; i++) {
				if ("".equals(tc[i].getText()) || tc[i].getWidth() <= 0)
					continue;
				text = tc[i].getText();
				text = text.replaceAll("\n", "");
				text = text.replaceAll("\"", "\"\"");
				sb.append( "\"" + text + "\"" );
				if (i < tc.length - 1) {
					sb.append( ";" );
				}
			}
			sb.append( lineSeparator ); 
		}
		TableItem[] ti = getTable().getItems();
		for (TableItem t : ti) { 
			for (int j = 0; j < tc.length; j++) {
				if ("".equals(tc[j].getText()) || tc[j].getWidth() <= 0)
					continue;
				text = t.getText(j);
				// Headers containing "cena" in any case have all whitespace, including no-break
				// spaces, removed. Example: "1 234,50" becomes "1234,50".
				if (tc[j].getText().toLowerCase().contains("cena")) { //kolumna zawierająca ceny usuwamy spacje
					text = text.replaceAll("[\\s\\u00A0]+", "");
				}
				text = text.replaceAll("\n", "");
				text = text.replaceAll("\"", "\"\"");
				// Superscript two becomes a plain digit, e.g. "m²" becomes "m2".
				text = text.replaceAll("²", "2");
				sb.append( "\"" + text + "\"" );
				if (j < tc.length - 1) {
					sb.append( ";" );
				}
			}
			sb.append( lineSeparator ); 
		}
		return sb.toString();
	}

	/**
	 * Dodaje listenery zdarzeń kontrolnych do wszystkich kolumn
	 * @param listener - listener zdarzeń kontroli dla każdej kolumny
	 */
	public void addColumnsControlListener(ControlListener listener) {
		// Does nothing with a null listener or no columns. Only columns existing at call time get
		// the listener.
		if (this.getTable() == null)
			return;
		if (this.getTable().getColumns() == null || this.getTable().getColumns().length == 0)
			return;
		if (listener == null)
			return;
		
		for (TableColumn column : this.getTable().getColumns())
			column.addControlListener(listener);
	}
}
