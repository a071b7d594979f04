/*
 * Recalculates one price field of a property form from its partner price field and the area when
 * the user leaves an edited field. focusGained records the text on entry, and focusLost compares
 * it with the text on exit. A real change calls recount, which uses recountField to pick the field
 * to overwrite: a total price computed as per-m² price times area, or a per-m² price computed as
 * total divided by area. If the target already holds a value, the user is asked first, and
 * declining restores the edited text. p, pM2, area and newPrice are scratch fields that each
 * recount overwrites.
 */
package com.seldafen.agencja3000.common.ui.events;

import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.PriceEditField;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class RecountPriceListener implements FocusListener {
    
    /**
     * Currency service taken from the platform UI; it looks up the currency of an existing target
     * price, and a null service skips recalculation.
     */
    private ICurrencyManager cms;
    
    private IEditField fPrice = null;
    private IEditField fPriceM2 = null;
    private IEditField fArea = null;
    
    /**
     * Names the field to overwrite: salePriceM2 or rentPriceM2 recompute the per-m² price,
     * salePrice or rentPrice the total, and any other non-empty name does nothing.
     */
    private String recountField = null;
    
    private Price p = null;
    private Price pM2 = null;
    private Float area = null;
    private Price newPrice = null;
    
    private String valueBefore = null;
    private String valueAfter = null;
    
    public RecountPriceListener(String recountField, IEditField fPrice, IEditField fPriceM2, IEditField fArea) {
        super();
        this.recountField = recountField;
        this.fPrice = fPrice;
        this.fPriceM2 = fPriceM2;
        this.fArea = fArea;
        
        this.cms = Platform5000UI.getDefault().getCurrencyManagerService();
        
    }

    /**
     * Only Text and Combo sources are read; any other widget leaves valueBefore null.
     */
    public void focusGained(FocusEvent e) {
        valueBefore = null;
        if( e.getSource() instanceof Text )
            valueBefore = ((Text)e.getSource()).getText();
        else if( e.getSource() instanceof Combo )
            valueBefore =  ((Combo)e.getSource()).getText(); 
    }
    
    public void focusLost(FocusEvent e) {
        valueAfter = null;
        if( e.getSource() instanceof Text )
            valueAfter = ((Text)e.getSource()).getText();
        else if( e.getSource() instanceof Combo )
            valueAfter =  ((Combo)e.getSource()).getText(); 
        
        // Recounts only when the text on leaving is non-empty and was either empty on entry or
        // differs from it, so clearing or not changing the field does nothing.
        if( ( ( valueBefore == null || "".equals(valueBefore) ) && valueAfter != null && !"".equals(valueAfter) ) || ( ( valueBefore != null && !"".equals(valueBefore) ) && ( valueAfter != null && !"".equals(valueAfter) ) && !valueBefore.equals(valueAfter) ) ) {
            // A false result means the change was refused, so the source widget gets its entry
            // text back.
            if( !recount() ) {
                if( e.getSource() instanceof Text )
                    ((Text)e.getSource()).setText(valueBefore);
                else if( e.getSource() instanceof Combo )
                    ((Combo)e.getSource()).setText(valueBefore);
            }
        }
    }
    
    private boolean recount() {
        
        // A missing field name counts as a refusal and so restores the previous text.
        if( this.recountField == null || "".equals(this.recountField) )
            return false;
        
        if( "salePriceM2".equals(this.recountField) || "rentPriceM2".equals(this.recountField) )
            return recountPriceM2();
        else if( "salePrice".equals(this.recountField) || "rentPrice".equals(this.recountField) )
            return recountPrice();
        
        return true;
    }

    /**
     * Recomputes the total as per-m² price times area and writes it into fPrice, which must be a
     * PriceEditField for the cast below.
     */
    private boolean recountPrice() {
        
        // Without a per-m² price, an area or the currency service there is nothing to compute, and
        // returning true keeps the user's edit.
        if( fPriceM2 == null || fPriceM2.getValue() == null || fPrice == null || fArea == null || fArea.getValue() == null || cms == null )
            return true;
        
        String label = "cena sprzeda\u017Cy";
        if( "rentPrice".equals(this.recountField) )
            label = "cena wynajmu";
        
        pM2 = (Price)fPriceM2.getValue();
        area = (Float)fArea.getValue();
        // Rounds to two decimals, so 1234.5 per m² on an area of 52.3 gives about 64564.35.
        float amount = (float)Math.round(( pM2.getValue() * area.floatValue() ) * 100) / 100;
        newPrice = new Price(amount, pM2.getCurrency());
        
        // An existing total is replaced only after the user confirms, and the result is then
        // converted to that total's currency; an empty target takes the per-m² currency.
        if( fPrice.getValue() != null ) {
            boolean b = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Przeliczenie ceny", "Zmieni\u0142a si\u0119 "+label+" za m\u00B2. Czy chcesz uaktualni\u0107 pole "+label+"?");
            // Declining returns false, which makes focusLost undo the edit in the source field.
            if( !b )
                return false;
            
            p = (Price)fPrice.getValue();
            newPrice = newPrice.convert(cms.getCurrency(p.getCurrency().getSymbol()));
        }
        
        ((PriceEditField)fPrice).getMPrice().setPrice(newPrice);
        
        return true;
    }
    
    /**
     * Mirrors recountPrice: divides the total by the area and writes the result into fPriceM2,
     * which must be a PriceEditField.
     */
    private boolean recountPriceM2() {
        
        if( fPrice == null || fPrice.getValue() == null || fPriceM2 == null || fArea == null || fArea.getValue() == null || cms == null )
            return true;
        
        String label = "cena sprzeda\u017Cy";
        if( "rentPriceM2".equals(this.recountField) )
            label = "cena wynajmu";
        
        p = (Price)fPrice.getValue();
        area = (Float)fArea.getValue();
        // For example, 100000 over an area of 30 gives 3333.333, which becomes 333333 after
        // scaling and rounding, and 3333.33 after dividing back.
        float amount = (float)Math.round(( p.getValue() / area.floatValue() ) * 100) / 100;
        newPrice = new Price(amount, p.getCurrency());
        
        // An existing per-m² value is overwritten only after confirmation and gives its currency
        // to the result.
        if( fPriceM2.getValue() != null ) {
            boolean b = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Przeliczenie ceny", "Zmieni\u0142a si\u0119 "+label+". Czy chcesz uaktualni\u0107 pole "+label+" za m\u00B2?");
            if( !b )
                return false;
            
            pM2 = (Price)fPriceM2.getValue();
            newPrice = newPrice.convert(cms.getCurrency(pM2.getCurrency().getSymbol()));
        }
        
        ((PriceEditField)fPriceM2).getMPrice().setPrice(newPrice);
        
        return true;
    }

}
