/*
 * Opens a window with a one-column table of five names whose rows can be moved or copied by
 * dragging their text to a new position. createPartControl fills the table through the viewer,
 * then attaches a drag source and a drop target to the same SWT table. The drag listener keeps the
 * dragged row in a shared one-slot array. The drop listener inserts a new row holding that text
 * above or below the row under the cursor, and after a move the drag listener disposes the
 * original row. main must set the static display before any drag, because both drop callbacks use
 * it to convert cursor coordinates.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class TableOrderTest {

    /**
     * Used by the drop callbacks to map cursor coordinates. It is assigned only in main, so the
     * listeners depend on main having run first.
     */
    private static Display display;
    private Shell parentShell;
    private MTableViewer viewer;

    public TableOrderTest() {
        parentShell = null;
    }

    /**
     * Creates the viewer and initializes it.
     */
    private void createPartControl(Shell parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);

        // rozwiązanie przy użyciu widoku tabeli
        ArrayList<String> data = new ArrayList<String>();
        data.add("Anna Przykładowa");
        data.add("Piotr Testowy");
        data.add("Ewa Próbna");
        data.add("Marek Wzorcowy");
        data.add("Zofia Fikcyjna");

        viewer = new MTableViewer(parent, SWT.NONE);
        viewer.bindColumn(new ObjectDataBinding<String>("Imię", 0) {

            @Override
            public Object getValue(String item) {
                return item;
            }
        });
        viewer.setInput(data);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getTable());
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
        // The drag source and drop target sit on the same table with the same text transfer, so a
        // row dragged inside the table reaches its own drop target as plain text.
        final DragSource s = new DragSource(viewer.getTable(), operations);
        s.setTransfer(types);

        /**
         * Implement a DragSourceListener and implement each of it's methods
         */
        final TableItem[] dragSourceItem = new TableItem[1];
        // The dragged row lives in a one-element array because the anonymous listener can capture
        // only final locals but must set and clear the row between callbacks.
        s.addDragListener(new DragSourceListener() {

            public void dragStart(DragSourceEvent event) {
                // Only the first selected row is dragged, even when several are selected. An empty
                // selection cancels the drag through doit = false.
                TableItem[] selection = viewer.getTable().getSelection();
                if (selection.length > 0) {
                    event.doit = true;
                    dragSourceItem[0] = selection[0];
                } else {
                    event.doit = false;
                }
            }

            public void dragSetData(DragSourceEvent event) {
                // A drop has been performed so set the text in the
                // event.data
                event.data = dragSourceItem[0].getText();
            }

            // SWT calls this after the drop handler, so on a move the copy is already at its new
            // index when the original is disposed. Together these give a reorder. The slot is then
            // cleared for the next drag.
            public void dragFinished(DragSourceEvent event) {
                if (event.detail == DND.DROP_MOVE) {
                    // Since the move was successful remove the element
                    // from the viewer
                    dragSourceItem[0].dispose();
                }
                dragSourceItem[0] = null;
            }
        });

        /**
         * DropTarget
         */

        DropTarget dt = new DropTarget(viewer.getTable(), operations);
        dt.setTransfer(types);
        dt.addDropListener(new DropTargetAdapter() {

            public void dragOver(DropTargetEvent event) {
                event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
                // Show insertion feedback relative to the item under the cursor
                if (event.item != null) {
                    TableItem item = (TableItem) event.item;
                    // event.x and event.y are display coordinates, and mapping from null to the
                    // table turns them into table coordinates that can be compared with the item
                    // bounds.
                    Point pt = display.map(null, viewer.getTable(), event.x, event.y);
                    Rectangle bounds = item.getBounds();
                    // Example: a row with bounds.y 40 and height 20 has its midpoint at 50. A
                    // cursor at y 45 shows insert-before feedback, and at y 55 it shows
                    // insert-after.
                    if (pt.y < (bounds.y + bounds.height / 2)) {
                        event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
                    } else {
                        event.feedback |= DND.FEEDBACK_INSERT_AFTER;
                    }
                }
            }

            public void drop(DropTargetEvent event) {
                if (event.data == null) {
                    // no data to copy, indicate failure in event.detail
                    event.detail = DND.DROP_NONE;
                    return;
                }
                String text = (String) event.data;

                // Dropping on empty space below the last row gives no item, so the text becomes a
                // new last row.
                if (event.item == null) {
                    // if no item is under the cursor then append to the end of the list
                    TableItem item = new TableItem(viewer.getTable(), SWT.NONE);
                    item.setText(text);
                } else {
                    TableItem item = (TableItem) event.item;
                    int idx = viewer.getTable().indexOf(item);

                    // Determine where you want to insert the new data
                    // based on where
                    // in the list you've dropped the new data.
                    Point pt = display.map(null, viewer.getTable(), event.x, event.y);
                    Rectangle bounds = item.getBounds();
                    // Uses the same midpoint test as dragOver. For a row at index 3 with bounds.y
                    // 40 and height 20, a drop at y 55 raises idx to 4 and the new row goes after
                    // it, while a drop at y 45 keeps 3 and inserts before it.
                    if (pt.y > (bounds.y + (bounds.height / 2))) {
                        idx++;
                    }
                    // Creating a TableItem at an index shifts the row at idx, and every row after
                    // it, down by one.
                    TableItem newItem = new TableItem(viewer.getTable(), SWT.NONE, idx);
                    newItem.setText(text);
                }

            }

        });

    }

    /**
     * Creates the display and shell, builds the table, and runs the event loop until the shell is
     * closed.
     */
    public static void main(String[] args) {
        display = new Display();
        Shell parent = new Shell(display);
        FillLayout layout = new FillLayout();
        parent.setLayout(layout);
        parent.setBounds(200, 200, 760, 600);
        parent.setText("Test edycji widoku");

        TableOrderTest vp = new TableOrderTest();
        vp.parentShell = parent;
        vp.createPartControl(parent);

        parent.open();
        while (!parent.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }

    }

}
