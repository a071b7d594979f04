package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.model.LocationType;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a commune name and one of three commune types. OK is enabled only while the validator
 * reports no error, or from the start in edit mode.
 */
public class NewComunityDialog extends Dialog {
	
	private String errorMessage;
    private Text fldComunity;
    private Text errorMessageText;
    
    private LocationType locationType;
    private String comunity;
    
    private Combo fldComunities;
    private LocationType[] comunities = new LocationType[]{LocationType.COMMUNE_TOWN,
    													   LocationType.COMMUNE_VILLAGE,
    													   LocationType.COMMUNE_MIXED
    													   };    
    private IInputValidator validator;
    
    /**
     * When true, the fields are prefilled from setComunity and setLocationType, and OK starts
     * enabled.
     */
    private boolean edit = false;    
	
    public NewComunityDialog(Shell parentShell, IInputValidator validator) {
        super(parentShell);
        this.validator = validator;
        setLocationType(LocationType.COMMUNE_TOWN);
    }
    
    public NewComunityDialog(Shell parentShell, IInputValidator validator, boolean edit) {
        super(parentShell);
        this.validator = validator;
        setLocationType(LocationType.COMMUNE_TOWN);
        this.edit = edit;
    }	

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Dodaj gminę");
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#create()
     */
    public void create() {
        super.create();
        // Buttons exist only after super.create(), so the initial OK state is set here. Calls to
        // setErrorMessage made earlier from createDialogArea find no button.
        Control button = getButton(IDialogConstants.OK_ID);
        if (button != null) {
            button.setEnabled(edit);
        }
    }	
    
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);        
        
        GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
        data.widthHint = convertHorizontalDLUsToPixels(300);       
        
        Label label = new Label(composite, SWT.WRAP);
        label.setText("Podaj nazwę gminy:");
        label.setLayoutData(data);
        label.setFont(parent.getFont());
        
        fldComunity = new Text(composite, getInputTextStyle());
        fldComunity.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fldComunity.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateInput();
            }
        });            
        
        label = new Label(composite, SWT.WRAP);
        label.setText("Wybierz rodzaj gminy:");
        label.setLayoutData(data);
        label.setFont(parent.getFont());              
        
        
        fldComunities = new Combo(composite, SWT.READ_ONLY);
        for (LocationType c : comunities) {
            fldComunities.add(c.getName());
        } 
        // On a read-only combo this only selects an entry whose text matches. A type outside the
        // three listed leaves the combo empty.
        fldComunities.setText(getLocationType().getName());
        fldComunities.setFont(parent.getFont());
        
        errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
        errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        errorMessageText.setBackground(errorMessageText.getDisplay()
                .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        // Set the error message text
        setErrorMessage(errorMessage);
        
        applyDialogFont(composite);
        
        // Filling the name fires the modify listener and runs the validator, but the OK state it
        // would set is overridden afterwards by create().
        if(edit){
        	updateFields();
        }
        return composite;
    }
    
    /**
     * Sets or clears the error message for the edit area.
     * 
     * @param newErrorMessage
     *            the error message, or <code>null</code> to clear
     */
    public void setErrorMessage(String newErrorMessage) {
        errorMessage = newErrorMessage; // remember the last set error message
        if (errorMessageText != null && !errorMessageText.isDisposed()) {
            // A blank two-line text keeps room for a message in the layout, because the field is
            // only hidden, not excluded.
            errorMessageText.setText(newErrorMessage == null ? " \n " //$NON-NLS-1$
                    : newErrorMessage);
            // A whitespace-only message hides the field but still disables OK, since OK depends
            // only on errorMessage being null.
            boolean hasError = newErrorMessage != null
                    && (StringConverter.removeWhiteSpaces(newErrorMessage))
                            .length() > 0;
            errorMessageText.setEnabled(hasError);
            errorMessageText.setVisible(hasError);
            errorMessageText.getParent().update();
            // Access the ok button by id, in case clients have overridden button creation.
            Control button = getButton(IDialogConstants.OK_ID);
            if (button != null) {
            	button.setEnabled(errorMessage == null);
            }
        }
    }    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        setComunity(fldComunity.getText());
        // The type is matched by display name. If nothing matches, the previous type is kept,
        // which is COMMUNE_TOWN by default.
        for(LocationType c : comunities){
            if(c.getName().equals(fldComunities.getText())){
                setLocationType(c);
            }
        }
        super.okPressed();
    }
    
    /**
     * Validates the input.
     * <p>
     * The default implementation of this framework method delegates the request to the supplied input validator object; if it finds the input invalid, the error message is displayed in the dialog's message line. This hook method is called whenever the text changes in the input field.
     * </p>
     */
    protected void validateInput() {
        String errorMessage = null;
        // Without a validator, every input is accepted, including empty text.
        if (validator != null) {
            errorMessage = validator.isValid(fldComunity.getText());
        }
        setErrorMessage(errorMessage);
    }   
    
    /**
     * Fills the fields with the current community name and type
     */
    private void updateFields() {
        if ((fldComunity == null) || (fldComunities == null)) {
            return;
        }  
        // In edit mode the name must be set beforehand, because SWT rejects null text.
        fldComunity.setText(getComunity());    
        fldComunities.setText(getLocationType().getName());
    }
    
    /**
     * Returns the style bits that should be used for the input text field.  Defaults to a single line entry.
     *
     * @return the integer style bits that should be used when creating the input text
     */
    protected int getInputTextStyle() {
        return SWT.SINGLE | SWT.BORDER;
    }        

	public void setComunity(String comunity) {
		this.comunity = comunity;
	}

	public String getComunity() {
		return comunity;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public LocationType getLocationType() {
		return locationType;
	}
}
