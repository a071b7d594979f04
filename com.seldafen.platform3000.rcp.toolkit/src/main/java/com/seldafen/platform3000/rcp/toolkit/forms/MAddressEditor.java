/*
 * A composite that edits a postal address (post code, city, street, house and apartment number),
 * or shows it read-only as two formatted lines. The constructor calls createControls once, which
 * builds either read-only values or editable fields, so cstyle and readOnly must be set first.
 * setAddress and update copy an Address into the widgets. isValid and getAddress resolve the typed
 * city through the location DAO, validate the fields and write them back into the held Address.
 * addressCity is shared by the city dialog, setCity and the street widget, which all keep it in
 * step.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.assist.CityAssistContentProvider;
import com.seldafen.platform3000.rcp.toolkit.binding.FormValidator;
import com.seldafen.platform3000.rcp.toolkit.binding.ValidationException;
import com.seldafen.platform3000.rcp.toolkit.dialogs.LocationSelectDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IMAssistContentProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/** This class edits an address */
public class MAddressEditor extends MEditor
{
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * The Address being edited. getAddress changes this same instance in place and creates one
     * only when none was set.
     */
    private Address address = null;
    private Text fPostCode;
    private Text fCity;
    private Button fCitySelect;
    private Text fLocationNo;
    private Text fApartmentNo;
    /**
     * Holds the latest validation failure. A later successful validation does not clear it.
     */
    private String lastErrorMessage;
    /**
     * The city as a Location, taken from the dialog, from setAddress or from a lookup by name. It
     * is what the street widget filters by and what getAddress stores.
     */
    private Location addressCity;
    private MStreet fStreet;
    
    /**
     * Decides which controls exist. In read-only mode the editable fields stay null, and in
     * editable mode fCityRO and fStreetRO stay null.
     */
    private boolean readOnly = false;

	private MReadOnlyValue fCityRO;
	private MReadOnlyValue fStreetRO;

	private ModifyListener defaultModifyListener;
    
    /**
     * Re-fires text changes from each editable field as this editor's own modify event.
     */
    class DefaultModifyListener implements ModifyListener
    {
        public void modifyText(ModifyEvent e)
        {
            fireModifyEvent(e);
        }
    }

    /**
     * SWT style for the text fields and the street widget, read by createControls.
     */
    private int cstyle = SWT.NONE;

	public MAddressEditor(Composite parent, int style)
	{
        super(parent);
        cstyle = style;
		createControls(this);
	}

	public MAddressEditor(Composite parent)
	{
        super(parent);
        cstyle = SWT.NONE;
		createControls(this);
	}

	public MAddressEditor(Composite parent, boolean readOnly)
	{
        super(parent);
        cstyle = SWT.NONE;

        // Must be set before createControls, which builds different controls for each mode.
        this.readOnly = readOnly;
		createControls(this);
	}


