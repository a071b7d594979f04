/*
 * Dynamic menu contribution that, after the base fill, appends a separator and one push item per
 * basket stored for the active part. Each item is wired to a BasketSelectionListener for that part
 * and basket. Nothing is added offline, without an active part, or when the DAO gives null or an
 * empty list; load errors are only printed.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.BasketDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class BasketMenuContribution extends ContributionItem {
	private BasketDAO dao = null;
	
	{
		// The DAO is taken once per instance, before either constructor body runs.
		dao = (BasketDAO) Platform5000UI.getDefault().getBasketDAO();
	}
	
	public BasketMenuContribution() {
		super();
	}

	public BasketMenuContribution(String id) {
		super(id);
	}

	/**
	 * Dynamic, so the menu fills it again at every showing (the workbench renders the drop-down
	 * menu once) and baskets saved later are listed too.
	 */
	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void fill(Menu menu, int index) {
		super.fill(menu, index);
		if (Platform5000UI.getDefault().isOffline()) return;
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (part != null) {
			try {
				List<Basket> list = dao.getBasketByView(part);
				// The separator is added only when at least one basket item follows it.
				if (list != null && list.size() > 0) {
					new MenuItem(menu, SWT.SEPARATOR);
					for (Basket basket : list) {
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(basket.getName());
						item.addSelectionListener(new BasketSelectionListener(part, basket));
					}
				}
			} catch (PlatformDataException e) {
				e.printStackTrace();
			}
		}
	}

}
