/*
 * Lists caller-supplied warnings and then errors in a resizable title dialog, one table row per
 * message with an icon column and a message column. The title, warnings and errors are read while
 * the dialog is built, so their setters must be called before open(). The button bar has a default
 * OK button and, when the two-argument constructor got true, a retry button that closes the dialog
 * with IDialogConstants.RETRY_ID as the return code.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Pokazuje liste zarówno warningów jak i bledów.
 */
public class ErrorDisplayDialog extends TitleAreaDialog {

    private List<String> errors;
    private List<String> warnings;
    private String dialogTitle;
    private String description;
    private boolean retryButton = false;

    public final static int TRY = 99; 
    
  public ErrorDisplayDialog(Shell parentShell) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

    public ErrorDisplayDialog(Shell parentShell, boolean retryButton) {
      super(parentShell);
      setShellStyle(getShellStyle() | SWT.RESIZE);
      this.retryButton = retryButton;
    }

  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    // The shell text comes from dialogTitle, so setDialogTitle must be called before the shell is
    // created.
    newShell.setText(getDialogTitle());
  }

  protected Control createDialogArea(Composite parent) {
    Composite client = new Composite((Composite)super.createDialogArea(parent), SWT.NONE);
    client.setLayout(new GridLayout(1, false));
    GridDataFactory.fillDefaults().grab(true,true).applyTo(client);
    Table table = new Table (client, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    table.setHeaderVisible (false);
    table.setLinesVisible (false);
    
    table.removeAll();
    
    new TableColumn(table, SWT.NONE).setText(" ");// ikona 
    new TableColumn(table, SWT.NONE).setText("Błąd");// wiad.
    
    final Image warningImage = Platform5000UI.createImage(table, "images/warning.png");
    final Image errorImage = Platform5000UI.createImage(table, "images/error.png");
    
    // Warnings are added before errors, so all warnings sit above all errors; a null list is
    // skipped, and a null element shows as the text null through the string concatenation.
    if(getWarnings()!=null)
    for(String w : getWarnings()) {
      TableItem item = new TableItem(table, SWT.NONE);
      item.setText(new String[] {"  ", "  "} );
      item.setImage(0, warningImage);
      item.setText(1, "" + w);
    }
    
    if(getErrors()!=null)
    for(String e : getErrors()) {
      TableItem item = new TableItem(table, SWT.NONE);
      item.setText(new String[] {"  ", "  "} );
      item.setImage(0, errorImage);
      item.setText(1, "" + e);
    }
    // The 450 by 150 hint sets the table's preferred size; columns are first packed to their
    // content, then the resize listener below stretches the message column.
    GridDataFactory.fillDefaults().grab(true,true).hint(450, 150).applyTo(table);
    for(TableColumn c : table.getColumns())
      c.pack();
    table.pack();
    // kolumna wiadomości wypełnia resztę szerokości tabeli
    table.addControlListener(new ControlListener() {
      public void controlMoved(ControlEvent e) {}
      
      public void controlResized(ControlEvent e) {
	// Message column width is the client width minus the icon column width, for example a
	// 450-pixel client area with a 24-pixel icon column gives 426.
	table.getColumn(1).setWidth(table.getClientArea().width - table.getColumn(0).getWidth());
      }
      
    });
    return client;
  }
  
    /**
     * No Cancel button is created, so apart from closing the window the only exits are OK and,
     * when enabled, retry.
     */
    protected void createButtonsForButtonBar(Composite parent) {
      Button b = createButton(parent, IDialogConstants.OK_ID, "OK", true);
      b.setFocus();
      if(this.retryButton) {
        Button retryButton = createButton(parent, IDialogConstants.RETRY_ID, "Ponów próbę", false);
        // Dialog.buttonPressed handles only the OK and Cancel ids, so this listener sets RETRY_ID
        // as the return code and closes; callers compare the result of open() with
        // IDialogConstants.RETRY_ID.
        retryButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            ErrorDisplayDialog.this.setReturnCode(IDialogConstants.RETRY_ID);
            ErrorDisplayDialog.this.close();
          }
        });
      }
    }

  
  public void create() {
    super.create();
    
    // setTitle needs the title area built by super.create(), so it runs after it.
    setTitle(getDialogTitle());
    setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
  }

  
    private String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    private List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    private List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

}
