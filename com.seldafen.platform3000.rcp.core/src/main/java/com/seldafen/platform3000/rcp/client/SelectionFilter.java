package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.OfferFilter;

/**
 * Offer filter built from one OfferTypeSelection, with null values not accepted.
 */
public class SelectionFilter extends OfferFilter {
	private static final long serialVersionUID = 333662955656486915L;

	/**
	 * @uml.property  name="selection"
	 */
	private OfferTypeSelection selection;


    public SelectionFilter(OfferTypeSelection selection){
        setAcceptNull(false);
        setSelection(selection);
    }

    public SelectionFilter(){
        setAcceptNull(false);
    }
    
    /**
     * Getter of the property <tt>selection</tt>
     * @return  Returns the selection.
     * @uml.property  name="selection"
     */
    public OfferTypeSelection getSelection() {
        return selection;
    }

    /**
     * Setter of the property <tt>selection</tt>
     * @param selection  The selection to set.
     * @uml.property  name="selection"
     */
    public void setSelection(OfferTypeSelection selection) {
        // A null selection is ignored and the previous one is kept. Otherwise the types are reset
        // to the selected one and the rent and sale flags are copied.
        if (selection != null) {
            this.selection = selection;
            getAllTypes().clear();
            addOfferType(selection.getType());
            setRent(selection.isRent());
            setSale(selection.isSale());
        }
    }
}
