/*
 * Edits a Location property. createLabel and createControl each read the object's current value.
 * In read-only mode they show it as text, or give neither label nor control when it is unset.
 * Otherwise an MLocationField is created, prefilled and kept in location. Its selection events
 * pass through fireModifyEvent, and getValue and isEmpty read back from it.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEvent;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEventListener;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Field for a Location, chosen through MLocationField.
 */
public class LocationEditField extends EditFieldBase 
{
	/**
	 * Has no initializer, so the picker that createControl assigns during the super constructor is
	 * kept; it stays null in read-only mode.
	 */
	private MLocationField location;
	
	public LocationEditField(Composite parent, Field field, int style) 
	{
		super(parent, field, style);
	}

	public LocationEditField(Composite parent, Field field, Object object, int style) 
	{
		super(parent, field, object, style);
	}

	public LocationEditField(Composite parent, Field field, Object object,
			int style, boolean readOnly) 
	{
		super(parent, field, object, style, readOnly);
	}
	
	protected Control createLabel()
	{
		Location value = null;
		
		if(getValueFromObject() != null && getValueFromObject() instanceof Location)
			value = (Location) getValueFromObject();
		
		// The label is left out exactly when the read-only control is left out.
		if(isReadOnly() && value == null)
			return null;
		
		return super.createLabel();
	}

	public Control createControl(Composite parent) 
	{
		Location value = null;
		
		if(getValueFromObject() != null && getValueFromObject() instanceof Location)
			value = (Location) getValueFromObject();
		
		// Returning null here leaves layoutControl null, so the base class sets no grid data and
		// setVisible skips the control.
		if(isReadOnly())
		{
			if(value != null)
				return new MReadOnlyValue(parent, value.toString());
			else
				return null;
		}
		else
		{
			location = new MLocationField(parent, getStyle());
			location.addLocationSelectEvent(new LocationSelectEventListener() 
			{
				
				@Override
				public void locationSelected(LocationSelectEvent e) 
				{
					// Lets listeners cancel the location choice.
					e.doit = fireModifyEvent();					
				}
			});
			
			// With no object or no Location value, the picker starts empty.
			if(value != null)
				location.setPlaceLocation(value);
			return location;
		}
	}
	
	public Location getLocation()
	{
		// Null while no picker exists, as in read-only mode, so getValue is null there too.
		return location != null ? location.getPlaceLocation() : null; 
	}

	@Override
	public Object getValue() 
	{
		return getLocation();
	}

	@Override
	public boolean isEmpty() 
	{
		// Blank or whitespace text counts as empty even if a location object is still set.
		return location == null || location.getTextControl().getText().trim().length() <= 0 || location.getPlaceLocation() == null;
	}
	
	public MLocationField getLocationControl()
	{
		return location;
	}
	
}
