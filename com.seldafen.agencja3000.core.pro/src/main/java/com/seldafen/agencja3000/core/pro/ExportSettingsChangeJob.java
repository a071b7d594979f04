/*
 * Background job that applies one bulk change of export flags and advanced export settings to a
 * list of properties, and reports every skipped or failed property in one dialog at the end. Each
 * property passes gates in order: it must be editable, the user must have modify permission, and
 * it must have no unsaved editor view. The two top-level flags are then changed where they differ,
 * and the property is saved. Unless that step hit an error, the non-null per-account and
 * offer-bank-flow entries of the settings template are copied into the property's stored settings,
 * which are then saved. Problems never stop the loop; they are collected as messages in errorList.
 */
package com.seldafen.agencja3000.core.pro;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;

public class ExportSettingsChangeJob extends Job
{
  private IWorkbenchPage page;
  private List<Property> properties;
  /**
   * A null flag means that flag is left untouched; a non-null value is applied only to properties
   * whose current flag differs.
   */
  private Boolean sendToInternet;
  private Boolean exportToOfferBank;
  /**
   * Template of advanced settings; only its non-null map entries are copied, and a null template
   * skips the whole advanced step.
   */
  private PropertyExportSettings settings;
  /**
   * Messages for properties that were not (fully) changed, filled during the loop and shown by the
   * dialog after it.
   */
  private List<String> errorList = new ArrayList<String>();

  public ExportSettingsChangeJob( IWorkbenchPage page, List<Property> properties, Boolean sendToInternet, Boolean sentToOfferBank, PropertyExportSettings settings )
  {
    super( "Zmiana ustawień udostępniania" );
    setPriority( Job.LONG );
    setUser( true );
    this.page = page;
    this.properties = properties;
    this.sendToInternet = sendToInternet;
    this.exportToOfferBank = sentToOfferBank;
    this.settings = settings;
  }

