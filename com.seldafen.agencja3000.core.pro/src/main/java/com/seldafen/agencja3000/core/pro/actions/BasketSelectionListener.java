package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.platform3000.model.Basket;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Menu item listener that loads one saved basket into the list part it was offered for: the rows
 * whose ids are in the basket become checked (BasketDefaultHandler.applyBasket).
 */
public class BasketSelectionListener extends SelectionAdapter {

	private IWorkbenchPart part;
	private Basket basket;

	public BasketSelectionListener(IWorkbenchPart part, Basket basket) {
		this.part = part;
		this.basket = basket;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		BasketDefaultHandler.applyBasket(part, basket);
	}
}
