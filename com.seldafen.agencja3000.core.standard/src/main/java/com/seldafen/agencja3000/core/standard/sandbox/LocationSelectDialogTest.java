/*
 * Manual harness for the location widgets: it opens a server session, builds a two-column window
 * holding a location field, an address editor, a search text and a checkable location tree, and
 * runs the event loop until the window closes. The session is disconnected in the finally block,
 * so it is released whether the window closed normally or connecting failed.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MAddressEditor;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationTree;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Manual test of the location widgets. It needs a working server session.
 */
public class LocationSelectDialogTest {

    private Shell parentShell = null;

	public static void main(String[] args) {
    	try {
			// Connects before any widget is created. If PlatformConnectException is thrown, no
			// window is shown.
			Platform5000UI.getSession().connect("http://server.example:8080/agencja5k/", "user@mail.example;2", "<password>");
	        Display display = new Display();
	        Shell parent = new Shell(display);
            parent.setBounds(200, 200, 760, 600);
	        parent.setText("Test edycji lokalizacji");
            // Two columns: labels on the left, editors on the right.
            parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).margins(20, 20).create());
	        Label l = new Label(parent, SWT.NONE);
	        l.setText("Lokalizacja");
            final MLocationField lf = new MLocationField(parent, SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(lf);
	        Label addressLabel = new Label(parent, SWT.NONE);
	        addressLabel.setText("Adres");
	        MAddressEditor ae = new MAddressEditor(parent, SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(ae);
	        final Text searchLocationField = MFormUtils.getToolkit().createText(parent, "", SWT.BORDER);
            // The search field spans both columns.
            GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(searchLocationField);
	        // The tree takes one grid cell in the first column, below the search field.
	        MLocationTree tree = new MLocationTree(parent, SWT.CHECK);
            // The tree grabs extra height but not extra width, so it fills the space left below
            // the other rows.
            GridDataFactory.fillDefaults().grab(false, true).applyTo(tree.getControl());
            searchLocationField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // The flag is true for any non-empty text: "a" gives true, "" gives false.
                    boolean isHierarchy = (searchLocationField.getText().length() == 0) ? false : true;
                }
            });
	        parent.open();
	        // readAndDispatch returns false when no event is waiting, and sleep then blocks until
	        // one arrives; the loop ends once the shell is disposed by closing it.
	        while (!parent.isDisposed()) {
	            if (!display.readAndDispatch()) {
	                display.sleep();
	            }
	        }
    	} catch (PlatformConnectException ex) {
    		ex.printStackTrace();
    	} finally {
            // This also runs after a failed connect, so disconnect is called even when no session
            // was opened.
            Platform5000UI.getSession().disconnect();
        }
    }

}
