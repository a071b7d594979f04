/*
 * Shows a resizable dialog with a two-column table listing keyboard shortcuts and the commands
 * they invoke. setShortcuts must be called before the dialog is opened, because createDialogArea
 * reads the list once and hands it to the table asynchronously. Entries whose value is null are
 * drawn in bold. The second column is resized to fill whatever width the first column leaves.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.LabelAndValue;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.RowStyleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ShortcutsDialog extends TitleAreaDialog {

    private MTableViewer fData;
    private List<LabelAndValue> shortcuts;

    public ShortcutsDialog(Shell parent) {
        super(parent);
        // Adding SWT.RESIZE to the inherited style lets the user enlarge the table.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Skróty klawiszowe");
    }

    public void create() {
        super.create();
        setTitle("Skróty klawiszowe");
        setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
        // Packing after super.create sizes the shell to the table's width and height hints.
        getShell().pack(true);
    }

    protected Control createDialogArea(Composite parent) {
        Composite body = (Composite) super.createDialogArea(parent);
        Composite client = new Composite(body, SWT.NONE);
        client.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout grid = new GridLayout();
        client.setLayout(grid);

        fData = new MTableViewer(client, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 500;
        gd.heightHint = 350;
        fData.setAllowSorting(false);
        fData.getTable().setLayoutData(gd);

        // An empty list is set first, so the viewer already has input while the columns are bound;
        // the real list arrives later through setInput.
        fData.setInput(new ArrayList<LabelAndValue>());
        bindColumns();

        setInput(getShortcuts());

        return client;
    }

    private List<LabelAndValue> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<LabelAndValue> shortcuts) {
        this.shortcuts = shortcuts;
    }

    private void bindColumns() {
        fData.bindColumn(new ObjectDataBinding<LabelAndValue>("Skrót", SWT.NONE) {
            @Override
            public Object getValue(LabelAndValue item) {
                return item.getLabel();
            }
        });
        fData.bindColumn(new ObjectDataBinding<LabelAndValue>("Wywołane polecenie", SWT.NONE) {
            @Override
            public Object getValue(LabelAndValue item) {
                return item.getValue();
            }
        });

        // Column 0 is fixed at 150 pixels, and the resize listener gives column 1 the remainder;
        // with a 500-pixel client area, column 1 gets 350.
        fData.getTable().getColumn(0).setWidth(150);
        fData.getTable().addControlListener(new ControlAdapter() {

            public void controlResized(ControlEvent e) {
                if (e.widget instanceof Table) {
                    Table t = (Table) e.widget;
                    t.getColumn(1).setWidth(t.getClientArea().width - fData.getTable().getColumn(0).getWidth());
                }
            }
        });

        FontData data = fData.getControl().getFont().getFontData()[0];
        data.setStyle(SWT.BOLD);
        // Derived from the table's first font data entry and disposed together with the table,
        // because SWT fonts are not released automatically.
        final Font bold = new Font(null, data);
        fData.getTable().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                bold.dispose();
            }
        });

        // rows without a command are section headers and are shown in bold
        fData.setRowStyleProvider(new RowStyleAdapter() {
            public Font getFont(Object o, int column) {
                if (o instanceof LabelAndValue) {
                    LabelAndValue v = (LabelAndValue) o;
                    if (v.getValue() == null) {
                        return bold;
                    }
                }
                return super.getFont(o, column);
            }
        });

    }

    /**
     * asyncExec defers the assignment until the display runs its queued runnables, so the list
     * appears after the dialog area is built; the list is captured here, so a later setShortcuts
     * call does not change the table.
     */
    private void setInput(final List<LabelAndValue> values) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                fData.setInput(values);
            }
        });
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // A single OK button is offered, and it is also the default button.
        createButton(parent, IDialogConstants.OK_ID, "OK", true);
    }

}