  @Override
  protected IStatus run( IProgressMonitor monitor )
  {
    // With nothing to change the job ends as cancelled, so neither a progress task nor a dialog
    // appears.
    if ( properties == null || properties.size() == 0 ) return Status.CANCEL_STATUS;
    // Total work equals the property count, one unit per property.
    monitor.beginTask( "Zmiana ustawień eksportu " + Plural.get( properties.size(), "oferty", "ofert", "ofert" ), properties.size() );
    PropertyDAO propertyDAO = Platform5000UI.getDefault().getPropertyDAO();
    int i = 0;
    for ( Property property : properties )
    {
      if ( monitor.isCanceled() ) return Status.CANCEL_STATUS;
      i++;
      // The "(i z n)" counter is added only for more than one property; e.g. the third of five
      // shows "(3 z 5)".
      monitor.setTaskName( "Zmiana ustawień eksportu oferty " + property.getSecondaryId() + ( properties.size() > 1 ? " (" + i + " z " + properties.size() + ")" : "" ) );
      if ( !property.isEditable() )
      {
        errorList.add( "Wyłączona edycja oferty " + property.getSecondaryId() );
        continue;
      }
      if ( !Platform5000UI.can( ActivityList.PROPERTY_MODIFY, property ) )
      {
        errorList.add( "Brak uprawnień do modyfikacji oferty " + property.getSecondaryId() );
        continue;
      }
      try
      {
        // An open editor view for the property is looked up by the edit view id, with the property
        // id as secondary id; if that view has unsaved changes the property is skipped.
        if ( page != null )
        {
          final IViewReference ivr = page.findViewReference( "com.seldafen.agencja3000.property.edit", "" + property.getId() );
          if ( ivr != null )
          {
            if ( ivr.isDirty() )
            {
              errorList.add( "Musisz zapisać ofertę przed zmianą ustawień eksportu, oferta " + property.getSecondaryId() );
              continue;
            }
          }
        }
      }
      catch ( Exception e ) {
        // Any failure while looking up the view is printed, and the property is still processed.
        e.printStackTrace();
      }
      // Entered only when at least one requested flag differs from the current value; e.g.
      // sendToInternet=true on a property already sent to the internet, with
      // exportToOfferBank=null, changes nothing here.
      if ( ( sendToInternet != null && !sendToInternet.equals( property.isSendToInternet() ) ) ||
           ( exportToOfferBank != null && !exportToOfferBank.equals( property.isOfferBank() ) ) )
      {
        boolean change = false;
        boolean error = false;
        // Each flag needs its own permission; a denied flag is reported while the other may still
        // be set and saved.
        if ( sendToInternet != null && !sendToInternet.equals( property.isSendToInternet() ) )
        {
          if ( Platform5000UI.can( ActivityList.EXPORT_TO_INTERNET, property ) )
          {
            property.setSendToInternet( sendToInternet );
            change = true;
          }
          else
          {
            errorList.add( "Brak uprawnień ustawiania eksportu do internetu oferty " + property.getSecondaryId() );
            error = true;
          }
        }
        if ( exportToOfferBank != null && !exportToOfferBank.equals( property.isOfferBank() ) )
        {
          if ( Platform5000UI.can( ActivityList.PROPERTY_OFFERBANK, property ) )
          {
            property.setOfferBank( exportToOfferBank );
            change = true;
          }
          else
          {
            errorList.add( "Brak uprawnień ustawiania na wymianę oferty " + property.getSecondaryId() );
            error = true;
          }
        }
        // The property is saved once, and only if at least one flag was actually set.
        if ( change )
        {
          try
          {
            propertyDAO.put( property );
          }
          catch ( PlatformException e ) {
            e.printStackTrace();
            errorList.add( "Błąd zapisywania oferty " + property.getSecondaryId() + ": " + e.getMessage() );
            error = true;
          }
        }
        // Any denied flag or failed save skips the advanced settings and the progress step for
        // this property.
        if ( error ) continue;
      }
      if ( settings != null )
      {
        // The stored settings of this property are loaded by the property id and modified in place
        // before saving.
        PropertyExportSettings propertySettings = propertyDAO.getById( PropertyExportSettings.class, property.getId() );
        boolean change = false;
        Boolean value = null;
        // Account entries need the internet-export permission and flow entries the offer-bank
        // permission; a denied group is reported but does not stop the other group or the save.
        if ( settings.getExportAccountSettings() != null && settings.getExportAccountSettings().keySet().size() > 0 )
        {
          if ( Platform5000UI.can( ActivityList.EXPORT_TO_INTERNET, property ) )
          {
            for ( Integer idx : settings.getExportAccountSettings().keySet() )
            {
              // Entries whose template value is null are left as stored.
              value = settings.getExportAccountSettings( idx );
              if ( value != null )
              {
                propertySettings.setExportAccount( idx, value );
                change = true;
              }
            }
          }
          else
          {
            errorList.add( "Brak uprawnień zmiany zaawansowanych ustawień eksportu do internetu oferty " + property.getSecondaryId() );
          }
        }
        if ( settings.getOfferBankFlowSettings() != null && settings.getOfferBankFlowSettings().keySet().size() > 0 )
        {
          if ( Platform5000UI.can( ActivityList.PROPERTY_OFFERBANK, property ) )
          {
            for ( Integer idx : settings.getOfferBankFlowSettings().keySet() )
            {
              value = settings.getOfferBankFlowSettings( idx );
              if ( value != null )
              {
                propertySettings.setOfferBankFlow( idx, value );
                change = true;
              }
            }
          }
          else
          {
            errorList.add( "Brak uprawnień zmiany zaawansowanych ustawień wymiany oferty " + property.getSecondaryId() );
          }
        }
        // Nothing is written when every template value was null or both groups were denied.
        if ( change )
        {
          try
          {
            propertyDAO.put( propertySettings );
          }
          catch ( PlatformException e ) {
            e.printStackTrace();
            errorList.add( "Błąd zapisywania zaawansowanych ustawień eksportu oferty " + property.getSecondaryId() + ": " + e.getMessage() );
          }
        }
      }
      // Only properties that reach this point advance the progress; skipped ones leave their unit
      // unreported.
      monitor.worked( 1 );
    }
    if ( errorList.size() > 0 )
    {
      // syncExec runs the dialog on the UI thread, and the job thread waits until that runnable
      // has returned; failures while opening it are only printed.
      Display.getDefault().syncExec( new Runnable() {
        public void run() {
          try
          {
            ErrorDisplayDialog d = new ErrorDisplayDialog( Display.getDefault().getActiveShell() );
            d.setDialogTitle( "Nie zmienione oferty" );
            d.setDescription( "Ustawienia " + errorList.size() + " " + Plural.get( errorList.size(), "oferty nie zostały zmienione.", "ofert nie zostały zmienione.", "ofert nie zostały zmienione." ) );
            d.setErrors( errorList );
            d.open();
          }
          catch ( Exception e ) {
            e.printStackTrace();
          }
        }
      } );
    }
    monitor.done();

    // The job reports OK even when messages were collected; those are conveyed only by the dialog.
    return Status.OK_STATUS;
  }
}
