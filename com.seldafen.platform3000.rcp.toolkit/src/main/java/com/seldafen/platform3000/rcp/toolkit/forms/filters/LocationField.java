/*
 * Filter field over a location tree with checkboxes, or read-only text. createFilter builds the
 * tree and fills it from the stored criteria. Only after that does it add the listener that fires
 * modify events, while an earlier listener just recomputes criteria through update. fillFilter
 * accepts an EQUALS criteria holding one Location or an IN criteria with Location items, and
 * update turns the checked locations into an IN criteria. With no criteria the tree is cleared and
 * expanded to the default location unless that is the root.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationTree;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LocationField extends FilterFieldBase {
	
	private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * True during fillFilter, so tree selection events caused by programmatic checks do not
	 * rebuild the criteria.
	 */
	private boolean lock = false;
	private MLocationTree fLocation;
	private MReadOnlyValue fLocationRO;
	
	public LocationField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public LocationField(Composite parent, Field field, int style,  boolean readOnly) {
		super(parent, field, style, readOnly);
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The editable form gives the label a 5 pixel indent both ways, replacing the layout data
		// set by the base class.
		if (getLabel()!=null && !isReadOnly()) GridDataFactory.fillDefaults().indent(5, 5).applyTo(getLabel());
	}

	@Override
	protected void createFilter(Composite parent) {
		// One column replaces the base client's two-column layout, so the tree gets the full
		// width.
		parent.setLayout(new GridLayout(1,false));
		if (isReadOnly()) {
			fLocationRO = new MReadOnlyValue(parent);
		} else { 
			fLocation = new MLocationTree(parent, SWT.CHECK);
			// 130 pixel height hint; grabs space in both directions.
			fLocation.getLayoutControl().setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 130).grab(true, true).create());
			fLocation.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					update();
				}
			});
		}
		fillFilter();
		// Added once, after the first fill: this listener fires modify events on tree changes, the
		// one above only recomputes the criteria.
		if (!isReadOnly())
			fLocation.addSelectionChangedListener(new ISelectionChangedListener() { 
				public void selectionChanged(SelectionChangedEvent event) {
					fireModifyEvent();
				}
			});
	}
		
	public void fillFilter() {
		lock = true;
		if (getCriteria() == null) {
			if (isReadOnly()) fLocationRO.setText("");
			else { 
				fLocation.setNoneChecked();
				fLocation.setLocation(null);
				Location defalutLocation = Platform5000UI.getDefault().getDefalutLocation();
				if (defalutLocation != null && !defalutLocation.equals(Platform5000UI.getDefault().getLocationDAO().getRootLocation()))
					fLocation.expandPath(defalutLocation);
			}
			lock = false;
			return;
		}
		// Relation is tested as bit flags, EQUALS before IN; the EQUALS branch casts the value to
		// Location, so any other value type throws ClassCastException.
		if ((getCriteria().getRelation() & Criteria.EQUALS) > 0) {
			log.debug("Filtrowanie wg. lokalizacji");
			Location first = (Location) getCriteria().getValue();
			if (isReadOnly()) fLocationRO.setText(first.toString());
			else {
				List<Location> sel = new Vector<Location>(); sel.add(first);
				fLocation.setCheckedLocation(sel);
				fLocation.setLocation(first);
			}
		} else if ((getCriteria().getRelation() & Criteria.IN) > 0) {

			if (getCriteria().getItems()!=null && getCriteria().getItems().length > 0) {

				log.debug("Filtrowanie wg. listy wybranych lokalizacji");
				Location first = null;
				List<Location> sel = new Vector<Location>(getCriteria().getItems().length);
				StringBuffer s = new StringBuffer(); int count = 0;
				// Non-Location items are skipped and count drives the comma separator. Example:
				// items {A, 5, B} show "A, B", check A and B, and make A the current location.
				for (Comparable item : getCriteria().getItems()) if (item instanceof Location) {
					if (count > 0) s.append(", ");
					Location location = ((Location)item); sel.add(location); s.append(location.toString()); 
					if (first==null) first = location;
					count++;
				}
				if (isReadOnly()) fLocationRO.setText(s.toString());
				else {
					fLocation.setCheckedLocation(sel);
					fLocation.setLocation(first);
				}
			
			}
		} else {
			// Any other relation clears the editable tree; read-only text is left as it was.
			log.debug("Brak kryteriów wyszukiwania."); 
			if (!isReadOnly()) {
				fLocation.setNoneChecked();
				fLocation.setLocation(null);
			}
		}
		
		lock = false;
	}
			

	public void update() {
		if (isReadOnly() || lock) return;
		// Stops once the tree is disposed, since SWT throws when a disposed widget is read.
		if (fLocation.getTree().isDisposed())  return;
		if (fLocation.getChecked() != null && fLocation.getChecked().size()!=0) {
			// Checked locations become an IN criteria on the field; none checked clears the
			// criteria and marks the field empty.
			Comparable[] selected = fLocation.getChecked().toArray(new Comparable[fLocation.getChecked().size()]);
			Criteria newCriteria = Criteria.in(getField().getName(), selected);
			setCriteria(newCriteria); setEmpty(false);
		} else { setCriteria(null); setEmpty(true); }
	}

	

}
