/*
 * A JFace table viewer that shows rows through column bindings kept as each column's data, sorts
 * when a column header is clicked, and paints checked rows in check-style tables. Its inner
 * providers call back into the viewer: text and images come from getColumnText and getColumnImage,
 * and order comes from compare through a sorter whose sortBy and direction the header listener
 * sets. With the VIRTUAL style, a lazy provider holds the input list, sorts it in place and
 * supplies rows by index, so the check-state methods find an element's row with the list's
 * indexOf. Checked rows use the static CHECKED_COLOR, which every instance shares and a user
 * preference updates.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.internal.CheckedViewFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class MTableViewer extends TableViewer
{
    /**
     * Background for cells of the current sort column; ViewLabelProvider uses it only when the row
     * style provider gives no background.
     */
    public static Color			SORT_COLUMN_COLOR		= new Color(null, 230, 230, 255);
    /**
     * Static, so all instances share it; the constructor and the preference listener replace it.
     * Items that are already painted keep their old color until they are painted again.
     */
    public static Color			CHECKED_COLOR			= new Color(null, 255, 255, 127);
    /**
     * Created and registered only by the first check-style viewer, so the preference store gets a
     * single listener however many tables exist.
     */
    public static IPropertyChangeListener checkedColorListener = null;
    protected final Log			log						= LogFactory.getLog(getClass());

    /**
     * Ties the JFace sort to MTableViewer.compare, using the column chosen by the header listener.
     */
    class SimpleTableSorter extends ViewerSorter
    {
        /**
         * -1 means no sort column, and every pair then compares as equal. SimpleSortListener sets
         * it to the index of the clicked column.
         */
        int	sortBy			= -1;
        int	direction		= SWT.DOWN;

        public SimpleTableSorter()
        {
            super();
        }

        public int compare(Viewer viewer, Object obj1, Object obj2)
        {
            if (sortBy == -1)
                /*
                 *Brak kolumny do sortowania
                 */
                return 0;
            // UP passes the arguments as given and any other direction swaps them, so the same
            // column comparator gives both orders. For example, if compare(a, b) is -1, the order
            // is a before b for UP and b before a for DOWN.
            if (direction == SWT.UP)
            {
                return MTableViewer.this.compare(obj1, obj2, sortBy);
            }
            else
            {
                return MTableViewer.this.compare(obj2, obj1, sortBy);
            }
        }
    }

    /**
     * Non-virtual provider that hands the input to MTableViewer.getElements, which accepts arrays
     * and collections.
     */
    class ViewContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            return MTableViewer.this.getElements(inputElement);
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput)
        {
        }
    }

    /**
     * Used only with SWT.VIRTUAL. The table asks for rows by index, and the list set as input is
     * also the index space that getChecked, setChecked and setCheckedElements use.
     */
    class LazyContentProvider implements ILazyContentProvider, IStructuredContentProvider
    {
        private MTableViewer	view	= null;

        private List			input	= null;

        public LazyContentProvider(MTableViewer v)
        {
            view = v;
        }

        public Object[] getElements(Object inputElement)
        {
            if (input != null)
            {
                return input.toArray();
            }
            else
            {
                return new Object[0];
            }
        }

        /**
         * Fills row index with the element at the same list position, so the list order must match
         * the row order. inputChanged keeps them matched by sorting the list itself.
         */
        public void updateElement(int index)
        {
            if ((input != null) && (view != null))
            {
                view.replace(input.get(index), index);
            }
        }

        public void dispose()
        {
        }

        /**
         * Only List inputs are taken; any other input leaves the old list in place. The row count
         * is set from the list size, and then the caller's list is sorted in place with the
         * viewer's current sorter, so later lookups by index see the sorted order.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {            
            if ((newInput instanceof List) && (view != null))
            {
                input = (List) newInput;
                view.setItemCount(input.size());

                Collections.sort(input, new Comparator()
                {
                    private ViewerSorter srt;
                    {
                        srt = getSorter();
                    }

                    public int compare(Object o1, Object o2)
                    {
                        return srt.compare(MTableViewer.this, o1, o2);
                    }
                });
            }
        }
    }

    /**
     * Merges the row style provider with sort-column highlighting. Font and foreground come only
     * from the row style provider, and null means the table default.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider
    {
        protected boolean	showSortColumn	= true;

        public Image getColumnImage(Object element, int columnIndex)
        {
            return MTableViewer.this.getColumnImage(element, columnIndex);
        }

        public String getColumnText(Object element, int columnIndex)
        {
            return MTableViewer.this.getColumnText(element, columnIndex);
        }

        public Font getFont(Object element, int columnIndex)
        {
            if (getRowStyleProvider() != null)
                return getRowStyleProvider().getFont(element, columnIndex);
            return null;
        }

        public Color getForeground(Object element, int columnIndex)
        {
            if (getRowStyleProvider() != null)
                return getRowStyleProvider().getForeground(element, columnIndex);
            return null;
        }

        /**
         * A background from the row style provider wins. Only when it gives none does a cell in
         * the sort column get SORT_COLUMN_COLOR, and only if showSortColumn is on.
         */
        public Color getBackground(Object element, int columnIndex)
        {
            Color background = null;
            if (getRowStyleProvider() != null)
            {
                background = getRowStyleProvider().getBackground(element, columnIndex);
            }
            if ((background == null) && (showSortColumn) && (columnIndex == viewSorter.sortBy))
            {
                background = SORT_COLUMN_COLOR;
            }
            return background;
        }
    }

    /**
     * Added to each bound column by bindColumn when sorting is allowed.
     */
    class SimpleSortListener implements Listener
    {
        public void handleEvent(Event e)
        {
            // Sprawdz czy zmienil sie poprzedni obiekt sortowania
            TableColumn oldsortcolumn = getTable().getSortColumn();
            TableColumn column = (TableColumn) e.widget;
            // Clicking the current sort column again flips the direction. Clicking a different
            // column keeps the current direction. For example, clicking column 2 twice gives
            // sortBy 2 in the old direction, then sortBy 2 in the reverse direction.
            if (oldsortcolumn == column)
            {
                if (getTable().getSortDirection() == SWT.UP)
                {
                    getTable().setSortDirection(SWT.DOWN);
                }
                else
                {
                    getTable().setSortDirection(SWT.UP);
                }
            }
            // Only the viewer's own sorter carries sortBy and direction; a sorter set from outside
            // is left alone.
            if (getSorter() instanceof SimpleTableSorter)
            {
                SimpleTableSorter ts = (SimpleTableSorter) getSorter();
                int count = getTable().getColumnCount();
                for (int i = 0; i < count; i++)
                {
                    if (column == getTable().getColumn(i))
                    {
                        ts.direction = getTable().getSortDirection();
                        ts.sortBy = i;
                        break;
                    }
                }
            }
            // The sort column is set after the comparison above, so on the first click
            // oldsortcolumn is still the previous column. sort() reloads a virtual List input so
            // it is sorted again, and refresh reapplies the sorter and the label colors.
            getTable().setSortColumn(column);
            sort();
            refresh(true);
        }
    }

    private Listener		sortListener							= new SimpleSortListener();

    private SimpleTableSorter	viewSorter								= new SimpleTableSorter();

    private IContentProvider	viewContentProvider						= new ViewContentProvider();

    private ViewLabelProvider	viewLabelProvider						= new ViewLabelProvider();

    private TableColumn		firstColumn;

    private CheckedViewFilter	checkedViewFilter						= new CheckedViewFilter();

    private boolean			checkedOnly								= false;

    private ITableColorProvider colorProvider						= null;

    private IRowStyleProvider rowStyleProvider						= null;

    private boolean			allowSorting							= true;

    /**
     * Column under the last mouse-down that hit a row. -1 until then, or when the point lies in no
     * cell's bounds.
     */
    private int			columnIndex								= -1;
        
    /**
     * Full input saved while setCheckedOnly swaps a virtual table to only its checked elements, so
     * the full input can be restored afterwards.
     */
    private Object allInput = null;

    public MTableViewer(Composite parent, int style)
    {
        // Full-row selection is always added to the style. Redraw is turned off while columns and
        // providers are set up.
        super(parent, style | SWT.FULL_SELECTION);
        getTable().setHeaderVisible(true);
        getTable().setLinesVisible(true);
        getTable().setRedraw(false);
        // The lazy provider replaces the default one before setContentProvider is called, so a
        // virtual table never uses ViewContentProvider.
        if ((style & SWT.VIRTUAL) != 0)
        {
            viewContentProvider = new LazyContentProvider(this);
        }
        setContentProvider(viewContentProvider);
        setLabelProvider(viewLabelProvider);
        setSorter(viewSorter);
        // Check-style tables get a fixed 25-pixel column at index 0 that holds only the checkbox.
        // getColumnText and getColumnImage return blank content for that column, and bound columns
        // start at index 1.
        if ((style & SWT.CHECK) > 0)
        {
            firstColumn = new TableColumn(getTable(), SWT.NULL);
            firstColumn.setWidth(25);
            firstColumn.setMoveable(false);
            firstColumn.setResizable(false);

            getTable().addKeyListener(new KeyListener()
            {
            	private boolean checked;

				// Records the row's checked state before the key acts, so keyReleased can tell
				// whether the space key already toggled it.
				public void keyPressed(KeyEvent e)
				{
					int idx = MTableViewer.this.getTable().getSelectionIndex();
					if (idx != -1) {  
						checked = MTableViewer.this.getTable().getItem(idx).getChecked();
					}
				}

				public void keyReleased(KeyEvent e)
				{
					// If the state did not change on its own, the space key toggles it here, and
					// the row is painted either way. Selection then moves one row down. For
					// example, with row 3 of 5 selected, space toggles row 3 and selects row 4; on
					// the last row the selection stays.
					if (e.keyCode == ' ')
					{
						int idx = MTableViewer.this.getTable().getSelectionIndex();
						if (idx != -1) {
							if (checked == MTableViewer.this.getTable().getItem(idx).getChecked()) {
								MTableViewer.this.getTable().getItem(idx).setChecked(!checked);
								MTableViewer.this.getTable().getItem(idx).setBackground(!checked?CHECKED_COLOR:null);
							}
							if (MTableViewer.this.getTable().getItemCount() > ++idx)
								MTableViewer.this.getTable().setSelection(idx);
						}
					}
				}});

			// Default highlight color, replaced by the value of the preference when a store
			// exists. When ConvertColor.parse returns null, CHECKED_COLOR keeps its previous
			// value.
			String color = "255,255,127";
			if (Platform5000UI.getDefault().getUserPreferenceStore()!=null)
				color = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.select.color");
            Color selectColor = ConvertColor.parse(color);
            if (selectColor != null) 
            	CHECKED_COLOR = selectColor;

            if (checkedColorListener==null) {
            	checkedColorListener = new IPropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent event)
				{
					// Reacts only to the select-color key. An unparsable new value is ignored, and
					// rows that are already painted are not repainted here.
					if (event.getProperty().equals("com.seldafen.rcp.select.color")) {
						Color selectColor = ConvertColor.parse(event.getNewValue().toString());
		                if (selectColor != null)
		                	CHECKED_COLOR = selectColor;
					}
				}

			};

			if (Platform5000UI.getDefault().getUserPreferenceStore()!=null)
				Platform5000UI.getDefault().getUserPreferenceStore().addPropertyChangeListener(checkedColorListener);
        }
            viewSorter.sortBy = 1;
        }
        getTable().setSortDirection(SWT.UP);
        getTable().setRedraw(true);
        										
        // Hit-tests each cell of the row under the pointer to record its column in columnIndex. A
        // click below the last row finds no item and leaves the previous value.
        getTable().addMouseListener(new MouseAdapter() {
        	public void mouseDown(MouseEvent event) {
        		Point pt = new Point(event.x, event.y);
        		TableItem item = getTable().getItem(pt);
        		if (item != null) {
        			int column = -1;
        			
        			int n = getTable().getColumnCount();
        			for (int i = 0; i < n; i++) {
        				Rectangle rect = item.getBounds(i);
        				if (rect.contains(pt)) {
        					column = i;
        					break;
        				}
        			}
        			setColumnIndex( column );
        		}
        	}
        });
    }

    /**
     * Takes effect only for virtual tables with a List input. Setting the same input again runs
     * LazyContentProvider.inputChanged, which sorts the list with the current sorter. Non-virtual
     * tables are sorted by the refresh that follows.
     */
    public void sort()
    {
        if (isVirtual())
        {
            if (getInput() != null)
            {
                if (getInput() instanceof List)
                {
                    setInput(getInput());
                }
            }
        }
    }
    
    /**
     * Builds tab-separated text: one header line, then one line for each table item. Columns with
     * an empty title or no width are skipped, including the checkbox column. Line breaks inside
     * cells are removed, and each line ends with a tab before the newline. For example, columns
     * "A", "" and "B" (width 0) give the header "A\t\n".
     */
    public String exportData() {
    	StringBuffer vals = new StringBuffer();
//  tytuly kolumn
    	vals.append("");
        TableColumn[] columns = getTable().getColumns();
        for (TableColumn t : columns)
        {
			if ("".equals(t.getText()) || (t.getWidth() <=0) )
				continue;
            vals.append(t.getText().replace("\n", "")).append("\t");
        }
        vals.append("\n");

        // getItems returns every item. In a virtual table, rows that were never filled yield
        // whatever text those items hold.
        TableItem[] items = getTable().getItems();
        for (TableItem t : items)
        {
            for (int i1 = 0; i1 < getTable().getColumns().length; i1++) {
    			if ("".equals(getTable().getColumn(i1).getText()) || (getTable().getColumn(i1).getWidth() <=0) )
    				continue;
                vals.append(t.getText(i1).replace("\n", "")).append("\t");
            }
            vals.append("\n");
        }
        return vals.toString();    	
    }

    public void setShowSortColumn( boolean show )
    {
        viewLabelProvider.showSortColumn = show;
    }
    /**
     * Uses the binding stored in the column's data, cast to Comparator, to compare the two
     * elements. Columns without a binding log a warning and give 0, which leaves their order
     * unchanged.
     */
    public int compare( Object obj1, Object obj2, int sortBy )
    {
        if ( ( getTable().getColumn( sortBy ) != null )
                && ( getTable().getColumn( sortBy ).getData() instanceof ObjectDataBinding ) )
        {
            Comparator tc = (Comparator) getTable().getColumn( sortBy ).getData();
            return tc.compare( obj1, obj2 );
        }
        log.warn( "Nieporównywalne obiekty w tabeli" );
        return 0;
    }

    public Image getColumnImage(Object element, int columnIndex)
    {
        // Column 0 of a check-style table is the checkbox column and has no image.
        if ((columnIndex == 0) && (firstColumn != null))
            return null;
        if ((getTable().getColumn(columnIndex) != null)
                && (getTable().getColumn(columnIndex).getData() instanceof ObjectDataBinding))
        {
            return ((ObjectDataBinding) getTable().getColumn(columnIndex).getData()).getImage(element);
        }
        return null;
    }

    /**
     * Text comes from the column's binding. Columns without a binding fall back to the element's
     * toString.
     */
    public String getColumnText(Object element, int columnIndex)
    {
        if ((columnIndex == 0) && (firstColumn != null))
            return "";
        if (getTable().getColumn(columnIndex) != null)
        {
            if (getTable().getColumn(columnIndex).getData() instanceof ObjectDataBinding)
            {
                ObjectDataBinding tc = (ObjectDataBinding) getTable().getColumn(columnIndex).getData();
                return tc.getText(element);
            }
        }
        return element.toString();
    }

    /**
     * Arrays are returned as they are and collections are copied to an array. Any other input,
     * null included, logs a warning and shows no rows.
     */
    public Object[] getElements(Object inputElement)
    {
        if (inputElement instanceof Object[])
        {
            return (Object[]) inputElement;
        }
        if (inputElement instanceof Collection)
        {
            return ((Collection) inputElement).toArray();
        }
        log.warn("Brak elementów do pobrania - input nie jest kolekcją ani tablicą");
        return new Object[0];
    }

    /**
     * Metoda dodaje binding do obiektu tabeli
     * @param binding obiekt wiaz¹cy
     */
    public void bindColumn(ObjectDataBinding binding)
    {
        // Appends the new column after all existing columns.
        bindColumn(binding, getTable().getColumnCount());
    }

    /**
     * Metoda dodaje binding do obiektu tabeli
     * @param binding obiekt wiaz¹cy
     * @param idx numer kolumny w tabeli
     */
    public void bindColumn(ObjectDataBinding binding, int idx)
    {
        // The column's data holds the binding, which is what getColumnText, getColumnImage and
        // compare look up. The sort listener is added only if sorting is allowed at the time of
        // binding, so calling setAllowSorting later does not change columns that are already
        // bound.
        TableColumn tc = new TableColumn(getTable(), binding.getStyle(), idx);
        tc.setWidth(100);
        tc.setText(binding.getTitle());
        // An empty tooltip falls back to the column title.
        tc.setToolTipText(binding.getToolTip().equals("")?binding.getTitle(): binding.getToolTip());
        tc.setMoveable(true);
        tc.setResizable(true);
        if (isAllowSorting())
            tc.addListener(SWT.Selection, sortListener);
        tc.setData(binding);
    }

    /**
     * Metoda przywraca zaznaczone bêd¹ce
     */
    protected void preservingSelection(Runnable updateCode)
    {
        // With an input, checked elements are saved and restored through getCheckedElements and
        // setCheckedElements, which also repaint their backgrounds.
        if (getInput()!=null) {    
	        Object[] checkedElements = getCheckedElements();
	        super.preservingSelection(updateCode);
	        setCheckedElements(checkedElements);
        }
        else
        {
            TableItem[] children = getTable().getItems();

            // With no input, checked and grayed states are remembered by item data, using equals
            // and hashCode, so the new items holding equal data get them back.
            Hashtable checked = new Hashtable(children.length * 2 + 1);
            Hashtable grayed = new Hashtable(children.length * 2 + 1);

            // remember the selection and the checked and grayed elements
            for (int i = 0; i < children.length; i++)
            {
                TableItem item = children[i];
                Object data = item.getData();
                if (data != null)
                {
                    if (item.getChecked()) checked.put(data, data);
                    if (item.getGrayed()) grayed.put(data, data);
                }
            }

            // call super
            super.preservingSelection(updateCode);

            // restore the checked and grayed state of the new items
            children = getTable().getItems();
            for (int i = 0; i < children.length; i++)
            {
                TableItem item = children[i];
                Object data = item.getData();
                if (data != null)
                {
                    item.setChecked(checked.containsKey(data));
                    item.setGrayed(grayed.containsKey(data));
                }
                // Every item is repainted, including items without data, whose check states were
                // not restored.
                item.setBackground( item.getChecked()? CHECKED_COLOR: null);
            }
        }
    }

    /**Returns the checked state of the given element.
     * The element must be visible in the list.
     * @param element the element
     * @return <code>true</code> if the element is checked,
     *   and <code>false</code> if it is not checked, or invisible
     *
     */
    public boolean getChecked(Object element)
    {
        // In a non-virtual table the item is found by element through findItem. A filtered-out
        // element has no item and reports false.
        if (!isVirtual())
        {
            Widget widget = findItem(element);
            if (widget instanceof TableItem)
            {
                return ((TableItem) widget).getChecked();
            }
        }
        else
        {
            if (getInput() instanceof List)
            {
                List list = (List) getInput();
                // The row is the element's first equal position in the input list, which matches
                // the row order because LazyContentProvider sorts that list in place. A row that
                // was never filled reports false.
                int idx = list.indexOf(element);
                if (idx >= 0)
                {
                    TableItem item = getTable().getItem(idx);
                    if( isVirtual( item ) )
                    {
                    	return false;
                    }
                    return item.getChecked();
                }
            }
            else
            {
                System.err.println("MTableViewer - Błąd sprawdzania czy element jest zaznaczony!");
            }
        }
        // Jak nie ma elementu (np. filtrowanie) to nie jest zazanczony
        return false;
    }

    /**Returns the checked elements.
     * The elements must be visible in the list and checked.
     * This returns an empty array if no elements are both visible and
     * checked.
     * @return the array of checked elements
     *
     */
    public Object[] getCheckedElements()
    {
        ArrayList v = new ArrayList();
        // In virtual mode, rows that were never filled are skipped, so only checked items that
        // have been filled are returned.
        for (int i = 0; i < getTable().getItemCount(); i++)
        {
            TableItem item = getTable().getItem(i);
            if( isVirtual() && isVirtual( item ) )
            	continue;
            if (item.getChecked())
            {
                v.add(item.getData());
            }
        }
        return v.toArray();
    }

    /**Sets the checked state of the given element. The element must be visible in the list.
     * @param element the element
     * @param state <code>true</code> if the element is to be checked,
     *  and <code>false</code> if it is to be unchecked or invisible
     * @return <code>true</code> if the element is set as specified
     *
     */
    public boolean setChecked(Object element, boolean state)
    {
        // Returns true when an item was found and set. In virtual mode, unchecking a row that was
        // never filled counts as done without touching it.
        Assert.isNotNull(element);
        if (!isVirtual())
        {
            Widget widget = findItem(element);
            if (widget instanceof TableItem)
            {
                TableItem item = (TableItem) widget;
                item.setChecked(state);
                item.setBackground( item.getChecked()? CHECKED_COLOR: null);
                return true;
            }
        }
        else
        {
            if (getInput() instanceof List)
            {
                List list = (List) getInput();
                int idx = list.indexOf(element);
                if (idx >= 0)
                {
                    TableItem item = getTable().getItem(idx);
                    if( isVirtual( item ) )
                    {
                    	if( state == false )
                    	{
                    		return true;
                    	}
                    	item.getChecked();
                    }
	                item.setChecked( state );
	                item.setBackground( item.getChecked()? CHECKED_COLOR: null);
                    return true;
                }
            }
            else
            {
                System.err.println("MTableViewer - błąd ustawiania zaznaczenia elementu!");
            }
        }
        //Brak elementu (np. filtrowanie)
        return false;
    }

    /**Sets the checked state of the given elements. The elements must be  visible in the list.
     * @param elements the array of elements to be checked
     *
     */
    public void setCheckedElements(Object[] elements)
    {
        // A non-virtual table builds a lookup of the given elements and changes only items whose
        // state differs, repainting those items. Items without data are left unchanged.
        assertElementsNotNull(elements);
        if (!isVirtual())
        {
            Hashtable set = new Hashtable(elements.length * 2 + 1);
            for (int i = 0; i < elements.length; i++)
                set.put(elements[i], elements[i]);

            TableItem[] items = getTable().getItems();
            for (int i = 0; i < items.length; i++)
            {
                TableItem item = items[i];
                Object element = item.getData();
                if (element != null)
                {
                    boolean check = set.containsKey(element);
                    if (item.getChecked() != check)
                    {
                        item.setChecked(check);
                        item.setBackground( item.getChecked()? CHECKED_COLOR: null);
                    }
                }
            }
        }
        else
        {
            if (getInput() instanceof List)
            {
                // Virtual mode clears every row first and then checks the row of each given
                // element. Elements not in the input list are skipped.
                setAllChecked(false);
                List list = (List) getInput();
                for (Object o : elements)
                {
                    int idx = list.indexOf(o);
                    if (idx >= 0)
                    {
                        getTable().getItem(idx).getChecked();
                        getTable().getItem(idx).setChecked(true);
                        getTable().getItem(idx).setBackground(CHECKED_COLOR);
                    }
                }
            }
            else
            {
                System.err.println("Błąd zaznaczania wszystkich elementów!");
            }
        }
    }

    /**Sets the checked state of all elements
     *
     */
    public void setAllChecked(boolean state)
    {
        // In a virtual table, unchecking touches only items that have been filled and are checked.
        // Checking touches every item. Each changed item is repainted.
        TableItem[] children = getTable().getItems();
        for (int i = 0; i < children.length; i++)
        {
            TableItem item = children[i];
            if( isVirtual() )
            {
            	if( state == false )
            	{
            		if( !isVirtual( item ) && item.getChecked() )
            		{
                		item.setChecked( state );
                		item.setBackground( item.getChecked()? CHECKED_COLOR: null);
            		}
            	}
            	else
            	{
	            	item.getChecked();
	                item.setChecked( state );
	                item.setBackground( item.getChecked()? CHECKED_COLOR: null);
            	}
            }
            else
            {
	            item.getChecked();
	            item.setChecked( state );
	            item.setBackground( item.getChecked()? CHECKED_COLOR: null);
            }
        }
    }

    /**
     * Metoda po wybraniu elementu z tabeli
     */
    protected void handlePostSelect(SelectionEvent e)
    {
    	// A checkbox toggled by the mouse arrives with detail CHECK, and the row is repainted to
    	// match its new state.
    	super.handlePostSelect( e );
        if (e.detail == SWT.CHECK)
        {
            TableItem item = (TableItem) e.item;
            if (item.getChecked())
                item.setBackground(CHECKED_COLOR);
            else
                item.setBackground(null);
        }
    }

    public boolean isCheckedOnly()
    {
        return checkedOnly;
    }

    /**
     * Does nothing when the value is unchanged. Redraw is off while the visible rows change.
     */
    public void setCheckedOnly(boolean checkedOnly)
    {
        if (this.checkedOnly != checkedOnly)
        {
            this.checkedOnly = checkedOnly;
            getTable().setRedraw(false);
            // Non-virtual tables hide unchecked rows with a viewer filter.
            if (!isVirtual())
            {
                if (this.checkedOnly)
                    addFilter(checkedViewFilter);
                else
                    removeFilter(checkedViewFilter);
            }
            else
            {
                if ((isVirtual()) && (getInput() instanceof List))
                {
                    if ( checkedOnly )
                    {
                        // Virtual tables save the full input, show a new list of only the checked
                        // elements, and mark all of them checked. Switching back sets the saved
                        // input again, which is re-sorted as it loads.
                        allInput = getInput();
                    	Object[] checked = getCheckedElements();
                        setInput(Arrays.asList(checked));
                        setAllChecked( true );
                    }
                    else
                    {
                        if( allInput != null )
                            setInput( allInput );
                    }
                }
                else
                {
                    System.err.println("MTableViewer - błąd wyświetlania tylko zaznaczonych");
                }
            }
            getTable().setRedraw(true);
        }
    }

    public IRowStyleProvider getRowStyleProvider()
    {
        return rowStyleProvider;
    }

    public void setRowStyleProvider( IRowStyleProvider rowStyleProvider )
    {
        this.rowStyleProvider = rowStyleProvider;
    }

    public boolean isAllowSorting()
    {
        return allowSorting;
    }

    public void setAllowSorting(boolean allowSorting)
    {
        this.allowSorting = allowSorting;
    }

    public int getColumnIndex()
    {
        return columnIndex;
    }

    public void setColumnIndex( int columnIndex )
    {
        this.columnIndex = columnIndex;
    }

    /**
     * True when the table was created with SWT.VIRTUAL.
     */
    private boolean isVirtual()
    {
        if ((getTable().getStyle() & SWT.VIRTUAL) != 0)
            return true;
        return false;
    }
    
    /**
     * Treats an item as virtual when its string form ends with the "{*virtual*}" marker. A null
     * item is not virtual.
     */
    private boolean isVirtual( TableItem item )
    {
    	if( item != null && 
    		item.toString().endsWith( "{*virtual*}" ) )
    	{
    		return true;
    	}
    	return false;
    }
}
