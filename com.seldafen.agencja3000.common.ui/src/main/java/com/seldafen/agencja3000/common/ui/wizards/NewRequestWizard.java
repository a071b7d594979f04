/*
 * Runs a six-page JFace wizard that collects offer types, a customer and price or location
 * criteria, then stores a new request. A preset customer or offer filter, given through the
 * setters, changes which pages are used. getNextPage, getPreviousPage and canFinish each apply the
 * same skip rules, so only pages on the active path must be complete. performFinish builds the
 * Request from page state through getRequest and getFilter. If the customer has id 0 it is saved
 * first, then the request is saved and both are re-read through the DAOs.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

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

public class NewRequestWizard extends Wizard implements INewWizard,
													ICustomerAddWizard {
	
	
	/**
	 * When non-null, this customer is used in place of the search, found and add pages.
	 */
	private Customer autoCustomer;
	/**
	 * When non-null, turns off price selection and becomes the base filter that getFilter changes
	 * in place.
	 */
	private OfferFilter autoOfferFilter;
	/**
	 * Created lazily and kept, so each getRequest call fills the same Request again.
	 */
	private Request newRequest;
	
	private NewOfferTypePage typePage;
	private NewCustomerSearchPage customerSearchPage;
	private NewCustomerFoundPage  customerFoundPage;
	private NewCustomerAddPage    customerAddPage;
	private NewRequestRequiredDataPage dataPage;
	private NewOfferSummaryPage   summaryPage;
	
	
	/**
	 * Written inside the runnable and read after run returns; null afterwards means the finish
	 * failed.
	 */
	private Request createdRequest;
	
	/**
	 * Without the REQUEST_ADD permission the user sees a warning and the caller gets an exception
	 * instead of a wizard.
	 */
	public NewRequestWizard() throws PlatformDataException {
		if(!Platform5000UI.can(ActivityList.REQUEST_ADD, null)) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnie\u0144", "Nie masz uprawnie\u0144 do dodawania poszukuj\u0105cych!");
			throw new PlatformDataException("Brak uprawnie\u0144 do dodawania poszukuj\u0105cych!");
		}
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/new_request_title.png"));
	}

	@Override
	public boolean canFinish() {
		// Reads the page fields, so this only works after addPages has created them.
		if(!typePage.isPageComplete()) return false;
		
		if(allowCustomerSelection()) {
			if(!customerSearchPage.isPageComplete()) return false;
			// Choosing the default customer makes the found and add pages irrelevant.
			if(!customerSearchPage.isDefaultCustomerSelected()) {
				if(!customerFoundPage.isPageComplete()) return false;
				
				// Creating a new customer requires the add page; otherwise a similar customer must
				// be picked.
				if(customerFoundPage.isCreateNew()) {
					if(!customerAddPage.isPageComplete()) return false;
				} else {
					if(customerFoundPage.getSelectedCustomer()==null) return false;
				}
			}
		}
		
		// Both checks are false only when a preset filter already holds a location criterion,
		// which is the one case where the data page is not needed.
		if(allowLocationSelection() || allowPriceSelection() ) 
			if(!dataPage.isPageComplete()) return false;
		
		return true;
	}

	@Override
	public boolean performFinish() {
		if(!canFinish()) return false;
		
		createdRequest = null;
		try {
			// With fork false the runnable runs on the UI thread, so createdRequest is set before
			// run returns; the second false makes it non-cancelable.
			getContainer().run(false, false, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					createdRequest = getRequest();
					try {
						Customer c = getCustomer();
						int id;
						
						// a customer without an id is new and has to be stored first
						if(c.getId()==0) {
							// Gives a new customer a non-null address before it is stored.
							if(c.getAddress()==null) c.setAddress(new Address(0));
							
							id = Platform5000UI.getDefault().getCustomerDAO().put(c);
							// Re-reads the customer by its new id so the request points at the
							// stored record.
							c = Platform5000UI.getDefault().getCustomerDAO().getById(id);
							createdRequest.setCustomer(c);
						}
						
						// Catches the case where getCustomer returned null.
						if(createdRequest.getCustomer()==null) throw new PlatformException("Brak danych kontrahenta!");
						
						id = Platform5000UI.getDefault().getRequestDAO().put(createdRequest);
						createdRequest = Platform5000UI.getDefault().getRequestDAO().getById(id);
						
					} catch (final PlatformException e) {
						// Errors are shown asynchronously; clearing createdRequest makes
						// performFinish return false and keeps the wizard open.
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								MessageDialog.openError(null, "B\u0142\u0105d", "B\u0142\u0105d dodawania poszukuj\u0105cego: "+e.getMessage());
							}
						});
						e.printStackTrace();
						createdRequest = null;
					} catch (Exception e) {
						e.printStackTrace();
						createdRequest = null;
					}
				}					
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(createdRequest!=null) {
			performRequestCreated(createdRequest);
			return true;
		}
		return false;
	}

	/**
	 * Hook for subclasses; the default only refreshes the view with this id.
	 */
	protected void performRequestCreated(Request request) {
		RefreshListHandler.refresh("com.seldafen.agencja3000.request.list");
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Dodaj nowego poszukuj\u0105cego");
	}
	
	@Override
	public void addPages() {
		typePage = new NewOfferTypePage();
		typePage.setRequestWizard(this);
		customerSearchPage = new NewCustomerSearchPage(this, true);
		customerFoundPage = new NewCustomerFoundPage(this);
		customerAddPage = new NewCustomerAddPage(this);
		dataPage = new NewRequestRequiredDataPage(this);
		summaryPage = new NewOfferSummaryPage();
		summaryPage.setRequestWizard(this);
		
		addPage(typePage);
		addPage(customerSearchPage);
		addPage(customerFoundPage);
		addPage(customerAddPage);
		addPage(dataPage);
		addPage(summaryPage);
	}

	/**
	 * Starts from the page order in addPages and redirects around pages the current choices make
	 * unnecessary.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage np = super.getNextPage(page);
		if(getAutoCustomer()==null) {
			if(customerSearchPage.isDefaultCustomerSelected()) {
				if(np==customerAddPage) { np = dataPage; }
				if(np==customerFoundPage) { np = dataPage; }				
			} else {
				if(np==customerFoundPage) {
					// If the search found no similar customers, the found page is skipped and the
					// add page is prefilled from the search data.
					if(customerFoundPage.getSimilarList()!=null) {
						if(customerFoundPage.getSimilarList().size()==0) {
							customerAddPage.setExternalSearchCount(customerSearchPage.getSearchCount());
							customerAddPage.setCustomer(customerSearchPage.getCustomerData());
							return customerAddPage;
						}
					}
				}
				if(np==customerAddPage) {
					// A picked similar customer makes the add page unnecessary, so navigation goes
					// straight to the data page.
					if(!customerFoundPage.isCreateNew() && customerFoundPage.getSelectedCustomer()!=null) { np = dataPage; }
					customerAddPage.setExternalSearchCount(customerSearchPage.getSearchCount());
					customerAddPage.setCustomer(customerSearchPage.getCustomerData());
				}
			}
		} else {
			// With a preset customer, every customer page is skipped.
			if(np==customerSearchPage || np==customerFoundPage || np==customerAddPage) { np = dataPage; }
		}
		// Skipping the data page only happens when a preset filter holds a location criterion.
		if(np==dataPage && !allowPriceSelection() && !allowLocationSelection()) np = summaryPage;
		return np;
	}
	
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage pp = super.getPreviousPage(page);
		// With the data page skipped, going back from the summary lands on the add page; the next
		// check moves it on to the type page if a customer is preset.
		if(pp==dataPage && !allowPriceSelection() && !allowLocationSelection()) pp = customerAddPage;
		if(pp==customerSearchPage || pp==customerFoundPage || pp==customerAddPage) {
			if(getAutoCustomer()!=null) { pp = typePage; }
		}
		// With the default customer, going back jumps over the add and found pages to the search
		// page.
		if(pp==customerAddPage && customerSearchPage.isDefaultCustomerSelected()
				&& getAutoCustomer()==null) {
			return customerSearchPage;
		}
		if(pp==customerFoundPage && customerSearchPage.isDefaultCustomerSelected()
				&& getAutoCustomer()==null) {
			return customerSearchPage;
		}
		return pp;
	}
	
	/**
	 * Each call copies the current filter into the request's first filter again with addFrom.
	 */
	public Request getRequest() {
		if(newRequest==null) newRequest = new Request();
		newRequest.setCustomer(getCustomer());
		newRequest.getFirstFilter().addFrom(getFilter());
		return newRequest;
	}
	
	private OfferFilter getFilter() {
		OfferFilter offerFilter = new OfferFilter();
		// A preset filter is modified directly, not copied.
		if(getAutoOfferFilter()!=null) offerFilter = getAutoOfferFilter();
		
		offerFilter.setSale(typePage.isForSale());
		offerFilter.setRent(typePage.isForRent());
		// Clears the old types so the type page's current selection replaces them rather than
		// adding to them.
		offerFilter.getAllTypes().clear();
		for(OfferType type : typePage.getTypes()) {
			offerFilter.addOfferType(type);
		}
		
		if(allowPriceSelection()) {
			// update is called before getCriteria, and only fields that are not empty add a
			// criterion.
			if(!dataPage.salePrice.isEmpty()) {
				dataPage.salePrice.update();
				offerFilter.set(dataPage.salePrice.getCriteria());
			}
			if(!dataPage.rentPrice.isEmpty()) {
				dataPage.rentPrice.update();
				offerFilter.set(dataPage.rentPrice.getCriteria());
			}
		}
		if(allowLocationSelection()) {
			List<Location> locations = dataPage.locationTree.getCheckedLocation();
			if(locations!=null) {
				if(locations.size()>0) { 
					offerFilter.set(Criteria.in("location", locations.toArray(new Location[locations.size()])));
				}
			}
		}
		// The commercial type is only added when the filter includes type 4 and the type page
		// gives a value.
		if(offerFilter.isType(4) && typePage.getCommercialType()!=null) {
			offerFilter.set(Criteria.eq("commercialType", typePage.getCommercialType()));
		}
		return offerFilter;
	}
	
	public List<Customer> getSimilar(Customer c) {
		// Similar customers are narrowed to those the user may access.
		List<Customer> similar = Platform5000UI.getDefault().getCustomerDAO().getAccessibleCustomerList(Platform5000UI.getDefault().getCustomerDAO().getSimilar(c));
		customerFoundPage.setSimilarList(similar);
		// With no matches, the found page is marked complete and set to create-new, so canFinish
		// and getCustomer rely on the add page.
		if(similar==null || similar.size()==0) {
			customerFoundPage.setPageComplete(true);
			customerFoundPage.setCreateNew(true);
		}
		return similar;
	}
	
	private boolean allowCustomerSelection() {
		if(getAutoCustomer()==null) return true;
		return false;
	}

	public boolean allowPriceSelection() {
		if(getAutoOfferFilter()==null) return true;
		return false;
	}
	
	public boolean allowLocationSelection() {
		if(getAutoOfferFilter()==null) return true;
		if(getAutoOfferFilter().getCriteria("location")==null) return true;
		return false;
	}

	public Customer getAutoCustomer() {
		return autoCustomer;
	}

	public void setAutoCustomer(Customer autoCustomer) {
		this.autoCustomer = autoCustomer;
	}

	public OfferFilter getAutoOfferFilter() {
		return autoOfferFilter;
	}

	public void setAutoOfferFilter(OfferFilter autoOfferFilter) {
		this.autoOfferFilter = autoOfferFilter;
	}

	public NewOfferTypePage getTypePage() {
		return typePage;
	}
	
	/**
	 * Order of precedence: preset customer, then default customer, then the add page's new
	 * customer, then the picked similar one.
	 */
	public Customer getCustomer() {
		if(getAutoCustomer()!=null) return getAutoCustomer();
		if(customerSearchPage.isDefaultCustomerSelected()) return customerSearchPage.getDefaultCustomer();
		if(customerFoundPage.getSelectedCustomer()==null || customerFoundPage.isCreateNew()) return customerAddPage.getCustomer();
		return customerFoundPage.getSelectedCustomer();
	}

}
