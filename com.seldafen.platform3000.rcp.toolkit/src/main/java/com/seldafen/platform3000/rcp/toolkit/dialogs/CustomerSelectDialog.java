/*
 * Wraps a SearchCustomerComposite in a resizable title dialog so the user can pick one customer.
 * The composite's Modify events copy its current selection into selectedCustomer, and okPressed
 * reads the selection again at OK time. getSelectedCustomer after open() therefore returns the
 * customer selected when OK was pressed, or null.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchCustomerComposite;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CustomerSelectDialog extends TitleAreaDialog {

  private Customer selectedCustomer;
  private SearchCustomerComposite searchComposite;
  
  public CustomerSelectDialog(Shell shell) {
    super(shell);
    // Adding SWT.RESIZE here, before the shell exists, lets the user resize the window; the client
    // composite grabs space in both directions so the search area grows with it.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }
  
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Wybierz kontrahenta");
  }
  
  protected Point getInitialSize() {
    return new Point(500, 500);
  }
  
  public void create() {
    super.create();
    
    setTitle("Wybierz kontrahenta");
    setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
    
    getShell().pack();
  }
 
  protected Control createDialogArea(Composite parent) {
    Composite client = new Composite(parent, SWT.NONE);
    GridLayout l = new GridLayout(1, false);
    l.verticalSpacing=5;
    l.marginRight=5;
    l.marginLeft=5;
    l.marginTop=5;
    
    client.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    client.setLayout(l);
    
    searchComposite = new SearchCustomerComposite(client);
    // Each Modify event from the search composite pushes its selection through
    // setSelectedCustomer, which also hands it back to the composite.
    searchComposite.addListener(SWT.Modify, new Listener() {
      public void handleEvent(Event event) {
	setSelectedCustomer(searchComposite.getSelected());
      }
      
    });
    
    return client;
  }
  
  protected void okPressed() {
    // Reset first so that, with nothing selected in the composite, the result is null even if an
    // earlier Modify event or setSelectedCustomer stored a customer.
    selectedCustomer = null;
    if(searchComposite!=null&&searchComposite.getSelected()!=null)
      selectedCustomer = searchComposite.getSelected();
    
    super.okPressed();
  }

  public Customer getSelectedCustomer() {
    return selectedCustomer;
  }

  public void setSelectedCustomer(Customer selectedCustomer) {
    this.selectedCustomer = selectedCustomer;
    if(searchComposite!=null) searchComposite.setSelected(selectedCustomer);
  }

}
