/*
 * Stand-alone SWT program that tries out MLazyTabFolder inside a form. Two tabs each get their
 * content from an anonymous ViewPart that creates many labels, 140 and 180. A form toolbar button
 * re-lays out the whole form body on demand. main builds the shell, createPartControl puts the
 * form and folder in it, and the event loop runs until the shell is closed.
 */
package com.seldafen.agencja3000.core.standard.sandbox;

import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MLazyTabFolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.part.ViewPart;

public class TabFolderTest {

	private Shell shell = null;
	/**
	 * Set in createPartControl, where the folder is created in the form's body.
	 */
	private MLazyTabFolder folder = null;
	
	public TabFolderTest(Shell parent) {
		super();
		shell = parent;
	}
	
    private void createPartControl(Composite parent) {
        // A single fill-defaults column lets the form take the whole shell.
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
        // The toolkit is final so the anonymous ViewParts and the toolbar action below can use it
        // to create labels.
        final MFormToolkit toolkit = new MFormToolkit(Display.getDefault());
        final Form form = toolkit.createForm(parent);
        form.setText("Hello !");
                
        form.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        Composite client = form.getBody();
        // Seven-pixel margins around the folder inside the form body.
        client.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).margins(7, 7).create());
        folder = new MLazyTabFolder(client);
        folder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // Each tab is described by a ViewPart. Its createPartControl fills the parent composite
        // the folder gives it, here with 140 labels.
        folder.createTabItem("Test jeden", null, new ViewPart() {
			public void createPartControl(Composite parent) {
				for(int i=0; i<140; i++) {
					toolkit.createLabel(parent, "Cokolwiek by: "+i);
				}
			}
			// ViewPart requires setFocus, and no control here needs focus.
			public void setFocus() {
			}
		});
        // Second tab, built the same way with 180 labels, so the two tabs differ in content
        // height.
        folder.createTabItem("Test dwa", null, new ViewPart() {
			public void createPartControl(Composite parent) {
				for(int i=0; i<180; i++) {
					toolkit.createLabel(parent, "Inne jakieś by: "+i);
				}
			}
			
			public void setFocus() {
			}
		});
        // Adapts the folder to the toolkit, so it takes on the form's look like the other form
        // widgets.
        toolkit.adapt(folder);
        // The instance initializer sets the button text when the anonymous action is created.
        form.getToolBarManager().add(new Action() {
        	{
        		setText("Layout");
        	}
        	@Override
        	public void run() {
        		// Passing true for both flags makes every descendant of the body recompute its
        		// layout, not just the body itself.
        		form.getBody().layout(true, true);
        	}
        });
        // Items added to the toolbar manager show up only after update, so this call must follow
        // the add.
        form.getToolBarManager().update(true);
    }

	public static void main(String[] args) {
        Display display = new Display();
        Shell parent = new Shell(display);
        parent.setLayout(new FillLayout());
        parent.setBounds(200, 200, 760, 600);
        parent.setText("Test edycji widoku");
        // The shell is passed to the constructor and also used as the parent of the form.
        TabFolderTest vp = new TabFolderTest(parent);
        vp.createPartControl(parent);
        parent.open();
        while (!parent.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

}
