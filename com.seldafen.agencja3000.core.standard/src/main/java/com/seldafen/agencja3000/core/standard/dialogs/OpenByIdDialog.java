/*
 * Modal dialog that asks for one or more numbers and one of three item kinds (offer, seeker,
 * customer), and keeps them for the caller after OK. Callers may preset the kind with the setters
 * before opening, because building the dialog area copies the flags into the radio buttons.
 * okPressed reads the text field and radio buttons back into the fields, so after the dialog
 * closes with OK the getters return what the user entered. Cancel leaves the fields unchanged. The
 * link in the dialog hands off to the surname search handler and closes this dialog.
 */
package com.seldafen.agencja3000.core.standard.dialogs;

import com.seldafen.agencja3000.core.standard.handlers.OpenBySurnameHandler;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Okno z zapytaniem o numery ofert (lub inne identyfikatory) oraz typ elementu. OK zapamiętuje podane wartości.
 * Cancel - nic nie robi.
 */
public class OpenByIdDialog extends Dialog {
  /**
   * Raw text from the number field, kept exactly as typed, so several space-separated numbers
   * arrive as one string; null when the field was empty on OK.
   */
  private String secondaryIds;

  // Otwieranie danego rodzaju pozycji
  private boolean property = false;
  private boolean request = false;
  private boolean customer = false;

  private Text fSecondaryIds;
  private Button fProperty;
  private Button fRequest;
  private Button fCustomer;

  public OpenByIdDialog(Shell shell) {
    super(shell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Otwórz");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
    gdLabel.widthHint = 60;
    GridData gdData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    gdData.widthHint = 160;

    Composite dialogArea = (Composite) super.createDialogArea(parent);

    Composite client = new Composite(dialogArea, SWT.NONE);
    client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    client.setLayout(new GridLayout(2, false));

    Label lDataType = new Label(client, SWT.WRAP);
    lDataType.setText("Typ:");
    lDataType.setLayoutData(gdLabel);

    fProperty = new Button(client, SWT.RADIO);
    fProperty.setText("Oferta");

    // The grid has two columns; these empty labels fill the left cells so the second and third
    // radio buttons stack under the first, beside the Typ label column.
    new Label(client, SWT.WRAP);

    fRequest = new Button(client, SWT.RADIO);
    fRequest.setText("Poszukujący");

    new Label(client, SWT.WRAP);

    fCustomer = new Button(client, SWT.RADIO);
    fCustomer.setText("Kontrahent");

    Label lSecondaryIds = new Label(client, SWT.WRAP);
    lSecondaryIds.setText("Numer:");
    lSecondaryIds.setLayoutData(gdLabel);

    fSecondaryIds = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
    fSecondaryIds.setLayoutData(gdData);

    Label lSep = new Label(client, SWT.WRAP);
    lSep.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

    Label lInfo = new Label(client, SWT.WRAP);
    lInfo.setText("Możesz podać wiele numerów oddzielonych spacją.");
    lInfo.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

    Link l = new Link(client, SWT.WRAP | SWT.MULTI);
    l.setText("Możesz też <a>wyszukać</a> ofertę lub kontrahenta\npo nazwisku, mailu lub numerze telefonu.");
    l.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
    l.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          // Runs the surname search handler with no execution event, then closes this dialog
          // whether or not the handler threw; okPressed is skipped, so the stored values are not
          // updated.
          new OpenBySurnameHandler().execute(null);
        } catch (ExecutionException e1) {
          e1.printStackTrace();
        }
        close();
      }
    });

    client.layout(true);
    // The tab order puts the number field first, ahead of the radio buttons, even though it is
    // created after them.
    client.setTabList(new Control[] { fSecondaryIds, fProperty, fRequest, fCustomer });

    // Applies any flags preset through the setters; if none were set, no radio button starts
    // selected.
    updateDialog();
    return client;
  }

  private void updateDialog() {
    fProperty.setSelection(isProperty());
    fRequest.setSelection(isRequest());
    fCustomer.setSelection(isCustomer());
  }

  @Override
  public void create() {
    super.create();
    // Packing after creation shrinks the shell to the preferred size of the laid-out controls.
    getShell().pack();
  }

  @Override
  protected void okPressed() {
    // Reset first so that an empty field yields null rather than an empty string or a value left
    // from an earlier OK.
    secondaryIds = null;
    if (fSecondaryIds != null && !"".equals(fSecondaryIds.getText())) {
      secondaryIds = fSecondaryIds.getText();
    }
    // Sprawdź typ elementów
    property = false;
    request = false;
    customer = false;

    // All flags were cleared above, so values from the setters do not survive. At most one flag is
    // set, checked in the order property, request, customer; all three stay false if no radio
    // button is selected.
    if (null != fProperty && fProperty.getSelection()) {
      property = true;
    } else if (null != fRequest && fRequest.getSelection()) {
      request = true;
    } else if (null != fCustomer && fCustomer.getSelection()) {
      customer = true;
    }

    super.okPressed();
  }

  public String getSecondaryIds() {
    return secondaryIds;
  }

  // Typ elementów
  public boolean isCustomer() {
    return customer;
  }

  public void setCustomer(boolean customer) {
    this.customer = customer;
  }

  public boolean isProperty() {
    return property;
  }

  public void setProperty(boolean property) {
    this.property = property;
  }

  public boolean isRequest() {
    return request;
  }

  public void setRequest(boolean request) {
    this.request = request;
  }
}
