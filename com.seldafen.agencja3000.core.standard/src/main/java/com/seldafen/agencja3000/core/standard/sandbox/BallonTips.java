/*
 * Stand-alone SWT program that shows a BalloonInfo popup holding a scrollable list of 300
 * hyperlinks, so balloon sizing and scrolling can be tried by hand. The links sit in a grid inside
 * a ScrolledComposite placed in the balloon's content area. A resize listener keeps the scrollable
 * size in step with the visible width. The program runs its own event loop until the test shell is
 * closed.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import com.seldafen.platform3000.rcp.toolkit.BalloonInfo;
import com.novocode.naf.swt.custom.Hyperlink;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BallonTips {

    public BallonTips() {
    }

    public static void main(String[] args) {
        Display display = new Display();
        Shell parent = new Shell(display);
        parent.setLayout(new FillLayout());
        parent.setBounds(300, 300, 200, 200);
        parent.setText("Test edycji widoku");

        BalloonInfo bInfo = new BalloonInfo(Display.getDefault().getActiveShell(), "Administrator DEMO.EXAMPLE");
        // A fixed height of 300 makes the 300 rows overflow, so the vertical scroll bar is needed.
        bInfo.setHeight(300);

        Composite c = bInfo.getParent();
        // Only vertical scrolling is requested. The horizontal size is handled by the expand
        // settings and the resize listener below.
        final ScrolledComposite sc = new ScrolledComposite(c, SWT.V_SCROLL);
        sc.setBackground(c.getBackground());
        final Composite child = new Composite(sc, SWT.NONE);
        child.setBackground(c.getBackground());
        child.setLayout(new GridLayout());

        for(int i=0; i<300; i++) {
            Hyperlink h = new Hyperlink(child, SWT.NONE);
            h.setText(""+(i+1) + ") 2007-07-07 07:07:07, utworzone 2006-07-04 23:35:25 przez Adam Nowak");
            h.setBackground(c.getBackground());
        }

        sc.setAlwaysShowScrollBars(true);
        sc.setContent(child);
        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        // Starting minimum size. The resize listener replaces it once the composite gets its real
        // size.
        sc.setMinSize(250, 50);

        sc.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                Rectangle r = sc.getClientArea();
                // Computes the height the child needs at the current client width. The scroll
                // range then matches the content and no horizontal overflow is introduced.
                sc.setMinSize(child.computeSize(r.width, SWT.DEFAULT));
            }
        });

        bInfo.open();
        parent.open();
        // Standard SWT loop. It sleeps when no events are waiting and ends once the shell is
        // disposed.
        while (!parent.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

}
