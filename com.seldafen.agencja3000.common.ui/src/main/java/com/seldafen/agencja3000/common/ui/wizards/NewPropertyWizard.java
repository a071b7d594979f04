/*
 * Runs a multi-page wizard that collects an offer's types, its customer and its required property
 * data, then either saves a new property or picks an existing matching one, and opens the result.
 * addPages sets the default page order. getNextPage and getPreviousPage skip the customer pages
 * when an auto customer is set or the default customer is chosen, and skip the duplicates page
 * when getSimilar finds no matching offers. getNewProperty rebuilds one cached Property from the
 * current page state on every call, so canFinish, getSimilar and performFinish all see the latest
 * input. performFinish stores a new customer first, then the property, then its description and
 * detail records.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewPropertyWizard extends Wizard implements INewWizard, ICustomerAddWizard {

	/**
	 * Customer fixed from outside through setAutoCustomer; when non-null, the customer pages are
	 * bypassed and getCustomer returns it.
	 */
	private Customer autoCustomer;
	/**
	 * Cached instance that getNewProperty creates lazily with id 0 and overwrites from the pages
	 * on each call.
	 */
	private Property newProperty;
	
	private NewOfferTypePage						typePage;
	private NewCustomerSearchPage				customerSearchPage;
	private NewCustomerFoundPage				customerFoundPage;
	private NewCustomerAddPage					customerAddPage;
	private NewPropertyRequiredDataPage	dataPage;
	private NewPropertyFindOthers				selectOtherPage;
	private NewOfferSummaryPage					summaryPage;
	
	/**
	 * Result of performFinish, assigned inside the progress runnable, so it is a field rather than
	 * a local; null means nothing is opened and finishing fails.
	 */
	private Property createdProperty;

	public NewPropertyWizard() throws PlatformDataException {
		super();
		
		// The permission check runs before any page exists; throwing aborts construction, so the
		// wizard is never shown without the right.
		if(!Platform5000UI.can(ActivityList.PROPERTY_ADD, null)) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnień", "Nie masz uprawnień do dodawania ofert!");
			throw new PlatformDataException("Brak uprawnień do dodawania ofert!");
		} 

		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/new_property_title.png"));
	}
	
	@Override
	public boolean canFinish() {
		// Follows the same path as the page navigation: the customer pages count only without an
		// auto customer, and of the found and add pages only the one actually used.
		if(!typePage.isPageComplete())
			return false;

		if(allowCustomerSelection()) {
			if(!customerSearchPage.isPageComplete())
					return false;
			
			if(!customerSearchPage.isDefaultCustomerSelected()) {
				if(!customerFoundPage.isPageComplete())
					return false;
				
				if(customerFoundPage.isCreateNew()) {
					if (!customerAddPage.isPageComplete())
						return false;
				}
				else {
					if(customerFoundPage.getSelectedCustomer()==null)
						return false;
				}
			}
		}
		
		if(!dataPage.isPageComplete())
			return false;
		
		// getSimilar queries the property DAO on each call; the duplicates page blocks finishing
		// only when matches exist.
		List<Property> other = getSimilar();
		if(other != null && other.size()>0) {
			if(!selectOtherPage.isPageComplete())
				return false;
		}

		return true;
	};
	
	@Override
	public boolean performFinish() {
		if(!canFinish())
			return false;
		
		// Cleared so a result from an earlier failed attempt is not reused.
		createdProperty = null;
		
		if(selectOtherPage.isCreateNew()) {
			try {
				// Runs on the UI thread without cancel; exceptions inside are caught there and
				// leave createdProperty null, so finish returns false and the wizard stays open.
				getContainer().run(false, false, new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Takes a fresh snapshot of all page values before saving.
						createdProperty = getNewProperty();
						
						try {
							Customer c = getCustomer();
							// Dodaj nowego kontrahenta
							if (c.getId() == 0) {
								// A customer without an address is stored with an empty
								// Address(0).
								if(c.getAddress() == null)
									c.setAddress(new Address(0));
								int i = Platform5000UI.getDefault().getCustomerDAO().put(c);
								c = Platform5000UI.getDefault().getCustomerDAO().getById(i);
								createdProperty.setCustomer(c);
							}
							
							if(createdProperty.getCustomer() == null)
								throw new PlatformException("Brak danych kontrahenta!");
							
							// Oblicz cenę metra kwadratowego
							float area = 0;
							// The area used for the per-m2 price depends on the type: 1 living, 2
							// residence, 3 plot, otherwise available area. Example: sale price
							// 300000 with living area 60 gives 5000 per m2 in the same currency;
							// area > 0 avoids dividing by zero.
							if (createdProperty.isType(1))
								area = createdProperty.getLivingArea();
							else if (createdProperty.isType(2))
								area = createdProperty.getResidenceArea();
							else if (createdProperty.isType(3))
								area = createdProperty.getPlotArea();
							else
								area = createdProperty.getAvailableArea();
							// Cena za m2 sprzedaży oraz wynajmu
							if (createdProperty.isSale() && createdProperty.getSalePrice() != null && area > 0) {
								Price priceM2 = new Price(createdProperty.getSalePrice().getValue() / area, createdProperty.getSalePrice().getCurrency());
								createdProperty.setSalePriceM2(priceM2);
							}
							if (createdProperty.isRent() && createdProperty.getRentPrice() != null && area > 0) {
								Price priceM2 = new Price(createdProperty.getRentPrice().getValue() / area, createdProperty.getRentPrice().getCurrency());
								createdProperty.setRentPriceM2(priceM2);
							}
							
							PropertyDAO propertyDAO = Platform5000UI.getDefault().getPropertyDAO();
							
							
							// Agency preference defaults are set before the first put, so they are
							// saved with the new record.
							createdProperty.setOfferBank(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.to.exchange"));
							createdProperty.setSendToInternet(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.to.internet"));
							createdProperty.setSendGeolocation(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.send.geolocation"));
							
							// Dodaj nową nieruchomość
							int id = propertyDAO.put(createdProperty);
							
							// Wszystkie podstawowe dane <- bedą podstawiane
							createdProperty = propertyDAO.getById(id);
							
							// Informacje opisowe nieruchomości
							PropertyDescription prpDesc = propertyDAO.getById(PropertyDescription.class, id);
							// The new offer may have no description record yet; one is created and
							// linked by the new offer id.
							if (prpDesc == null) {
								prpDesc = new PropertyDescription();
								prpDesc.setOfferId(id);
							}
							
							// Ustaw domyślne ustawienie dodatkowego opisu w konfiguracji agencji
							prpDesc.setAdditionalDescription(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.with.additionaltext"));
							
							// Szczegóły nieruchomości
							PropertyDetails prpDetails = propertyDAO.getById(PropertyDetails.class, id);
							// Same for details; description and details are then saved together in
							// one put call.
							if (prpDetails == null) {
								prpDetails = new PropertyDetails();
								prpDetails.setOfferId(id);
							}
							
							// Zapisz 
							propertyDAO.put(new OfferParametrs[]{prpDesc, prpDetails});
						}
						catch (PlatformException e) {
							e.printStackTrace();
							// Queues the error dialog on the UI thread instead of opening it from
							// inside the running operation.
							Display.getDefault().asyncExec( new Runnable() {
								public void run() {
									MessageDialog.openError(null, "Błąd", "Błąd dodawania oferty: "+e.getMessage());
								}
							});
							
							// Ensures a partly saved offer is not opened and finish reports
							// failure.
							createdProperty = null;
						} catch (Exception e) {
							e.printStackTrace();
							createdProperty = null;
						}
					}
				});
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else {
			// The user picked an existing matching offer on the duplicates page; it is opened
			// instead of creating a new one.
			createdProperty = selectOtherPage.getSelectOther();
		}
		
		if(createdProperty!=null) {
			performPropertyCreated(createdProperty);
			return true;
		}
		
		return false;
	}
	
	protected void performPropertyCreated(final Property p) {
		// Refreshes the property list view, then opens the offer in editable mode.
		RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
		PropertyOpenAction action = new PropertyOpenAction(p);
		action.setReadOnly(false);
		action.run();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Dodaj nową ofertę");
	}

	@Override
	public void addPages() {
		// The order of addPage calls defines the default sequence that getNextPage and
		// getPreviousPage redirect.
		typePage = new NewOfferTypePage();
		typePage.setPropertyWizard(this);
		
		customerSearchPage = new NewCustomerSearchPage(this, true);
		customerFoundPage = new NewCustomerFoundPage(this);
		customerAddPage = new NewCustomerAddPage(this);
		
		dataPage = new NewPropertyRequiredDataPage(this);
		
		selectOtherPage = new NewPropertyFindOthers(this);
		summaryPage = new NewOfferSummaryPage(this);
		
		addPage(typePage);
		addPage(customerSearchPage);
		addPage(customerFoundPage);
		addPage(customerAddPage);
		
		addPage(dataPage);
		addPage(selectOtherPage);
		
		addPage(summaryPage);
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Starts from the default successor and redirects it according to the customer choice and
		// duplicate matches.
		IWizardPage np = super.getNextPage(page);
		
		// Szukanie kontrahenta w bazie danych
		if(np == customerSearchPage) {
			
			// With an auto customer, moving past the type page jumps straight to the data page.
			if (getAutoCustomer() != null)
				return dataPage;
		}
		
		// With the default customer chosen, both the found and add pages are skipped.
		if(customerSearchPage.isDefaultCustomerSelected()) {
			
			if(np == customerAddPage)
				return dataPage;
			else if(np == customerFoundPage)
				return dataPage;
		}
		else {
			
			if(np == customerFoundPage) {
				// A search that returned an empty list (not null) goes straight to the add page,
				// prefilled with the search data and count.
				if(customerFoundPage.getSimilarList() != null && customerFoundPage.getSimilarList().size() == 0) {
					customerAddPage.setExternalSearchCount(customerSearchPage.getSearchCount());
					customerAddPage.setCustomer(customerSearchPage.getCustomerData());
					
					return customerAddPage;
				}
			}
			
			else if(np == customerAddPage) {
				// The add page is reached from the found page only when creating a new customer or
				// nothing is selected; an existing selection goes to the data page.
				if(customerFoundPage.isCreateNew() || customerFoundPage.getSelectedCustomer() == null) {
					customerAddPage.setExternalSearchCount(customerSearchPage.getSearchCount());
					customerAddPage.setCustomer(customerSearchPage.getCustomerData());
				}
				else		
					return dataPage;
			}
		}
		
		// Without matches, the duplicates page is marked complete with createNew set, so
		// performFinish creates a new offer and the summary follows directly.
		if(np == selectOtherPage) {
			List<Property> other = getSimilar();
			if(other == null || other.size() == 0) {
				selectOtherPage.setPageComplete(true);
				selectOtherPage.setCreateNew(true);
			
				return summaryPage;
			}
			else {
				// With matches, the page is reset to incomplete so the user must choose an
				// existing offer or to create a new one.
				selectOtherPage.setPageComplete(false);
				selectOtherPage.setCreateNew(false);
				
				return selectOtherPage;
			}
		}
		
		return np;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// Mirrors the forward skips so Back returns to the page the user actually came from.
		IWizardPage pp = super.getPreviousPage(page);
		if(pp == customerAddPage) {
			if(customerSearchPage.isDefaultCustomerSelected())
				pp = customerSearchPage;
		}
		
		if(pp == customerFoundPage) {
			if(customerSearchPage.isDefaultCustomerSelected())
				pp = customerSearchPage;
		}
		
		// Powrót do typów ofert.. gdy jest domyślny kontrahent
		if (pp == customerAddPage && getAutoCustomer() != null) {
			// With an auto customer, going back from the add page lands on the type page.
			return typePage;
		}
	
		if(pp == customerFoundPage) {
			// A null or empty similar list means the found page was skipped going forward, so Back
			// returns to the search page.
			if(customerFoundPage.getSimilarList() == null || customerFoundPage.getSimilarList().size() == 0) {
				pp = customerSearchPage;
			}
		}

		if(pp == selectOtherPage) {
			List<Property> other = getSimilar();
			if(other == null || other.size() == 0) {
				// The duplicates page was skipped without matches, so Back returns to the data
				// page.
				pp = dataPage;
			}
		}
		
		return pp;
	}

	public List<Customer> getSimilar(Customer c) {
		// Narrows the DAO's similar customers to accessible ones and stores them on the found
		// page; an empty result marks that page complete with createNew set.
		List<Customer> similar = Platform5000UI.getDefault().getCustomerDAO().getAccessibleCustomerList(Platform5000UI.getDefault().getCustomerDAO().getSimilar(c));
		customerFoundPage.setSimilarList(similar);
		if(similar == null || similar.size() == 0) {
			customerFoundPage.setPageComplete(true);
			customerFoundPage.setCreateNew(true);
		}
		return similar;
	}

	public List<Property> getSimilar() {
		// Returns null unless the data page is complete and location, street and a non-empty
		// location number are present; null is treated as no matches.
		if(!dataPage.isPageComplete())
			return null;
	
		if(getNewProperty().getLocation()==null || getNewProperty().getStreet()==null || getNewProperty().getLocationNo()==null)
			return null;
		
		if(getNewProperty().getLocationNo()!=null && "".equals(getNewProperty().getLocationNo()))
			return null;
		
		// Matching offers must share the offer types, the sale and rent flags and the exact
		// address fields.
		OfferFilter f = new OfferFilter();
		for(OfferType t : getNewProperty().getAllTypes()) {
			f.addOfferType(t);				
		}
		
		f.setSale(getNewProperty().isSale());
		f.setRent(getNewProperty().isRent());

		f.set(Criteria.eq("location", getNewProperty().getLocation()));
		if(getNewProperty().getStreet()!=null)
			f.set(Criteria.eq("street", getNewProperty().getStreet()));
		if(getNewProperty().getLocationNo()!=null)
			f.set(Criteria.eq("locationNo", getNewProperty().getLocationNo()));
		if(getNewProperty().getApartmentNo()!=null)
			f.set(Criteria.eq("apartmentNo", getNewProperty().getApartmentNo()));
		
		try {
			List<Property> headers = Platform5000UI.getDefault().getPropertyDAO().getHeaders(f);
			
			// Iterates backwards so removals don't shift entries still to visit; when the new
			// property has no apartment number, offers that have one are dropped, so a whole
			// building matches only whole buildings.
			for(int i = headers.size()-1; i>=0; i--) {
				Property p = headers.get(i);
				
				if(getNewProperty().getApartmentNo()==null && p.getApartmentNo()!=null)
					headers.remove(p);
			}
			
			return headers;
		} catch (PlatformFilterException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private boolean allowCustomerSelection() {
		if(getAutoCustomer() == null)
			return true;
		else
			return false;
			
	}

	/**
	 * Priority: auto customer, then the default customer, then an existing customer selected on
	 * the found page unless creating new, else the customer from the add page.
	 */
	public Customer getCustomer() {
		if (getAutoCustomer() != null)
			return getAutoCustomer();
		
		if(customerSearchPage.isDefaultCustomerSelected())
			return customerSearchPage.getDefaultCustomer();
		
		if(customerFoundPage.getSelectedCustomer()!=null && !customerFoundPage.isCreateNew())
			return customerFoundPage.getSelectedCustomer();
		
		return customerAddPage.getCustomer();
	}
	
	/**
	 * Types are cleared and refilled on every call; address, prices and areas are copied only
	 * while the data page is complete, so earlier values stay otherwise.
	 */
	public Property getNewProperty() {
		if(newProperty == null)
			newProperty = new Property(0);
		
		newProperty.getAllTypes().clear();
		if(typePage.getTypes() != null && typePage.getTypes().size() > 0)
			newProperty.getAllTypes().addAll(typePage.getTypes());
		
		newProperty.setSale(typePage.isForSale());
		newProperty.setRent(typePage.isForRent());
		
		// Commercial type is taken from the type page only for type 4.
		if(newProperty.isType(4))
			newProperty.setCommercialType(typePage.getCommercialType());
		
		// Kontrahent!
		newProperty.setCustomer(getCustomer());
		
		if(dataPage.isPageComplete()) {
			newProperty.setLocation(dataPage.getLocation());
			newProperty.setStreet(dataPage.getStreet());
			newProperty.setLocationNo(dataPage.getLocationNumber());
			newProperty.setApartmentNo(dataPage.getApartmentNumber());
			newProperty.setSalePrice(dataPage.getSalePrice());
			newProperty.setRentPrice(dataPage.getRentPrice());
			newProperty.setLivingArea(dataPage.getLivingArea());
			newProperty.setPlotArea(dataPage.getPlotArea());
			newProperty.setAvailableArea(dataPage.getAvailableArea());
			newProperty.setResidenceArea(dataPage.getResidenceArea());
		}
		
		return newProperty;
	}

	/**
	 * Returns the new property unless the user chose an existing match on the duplicates page.
	 */
	public Property getProperty() {
		if(selectOtherPage.isCreateNew())
			return getNewProperty();
		
		return selectOtherPage.getSelectOther();
	}

	public Customer getAutoCustomer() {
		return autoCustomer;
	}

	public void setAutoCustomer(Customer autoCustomer) {
		this.autoCustomer = autoCustomer;
	}
}
