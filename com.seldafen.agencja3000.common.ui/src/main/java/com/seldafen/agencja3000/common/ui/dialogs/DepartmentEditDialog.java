/*
 * Edits an existing agency department or creates a new one through eight text fields.
 * createDialogArea builds label–field rows and fills them from the department when there is one.
 * okPressed validates the fields, copies them into the department and puts it into the shared
 * agency data, then sends the whole agency to the admin manager. If that send fails, the list
 * change is rolled back and the dialog stays open; if it succeeds, the department list view is
 * refreshed asynchronously and the dialog closes. After OK, getAgencyDepartment returns the edited
 * object, or the newly made one.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.views.DepartmentListView;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

public class DepartmentEditDialog extends TitleAreaDialog {

    /**
     * Null when the dialog opens for a new department; okPressed then fills it with a fresh
     * object.
     */
    private AgencyDepartment agencyDepartment;
    
	protected String name = ""; //$NON-NLS-1$
	protected String email = ""; //$NON-NLS-1$
	protected String phones = ""; //$NON-NLS-1$
	protected String fax = ""; //$NON-NLS-1$
	protected String postCode = ""; //$NON-NLS-1$
	protected String city = ""; //$NON-NLS-1$
	protected String street = ""; //$NON-NLS-1$
	protected String locationNumber = ""; //$NON-NLS-1$
	
	/**
	 * Created in createDialogArea, so they are null until the dialog area exists; updateField and
	 * okPressed depend on that order.
	 */
	protected Text nameField;
    protected Text emailField;
    protected Text phonesField;
    protected Text faxField;
    protected Text postCodeField;
    protected Text cityField;
    protected Text streetField;
    protected Text locationNumberField;
    
	public DepartmentEditDialog( Shell parentShell, AgencyDepartment agencyDepartment ) {
		super( parentShell );
		setTitle( "Filie" ); //$NON-NLS-1$
		setAgencyDepartment(agencyDepartment);
	}

	@Override
	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( "Filie" ); //$NON-NLS-1$
	}
	
	@Override
	public void create() {
		super.create();
		// A department with id above zero gets the edit title; null or an id of zero or below gets
		// the new-department title, e.g. id 7 gives "Edycja fili" and id 0 gives "Nowa filia".
		setTitle((agencyDepartment != null && agencyDepartment.getId() > 0)?"Edycja fili":"Nowa filia"); //$NON-NLS-1$ //$NON-NLS-2$
		setTitleImage( Platform5000UI.createImage(getShell(), "images/edit_title.png")); //$NON-NLS-1$
		// Packing after the title and image are set sizes the shell to the title area plus the
		// field rows.
		getShell().pack();
	}

	@Override
	protected Control createDialogArea( Composite parent ) {
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayoutData( new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1) );
		// Two columns hold one label and its field per row, in the order the controls are created
		// below.
		body.setLayout( new GridLayout(2, false) );

		

		// gd makes each field fill its column at 350 px or more; gdl right-aligns each label at
		// 100 px or more. Each instance is shared by all fields or all labels.
		GridData gd = new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 );
		gd.minimumWidth = 350;
		GridData  gdl= new GridData( SWT.RIGHT, SWT.CENTER, true, false, 1, 1 );
		gdl.minimumWidth = 100;
		

		Label label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		// The asterisk marks the two fields okPressed requires, name and email.
		label.setText( "Nazwa*:" ); //$NON-NLS-1$
		nameField = new Text(body, SWT.BORDER );
		nameField.setToolTipText( "Nazwa fili" ); //$NON-NLS-1$
		nameField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "E-mail*:" ); //$NON-NLS-1$
		emailField = new Text(body, SWT.BORDER );
		emailField.setToolTipText( "E-mail" ); //$NON-NLS-1$
		emailField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "Telefony:" ); //$NON-NLS-1$
		phonesField = new Text(body, SWT.BORDER );
		phonesField.setToolTipText( "Telefony" ); //$NON-NLS-1$
		phonesField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "Fax:" ); //$NON-NLS-1$
		faxField = new Text(body, SWT.BORDER );
		faxField.setToolTipText( "Fax" ); //$NON-NLS-1$
		faxField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "Kod pocztowy:" ); //$NON-NLS-1$
		postCodeField = new Text(body, SWT.BORDER );
		postCodeField.setToolTipText( "Kod pocztowy" ); //$NON-NLS-1$
		postCodeField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "Miasto:" ); //$NON-NLS-1$
		cityField = new Text(body, SWT.BORDER );
		cityField.setToolTipText( "Miasto" ); //$NON-NLS-1$
		cityField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "Ulica:" ); //$NON-NLS-1$
		streetField = new Text(body, SWT.BORDER );
		streetField.setToolTipText( "Ulica" ); //$NON-NLS-1$
		streetField.setLayoutData( gd );
		
		label = new Label(body, SWT.NONE );
		label.setLayoutData( gdl );
		label.setText( "Nr domu:" ); //$NON-NLS-1$
		locationNumberField = new Text(body, SWT.BORDER );
		locationNumberField.setToolTipText( "Nr domu" ); //$NON-NLS-1$
		locationNumberField.setLayoutData( gd );
	
		// Fields are filled only for a given department. updateField hands each getter straight to
		// Text.setText, which rejects null, so every getter must return a non-null string.
		if( getAgencyDepartment() != null ) {
			updateField();
		}
		
		return body;

	}
	
	@Override
	protected void okPressed() {
		// Checks run in order and stop at the first failure, which focuses that field, shows an
		// info message and returns without closing. Example: a blank name with a bad email reports
		// only the name.
		if( PlatformValidator.isEmpty( nameField.getText() ) ) {
			nameField.setFocus();
			setMessage( "Podaj nazwę dla fili!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			return;
		}
		if( PlatformValidator.isEmpty( emailField.getText() ) ) {
			emailField.setFocus();
			setMessage( "Podaj adres email!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			return;
		}
		if( !PlatformValidator.isValidEmail( emailField.getText() ) ) {
			emailField.setFocus();
			setMessage( "Podaj poprawny adres email!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			return;
		}
		// With no department a new one is made, as the new-department title says.
		if( agencyDepartment == null ) {
			agencyDepartment = new AgencyDepartment();
		}
				
		// Values are copied into the department object before the save is tried, so the object
		// keeps them even if the send fails.
		agencyDepartment.setName( nameField.getText() );
		agencyDepartment.setEmail( emailField.getText() );
		agencyDepartment.setPhones( phonesField.getText() );
		agencyDepartment.setFax( faxField.getText() );
		agencyDepartment.setPostCode( postCodeField.getText() );
		agencyDepartment.setPostCode( postCodeField.getText() );
		agencyDepartment.setCity( cityField.getText() );
		agencyDepartment.setStreet( streetField.getText() );
		agencyDepartment.setLocationNumber( locationNumberField.getText() );
        // Holds the list entry that had the same id, so the catch block can put it back.
        AgencyDepartment replaced = null;
        try {
            // Id 0 means a new department, which is appended. Otherwise the first entry with a
            // matching id is swapped for this object; with no match the list is unchanged, yet the
            // agency is still sent.
            if(agencyDepartment.getId() != 0){
                for (AgencyDepartment agnDep : Platform5000UI.getDefault().getAgencyData().getDepartments()) {
                    if(agnDep.getId() == agencyDepartment.getId()){
                        replaced = agnDep;
                        Platform5000UI.getDefault().getAgencyData().getDepartments().remove(agnDep);
                        Platform5000UI.getDefault().getAgencyData().getDepartments().add(agencyDepartment);
                        // the list was modified, stop iterating over it
                        break;
                    }
                }
            }else{
                Platform5000UI.getDefault().getAgencyData().getDepartments().add(agencyDepartment);
            }
            
            // The whole agency is sent, not just this department. On a PlatformException the
            // local agency data gets its stored department back, the error is shown and the
            // dialog stays open.
            Platform5000UI.getDefault().getAgencyAdminManager().putAgency(Platform5000UI.getDefault().getAgencyData());
        } catch (PlatformException e) {
            e.printStackTrace();
            // Rollback: a new department is removed again; an edited one is removed and the entry
            // it replaced is added back.
            if(agencyDepartment.getId() == 0){
                Platform5000UI.getDefault().getAgencyData().getDepartments().remove(agencyDepartment);
            }else if(replaced != null){
                Platform5000UI.getDefault().getAgencyData().getDepartments().remove(agencyDepartment);
                Platform5000UI.getDefault().getAgencyData().getDepartments().add(replaced);
            }
            setMessage( "Nie udało się zapisać fili!", IMessageProvider.ERROR); //$NON-NLS-1$
            return;
        }
        
		// Queued with asyncExec, so the view refreshes after this handler returns and
		// super.okPressed has closed the dialog.
		Display.getDefault().asyncExec( new Runnable() {
			
			public void run() {
				// A null site means the department list view is not open, so nothing is refreshed.
				IWorkbenchPartSite site = getSite();
				IViewPart part = site != null ? site.getPage().findView( "com.seldafen.platform3000.admin.departmentlist" ) : null; //$NON-NLS-1$
				//search for associated view
				if( part != null && part instanceof DepartmentListView) {
				    ((DepartmentListView)part).refresh(false);
				}
			}

		} );
		super.okPressed();
	}
	
	/**
	 * Copies every department property into its field; name and email are the only ones okPressed
	 * insists on later.
	 */
	protected void updateField() {
		nameField.setText( getAgencyDepartment().getName() );
		emailField.setText( getAgencyDepartment().getEmail() );
		phonesField.setText( getAgencyDepartment().getPhones());
		faxField.setText( getAgencyDepartment().getFax() );
		postCodeField.setText( getAgencyDepartment().getPostCode() );
		cityField.setText( getAgencyDepartment().getCity() );
		streetField.setText( getAgencyDepartment().getStreet() );
		locationNumberField.setText( getAgencyDepartment().getLocationNumber() );
	}
	
    public void setAgencyDepartment( AgencyDepartment agencyDepartment ) {
		this.agencyDepartment = agencyDepartment;
	}
	
	public AgencyDepartment getAgencyDepartment() {
		return agencyDepartment;
	}
        
    /**
     * Looks up the department list view by id on the active page of the active workbench window
     * and returns its site, or null when that view is not open.
     */
    public IWorkbenchPartSite getSite() {
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView( "com.seldafen.platform3000.admin.departmentlist" ); //$NON-NLS-1$
        if(view!=null) return view.getSite();
        else return null;
    }
	
}
