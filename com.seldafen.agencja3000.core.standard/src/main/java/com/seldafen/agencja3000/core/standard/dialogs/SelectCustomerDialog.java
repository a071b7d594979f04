/*
 * Search dialog that finds customers from free text and lists them together with their offers and
 * requests, then opens the chosen entry. Each change to the text field restarts a one-second
 * background timer thread; when the timer expires, searchCustomers runs on that worker thread,
 * queries the DAOs and posts results back to the UI thread with asyncExec. The searchText and
 * delaySearch fields are shared between the modify listener and the worker. OK or a double-click
 * opens the selected item with the action matching its type, then closes the dialog.
 */
package com.seldafen.agencja3000.core.standard.dialogs;

import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.CustomerDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;
import com.seldafen.platform3000.rcp.client.RequestDAO;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class SelectCustomerDialog extends Dialog {

  protected final Log log = LogFactory.getLog(getClass());
  private MTableViewer list = null;
  private Text text = null;

  /**
   * Pending delayed-search thread for the latest edit; every modification replaces it and first
   * interrupts the previous one if it is still alive.
   */
  private Thread delaySearch = null;
  /**
   * Written by the modify listener on the UI thread and read by the worker, so a search uses the
   * text as of the most recent edit.
   */
  private String searchText = "";

  public SelectCustomerDialog(Shell shell) {
    super(shell);
    // Resizable, closable shell; with block-on-open, open() does not return until the dialog
    // closes.
    setShellStyle(SWT.CLOSE | SWT.RESIZE);
    setBlockOnOpen(true);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Znajdź kontrahenta");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite c = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(c);
    GridLayoutFactory.fillDefaults().spacing(7, 7).margins(7, 7).applyTo(c);

    Label l1 = new Label(c, SWT.WRAP);
    l1.setText("Znajdź kontrahenta (podaj nazwisko, \nnazwę firmy, e-mail lub numer telefonu)");

    // The hint text is set before the modify listener is attached, so it does not start a search.
    text = MFormUtils.getToolkit().createText(c, "Podaj nazwisko kontrahenta lub nazwę firmy", SWT.BORDER);
    text.setToolTipText("Wyszukiwanie kontrahenta i jego ofert po nazwisku kontrahenta lub nazwę firmy");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(text);

    list = new MTableViewer(c, SWT.BORDER | SWT.FULL_SELECTION);
    list.getTable().setLinesVisible(false);
    list.setContentProvider(new IStructuredContentProvider() {

      @Override
      public void dispose() {
      }

      @Override
      public Object[] getElements(Object input) {
        if (input instanceof List) {
          List<?> list = (List<?>) input;
          return list.toArray();
        } else if (input instanceof Object[]) {
          return (Object[]) input;
        }
        return null;
      }

      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

      }
    });

    list.setLabelProvider(new LabelProvider() {
      // Each label provider creates its three images once and frees them in dispose, which the
      // viewer calls when it is disposed.
      Image user = Platform5000UI.getSharedImageDescriptor("images/customer.png").createImage();
      Image offer = Platform5000UI.getSharedImageDescriptor("images/house.png").createImage();
      Image request = Platform5000UI.getSharedImageDescriptor("images/request.png").createImage();

      @Override
      public void dispose() {
        user.dispose();
        offer.dispose();
        request.dispose();
        super.dispose();
      }

      @Override
      public Image getImage(Object element) {
        if (element instanceof Customer) {
          return user;
        } else if (element instanceof Property) {
          return offer;
        } else if (element instanceof Request) {
          return request;
        }
        return null;
      }

      @Override
      public String getText(Object element) {
        if (element instanceof Property) {
          Property p = (Property) element;
          return p + ", " + p.getLocation().getDisplayName();
        }
        return element + "";
      }

    });
    list.getTable().setHeaderVisible(false);
    final TableColumn tc = new TableColumn(list.getTable(), SWT.LEFT);
    // Keeps the single header-less column as wide as the table's client area, so entries span the
    // full width after each resize.
    list.getTable().addControlListener(new ControlAdapter() {

      @Override
      public void controlResized(ControlEvent e) {
        if (e.widget instanceof Table) {
          Table client = (Table) e.widget;
          tc.setWidth(client.getClientArea().width);
        }
      }
    });

    list.setInput(new Object[] {});

    // A double-click acts like OK: it opens the selected entry and closes the dialog.
    list.getTable().addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDoubleClick(MouseEvent e) {
        okPressed();
      }
    });

    GridDataFactory.fillDefaults().hint(350, 250).grab(true, true).applyTo(list.getTable());

    // Wyszukiwanie startuje sekundę po ostatniej zmianie tekstu; kolejna zmiana przerywa poprzednie
    text.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        searchText = text.getText();
        if (delaySearch != null && delaySearch.isAlive()) {
          delaySearch.interrupt();
          delaySearch = null;
        }
        delaySearch = new Thread("Wyszukiwanie kontrahentów") {
          @Override
          public void run() {
            try {
              // An interrupt during the sleep lands in the catch and ends the thread without
              // searching; the isInterrupted check below covers an interrupt that arrives after
              // the sleep has returned.
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              return;
            }
            if (this.isInterrupted()) {
              return;
            }
            searchCustomers();
          }
        };
        delaySearch.start();
      }
    });

    return c;
  }

  private void searchCustomers() {
    CustomerDAO sdao = Platform5000UI.getDefault().getCustomerDAO();
    PropertyDAO pdao = Platform5000UI.getDefault().getPropertyDAO();
    RequestDAO rdao = Platform5000UI.getDefault().getRequestDAO();

    // Text shorter than three characters starts no query, and the list keeps whatever it showed
    // before.
    if (searchText.length() >= 3) {
      Display.getDefault().asyncExec(new Runnable() {

        @Override
        public void run() {
          if (list.getTable().isDisposed()) {
            return;
          }
          // Placeholder row shown while the queries run; being a string, it gets no icon from the
          // label provider.
          list.setInput(new Object[] { "Wyszukiwanie" });
        }
      });

      log.debug("Wyszukiwanie: " + searchText.toLowerCase());

      Customer c = new Customer(0);
      c.setCompanyName(searchText);
      c.setMainEmploye(new Employe());
      c.getMainEmploye().setSurname(searchText);

      final List similar = new ArrayList();
      Filter f;

      try {
        // Wyszukiwanie po nazwisku kontrahenta
        f = new Filter();
        f.set(new Criteria("surname", Criteria.LIKE, searchText));
        f.setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
        similar.addAll(sdao.getCustomers(f));

        // Phone search runs only when the trimmed text contains just digits, dashes and spaces and
        // the text is at least five characters long. For example, "601 22" (length 6) qualifies,
        // but "6012" does not.
        if (searchText.trim().matches("^[0-9\\- ]+$") && searchText.length() >= 5) {
          // Wyszukiwanie po telefonie
          f = new Filter();
          f.set(new Criteria("phone", Criteria.LIKE, searchText));
          f.setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
          similar.addAll(sdao.getCustomers(f));
        }

        if (searchText.trim().matches("^.+@.+\\.[a-zA-Z]+$") && searchText.length() >= 3) {
          // Wyszukiwanie po adresie email
          f = new Filter();
          f.set(new Criteria("email", Criteria.LIKE, searchText));
          f.setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
          similar.addAll(sdao.getCustomers(f));
        }

        // Wyszukiwanie po nazwie firmy
        f = new Filter();
        f.set(new Criteria("companyName", Criteria.LIKE, searchText));
        f.setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));
        similar.addAll(sdao.getCustomers(f));

        Comparable[] customersTable;

        // The array holds only the customers gathered so far, so the IN criterion below matches
        // offers and requests of the customers found by any of the text searches.
        customersTable = new Comparable[similar.size()];
        for (int i = 0; i < similar.size(); i++) {
          customersTable[i] = (Comparable) similar.get(i);
        }

        // Thread.currentThread() here is the delay thread. A newer edit interrupts it, and these
        // checks drop stale results before the header queries and before anything is posted to the
        // list.
        if (Thread.currentThread().isInterrupted()) {
          return;
        }

        f = new Filter();
        f.set(new Criteria("customer", Criteria.IN, customersTable));
        // One filter serves both header queries. Their results are appended after the customers,
        // so the list shows customers, then offers, then requests.
        similar.addAll(pdao.getHeaders(f));
        similar.addAll(rdao.getHeaders(f));

        if (Thread.currentThread().isInterrupted()) {
          return;
        }

        // Widget updates must run on the UI thread; the disposed check covers a dialog that was
        // closed while the search was still running.
        Display.getDefault().asyncExec(new Runnable() {

          @Override
          public void run() {
            if (list.getTable().isDisposed()) {
              return;
            }
            list.setInput(similar);
            list.getTable().setFocus();
          }
        });

      } catch (PlatformException e) {
        // When a query fails, the list shows a single error row instead of results.
        e.printStackTrace();
        log.error("Błąd wyszukiwania kontrahentów", e);
        Display.getDefault().asyncExec(new Runnable() {

          @Override
          public void run() {
            if (!list.getTable().isDisposed()) {
              list.setInput(new Object[] { "Błąd wyszukiwania" });
            }
          }
        });
      }

    }
  }

  @Override
  protected void cancelPressed() {
    super.cancelPressed();
  }

  @Override
  protected void okPressed() {
    // Only the first selected element is opened. A status string or an empty selection opens
    // nothing, but the dialog still closes through super.okPressed.
    if (list.getSelection() instanceof IStructuredSelection) {
      IStructuredSelection selection = (IStructuredSelection) list.getSelection();

      if (selection.getFirstElement() != null) {
        Object selected = selection.getFirstElement();
        if (selected instanceof Customer) {
          (new CustomerOpenAction((Customer) selected)).run();
        } else if (selected instanceof Property) {
          (new PropertyOpenAction((Property) selected)).run();
        } else if (selected instanceof Request) {
          (new RequestOpenAction((Request) selected)).run();
        }
      }
    }
    super.okPressed();
  }
}
