package com.seldafen.platform3000.rcp.toolkit.pref.fields;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.LocationSelectDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LocationFieldEditor extends StringButtonFieldEditor {

	/**
	 * Starts at the root location so the dialog has somewhere to open before any value is loaded.
	 */
	private Location location = Platform5000UI.getDefault().getLocationDAO().getRootLocation();
	private LocationSelectDialog dlg;

	public LocationFieldEditor(String name, String title, Composite parent) {
		super(name, title, parent);		
	}

	@Override
	protected void createControl(Composite parent) {
		super.createControl(parent);
		// Read-only because the text shows a display name while the stored value is the location
		// id.
		getTextControl().setEditable(false);
	}

	@Override
	protected String changePressed() {
		 dlg = new LocationSelectDialog(Display.getDefault().getActiveShell(),
				null);
		dlg.create();		
		dlg.setAllowedTypes(new LocationType[] { LocationType.DISTRICT,
				LocationType.PROVINCE, LocationType.TOWN,
				LocationType.QUARTER, LocationType.NEIGHBORHOOD,
				LocationType.COMMUNE_TOWN, LocationType.COMMUNE_MIXED,
				LocationType.COMMUNE_VILLAGE, LocationType.LOCALITY });
				// Opens at the last chosen or loaded location, or at the root.
				if(location!=null){
					dlg.setLocation(location);
				}else{
					dlg.setLocation(Platform5000UI.getDefault().getLocationDAO().getRootLocation());
				}
		if (dlg.open() == Dialog.OK) {
			 location = dlg.getLocation();
		}
		

		// Returns the name for display; doStore turns the location into its id. With no location
		// (the dialog cancelled after an empty value) the text stays as it is.
		return location != null ? location.getDisplayName() : null;
	}

	@Override
	protected void doLoad() {
		super.doLoad();
		doLoadLocation();
	}
	
	@Override
	protected void doLoadDefault() {
		super.doLoadDefault();
		doLoadLocation();
	}
	
	/**
	 * Accepts a positive numeric id; an empty id clears location, a non-numeric, zero, negative or
	 * unknown id leaves location and text unchanged.
	 */
	private void doLoadLocation(){
		if(getStringValue().equals("")){
			location = null;
			return;
		}
		try{
			int id = Integer.parseInt(getStringValue());
			if(id>0){
				Location l = Platform5000UI.getDefault().getLocationDAO().getLocationById(id);
				if(l!=null){
					location = l;
					setStringValue(location.getId()+"");					
					// Must follow setStringValue, which writes the id into the text; this replaces
					// it with the name.
					getTextControl().setText(location.getDisplayName());					
				}
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void doStore() {
		if(location!=null){
			setStringValue(location.getId()+"");
			super.doStore();
			// Reloads so the text shows the name again instead of the stored id.
			doLoadLocation();
		} else {
			// No location: the empty text is stored.
			super.doStore();
		}
	}

}
