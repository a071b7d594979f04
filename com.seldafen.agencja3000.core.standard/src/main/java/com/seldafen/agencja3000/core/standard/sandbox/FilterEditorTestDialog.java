/*
 * Stand-alone SWT program that previews a possible filter editor layout. It shows a tab folder
 * with a basic tab and a detailed tab, each holding 20 labelled text fields. main creates the
 * shell, createPartControl builds the tabs, and createField adds each label and text pair. The
 * event loop runs until the shell closes.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FilterEditorTestDialog {

    /**
     * Kept as a field so the folder built in createPartControl stays reachable from the instance.
     */
    private CTabFolder tabFolder;

    public FilterEditorTestDialog() {
    }

    private void createPartControl(Shell parent) {
        parent.setLayout(new GridLayout(1, false));

        tabFolder = new CTabFolder(parent, SWT.LEFT);
        // Fills and grabs all free space, so the tab folder grows with the shell.
        tabFolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        CTabItem simpleItem = new CTabItem(tabFolder, SWT.NULL);
        CTabItem detailItem = new CTabItem(tabFolder, SWT.NULL);

        simpleItem.setText("Podstawowe");
        detailItem.setText("Szczegółowe");

        // Each tab needs its own composite as a child of the folder, joined to the tab item below
        // through setControl.
        Composite simpleComp = new Composite(tabFolder, SWT.NONE);
        Composite detailComp = new Composite(tabFolder, SWT.NONE);

        // Two columns put each label and its text field on one row.
        simpleComp.setLayout(new GridLayout(2, false));
        detailComp.setLayout(new GridLayout(2, false));

        simpleItem.setControl(simpleComp);
        detailItem.setControl(detailComp);

        // Both tabs get the same 20 fields, named "Pole 1" to "Pole 20".
        for(int i=1; i<=20; i++) {
            createField(simpleComp, "Pole "+i);
            createField(detailComp, "Pole "+i);
        }
    }

    /**
     * Adds exactly two controls, which fill one row of the two-column grid. The caller must give
     * it a parent with that layout to keep the pairs aligned.
     */
    protected void createField(Composite parent, String name) {
        Label l1 = new Label(parent, SWT.NONE);
        l1.setText(name);
        Text t1 = new Text(parent, SWT.BORDER);
        t1.setText("wartosc");
    }

    public static void main(String[] args) {
        Display display = new Display();
        Shell parent = new Shell(display);
        parent.setLayout(new FillLayout());
        parent.setBounds(200, 200, 760, 600);
        parent.setText("Test edycji filtra");
        FilterEditorTestDialog vp = new FilterEditorTestDialog();
        vp.createPartControl(parent);
        parent.open();
        while (!parent.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

}
