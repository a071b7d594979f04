/*
 * Keeps sale and rent prices in step with their per-m² prices and one shared area when a watched
 * Text field loses focus after a change. When a pair already has both values filled, a
 * RecountDecisionDialog asks which field of each such pair to recompute, and that side is
 * recalculated from the other. If no pair is complete, or the dialog is not accepted, each pair
 * with exactly one value set gets the missing one computed. recountPrice multiplies by the area
 * and recountPriceM2 divides by it, both rounding to two decimals and reusing the scratch fields
 * p, pM2, area and newPrice.
 */
package com.seldafen.agencja3000.common.ui.events;

import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.PriceEditField;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class RecountPricesListener implements FocusListener {

    /**
     * Converts a recomputed price into the currency of the value it replaces; a null service skips
     * every recalculation.
     */
    private ICurrencyManager cms;

    private IEditField fSalePrice = null;
    private IEditField fSalePriceM2 = null;

    private IEditField fRentPrice = null;
    private IEditField fRentPriceM2 = null;

    /**
     * The one area used by both sale and rent calculations.
     */
    private IEditField fArea = null;

    private Price p = null;
    private Price pM2 = null;
    private Float area = null;
    private Price newPrice = null;

    private String valueBefore = null;
    private String valueAfter = null;

    public RecountPricesListener(IEditField fSalePrice, IEditField fSalePriceM2, IEditField fRentPrice, IEditField fRentPriceM2, IEditField fArea) {
        super();

        this.fSalePrice = fSalePrice;
        this.fSalePriceM2 = fSalePriceM2;
        this.fRentPrice = fRentPrice;
        this.fRentPriceM2 = fRentPriceM2;
        this.fArea = fArea;

        this.cms = Platform5000UI.getDefault().getCurrencyManagerService();

    }

    /**
     * Only Text sources are read, so focus changes on any other widget leave both values null and
     * never trigger a recount.
     */
    public void focusGained(FocusEvent e) {
        valueBefore = null;
        if (e.getSource() instanceof Text)
            valueBefore = ((Text) e.getSource()).getText();
    }

    public void focusLost(FocusEvent e) {
        valueAfter = null;
        if (e.getSource() instanceof Text)
            valueAfter = ((Text) e.getSource()).getText();

        // A recount runs only when the text on leaving is non-empty and either was empty on entry
        // or differs from it.
        if (((valueBefore == null || "".equals(valueBefore)) && valueAfter != null && !"".equals(valueAfter)) || (valueBefore != null && !"".equals(valueBefore) && valueAfter != null && !"".equals(valueAfter) && !valueBefore.equals(valueAfter))) {
            if (!recount())
                if (e.getSource() instanceof Text)
                    ((Text) e.getSource()).setText(valueBefore);
        }
    }

    private boolean recount() {

        // The dialog is shown only when at least one pair has both its total and per-m² values,
        // since a recount would then overwrite an existing value.
        if ((fSalePrice != null && fSalePriceM2 != null && (fSalePrice.getValue() != null && fSalePriceM2.getValue() != null) || (fRentPrice != null && fRentPriceM2 != null && (fRentPrice.getValue() != null && fRentPriceM2.getValue() != null)))) {

            RecountDecisionDialog d = new RecountDecisionDialog(Display.getDefault().getActiveShell());

            // The dialog is told which pairs are complete, so it asks only about those.
            d.setAskForSale(fSalePrice != null && fSalePriceM2 != null && (fSalePrice.getValue() != null && fSalePriceM2.getValue() != null));
            d.setAskForRent(fRentPrice != null && fRentPriceM2 != null && (fRentPrice.getValue() != null && fRentPriceM2.getValue() != null));

            d.create();
            // Each getter names the field to overwrite: salePrice recomputes the total from the
            // per-m² price, salePriceM2 does the reverse, and any other value leaves that pair
            // unchanged.
            if (d.open() == Window.OK) {

                if ("salePrice".equals(d.getSaleField()))
                    recountPrice("cena sprzeda\u017Cy", fSalePrice, fSalePriceM2);
                else if ("salePriceM2".equals(d.getSaleField()))
                    recountPriceM2("cena sprzeda\u017Cy", fSalePrice, fSalePriceM2);

                if ("rentPrice".equals(d.getRentField()))
                    recountPrice("cena wynajmu", fRentPrice, fRentPriceM2);
                else if ("rentPriceM2".equals(d.getRentField()))
                    recountPriceM2("cena wynajmu", fRentPrice, fRentPriceM2);

                // An accepted dialog returns here, so the fill-in step below is skipped for this
                // focus event.
                return true;
            }
        }

        // Fill-in step: a pair with only one side set gets the other side computed, while a pair
        // with both or neither set is left as it is.
        if (fSalePrice != null && fSalePriceM2 != null) {
            if (fSalePrice.getValue() != null && fSalePriceM2.getValue() == null)
                recountPriceM2("cena sprzeda\u017Cy", fSalePrice, fSalePriceM2);
            else if (fSalePrice.getValue() == null && fSalePriceM2.getValue() != null)
                recountPrice("cena sprzeda\u017Cy", fSalePrice, fSalePriceM2);
        }

        if (fRentPrice != null && fRentPriceM2 != null) {
            if (fRentPrice.getValue() != null && fRentPriceM2.getValue() == null)
                recountPriceM2("cena wynajmu", fRentPrice, fRentPriceM2);
            else if (fRentPrice.getValue() == null && fRentPriceM2.getValue() != null)
                recountPrice("cena wynajmu", fRentPrice, fRentPriceM2);
        }

        return true;
    }

    /**
     * Sets fPrice to per-m² price times area, so 2500 per m² on 48.5 m² gives 121250. An existing
     * total decides the currency of the result, and no confirmation is asked. fPrice must be a
     * PriceEditField.
     */
    private void recountPrice(String label, IEditField fPrice, IEditField fPriceM2) {

        // label only has to be non-empty; the method also returns silently when the per-m² price,
        // the area or the currency service is missing.
        if (label == null || "".equals(label) || fPrice == null || fPriceM2 == null || fPriceM2.getValue() == null || fArea == null || fArea.getValue() == null || cms == null)
            return;

        pM2 = (Price) fPriceM2.getValue();
        area = (Float) fArea.getValue();
        float amount = (float) Math.round((pM2.getValue() * area.floatValue()) * 100) / 100;
        newPrice = new Price(amount, pM2.getCurrency());

        if (fPrice.getValue() != null) {
            p = (Price) fPrice.getValue();
            newPrice = newPrice.convert(cms.getCurrency(p.getCurrency().getSymbol()));
        }

        ((PriceEditField) fPrice).getMPrice().setPrice(newPrice);

    }

    /**
     * Sets fPriceM2 to the total divided by the area, so 100000 over 30 gives 3333.33 after
     * rounding to cents. An existing per-m² value passes its currency on through conversion.
     * fPriceM2 must be a PriceEditField.
     */
    private void recountPriceM2(String label, IEditField fPrice, IEditField fPriceM2) {

        if (label == null || "".equals(label) || fPrice == null || fPrice.getValue() == null || fPriceM2 == null || fArea == null || fArea.getValue() == null || cms == null)
            return;

        p = (Price) fPrice.getValue();
        area = (Float) fArea.getValue();
        float amount = (float) Math.round((p.getValue() / area.floatValue()) * 100) / 100;
        newPrice = new Price(amount, p.getCurrency());

        if (fPriceM2.getValue() != null) {
            pM2 = (Price) fPriceM2.getValue();
            newPrice = newPrice.convert(cms.getCurrency(pM2.getCurrency().getSymbol()));
        }

        ((PriceEditField) fPriceM2).getMPrice().setPrice(newPrice);

    }

}
