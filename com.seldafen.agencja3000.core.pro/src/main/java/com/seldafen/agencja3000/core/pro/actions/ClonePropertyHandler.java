/*
 * Starts a copy of the property selected in the workbench. After the offline and permission
 * checks, it reloads the property and five related records under a progress dialog. It then hands
 * them to a ClonePropertyWizard shown in a WizardDialog. The fetch runs in an anonymous runnable
 * that writes its results into the handler's fields through the setters, and the code after the
 * progress run reads them back through the getters, so the fields carry data between the two
 * steps. A null property after the fetch means nothing should open.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.core.pro.wizards.ClonePropertyWizard;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClonePropertyHandler extends AbstractHandler {

	/**
	 * These fields hold one clone run's data; cloneProperty resets them at its start, and they
	 * keep the last run's values afterwards.
	 */
	private Property property;
  private PropertyDetails propertyDetails;
  private PropertyDetails2 propertyDetails2;
  private PropertyDescription propertyDescription; 
  private PropertyRoomsDescription propertyRoomsDescription;
  private PropertyExportSettings propertyExportSettings;
  
	public Object execute(ExecutionEvent event) throws ExecutionException {

	  // Offline mode stops the command before the selection is looked at.
	  if (Platform5000UI.getDefault().isOffline()) {

      MessageDialog.openWarning(
          Display.getDefault().getActiveShell(),
          "Program pracuje w trybie awaryjnym",
          "Dodawanie danych nie jest możliwe w trybie awaryjnym.");

      return null;
    }

    ISelection selection = HandlerUtil.getActiveWorkbenchWindow(event)
    .getSelectionService().getSelection();

    // Only the first element of a structured selection is used, so with several selected
    // properties the others are ignored; a first element that is not a Property does nothing.
    if (!selection.isEmpty() && selection instanceof IStructuredSelection) {

      Object selected = ((IStructuredSelection) selection).getFirstElement();

      if (selected != null && selected instanceof Property) {

        Property property = (Property) selected;

        cloneProperty(property);        

      }      

    }

    return null;
  }
  
  private void cloneProperty(final Property property) {
    
    if (property == null)
      return;

    // Permission is checked with no target object, that is, for adding properties in general.
    if (!Platform5000UI.can(ActivityList.PROPERTY_ADD, null)) {

      MessageDialog.openWarning(
          Display.getDefault().getActiveShell(), 
          "Brak uprawnień", 
          "Nie masz uprawnień do dodawania ofert!");

      return;

    }
    
    // Stored before the fetch. If the fetch fails, it is cleared and no wizard opens.
    setProperty(property);
    // Clearing the detail fields keeps values from an earlier run from reaching the wizard.
    setPropertyDetails(null);
    setPropertyDetails2(null);
    setPropertyDescription(null);
    setPropertyRoomsDescription(null);
    setPropertyExportSettings(null);

    try {

      // With fork false the runnable runs in the UI thread and run returns only after it finishes,
      // so the fields are filled before the null check below; cancelable false means the dialog
      // offers no cancel.
      PlatformUI
      .getWorkbench()
      .getProgressService()
      .run(
          false, 
          false, 
          new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

              // IProgressMonitor.UNKNOWN shows an indeterminate progress bar.
              monitor.beginTask(
                  "Pobieranie aktualnych danych oferty", 
                  IProgressMonitor.UNKNOWN);

              monitor.setTaskName(
                  "Pobieranie aktualnych danych oferty");

              PropertyDAO dao = Platform5000UI
              .getDefault()
              .getPropertyDAO();
              
              try {
                
                // The property is reloaded by the selected one's id, and the five detail records
                // are then looked up by the reloaded property's id.
                Property p = dao.getById(property.getId());
                setProperty(p);

                PropertyDetails details = dao.getById(
                    PropertyDetails.class, p.getId());
                setPropertyDetails(details);

                PropertyDetails2 details2 = dao.getById(
                    PropertyDetails2.class, p.getId());
                setPropertyDetails2(details2);

                PropertyDescription desc = dao.getById(
                    PropertyDescription.class, p.getId());
                setPropertyDescription(desc);

                PropertyRoomsDescription rooms = dao.getById(
                    PropertyRoomsDescription.class, p.getId());
                setPropertyRoomsDescription(rooms);

                PropertyExportSettings exportSettings = dao.getById(
                    PropertyExportSettings.class, p.getId());
                setPropertyExportSettings(exportSettings);
                                
              } catch (PlatformDataException e) {
                
                // On PlatformDataException the property becomes null. Detail fields set earlier in
                // this run keep their new values, and the wizard below is not opened.
                setProperty(null);
                
                e.printStackTrace();
                
              }

              monitor.done();

            }

          });

    } catch (InvocationTargetException e) {

      // A failure wrapped by the progress service also clears the property, which keeps the wizard
      // from opening.
      setProperty(null);
      e.printStackTrace();

    } catch (InterruptedException e) {

      e.printStackTrace();

    }

    if (getProperty() == null)
      return;
    
    // The property goes in through the constructor and each detail record through its setter, as
    // the fetch left them; a PlatformDataException while building the wizard is printed and no
    // dialog opens.
    try {

      ClonePropertyWizard wizard = new ClonePropertyWizard(getProperty());
      wizard.setBasePropertyDetails(getPropertyDetails());
      wizard.setBasePropertyDetails2(getPropertyDetails2());
      wizard.setBasePropertyDescription(getPropertyDescription());
      wizard.setBasePropertyRoomsDescription(getPropertyRoomsDescription());
      wizard.setBasePropertyExportSettings(getPropertyExportSettings());

      new WizardDialog(
          Display.getDefault().getActiveShell(),
          wizard).open();      

    } catch (PlatformDataException e) {

      e.printStackTrace();

    }

  }

  public PropertyDescription getPropertyDescription() {
    return propertyDescription;
  }

  public void setPropertyDescription(PropertyDescription propertyDescription) {
    this.propertyDescription = propertyDescription;
  }

  public PropertyDetails getPropertyDetails() {
    return propertyDetails;
  }

  public void setPropertyDetails(PropertyDetails propertyDetails) {
    this.propertyDetails = propertyDetails;
  }

  public PropertyDetails2 getPropertyDetails2() {
    return propertyDetails2;
  }

  public void setPropertyDetails2(PropertyDetails2 propertyDetails2) {
    this.propertyDetails2 = propertyDetails2;
  }

  public PropertyRoomsDescription getPropertyRoomsDescription() {
    return propertyRoomsDescription;
  }

  public void setPropertyRoomsDescription(
      PropertyRoomsDescription propertyRoomsDescription) {
    this.propertyRoomsDescription = propertyRoomsDescription;
  }

  public PropertyExportSettings getPropertyExportSettings() {
    return propertyExportSettings;
  }

  public void setPropertyExportSettings(
      PropertyExportSettings propertyExportSettings) {
    this.propertyExportSettings = propertyExportSettings;
  }

  public Property getProperty() {
    return property;
  }

  /**
   * The anonymous runnable and the wizard step share state only through these accessors.
   */
  public void setProperty(Property property) {
    this.property = property;
  }

}
