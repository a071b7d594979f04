/*
 * Keeps a total price and a price per m2 consistent with an area field. It must be added as the
 * focus listener of the Text widgets of both price fields. focusGained saves both current prices
 * as a snapshot. When focus leaves the total's value or currency widget, focusLost sets price per
 * m2 to total / area. When focus leaves a per-m2 widget, it sets the total to ceil(per m2 × area).
 * If the target field already holds a value, the user is asked first. Declining restores the
 * edited field from the snapshot.
 */
package com.seldafen.agencja3000.core.standard.events;

import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.NumberEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.PriceEditField;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class PriceChangedListener implements FocusListener {

	/**
	 * Text inserted into the dialog messages only.
	 */
	private String field = null;
	private NumberEditField area = null;
	private PriceEditField price = null;
	private PriceEditField priceM2 = null;
	/**
	 * Set by focusGained; focusLost compares against these to detect an edit.
	 */
	Price oldPriceValue = null;
	Price oldPriceM2Value = null;
	
	
	public PriceChangedListener(String field,NumberEditField area,PriceEditField price,PriceEditField priceM2){
		this.field = field;
		
		this.area = area;
		this.price = price;
		this.priceM2 = priceM2;
	}
	
	public void focusGained(FocusEvent e) {
		if(e.widget instanceof Text){
			Text widget = (Text)e.widget;
			// Both prices are saved whichever widget gained focus, so the later comparison works
			// from either field.
			oldPriceValue = price.getMPrice().getPrice();
			oldPriceM2Value = priceM2.getMPrice().getPrice();
		}
	}

	public void focusLost(FocusEvent e) {
		// Without an area field, no conversion is done.
		if(area==null) return;
		
		if(e.widget instanceof Text){
			if (e.widget == price.getMPrice().getFValue() || e.widget == price.getMPrice().getFCurrency()) {
				// An unchanged total returns early only when price per m2 is filled; an empty
				// per-m2 field is recomputed even without an edit.
				if( priceM2.getValue() != null && price.getMPrice().getPrice().equals(oldPriceValue)) return;
				
				if(priceM2.getValue() == null || MessageDialog.openConfirm(Display.getDefault().getActiveShell(),"Zmiana ceny", "Zmieniła się " + field + ". Czy chcesz uaktualnić cenę za m2?")){
					Price p = price.getMPrice().getPrice();
					Float areaValue = (Float)area.getValue();
					try{
						// For example, a total of 300000 over an area of 60 gives 5000 per m2. A
						// missing area fails when unboxed and is handled below.
						Price np = new Price(p.getValue() / areaValue,p.getCurrency());
						priceM2.getMPrice().setPrice(np);
					}catch(Exception ex){
						ex.printStackTrace();
						// The error is shown only when an existing per-m2 value could not be
						// updated.
						if(priceM2.getValue() != null)
							MessageDialog.openError(Display.getDefault().getActiveShell(),"Zmiana ceny", "Nie można przeliczyć ceny za m2. Uzupełnij powierzchnię i " + field + ".");
					}
				}else{
					price.getMPrice().setPrice(oldPriceValue);
				}
			}
			if(e.widget == priceM2.getMPrice().getFValue() || e.widget == priceM2.getMPrice().getFCurrency()){
				// An unchanged per-m2 price always returns, even if the total is empty.
				if(priceM2.getMPrice().getPrice().equals(oldPriceM2Value)) return;
				
				if(price.getValue()==null || MessageDialog.openConfirm(Display.getDefault().getActiveShell(),"Zmiana ceny", "Zmieniła się " + field + " za m2. Czy chcesz uaktualnić cenę całkowitą?")){
					Price p = priceM2.getMPrice().getPrice();
					Float areaValue = (Float)area.getValue();
					try{
						// ceil rounds the total up to whole units: 1000.25 × 3 = 3000.75 becomes
						// 3001.
						Price np = new Price(new Float(Math.ceil(p.getValue() * areaValue)),p.getCurrency());
						price.getMPrice().setPrice(np);
					}catch(Exception ex){
						ex.printStackTrace();
						if(price.getValue() != null)
							MessageDialog.openError(Display.getDefault().getActiveShell(),"Zmiana ceny", "Nie można przeliczyć ceny całkowitej. Uzupełnij powierzchnię i " + field + " za m2.");
					}
				}else{
					// Declining restores the per-m2 price to its value when focus was gained.
					priceM2.getMPrice().setPrice(oldPriceM2Value);
				}
			}
		}
	}

}
