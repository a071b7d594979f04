/*
 * Declares toggles for rent and sale editing, plus forced re-layout.
 */
package com.seldafen.agencja3000.common.ui.editors;

public interface IPropertyEditPart {
	
	public void setForRent(boolean enable);
	public void setForSale(boolean enable);
	public void forceLayout();
}
