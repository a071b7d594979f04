/*
 * Shows an HTML table listing each export account of the agency with the number of properties
 * exported to it. The account list and the per-account counts are fetched in a background progress
 * run and stored in fields. After the run, the recap dialog appears only if both are set;
 * otherwise a warning is posted. The table is built from those fields and inserted into an HTML
 * template read from the plug-in bundle.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.HtmlDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ExportPropertiesRecapHandler extends AbstractHandler {

  /**
   * These fields carry results from the background runnable to the UI code after it; execute
   * resets both at its start. The count map is keyed by account id and is looked up per account in
   * getHtml.
   */
  private ExportAccount[] accounts;
  private Map<Integer, Integer> exportPropertiesCount;

  public Object execute(ExecutionEvent event) throws ExecutionException {

    if (Platform5000UI.getDefault().isOffline()) {

      MessageDialog.openWarning(
          Display.getDefault().getActiveShell(),
          "Program pracuje w trybie awaryjnym",
          "Wyświetlenie zestawienia z ilością eksportowanych ofert nie jest możliwe w trybie awaryjnym.");

      return null;
    }

    setAccounts(null);
    setExportPropertiesCount(null);

    try {

      // With fork true the runnable runs outside the UI thread, but run does not return until it
      // completes, so the checks below see the final field values. The count step passes the
      // accounts read in the first step, so the two steps must stay in this order.
      PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {

        public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

          monitor.beginTask("Tworzenie zestawienia z ilością eksportowanych ofert", 1);

          try {

            monitor.setTaskName("Sprawdzanie kont eksportowych");
            // If this fails, accounts stays null.
            setAccounts(Platform5000UI.getDefault().getAgencyAdminManager().getExportAccounts());
            monitor.worked(1);

          } catch (PlatformException e) {

            e.printStackTrace();

          }

          try {

            monitor.setTaskName("Zliczanie eksportowanych ofert");
            setExportPropertiesCount(Platform5000UI.getDefault().getAgencyAdminManager()
                .getExportPropertiesCount(getAccounts()));
            monitor.worked(1);

          } catch (PlatformException e) {

            e.printStackTrace();

          }

          monitor.done();

        }

      });

    } catch (Exception e) {

      // A failure of the progress run itself is only printed; the null check below then decides
      // what is shown.
      e.printStackTrace();

    }

    if (getAccounts() != null && getExportPropertiesCount() != null) {

      displayRecap();

    } else {

      // The warning is queued on the UI thread and shown after execute returns.
      Display.getDefault().asyncExec(new Runnable() {

        public void run() {

          MessageDialog.openWarning(
              Display.getDefault().getActiveShell(),
              "Błąd",
              "Wystąpił problem podczas tworzenia zestawienia!");

        }

      });

    }

    return null;

  }

  private void displayRecap() {

    HtmlDialog d = new HtmlDialog(Display.getDefault().getActiveShell());

    d.setShellTitle("Liczba eksportowanych ofert");
    d.setShellText("Liczba eksportowanych ofert");

    d.setWidth(500);
    d.setHeight(450);

    d.setHtml(getHtml());
    d.open();

  }

  /**
   * Reads the template from the bundle's html folder and returns it decoded with the platform
   * default charset; on any read error it returns null, and the stream is still closed in finally.
   */
  private String getBaseHtml() {

    URL resource = Platform.getBundle("com.seldafen.agencja3000.core.pro").getResource(
        "html/export_properties_recap.html");

    InputStream in = null;

    try {

      in = resource.openStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      IOUtils.copy(in, out);
      return out.toString();

    } catch (Exception e) {

      e.printStackTrace();

    } finally {

      IOUtils.closeQuietly(in);

    }

    return null;

  }

  private String getHtml() {

    String html = getBaseHtml();

    // A missing template or missing data yields an empty page instead of the recap.
    if (html == null || getAccounts() == null || getExportPropertiesCount() == null)
      return "<html><body></body></html>";

    StringBuffer table = new StringBuffer();
    table.append("<table>");

    table.append("<tr>");
    table.append("<th>");
    table.append("Konto");
    table.append("</th>");
    table.append("<th>");
    table.append("Oferty");
    table.append("</th>");
    table.append("</tr>");

    // Each account gives one row; for example, type name Portal, destination abc and login user on
    // an inactive account give "Portal (abc), user, nieaktywne", while an empty destination drops
    // the part in brackets.
    for (ExportAccount account : getAccounts()) {

      StringBuffer destination = new StringBuffer();
      destination.append(account.getDestinationTypeName());

      if (!"".equals(account.getDestination())) {

        destination.append(" (");
        destination.append(account.getDestination());
        destination.append(")");

      }

      destination.append(", ");
      destination.append(account.getLogin());

      if (!account.isActive())
        destination.append(", nieaktywne");

      table.append("<tr>");

      table.append("<td>");
      table.append(destination.toString());
      table.append("</td>");

      table.append("<td>");

      // An account missing from the count map gets an empty cell, not zero.
      if (getExportPropertiesCount().containsKey(account.getId()))
        table.append(getExportPropertiesCount().get(account.getId()));

      table.append("</td>");

      table.append("</tr>");

    }

    table.append("</table>");

    // Every occurrence of the %%table%% marker in the template is replaced by the table.
    return html.replace("%%table%%", table.toString());

  }

  private ExportAccount[] getAccounts() {
    return accounts;
  }

  private void setAccounts(ExportAccount[] accounts) {
    this.accounts = accounts;
  }

  private Map<Integer, Integer> getExportPropertiesCount() {
    return exportPropertiesCount;
  }

  private void setExportPropertiesCount(Map<Integer, Integer> exportPropertiesCount) {
    this.exportPropertiesCount = exportPropertiesCount;
  }

}