	protected void createControls(Composite parent)
	{
		((TableWrapLayout)getLayout()).verticalSpacing = 0;
		
	    if(isReadOnly())
	    {
	    	MReadOnlyLabel lRO = new MReadOnlyLabel(parent);
	    	lRO.setText("Kod pocztowy / miasto:");
	    	fCityRO = new MReadOnlyValue(parent);
	    }
	    else
	    {
			Label l = new Label(parent,SWT.NULL);
			l.setSize(120, -1);
			l.setText("Kod pocztowy / miasto:");

			Composite c = new Composite(parent, SWT.NONE);
			TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB);
			c.setLayoutData(twd);
			
			// Three columns: post code, city text and the select button.
			GridLayout gl = new GridLayout(3, false);
			gl.horizontalSpacing = 10;
			c.setLayout(gl);

			fPostCode = new Text(c,cstyle);
			
			GridData gd = new GridData();
			gd.minimumWidth = 50;
			gd.widthHint = 50;
			fPostCode.setLayoutData(gd);
			
			fCity = new Text(c,cstyle);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			fCity.setLayoutData(gd);

			fCitySelect = new Button(c, SWT.NONE);
			fCitySelect.setText("..");

			fCitySelect.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The dialog opens at the current city and offers only locality types. On OK
					// the chosen city replaces addressCity, the city text and the street widget's
					// city together.
					LocationSelectDialog dialog = new LocationSelectDialog(getShell(), null);
					dialog.setLocation(addressCity);
					dialog.setAllowedTypes(LocationType.LOCALITY_TYPES);
					if (dialog.open() == Dialog.OK) {
						addressCity = dialog.getLocation();
						fCity.setText(addressCity.getName());
						fStreet.setCity(addressCity);
					}
				}
			});
			GridDataFactory.fillDefaults().minSize(24, -1).hint(24, -1).applyTo(fCitySelect);

			CityAssistContentProvider assistContentProvider = null;
	        
	        assistContentProvider = new CityAssistContentProvider();
	        
	        // Type-ahead proposals for the city text. An accepted proposal replaces the whole
	        // text, and FILTER_NONE leaves any filtering to the provider.
	        ContentProposalAdapter adapter = new ContentProposalAdapter(fCity, 
	            new TextContentAdapter(), 
	            assistContentProvider, 
	            null,
	            null);
	                        
	        adapter.setAutoActivationDelay(IMAssistContentProvider.ACTIVATION_DELAY);
	        adapter.setProposalAcceptanceStyle(
	            ContentProposalAdapter.PROPOSAL_REPLACE);
	        adapter.setFilterStyle(ContentProposalAdapter.FILTER_NONE);
	    }
		
		if(isReadOnly())            
        {
            MReadOnlyLabel lRO = new MReadOnlyLabel(parent);
        	lRO.setText("Ulica:");
        	fStreetRO = new MReadOnlyValue(parent);
        	
        }
        else
        {
			// street
			Label l = new Label(parent,SWT.NONE);
			l.setSize(120, -1);
			l.setText("Ulica:");

			Composite c = new Composite(parent, SWT.NONE);
			TableWrapData twd = new TableWrapData(TableWrapData.FILL_GRAB);
			c.setLayoutData(twd);

			GridLayout gl = new GridLayout(2, false);
			gl.horizontalSpacing = 10;
			c.setLayout(gl);

			// Replaces the two-column layout just set. The four columns are street, house number,
			// the "m." label and apartment number.
			gl = new GridLayout(4, false);
			gl.horizontalSpacing = 10;
			c.setLayout(gl);

			fStreet = new MStreet(c, cstyle);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			fStreet.setLayoutData(gd);
		
			fLocationNo = new Text(c,cstyle);
			gd = new GridData();
			gd.minimumWidth = 30;
			gd.widthHint = 30;
			fLocationNo.setLayoutData(gd);
			
			l = new Label(c,SWT.NONE);
			l.setText("m.");
			
			fApartmentNo = new Text(c,cstyle);
			gd = new GridData();
			gd.minimumWidth = 30;
			gd.widthHint = 30;
			fApartmentNo.setLayoutData(gd);
			
	        // setCity runs on every focus loss. It skips blank text and text that already matches
	        // addressCity.
	        fCity.addFocusListener(new FocusListener() 
		    {
				public void focusGained(FocusEvent e)
				{}
				public void focusLost(FocusEvent e)
				{
					if (fCity.getText().length() >= 0)
					{
						setCity();
					}
				}
			});
	        
			// One shared listener on all five editable inputs.
			defaultModifyListener = new DefaultModifyListener();
			fPostCode.addModifyListener(defaultModifyListener);
			fCity.addModifyListener(defaultModifyListener);
			fStreet.getControl().addModifyListener(defaultModifyListener);
			fLocationNo.addModifyListener(defaultModifyListener);
			fApartmentNo.addModifyListener(defaultModifyListener);
        }
	}

	/** @return boolean - whether the fields are empty */
	public boolean isEmpty()
	{
		// A read-only editor is never empty, so getAddress skips its empty branch in that mode.
		if(isReadOnly())
		{
			return false;
		}
		// All five fields must be blank after trimming, so a lone apartment number such as "3"
		// already makes the address non-empty.
		if (fPostCode.getText().trim().length() == 0 &&
			fCity.getText().trim().length() == 0 &&
			fStreet.getText().trim().length() == 0 &&
			fLocationNo.getText().trim().length() == 0 &&
			fApartmentNo.getText().trim().length() == 0) 
		{
			return true;
		}
		return false;
	}
	
	public boolean isValid()
	{
		return isValid(true);
	}
	
	/**
	 * Validates the content of the address and, if requested, adds the
	 * street name to the database.
	 * 
	 * @param tryAddStreet - whether an unknown street may be added
	 * @return boolean - whether the content of the fields of this 
	 * composite are valid
	 */
	public boolean isValid(boolean tryAddStreet)
	{
		// Read-only counts as invalid, so getAddress never rewrites the held address in that mode.
		if(isReadOnly())
		{
			return false;
		}
		// Resolves the typed city first, so the addressCity check below sees the current text.
		setCity();
		if (isEmpty())
		{
			// A fully blank address is valid and skips the post code, city and street checks.
			return true;
		}
		
		// The post code is optional. When present it must be two digits, a hyphen and three
		// digits: "12-345" passes, "12345" fails.
		if (fPostCode.getText().length() > 0 && 
			!fPostCode.getText().matches("[0-9]{2}-[0-9]{3}"))
		{
			setErrorMessage("Nieprawidłowy kod pocztowy.");
			return false;
		}

        // Null when no city has been resolved, for example when only a post code and street were
        // typed and no city was ever set.
        if (addressCity == null)
        {
        	setErrorMessage("Nieprawidłowe miasto.");
        	return false;
        }
        
        try 
        {
            // The tryAddStreet flag chooses validateOrAddStreet, which may add an unknown street,
            // or a lookup-only check.
            if(tryAddStreet)
            {
            	FormValidator.validateOrAddStreet(fStreet, "Nieprawidłowa nazwa ulicy");
            }
            else
            {
                FormValidator.validateStreet(fStreet, "Nie znaleziono podanej ulicy");
            }
            return true;
		} 
        catch (ValidationException e) 
        {
			// The exception's message becomes the text returned by getErrorMessage.
			setErrorMessage(e.getMessage());
		}
        
        return false;
	}


	/** @return boolean - whether a control in this editor has been selected */
	public boolean setFocus()
	{
		if(isReadOnly())
		{
			// Read-only mode reports success without moving focus.
			return true;
		}
		return fPostCode.setFocus();
	}


	/**
	 * @return Address - the address constructed from the values
	 * of this control 
	 */
	public Address getAddress()
	{
		// A blank editable editor returns a fresh Address(0) and leaves the held address
		// untouched.
		if (!isReadOnly() && isEmpty())
		{
			log.warn("Brak danych adresowych!");
			return new Address(0);
		}

		// The isValid() call here passes tryAddStreet=true, so fetching the address may add a new
		// street.
		if (!isReadOnly() && isValid())
    	{
    		if (address == null)
    		{
    		    address = new Address(0);
    		}
			
    		// The street is overwritten only when the widget resolved one, so an earlier street on
    		// the address stays otherwise.
    		if (fStreet.getStreet() != null)
    		{
    	        address.setStreet(fStreet.getStreet());
    		}
    		
            address.setCity(addressCity);
    		address.setLocationNumber(fLocationNo.getText());
    		address.setApartmentNumber(fApartmentNo.getText());
    		address.setPostCode(fPostCode.getText());
    	}
		else 
        {
            // For read-only or invalid input the held address is returned as it was, and it may be
            // null.
            log.warn("Nieperawidłowe dane adresowe!");
        }
		
		return address;
	}

	/**
	 * Sets the address to show in the control
	 * 
	 * @param a - the address
	 */
	public void setAddress(Address a)
	{
		// A null address is stored but leaves the widgets showing their previous values.
		address = a;
		if (address != null)
		{
			// Taking the city from the address lets setCity skip the lookup while the city text
			// still matches it.
			addressCity = address.getCity();
			
			if(isReadOnly())
			{
				fStreetRO.setText(address.getStreet() != null? address.getStreet().getName() : "");
			}
			else
			{
				// In editable mode update then passes the city to the street widget and sets the
				// street again after it.
				fStreet.setStreet(a.getStreet());
			}
			update();
		}
	}
	
	private void setCity()
	{
		// A read-only editor has no city field, so there is nothing to resolve.
		if(isReadOnly()) return;
		
		// Text that differs only in letter case from the current city keeps it, with no lookup.
		if (addressCity != null &&
		    	addressCity.getName().toLowerCase().equals(fCity.getText().toLowerCase()))
		    return;
		    
		// Blank city text returns here and keeps any earlier addressCity.
		if (fCity.getText().trim().length() == 0)
		    return;
        // Whatever the name lookup returns becomes the city and is also passed to the street
        // widget.
        addressCity = Platform5000UI.getDefault().getLocationDAO().getLocalityByName(fCity.getText());
        fStreet.setCity(addressCity);
	}
	
	/**
	 * Updates the controls from the current address.
	 */
	public void update()
	{
		super.update();

		if (address != null)
		{
			if(isReadOnly())
			{
				// Shows "post code, city" when both are non-empty, for example "12-345, Name".
				// Otherwise it shows whichever one is present, and if neither is present fCityRO
				// is left unchanged.
				if(address.getPostCode() == null || address.getCity() == null || 
						"".equals(address.getPostCode()) ||
						"".equals(address.getCity().getName()))
				{
					if(address.getPostCode() != null && !"".equals(address.getPostCode()))
					{
						fCityRO.setText(address.getPostCode());
					}
					else if(address.getCity() != null && !"".equals(address.getCity().getName()))
					{
						fCityRO.setText(address.getCity().getName());
					}
				}
				else
				{
					fCityRO.setText(address.getPostCode() + ", " + address.getCity().getName());
				}
				
				Street street = address.getStreet();
				String locationNumber = address.getLocationNumber();
				String apartmentNumber = address.getApartmentNumber();
				
				// Builds the street line from the parts present. Street "Polna", number "5" and
				// apartment "3" give "Polna 5 m. 3", and with no number "Polna m. 3". Without a
				// street name fStreetRO is left unchanged.
				if(street != null && !"".equals(street.getName()))
				{
					if(locationNumber == null || apartmentNumber == null ||
							"".equals(locationNumber) || "".equals(apartmentNumber))
					{
						if((locationNumber == null || "".equals(locationNumber))
								&& apartmentNumber != null && !"".equals(apartmentNumber))
						{
							fStreetRO.setText(street.getName() + " m. " + apartmentNumber);
						}
						else if((apartmentNumber == null || "".equals(apartmentNumber))
								&& locationNumber != null && !"".equals(locationNumber))
						{
							fStreetRO.setText(street.getName() + " " + locationNumber);
						}
						else
						{
							fStreetRO.setText(street.getName());
						}
					}
					else
					fStreetRO.setText(street.getName() + " " + locationNumber +
							" m. " + apartmentNumber);
				}
			}
			else
			{
				MFormUtils.setText(fPostCode, address.getPostCode());
	    		
				// Without a city, the city text and the street widget keep their previous values.
				if(address.getCity() != null)
				{
					fCity.setText(address.getCity().getName());
					fStreet.setCity(address.getCity());
				}
				
				// The street is set after the city has been passed to the street widget.
				if (address.getStreet() != null)
				{
					fStreet.setStreet(address.getStreet());
				}

				MFormUtils.setText(fLocationNo, address.getLocationNumber());
				MFormUtils.setText(fApartmentNo, address.getApartmentNumber());
			}
        }
	}
	
	private void setErrorMessage(String msg)
	{
		lastErrorMessage = msg;
	}

	public String getErrorMessage()
	{
	    // Fallback text used when no validation has failed yet.
	    return lastErrorMessage == null ? "brak komunikatu błędu" : lastErrorMessage;
	}
	
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	public Control[] getControls()
	{
	    // Order: post code, city, street, house number, apartment number. These controls are
	    // created only in editable mode.
	    return new Control[]{fPostCode, fCity, fStreet.getControl(), fLocationNo, fApartmentNo};
	}
}
