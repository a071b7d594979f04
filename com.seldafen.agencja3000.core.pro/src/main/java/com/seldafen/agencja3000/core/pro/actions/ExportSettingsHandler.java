/*
 * Changes the export settings of the properties currently selected through ViewsDataSelector. For
 * one property, it refuses if the property's edit view has unsaved changes, or if the user lacks
 * the modify right or both exchange rights. It then loads the stored settings and shows a dialog
 * for that property. For several properties, it shows a general dialog on a new empty settings
 * object. On OK, the dialog's choices and the settings go to an ExportSettingsChangeJob, which is
 * scheduled.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.agencja3000.core.pro.ExportSettingsChangeJob;
import com.seldafen.agencja3000.core.pro.dialogs.PropertyExportSettingsDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Handler zmiany ustawień eksportu oferty.
 */
public class ExportSettingsHandler extends AbstractHandler {

  public static String ID = "agencja3000.export.settings";

  public Object execute(ExecutionEvent event) throws ExecutionException {

    if (Platform5000UI.getDefault().isOffline()) {

      MessageDialog.openWarning(
          Display.getDefault().getActiveShell(),
          "Program pracuje w trybie awaryjnym",
          "Modyfikacja zaawansowanych ustawień eksportu nie jest możliwa w trybie awaryjnym.");

      return null;

    }

    // The page is only looked up in the single-property branch, so for several properties the job
    // receives null.
    IWorkbenchPage page = null;

    List<Property> properties = ViewsDataSelector.getDefault().getProperties();

    PropertyExportSettings settings = null;

    PropertyExportSettingsDialog dialog = null;

    if (properties != null && properties.size() != 0) {

      if (properties.size() == 1) {

        // Dla jednej oferty...

        Property property = properties.get(0);

        // Jeśli edytujemy ofertę, należy sprawdzić stan jej edytora

        try {

          page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

          if (page != null) {

            // The edit view is found by its view id with the property id as the secondary id, so
            // only an editor opened for this property counts.
            IViewReference ivr = page.findViewReference("com.seldafen.agencja3000.property.edit", ""
                + property.getId());

            if (ivr != null &&
                ivr.isDirty()) {

              // Jeśli edytujemy ofertę, która jest modyfikowana i nie zapisana,
              // nie można zmienić jej ustawień eksportu.

              new ErrorMessage("Musisz zapisać ofertę przed zmianą ustawień eksportu!")
                  .showAssync();

              return null;

            }

          }

        } catch (Exception e) {

          // Errors while inspecting the editor are printed, and the handler goes on to the
          // permission checks.
          e.printStackTrace();

        }

        if (!Platform5000UI.can(ActivityList.PROPERTY_MODIFY, property)) {

          new ErrorMessage("Brak uprawnień do modyfikacji oferty!").showAssync();

          return null;

        }

        // Either exchange right is enough; the user is stopped only when both are missing.
        if (!Platform5000UI.can(ActivityList.EXPORT_TO_INTERNET, property)
            && !Platform5000UI.can(ActivityList.PROPERTY_OFFERBANK, property)) {

          new ErrorMessage("Brak uprawnień do modyfikacji parametrów wymiany ofert!")
              .showAssync();

          return null;

        }

        // The dialog edits this loaded settings object, and the same object is later handed to the
        // job.
        settings = Platform5000UI.getDefault().getPropertyDAO()
            .getById(PropertyExportSettings.class, property.getId());

        // Wyświetlaj zindywidualizowane okno
        dialog = new PropertyExportSettingsDialog(Display.getDefault().getActiveShell(), property,
            settings);

      } else {

        // Dla wielu ofert...

        settings = new PropertyExportSettings();

        // Wyświetlaj okno uniwersalne
        dialog = new PropertyExportSettingsDialog(Display.getDefault().getActiveShell(), settings);

      }

      // Cancelling the dialog schedules nothing, so no change is made.
      if (dialog.open() == Window.OK) {

        Job job = new ExportSettingsChangeJob(
            page,
            properties,
            dialog.getSendToInternet(),
            dialog.getExportToOffferBank(),
            settings);

        // schedule returns at once; the job applies the changes later, outside this handler.
        job.schedule();

      }

    } else {

      MessageDialog
          .openWarning(
              Display.getDefault().getActiveShell(), "Nie zaznaczyłeś ofert",
              "Nie zaznaczyłeś ofert, których ustawienia eksportu chcesz modyfikować!");

    }

    return null;

  }

}
