/*
 * Runs a six-page JFace wizard that builds one or more CRM events and stores them through the
 * event DAO. Whether the property, request and customer pages are shown depends on two things: the
 * auto values a caller sets before addPages runs, and the flags chosen on the type page.
 * getNextPage, getPreviousPage and canFinish all rely on these same checks. On finish,
 * getNewCrmEvents combines the type page, the details page and the chosen properties into events,
 * with one event per property when several are chosen. Each event is then put separately, and the
 * open event lists are refreshed.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.crm.core.actions.RefreshEventTabList;
import com.seldafen.platform3000.crm.core.views.tabs.EventMainTabPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewEventWizard extends Wizard implements INewWizard {

	/**
	 * When set, this tab's event list is refreshed after a save, in addition to the global event
	 * list.
	 */
	private EventMainTabPart autoTabView;
	/**
	 * A non-null value makes addPages preset and complete the type page, and it takes priority
	 * over the type page's own choice.
	 */
	private CrmEventType autoCrmEventType;
	private DictionaryValue autoCrmTypeActivity;
	/**
	 * A non-empty list hides the property page and replaces the user's selection when events are
	 * built.
	 */
	private List<Property> autoProperties;
	private Request autoRequest;
	private Customer autoCustomer;
	private String autoGoalDesc;
	/**
	 * Copied into every new event; it stays 0 unless a caller sets it.
	 */
	private int autoTaskId;
	
	/**
	 * The values chosen on the pages; each is used only when its auto counterpart is absent.
	 */
	private List<Property> properties;
	private Request request;
	private Customer customer;
	
	/**
	 * Reset on each getNewCrmEvents call, so every event from one finish gets the same timestamp.
	 */
	private Date createDate = new Date();
	/**
	 * Per-property result data keyed by property id, read only when more than one property is
	 * chosen.
	 */
	private Map<Integer, String> propertyResultDesc = new HashMap<Integer, String>();
	private Map<Integer, DictionaryValue> propertyResult = new HashMap<Integer, DictionaryValue>();	
	private Map<Integer, Price> propertyPrice = new HashMap<Integer, Price>();
	
	private NewEventTypePage typePage;
	private NewEventPropertyPage propertyPage;
	private NewEventRequestPage requestPage;
	private NewEventCustomerPage customerPage;
	private NewEventDetailsPage detailsPage;
	private NewEventSummaryPage summaryPage;
	
	/**
	 * The permission check runs before any page exists: the user gets a warning and the
	 * constructor throws, so the caller must handle PlatformDataException instead of opening the
	 * wizard.
	 */
	public NewEventWizard() throws PlatformDataException {
		if(!Platform5000UI.can(ActivityList.CRM_EVENT_ADD, null)) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnień", "Nie masz uprawnień do dodawania zdarzeń!");
			throw new PlatformDataException("Brak uprawnień do dodawania zdarzeń!");
		}
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/new_event_title.png"));
	}
	
	@Override
	public boolean canFinish() {
		// The type and details pages must always be complete, while an optional page counts only
		// while it is shown. For example, with an auto request set, an incomplete request page
		// does not block Finish. The summary page is never checked.
		if(typePage.isPageComplete()) {
			if(showPropertySelection()) {
				if(!propertyPage.isPageComplete())
					return false;
			}
			if(showRequestSelection()) {
				if(!requestPage.isPageComplete())
					return false;
			}
			if(showCustomerSelection()) {
				if(!customerPage.isPageComplete())
					return false;
			}
			if(!detailsPage.isPageComplete())
				return false;
			return true;
		}
		return false;
	}

	@Override
	public boolean performFinish() {
		if(!canFinish())
			return false;
		
		// The permission is checked again at finish, so losing the right while the wizard is open
		// stops the save.
		if(!Platform5000UI.can(ActivityList.CRM_EVENT_ADD, null))
			return false;
		
		List<CrmEvent> events = getNewCrmEvents();
		// Each event is stored on its own. A failed put is reported and the loop goes on with the
		// remaining events. If none was stored the wizard stays open; after a partial save it
		// closes without the success message, since finishing again would store the saved ones twice.
		boolean failed = false;
		boolean saved = false;
		for(CrmEvent ce : events) {
			try {
				int id = Platform5000UI.getDefault().getCrmEventDAO().put(ce);
				ce.setId(id);
				saved = true;
			} catch (PlatformException e) {
				e.printStackTrace();
				new ErrorMessage("Błąd dodawania zdarzenia: "+e.getMessage(), e).showAssync();
				failed = true;
			}
		}
		if(failed && !saved)
			return false;
		// This is reached only when at least one event was stored, so the type page state is kept
		// only for a save that took effect.
		typePage.saveSelectedTypesState();
		performEventFinish(!failed);
		
		return true;
	}
	private void performEventFinish(boolean showMessage) {
		if(getAutoTabView() != null) {
			// The tab list refresh runs only when a caller supplied a tab, and it runs before the
			// global list refresh.
			RefreshEventTabList refresh = new RefreshEventTabList(getAutoTabView(), false);
			refresh.run();
		}
		RefreshListHandler.refresh("com.seldafen.agencja3000.crm.event.list");
		if(!showMessage)
			return;
		// asyncExec queues the information dialog on the UI thread, so it opens after the finish
		// call returns.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Zdarzenia", "Zdarzenie zostało zapisane.");
			}
		});
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Dodaj nowe zdarzenie");
	}

	@Override
	public void addPages() {
		// All six pages are always created and added; a hidden page is only skipped during
		// navigation.
		typePage = new NewEventTypePage(this);
		propertyPage = new NewEventPropertyPage(this);
		requestPage = new NewEventRequestPage(this);
		customerPage = new NewEventCustomerPage(this);
		detailsPage = new NewEventDetailsPage(this);
		summaryPage = new NewEventSummaryPage(this);
		
		// A preset type turns on the property and request flags and fills type and activity from
		// the auto fields. The page is marked complete so Next and Finish work at once. For this
		// to happen, setAutoCrmEventType must be called before addPages.
		if(getAutoCrmEventType() != null) {
			typePage.setAddProperty(true);
			typePage.setAddRequest(true);
			typePage.setEventType(getAutoCrmEventType());
			typePage.setActivity(getAutoCrmTypeActivity());
			typePage.setPageComplete(true);
		}

		addPage(typePage);
		addPage(propertyPage);
		addPage(requestPage);
		addPage(customerPage);
		addPage(detailsPage);
		addPage(summaryPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Each check sees the page chosen by the one before it, so hidden pages are skipped in a
		// chain. For example, from the type page with the property and request pages hidden:
		// property is replaced by request, request by customer, and customer is kept if shown;
		// otherwise details follows.
		IWizardPage np = super.getNextPage(page);

		if(np == propertyPage) {
			if(!showPropertySelection())
				np = requestPage;
		}
		if(np == requestPage) {
			if(!showRequestSelection())
				np = customerPage;
		}
		if(np == customerPage) {
			if(!showCustomerSelection())
				np = detailsPage;
		}
		return np;
	}
	
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// This mirrors getNextPage in reverse order, and it falls back to the type page when all
		// three optional pages are hidden.
		IWizardPage pp = super.getPreviousPage(page);
		
		if(pp == customerPage) {
			if(!showCustomerSelection())
				pp = requestPage;
		}
		if(pp == requestPage) {
			if(!showRequestSelection())
				pp = propertyPage;
		}
		if(pp == propertyPage) {
			if(!showPropertySelection())
				pp = typePage;
		}
		return pp;
	}
	
	/**
	 * Returns null until either an auto type is set or a type is chosen on the type page.
	 */
	public CrmEventType getCrmEventType() {
		if(getAutoCrmEventType() != null)
			return getAutoCrmEventType();
		if(typePage != null && typePage.getEventType() != null) {
			return typePage.getEventType();
		}
		return null;
	}
	
	public String getWizardTitle() {
		if(getCrmEventType() != null) {
			return "Nowe zdarzenie: "+getCrmEventType().getName();
		}
		return "Nowe zdarzenie";
	}

	/**
	 * Before addPages runs, typePage is null and the page counts as shown. An empty auto list does
	 * not hide the page; only a non-empty one does.
	 */
	public boolean showPropertySelection() {
		if(getAutoProperties() != null && getAutoProperties().size() > 0)
			return false;
		if(typePage != null && !typePage.isAddProperty())
			return false;
		return true;
	}
	
	public boolean showRequestSelection() {
		if(getAutoRequest() != null)
			return false;
		if(typePage != null && !typePage.isAddRequest())
			return false;
		return true;
	}
	
	public boolean showCustomerSelection() {
		if(getAutoCustomer() != null)
			return false;
		if(typePage != null && !typePage.isAddCustomer())
			return false;
		return true;
	}
	
	private EventMainTabPart getAutoTabView() {
		return autoTabView;
	}
	
	public void setAutoTabView(EventMainTabPart autoView) {
		this.autoTabView = autoView;
	}
	
	public CrmEventType getAutoCrmEventType() {
		return autoCrmEventType;
	}
	
	public void setAutoCrmEventType(CrmEventType autoCrmEventType) {
		this.autoCrmEventType = autoCrmEventType;
	}
	
	public List<Property> getAutoProperties() {
		return autoProperties;
	}
	
	public void setAutoProperties(List<Property> autoProperties) {
		this.autoProperties = autoProperties;
	}
	
	public Request getAutoRequest() {
		return autoRequest;
	}
	
	public void setAutoRequest(Request autoRequest) {
		this.autoRequest = autoRequest;
	}
	
	public Customer getAutoCustomer() {
		return autoCustomer;
	}
	
	public void setAutoCustomer(Customer autoCustomer) {
		this.autoCustomer = autoCustomer;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	public Request getRequest() {
		return request;
	}
	
	public void setRequest(Request request) {
		this.request = request;
	}
	
	public Customer getCustomer() {
		return customer;
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getAutoGoalDesc() {
		return autoGoalDesc;
	}
	
	public void setAutoGoalDesc(String autoGoalDesc) {
		this.autoGoalDesc = autoGoalDesc;
	}
	
	public int getAutoTaskId() {
		return autoTaskId;
	}
	
	public void setAutoTaskId(int autoTaskId) {
		this.autoTaskId = autoTaskId;
	}
	
	/**
	 * Auto properties are used only while the type page's add-property flag is on and the auto
	 * list is not empty; otherwise the page selection is used. For example, three properties give
	 * three events with results from the per-property maps, one property gives one event with the
	 * details page result, and none gives one event without property data.
	 */
	public List<CrmEvent> getNewCrmEvents() {
		this.createDate = new Date();	//all events of one save share the same creation time
		List<CrmEvent> events = new ArrayList<CrmEvent>();
		
		List<Property> prp = new ArrayList<Property>();
		if(typePage.isAddProperty() && getAutoProperties() != null && getAutoProperties().size() > 0) {
			prp = getAutoProperties();
		} else if(typePage.isAddProperty() && getProperties() != null && getProperties().size() > 0) {
			prp = getProperties();
		}
		
		// A single property takes its result, description and price from the details page, not
		// from the per-property maps.
		if(prp != null && prp.size() == 1) {	//single property: result data from the details page
			CrmEvent event = getNewCrmEvent();
			event.setPropertyId(prp.get(0).getId());
			event.setPropertySecondaryId(prp.get(0).getSecondaryId());
			event.setPropertyOwner(prp.get(0).getCustomer()!=null?prp.get(0).getCustomer():null);
			event.setPropertyLocation(prp.get(0).getLocation()!=null?prp.get(0).getLocation():null);
			event.setPropertyRent(prp.get(0).isRent());
			event.setPropertySale(prp.get(0).isSale());
			event.setPropertyStreet(prp.get(0).getStreet()!=null?prp.get(0).getStreet():null);
			event.setPropertyTypeList(prp.get(0).getAllTypes());
			event.setResultDesc(detailsPage.getResultDesc());
			event.setResult(detailsPage.getResult());
			event.setPrice(detailsPage.getPrice());
			
			events.add(event);
		} else {
			if(prp != null && prp.size() > 0) {
				for(Property p : prp) {
					CrmEvent event = getNewCrmEvent();
					event.setPropertyId(p.getId());
					event.setPropertySecondaryId(p.getSecondaryId());
					event.setPropertyOwner(p.getCustomer()!=null?p.getCustomer():null);
					event.setPropertyLocation(p.getLocation()!=null?p.getLocation():null);
					event.setPropertyRent(p.isRent());
					event.setPropertySale(p.isSale());
					event.setPropertyStreet(p.getStreet()!=null?p.getStreet():null);
					event.setPropertyTypeList(p.getAllTypes());
					// A property with no stored entry in a map gets null for that value.
					event.setResultDesc(getPropertyResultDesc(p.getId()));
					event.setResult(getPropertyResult(p.getId()));
					event.setPrice(getPropertyPrice(p.getId()));
					
					events.add(event);
				}
			} else {	//no properties: a single event
				CrmEvent event = getNewCrmEvent();
				event.setResultDesc(detailsPage.getResultDesc());
				event.setResult(detailsPage.getResult());
				event.setPrice(detailsPage.getPrice());
				
				events.add(event);
			}
		}
		return events;
	}
	
	/**
	 * Builds the fields every event shares. The request is copied only when the add-request flag
	 * is on, with the auto request taking priority. The customer is copied only when the
	 * add-customer flag is on, and it may be null. The owner and creator are both set to the
	 * session's current agent.
	 */
	private CrmEvent getNewCrmEvent() {
		CrmEvent event = new CrmEvent();
		event.setType(getCrmEventType());
		event.setActivity(typePage.getActivity());
		if(typePage.isAddRequest()) {
			if(getAutoRequest() != null) {
				event.setRequestId(getAutoRequest().getId());
				event.setRequestSecondaryId(getAutoRequest().getSecondaryId());
				if(getAutoRequest().getCustomer() != null)
					event.setRequestOwner(getAutoRequest().getCustomer());
			} else if(getRequest() != null) {
				event.setRequestId(getRequest().getId());
				event.setRequestSecondaryId(getRequest().getSecondaryId());
				if(getRequest().getCustomer() != null)
					event.setRequestOwner(getRequest().getCustomer());
			}
		}
		if(typePage.isAddCustomer()) {
			event.setCustomer(getAutoCustomer() != null?getAutoCustomer():getCustomer());
		}
		event.setDate(detailsPage.getDate());
		event.setAlarm(detailsPage.getAlarm());
		event.setDone(detailsPage.isDone());
		event.setGoalDesc(detailsPage.getGoalDesc());
		event.setOwner(Platform5000UI.getSession().getAgentData());
		event.setAutomaticEvent(false);
		event.setCreatedDate(createDate);
		event.setCreatedBy(Platform5000UI.getSession().getAgentData());
		event.setTaskId(getAutoTaskId());
		
		return event;
	}
	
	public Price getPropertyPrice(int propertyId) {
		return propertyPrice.get(propertyId);
	}
	
	/**
	 * The remove before put leaves the same result as a plain put: the previous price for the id
	 * is replaced.
	 */
	public void setPropertyPrice(int propertyId, Price price) {
		if(propertyPrice.containsKey(propertyId))
			propertyPrice.remove(propertyId);
		propertyPrice.put(propertyId, price);
	}
	
	public DictionaryValue getPropertyResult(int propertyId) {
		return propertyResult.get(propertyId);
	}
	
	public void setPropertyResult(int propertyId, DictionaryValue result) {
		if(propertyResult.containsKey(propertyId))
			propertyResult.remove(propertyId);
		propertyResult.put(propertyId, result);
	}
	
	public String getPropertyResultDesc(int propertyId) {
		return propertyResultDesc.get(propertyId);
	}
	
	public void setPropertyResultDesc(int propertyId, String resultDesc) {
		if(propertyResultDesc.containsKey(propertyId))
			propertyResultDesc.remove(propertyId);
		propertyResultDesc.put(propertyId, resultDesc);
	}

	public DictionaryValue getAutoCrmTypeActivity() {
		return autoCrmTypeActivity;
	}

	/**
	 * The value is ignored unless an auto event type is already set, so the two setters must be
	 * called in that order.
	 */
	public void setAutoCrmTypeActivity(DictionaryValue autoCrmTypeActivity) {
		if(getAutoCrmEventType() != null)
			this.autoCrmTypeActivity = autoCrmTypeActivity;
	}
}
