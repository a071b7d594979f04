/*
 * A composite form field that shows a Location's display name in a text box, with a small ".."
 * button beside it. The button and certain keys in the text both open one LocationSelectDialog.
 * That dialog is built once in the constructor and reused: each opening calls create, pushes the
 * allowed types and the current or default location, and on OK hands the result to
 * setPlaceLocation. setPlaceLocation keeps the text, the dialog and the stored value in step, then
 * notifies the registered LocationSelectEventListeners, whether the value came from the dialog or
 * from calling code. The text box is the only tab stop and takes focus requests made on the field.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.LocationSelectDialog;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEvent;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEventListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Pole tekstowe do wybierania miejsca.
 *
 */
public class MLocationField extends Composite implements SelectionListener {

  private Composite parent;
  private Location placeLocation = null;
  private Text fLocationText;
  private Button fLocationButton;
  private LocationSelectDialog dlg;
  /**
   * Kept in registration order; addLocationSelectEvent and removeLocationSelectEvent keep it free
   * of duplicates by equals.
   */
  private List<LocationSelectEventListener> selectEvents = new ArrayList<LocationSelectEventListener>();
  /**
   * Stays null until setAllowedTypes is called, and is handed to the dialog unchanged at every
   * opening.
   */
  private LocationType[] allowedTypes;
  
  /**
   *
   * Konstruktor pola tekstowego do wybierania miejsca.
   *
   * @param parent
   * @param style
   */
  public MLocationField(Composite parent, int style) {
    // The composite itself always gets SWT.NONE; the style argument goes to the text box and,
    // masked, to the button.
    super(parent, SWT.NONE);
    
    GridLayout gl = new GridLayout(2, false);
    gl.marginLeft = 1;
    gl.marginHeight = 1;
    gl.marginWidth = 1;
    gl.marginRight = 1;
    gl.marginTop=1;
    gl.marginBottom = 1;
    setLayout(gl);
    
    fLocationText = MFormUtils.getToolkit().createText(this, "", style);
    fLocationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    fLocationText.addKeyListener(new KeyListener() {
      
      public void keyReleased(KeyEvent e) {
        
      }
      @Override
      public void keyPressed(KeyEvent e) {
        // Enter, '/' lub mała litera otwiera okno wyboru; poza Esc klawisze nie edytują pola
        if ((e.keyCode == SWT.CR || e.keyCode == '/' || (e.keyCode >= 97 && e.keyCode <= 122))) {
          selectLocation();
        }
        // Cancelling every key but Esc stops typing from changing the text, so the shown name
        // cannot drift from placeLocation by typing; Esc keeps its default handling.
        if (e.keyCode != SWT.ESC) e.doit = false;
      }
    });
    fLocationText.addFocusListener(new FocusHandler(
        MFormUtils.getToolkit().getDefaultBackgroundColor(),
        MFormUtils.getToolkit().getDefaultFocusColor()));
    
    // Masking with SWT.FLAT keeps only that bit, so for example an SWT.BORDER meant for the text
    // does not reach the button.
    fLocationButton = new Button(this, style & SWT.FLAT);
    fLocationButton.setText("..");
    fLocationButton.setToolTipText("Wybierz lokalizację");
    // GridLayout sizes the button from the width and height hints below; a size set here alone is
    // replaced by the next layout pass.
    fLocationButton.setSize(18, 18);
    GridData gd = new GridData();
    gd.widthHint = 18;
    gd.heightHint = 18;
    fLocationButton.setLayoutData(gd);   
    fLocationButton.addSelectionListener(this);
    
    this.parent = parent;
    // Tab skips the button, which can still be pressed with the mouse.
    setTabList(new Control[]{fLocationText});
    
    // The dialog lives as long as the field and belongs to the parent's shell; setPlaceLocation
    // and setAllowedTypes keep its state in step.
    dlg = new LocationSelectDialog(parent.getShell(), null);
  }

  /**
   * @return placeLocation pobranie miejsca przechowywanego w polu tekstowym. 
   */
  public Location getPlaceLocation() {
    return placeLocation;
  }

  /**
   * @param placeLocation ustawienie miejsca w polu tekstowym.
   */
  public void setPlaceLocation(Location placeLocation) {
    this.placeLocation = placeLocation;
    if (placeLocation != null) {
      fLocationText.setText(placeLocation.getDisplayName());
      if (dlg != null){ 
        // The location is pushed only when it differs by equals from what the dialog already
        // holds.
        if (dlg.getLocation() == null || !dlg.getLocation().equals(placeLocation)) dlg.setLocation(placeLocation);
      }
    } else {
      fLocationText.setText("");
      if (dlg != null) dlg.setLocation(null);
    }
    // Fires for null and for unchanged values too, so listeners also see clears and repeated sets.
    fireLocationEvetn(new LocationSelectEvent(placeLocation));
  }
  
  /**
   * Wyświetla okno wyboru miejsca. 
   */
  private void selectLocation() {
    
    // create runs at every opening, before the allowed types and the location are set on the
    // dialog.
    dlg.create();
    dlg.setAllowedTypes(allowedTypes);
    
    if (getPlaceLocation()!=null) 
      dlg.setLocation(getPlaceLocation());
    else 
      dlg.setLocation(Platform5000UI.getDefault().getDefalutLocation());
    
    // Cancel leaves the field untouched and fires nothing; OK routes the result through
    // setPlaceLocation, which updates the text and fires the event.
    if (dlg.open() == Dialog.OK) 
      setPlaceLocation(dlg.getLocation());
    
  }
  
  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    selectLocation();
  }

  /**
   * @param allowedTypes
   */
  public void setAllowedTypes(LocationType[] allowedTypes) {
    this.allowedTypes = allowedTypes;
    // selectLocation pushes the types again at each opening, so a change takes effect at the next
    // opening either way.
    if (dlg != null) dlg.setAllowedTypes(allowedTypes);
  }
  
  /**
   * Metoda umożliwiająca wywoływanie zdarzeń z klasy LocationSelectEvent.
   * @param e
   */
  protected void fireLocationEvetn(LocationSelectEvent e) {
    for (LocationSelectEventListener l : this.selectEvents) {
      l.locationSelected(e);
    }
  }
  
  /**
   * Metoda dodawająca zdarzenia dla listenera
   * @param el
   */
  public void addLocationSelectEvent(LocationSelectEventListener el) {
    // A listener added twice is stored once, so it is notified once per event.
    if (!this.selectEvents.contains(el)) {
      this.selectEvents.add(el);
    }
  }
  
  /**
   * Metoda usuwająca zdarzenia dla listenera
   * @param el
   */
  public void removeLocationSelectEvent(LocationSelectEventListener el) {
    if (this.selectEvents.contains(el)) {
      this.selectEvents.remove(el);
    }
  }

	public Text getTextControl() {
		return fLocationText;
	}

	@Override
	public boolean setFocus() {
		// Focus asked of the composite goes to the text box, matching the tab list.
		return fLocationText.setFocus();
	}
	
	public boolean forceFocus(){
		return fLocationText.forceFocus();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The text is skipped when null or disposed; the button is not changed here and is covered
		// only by the composite's own enabled state.
		if ( (fLocationText != null )) {
			if    (!fLocationText.isDisposed()) fLocationText.setEnabled(enabled);

		}
		super.setEnabled(enabled);
	}
}
