/*
 * Stand-alone SWT program that opens an ErrorDisplayDialog filled with two sample errors and two
 * sample warnings, so the dialog's layout can be checked. It then opens an empty test shell and
 * runs the event loop until that shell is closed.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ErrorDisplayTest {

    /**
     * Kept static because main creates the display and the event loop reads it.
     */
    private static Display display = null;

    public ErrorDisplayTest() {
    }

    public static void main(String[] args) {
        display = new Display();
        Shell parent = new Shell(display);
        parent.setLayout(new FillLayout());
        parent.setBounds(200, 200, 760, 600);
        parent.setText("Test edycji widoku");

        List<String> errorList = new ArrayList<String>();
        List<String> warningList = new ArrayList<String>();
        errorList.add("aaa");
        errorList.add("bbb");

        warningList.add("123");
        warningList.add("456");

        ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
        d.setDialogTitle("Błędnie zaimportowane oferty");
        // The count comes from the error list, so with the two sample entries the text starts "2
        // ofert". The warnings do not add to the count.
        d.setDescription(""+errorList.size()+" ofert nie zostało poprawnie zaimportowanych. Ponizej przedstawione są te oferty i przyczyna dla której nie zostały one zapisane.");
        d.setWarnings(warningList);
        d.setErrors(errorList);
        d.open();

        parent.open();
        // Keeps dispatching events until the test shell is disposed.
        while (!parent.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

}
