/*
 * Opens a window with four buttons above a checkable, virtual two-column table of points, where x
 * is a sequence number and y is a random value. createPartControl builds the buttons and an empty
 * table. main opens the shell and then calls setData, which swaps in 10000 generated points. The
 * buttons drive the viewer's check state: checking five random points, toggling all checks, and
 * toggling a checked-only view, with the two toggle flags kept in fields across clicks. setChecked
 * reads itemData, so setData must have run before that button is used.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VirtualListViewer {

    private class PointLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            // Column 0 shows x and any other column shows y, each with a "v: " prefix. For
            // example, the point (3, 512) gives "v: 3" and "v: 512".
            return "v: " + (columnIndex == 0 ? ((Point) element).x : ((Point) element).y);
        }

        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }
    }

    private Shell parentShell;
    private MTableViewer view;

    private void createPartControl(Shell parent) {

        Composite toolbar = new Composite(parent, SWT.NONE);
        toolbar.setLayout(new RowLayout());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbar);

        Button b = new Button(toolbar, SWT.NONE);
        b.setText("Daj zaznaczone");
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                printChecked();
            }
        });

        b = new Button(toolbar, SWT.NONE);
        b.setText("Ustaw zaznaczenie");
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                setChecked();
            }

        });

        // Each click flips the stored flag and passes the new value, so the clicks alternate true
        // and false, starting with true.
        allChecked = false;
        b = new Button(toolbar, SWT.NONE);
        b.setText("select all");
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                allChecked = !allChecked;
                view.setAllChecked(allChecked);
            }

        });

        // Uses the same toggle pattern: the first click passes true to setCheckedOnly, the next
        // passes false, and so on.
        showChecked = false;
        b = new Button(toolbar, SWT.NONE);
        b.setText("show selected");
        b.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                showChecked = !showChecked;
                view.setCheckedOnly(showChecked);
            }

        });

        // CHECK and VIRTUAL are the SWT table styles for a checkbox on each row and for rows that
        // are filled in only when shown.
        view = new MTableViewer(parent, SWT.NONE | SWT.CHECK | SWT.VIRTUAL);
        view.getTable().setHeaderVisible(true);
        view.getTable().setLinesVisible(true);

        view.bindColumn(new ObjectDataBinding<Point>("kolejnosc", SWT.NONE) {

            @Override
            public Object getValue(Point item) {
                return item.x;
            }
        });

        view.bindColumn(new ObjectDataBinding<Point>("wartosc", SWT.NONE) {

            @Override
            public Object getValue(Point item) {
                return item.y;
            }
        });
        // The table starts with an empty list so it exists before the shell opens, and setData
        // replaces this input later.
        view.setInput(new ArrayList<Point>());

        // Applying the GridLayout here replaces the FillLayout that main set on the shell. The
        // toolbar grabs only horizontal space and the table takes the rest.
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(view.getTable());

    }

    protected void printChecked() {
        view.getCheckedElements();

    }

    protected void setChecked() {
        List<Point> l = new ArrayList<Point>();
        // Only indices 0 to 99 are picked, since Math.random() * 100 truncates to at most 99. The
        // same point can be picked more than once.
        for (int i = 0; i < 5; i++) {
            l.add(itemData.get((int) (Math.random() * 100)));
        }
        view.setCheckedElements(l.toArray());
    }

    private ArrayList<Point> itemData;
    private boolean allChecked;
    private boolean showChecked;

    /**
     * Builds 10000 points where x is the index from 0 to 9999 and y is a random value from 0 to
     * 99999, then makes that list the viewer input.
     */
    public void setData() {
        int count = 10000;
        itemData = new ArrayList<Point>(count);
        for (int i = 0; i < count; i++) {
            itemData.add(new Point(i, (int) (Math.random() * 100000)));
        }

        view.setInput(itemData);
    }

    public static void main(String[] args) {
        Display display = new Display();
        Shell parent = new Shell(display);
        FillLayout layout = new FillLayout();
        parent.setLayout(layout);
        parent.setBounds(200, 200, 760, 600);
        parent.setText("Test edycji widoku");

        VirtualListViewer vp = new VirtualListViewer();
        vp.parentShell = parent;
        vp.createPartControl(parent);

        parent.open();
        // The data is loaded after open, so the shell first shows the empty table.
        vp.setData();
        while (!parent.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();

    }

}
