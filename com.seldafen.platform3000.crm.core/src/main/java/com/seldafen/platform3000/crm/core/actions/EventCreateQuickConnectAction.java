/*
 * Opens the new-event wizard linking the last chosen property with the last chosen request or
 * customer, all read from ViewsDataSelector. It stops with a logged error if no property was
 * chosen, or if neither a request nor a customer was. The property list passed on is the current
 * list when it contains the last property, otherwise a list holding only that property.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class EventCreateQuickConnectAction
			implements IWorkbenchWindowActionDelegate {

	/** LOG */
	protected final Log log = LogFactory.getLog(getClass());

	private IWorkbenchWindow window = null;

	/**
	 * Factory hook that subclasses override. Each run gets a fresh action, so values set during
	 * one run do not carry into the next.
	 */
	protected EventCreateAction getCreateAction() {
		return new EventCreateAction();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
	 * )
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// sprawdzam przechowywane wartosci
		List<Property> offers = ViewsDataSelector.getDefault().getProperties();
		Property lastProperty = ViewsDataSelector.getDefault().getLastProperty();
		Request lastRequest = ViewsDataSelector.getDefault().getLastRequest();
		Customer lastCustomer = ViewsDataSelector.getDefault().getLastCustomer();
		boolean lastWasRequest = ViewsDataSelector.getDefault().isLastWasRequest();
		// sprawdzam czy zostala wybrana oferta
		if (lastProperty == null) {
			log.error("Brak oferty!");
			return;
		}
		// sprawdzam czy zostal wybrany kontrahent
		if (lastCustomer == null && lastRequest == null) {
			log.error("Brak kontrahenta!");
			return;
		}
		//czy oferta jest w tabelce?
		if (offers != null) {
			boolean found = false;
			for (Property property : offers) {
				// Properties are matched by id. For example, a list with ids 3 and 7 and a last
				// property with id 5 is replaced by a list holding only property 5.
				if (property.getId() == lastProperty.getId()) {
					found = true;
					break;
				}
			}
			if (!found) {
				offers = new ArrayList<Property>();
				offers.add(lastProperty);
			}
		} else {
			offers = new ArrayList<Property>();
			offers.add(lastProperty);
		}
		// ustawiam oferty w akcji tworzacej zdarzenie
		EventCreateAction cA = getCreateAction();
		cA.setProperties(offers);
		// czy ostatnio wybrane bylo zgloszenie
		if (lastRequest != null && lastWasRequest) {
			cA.setRequest(lastRequest);
			cA.run(action);
		} else
		// czy to akurat byl kontrahent
		if (lastCustomer != null) {
			cA.setCustomer(lastCustomer);
			cA.run(action);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

}
