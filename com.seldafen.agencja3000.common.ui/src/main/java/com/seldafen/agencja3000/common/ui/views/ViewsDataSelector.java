package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Narzedzie dla poszczegolnych wtyczek, do pobierania zaznaczonych danych z
 * widokow.
 * 
 */
public final class ViewsDataSelector {

	private List<IViewDataSelectorListener> listeners;

	protected Property lastProperty;
	protected Request lastRequest;
	protected Customer lastCustomer;
	protected boolean lastWasRequest;

	private static ViewsDataSelector instance = null;

	/**
	 * Tracks the last Property, Request and Customer selected anywhere in the active window.
	 * lastWasRequest starts true. Only Request and Customer selections flip it; a Property
	 * selection leaves it as it is.
	 */
	private ViewsDataSelector() {
		lastProperty = null;
		lastRequest = null;
		lastCustomer = null;
		lastWasRequest = true;
		listeners = new ArrayList<IViewDataSelectorListener>();

		// Needs an active workbench window when first created. The listener stays registered for
		// the life of the singleton.
		ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		selectionService.addSelectionListener(new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				// Non-structured selections, empty selections and other element types leave every
				// cached value unchanged.
				if (selection instanceof IStructuredSelection) {
					Object object = ((IStructuredSelection) selection).getFirstElement();
					if (object instanceof Property) {
						lastProperty = (Property) object;
					} else if (object instanceof Request) {
						lastRequest = (Request) object;
						lastWasRequest = true;
					} else if (object instanceof Customer) {
						lastCustomer = (Customer) object;
						lastWasRequest = false;
					}
				}
			}
		});
	}

	/**
	 * Lazy creation without synchronization. The first call must come from a thread that has an
	 * active workbench window.
	 */
	public static ViewsDataSelector getDefault() {
		if (instance == null) {
			instance = new ViewsDataSelector();
		}
		return instance;
	}

	/**
	 * Dodanie filtra danych.
	 * 
	 * @param listener
	 *            Filtr
	 */
	public void addViewDataSelectionListener(final IViewDataSelectorListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Usuwanie filtra danych
	 * 
	 * @param listener
	 *            Filtr do usunięcia
	 */
	public void removeViewDataSelectionListener(final IViewDataSelectorListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Pobranie zaznaczonego klienta. Może zwrócić również wybranego klienta z
	 * edytora.
	 * 
	 * @return Wybrany klient lub <code>null</code>, jeśli nie odnaleziono
	 *         żadnego.
	 */
	public Customer getCustomer() {
		// The list view wins over the editor. If the list is visible but nothing is selected, this
		// returns null without checking the editor.
		if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.customer.list")) {
			return getCustomerFromList();
		} else if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.customer.edit")) {
			Object o = ViewsHelper.getDefault().getEditedObject("com.seldafen.agencja3000.customer.edit");
			if (o != null && o instanceof Customer) {
				return (Customer) o;
			}
		}
		return null;
	}

	/**
	 * Pobranie zaznaczonego klienta z listy takich.
	 * 
	 * @return Wybrany klient lub <code>null</code>, jeśli lista takich widoków
	 *         nie jest otwarta lub nie zaznaczono klienta
	 */
	public Customer getCustomerFromList() {
		if (ViewsHelper.getDefault().getView("com.seldafen.agencja3000.customer.list") != null) {
			IStructuredSelection selection = (IStructuredSelection) ((CustomerListView) ViewsHelper.getDefault().getView("com.seldafen.agencja3000.customer.list")).getViewer().getSelection();
			if (selection.getFirstElement() instanceof Customer) {
				return (Customer) selection.getFirstElement();
			}
		}
		return null;
	}

	/**
	 * Pobranie zaznaczonych klientów. Może zwrócić również edytowanego klienta.
	 * 
	 * @return Wybrani klienci lub <code>null</code>, jeśli nie otwarto widoku,
	 *         który pozwala udostępnić zaznaczonego klienta, lub <code>[]</code>
	 *         Nie wybrano żadnego klienta.
	 */
	public List<Customer> getCustomers() {
		// There are three outcomes: the list selection (possibly empty), a one-element list from
		// the editor, or null when neither view is visible.
		List<Customer> customers = new ArrayList<Customer>();

		if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.customer.list")) {
			if (ViewsHelper.getDefault().getView("com.seldafen.agencja3000.customer.list") != null) {
				customers = ((CustomerListView) ViewsHelper.getDefault().getView("com.seldafen.agencja3000.customer.list")).getSelected();
			}
			return customers;
		} else if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.customer.edit")) {
			Object o = ViewsHelper.getDefault().getEditedObject("com.seldafen.agencja3000.customer.edit");
			if (o != null && o instanceof Customer) {
				customers.add((Customer) o);
			}
			return customers;
		}

		return null;
	}

	/**
	 * Pobranie wybranej nieruchomości.
	 * 
	 * @return Wybrana, lub edytowana nieruchomość. <code>null</code>, jeśli nie
	 *         jest wybrana żadna nieruchomość.
	 * 
	 * @see ViewsDataSelector#getPropertyFromList()
	 */
	public Property getProperty() {
		// The order is property list, then property editor, then the active part if it provides
		// offers.
		Property result = null;

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.property.list")) {
			result = getPropertyFromList();

		} else if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.property.edit")) {
			Object o = ViewsHelper.getDefault().getEditedObject("com.seldafen.agencja3000.property.edit");
			if (o != null && o instanceof Property) {
				result = (Property) o;
			}

		} else if (page.getActivePart() instanceof ISelectedOffersProvider) {
			// jesli aktywnym widokiem jest widok listy ofert
			List<Offer> offers = ((ISelectedOffersProvider) page.getActivePart()).getSelectedOffers();
			if (offers != null && offers.size() > 0 && offers.get(0) instanceof Property) {
				// This branch returns directly and skips the listeners below.
				return (Property) offers.get(0);
			}
		}

		// Listeners run in registration order, each receiving the previous one's result.
		for (IViewDataSelectorListener listener : listeners) {
			result = listener.filterProperty(result);
		}

		return result;
	}

	/**
	 * Pobranie wybranej nieruchomości widoku listy ofert.
	 * 
	 * @return Wybrana nieruchomość. <code>null</code> jeśli lista ofert nie
	 *         jest otwarta, lub nie wybrano żadnej oferty.
	 */
	public Property getPropertyFromList() {
		if (ViewsHelper.getDefault().getView("com.seldafen.agencja3000.property.list") != null) {
			IStructuredSelection selection = (IStructuredSelection) ((OfferListView) ViewsHelper.getDefault().getView("com.seldafen.agencja3000.property.list")).getViewer().getSelection();
			if (selection.getFirstElement() instanceof Property) {
				return (Property) selection.getFirstElement();
			}
		}
		return null;
	}

	/**
	 * Pobranie wybranych nieruchomości. Może zwrócić również edytowaną
	 * nieruchomość
	 * 
	 * @return Lista wybranych ofert (przepuszczona przez filtry danych)
	 */
	public List<Property> getProperties() {
		List<Property> result = null;

		/*
		 * w pierwszej kolejnosci szukamy zazanczonych properties w aktywnym
		 * elemencie
		 */
		ViewPart view;
		// The active part is checked first and must be a ViewPart.
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		view = activePart instanceof ViewPart ? (ViewPart) activePart : null;
		List<Offer> offers = null;
		if (view instanceof ISelectedOffersProvider) {
			offers = ((ISelectedOffersProvider) view).getSelectedOffers();
			List<Property> properties = new ArrayList<Property>();
			// Assumes the provider returns a non-null list. Non-property offers are skipped.
			for (Offer offer : offers) {
				if (offer instanceof Property) {
					properties.add((Property) offer);
				}
			}
			result = properties;
		}

		/*
		 * jesli w aktywnym elemencie nie ma properties, nastepnie sprawdzamy
		 * czy w edycji, i jesli nie to w liscie ofert
		 */
		if (result == null || result.size() == 0) {

			// An empty result from the active part counts as nothing. The editor is tried next,
			// then the property list.
			if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.property.edit")) {
				List<Property> properties = new ArrayList<Property>();
				Object o = ViewsHelper.getDefault().getEditedObject("com.seldafen.agencja3000.property.edit");
				if (o != null && o instanceof Property) {
					properties.add((Property) o);
				}
				result = properties;

			} else {
				result = getPropertiesFromList();
			}
		}

		// Both fallbacks return a list, so the listeners run on every path.
		if (result != null) {
			for (IViewDataSelectorListener listener : listeners) {
				result = listener.filterProperties(result);
			}
			return result;
		}
		return result;
	}

	/**
	 * Pobranie wybranych nieruchomości z widoku listy ofert.
	 * 
	 * @return Wybrane nieruchomości lub <code>[]</code> jeśli nie otworzno
	 *         widoku nieruchomosci
	 */
	public List<Property> getPropertiesFromList() {
		// Returns an empty list both when the view is closed and when nothing is selected. Every
		// selected offer is cast to Property, so the list must hold only properties.
		List<Property> properties = new ArrayList<Property>();
		if (ViewsHelper.getDefault().getView("com.seldafen.agencja3000.property.list") != null) {
			List<Offer> offers = ((OfferListView) ViewsHelper.getDefault().getView("com.seldafen.agencja3000.property.list")).getSelectedOffers();
			for (Offer o : offers) {
				properties.add((Property) o);
			}
			return properties;
		}
		return properties;
	}

	/**
	 * Pobranie wybranego poszukującego w widoku poszukujących.
	 * 
	 * @return Wybrany poszukujący. <code>null</code> jeśli lista ofert nie jest
	 *         otwarta, lub nie wybrano żadnego poszukującego
	 */
	public Request getRequest() {
		if (ViewsHelper.getDefault().isViewVisible(RequestListView.ID)) {
			return getRequestFromList();

		} else if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.request.edit")) {
			Object o = ViewsHelper.getDefault().getEditedObject("com.seldafen.agencja3000.request.edit");
			if (o != null && o instanceof Request) {
				return (Request) o;
			}
		}
		return null;
	}

	/**
	 * Pobranie wybranego poszukującego z widoku poszukujących.
	 * 
	 * @return Wybrany poszukujący. <code>null</code> jeśli lista ofert nie jest
	 *         otwarta, lub nie wybrano żadnego poszukującego
	 */
	public Request getRequestFromList() {
		if (ViewsHelper.getDefault().getView(RequestListView.ID) != null) {
			IStructuredSelection selection = (IStructuredSelection) ((OfferListView) ViewsHelper.getDefault().getView(RequestListView.ID)).getViewer().getSelection();
			if (selection.getFirstElement() instanceof Request) {
				return (Request) selection.getFirstElement();
			}
		}
		return null;
	}

	/**
	 * Pobranie wybranych poszukujących. Moze zwrócić również edytowanego
	 * poszukującego.
	 * 
	 * @return Lista wybranych poszukujących lub <code>null</code> jeśli nie
	 *         otwarto widoku poszukujących
	 */
	public List<Request> getRequests() {
		// Same three outcomes as getCustomers: selected requests, the edited request, or null when
		// neither view is visible.
		List<Request> requests = new ArrayList<Request>();

		if (ViewsHelper.getDefault().isViewVisible(RequestListView.ID)) {
			if (ViewsHelper.getDefault().getView(RequestListView.ID) != null) {
				List<Offer> offers = ((OfferListView) ViewsHelper.getDefault().getView(RequestListView.ID)).getSelectedOffers();
				for (Offer o : offers) {
					requests.add((Request) o);
				}
				return requests;
			}
			return requests;
		} else if (ViewsHelper.getDefault().isViewVisible("com.seldafen.agencja3000.request.edit")) {
			Object o = ViewsHelper.getDefault().getEditedObject("com.seldafen.agencja3000.request.edit");
			if (o != null && o instanceof Request) {
				requests.add((Request) o);
			}
			return requests;
		}

		return null;
	}

	/**
	 * The views are consulted only while nothing is cached. The filters are applied to the cached
	 * value on every call and the result is stored back, so each filter sees its own earlier
	 * output. A fallback through getProperty is filtered twice.
	 */
	public Property getLastProperty() {
		if (lastProperty == null) {
			lastProperty = getProperty();
		}
		for (IViewDataSelectorListener listener : listeners) {
			lastProperty = listener.filterProperty(lastProperty);
		}
		return lastProperty;
	}

	public Request getLastRequest() {
		// Once a request is cached, later calls return it without looking at the views; only
		// selection events replace it.
		if (lastRequest == null) {
			lastRequest = getRequest();
		}
		return lastRequest;
	}

	public Customer getLastCustomer() {
		if (lastCustomer == null) {
			lastCustomer = getCustomer();
		}
		return lastCustomer;
	}

	public boolean isLastWasRequest() {
		return lastWasRequest;
	}

}
