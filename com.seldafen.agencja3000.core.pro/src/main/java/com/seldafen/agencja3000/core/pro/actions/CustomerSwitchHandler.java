/*
 * Starts changing the customer assigned to an open property or request edit form. The active part
 * must be one of these two forms, in edit mode and saved. After the user confirms, the permission
 * for that kind of record is checked against the form's object, and the matching switch wizard
 * opens on the form.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.agencja3000.core.pro.wizards.PropertyCustomerSwitchWizard;
import com.seldafen.agencja3000.core.pro.wizards.RequestCustomerSwitchWizard;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CustomerSwitchHandler extends AbstractHandler implements IHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {

    IWorkbenchPart activePart = HandlerUtil.getActivePart(event);

    // Parts that are not multiple-edit views, and multiple-edit views other than the two forms,
    // are ignored without any message.
    if (!(activePart instanceof MultipleEditViewPart))
      return null;

    if (activePart instanceof PropertyEditForm || activePart instanceof RequestEditForm) {

      MultipleEditViewPart part = (MultipleEditViewPart) activePart;

      // The checks run in a fixed order: read-only first, then unsaved changes, then the
      // confirmation dialog, so the user is only asked about a form that is editable and saved.
      if (part.isReadOnly()) {

        new ErrorMessage("Musisz być w trybie edycji oferty!").showAssync();

        return null;

      } else if (part.isDirty()) {

        new ErrorMessage("Musisz zapisać ofertę przed zmianą kontrahenta!").showAssync();

        return null;

      } else if (MessageDialog.openConfirm(part.getSite().getShell(), "Zmiana kontrahenta",
          "Jesteś pewien, że chcesz zmienić kontrahenta przypisanego do tej oferty?")) {

        if (part instanceof PropertyEditForm) {
          
          // The right is checked against the form's own object, taken in the default locale, and
          // only after the user has confirmed.
          if (!Platform5000UI.can(ActivityList.PROPERTY_CUSTOMER_SWITCH, 
              part.getObject(Platform5000UI.getDefaultLocale()))) {
            
            new ErrorMessage("Brak uprawnień do zmiany kontrahenta!").showAssync();
            
            return null;
            
          }

          new WizardDialog(Display.getDefault().getActiveShell(),
              new PropertyCustomerSwitchWizard((PropertyEditForm) part)).open();

        } else if (part instanceof RequestEditForm) {

          if (!Platform5000UI.can(ActivityList.REQUEST_CUSTOMER_SWITCH, 
              part.getObject(Platform5000UI.getDefaultLocale()))) {

            new ErrorMessage("Brak uprawnień do zmiany kontrahenta!").showAssync();
            
            return null;
            
          }
          
          new WizardDialog(Display.getDefault().getActiveShell(),
              new RequestCustomerSwitchWizard((RequestEditForm) part)).open();

        }

      }

    }

    return null;

  }

}
