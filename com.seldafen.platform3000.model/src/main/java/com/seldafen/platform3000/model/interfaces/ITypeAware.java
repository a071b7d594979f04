package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.OfferType;

import java.util.List;

/**
 * Obiekt związany z rodzajami ofert i rodzajem transakcji (sprzedaż / wynajem): oferta,
 * poszukujący albo filtr ofert.
 */
public interface ITypeAware {

	public boolean isSale();

	public boolean isRent();

	public List<OfferType> getAllTypes();
}
