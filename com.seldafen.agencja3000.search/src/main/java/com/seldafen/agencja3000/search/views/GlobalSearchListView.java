/*
 * Runs a global offer search over the local database and up to two offer-bank sources in parallel,
 * and lists the merged results. refresh cancels any pending loads, copies the active filter into
 * userFilter and starts one LoadPropertiesThread per enabled source. Each thread appends to
 * headers and, through the thread count, updateInput and updateFormTitle, drives the table
 * content, the title and the busy message. The actions are created in fillToolbar and pointed at
 * the first selected property by the viewer's selection listener. Property, request and customer
 * events re-set the table input on the UI thread.
 */
package com.seldafen.agencja3000.search.views;

import com.seldafen.agencja3000.common.ui.list.ListHeaderColors;
import com.seldafen.agencja3000.common.ui.views.IAutoFilterList;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.search.dialogs.GlobalSearchOptionsPage;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.core.utils.BasicUtils;
import com.seldafen.platform3000.offerbank.ui.actions.PropertyOpenAction;
import com.seldafen.platform3000.offerbank.ui.actions.PropertyPhotoPreviewAction;
import com.seldafen.platform3000.offerbank.ui.actions.ShowContactAgentAction;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class GlobalSearchListView extends OfferListView implements IAutoFilterList  {

	public static final String ID = "com.seldafen.agencja3000.search.list";

	/**
	 * Merged results from all loader threads, which append while holding its monitor; updateInput
	 * hands this list to the viewer, and refresh replaces it before starting new threads.
	 */
	protected List<Property> headers = new ArrayList<Property>();
	/**
	 * Loaders still running. Each thread removes itself when done, and refresh interrupts and
	 * clears any that are left over from a previous search.
	 */
	private List<LoadPropertiesThread> refreshQueue = new ArrayList<LoadPropertiesThread>();
	/**
	 * Number of running loaders, shown in the form message; decreaseThreadCount keeps it from
	 * going below zero.
	 */
	private int threadCount = 0;

	/**
	 * Filter copied in refresh and read by the loader threads. The search-option flags are still
	 * read from getUserFilter().
	 */
	private FilterInType userFilter;

	/**
	 * Extra message from a loader, such as too many results or a load error, shown after the
	 * progress message. refresh resets it to null.
	 */
	private String messageText;
	private int messageType = IMessageProvider.NONE;

	private PropertyOpenAction propertyOpenAction;
	private PropertyPhotoPreviewAction photoPreviewAction;
	private ShowContactAgentAction showContactAgentAction;

	protected void createFormControls(Composite body) {
		super.createFormControls(body);
		// The actions are created in fillToolbar, so they must exist before a selection arrives. A
		// selection whose first element is not a Property leaves the actions on the previous
		// property.
		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection)event.getSelection();
					if (selection.getFirstElement() instanceof Property) {
						Property p = (Property)selection.getFirstElement();
						propertyOpenAction.setProperty(p);
						photoPreviewAction.setProperty(p);
						showContactAgentAction.setProperty(p);
					}
				}
			}
		});
		// A double-click opens whichever property the selection listener last gave to the open
		// action.
		getViewer().getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				propertyOpenAction.run();
			}
		});
		
        final Color defaultForegound = getViewer().getControl().getForeground();
        final Color defaultBackground = getViewer().getControl().getBackground();
        // Archived offers are drawn in this fixed gray; all other rows keep the table colors
        // captured just above.
        final Color archivedForegound = ConvertColor.parse("150,150,150");
        
		getViewer().setColorProvider(new IColorProvider() {
            public Color getBackground(Object o) {
                return defaultBackground;
            }
            
            /**
             * Rozpoznawanie ofet aktywnych i nieaktywnych. Te drugie sa oznaczane na liscie na szaro.
             */
            public Color getForeground(Object o) {
                if (o instanceof Property && ((Property)o).isArchived()) {
                    return archivedForegound;
                } else {
                    return defaultForegound;
                }
            }
        });

	}

	public void setSelection(OfferTypeSelection selection, boolean force) {
	    // Acts only when the selection differs from the current one or force is set. The header
	    // color follows the offer type, and afterSelectionChanged receives the old value.
	    // notifyAll wakes any thread waiting on this view.
	    if (selection != null && (!selection.equals(getSelection()) || force)) {
			setHeaderBackground(ListHeaderColors.getColor(selection));
			beforeSelectionChanged(selection);
			OfferTypeSelection OldSelection = this.selection;
			this.selection = selection;
			afterSelectionChanged(OldSelection);
			
			try {
				synchronized (this) {
					notifyAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void refresh(boolean force, boolean interactive) {
		// Without an active user filter, the list is simply emptied.
		if (getUserFilter() != null && getUserFilter().isActive()) {
			// Loaders from an earlier search are interrupted and dropped so their results stay out
			// of the new search. An interrupted loader skips its own UI update, so the update is
			// done here instead.
			if (refreshQueue.size() > 0) {
				synchronized(refreshQueue) {
					for(LoadPropertiesThread thread : refreshQueue)
						thread.interrupt();
				
					refreshQueue.clear();

				        updateInput();
					updateFormTitle();
				}
			}
			// The offer type shown in the header comes from the first type in the filter plus its
			// sale and rent flags, so getAllTypes must not be empty here.
			OfferTypeSelection selection = new OfferTypeSelection( getUserFilter().getAllTypes().get(0), getUserFilter().isSale(), getUserFilter().isRent());
			this.setSelection( selection );
			messageText = null;
			// The count is one while the list is cleared, so the title reads as searching, and
			// then goes back to zero. Each loader raises it again when its run begins.
			setThreadCount( 1 );
			headers.clear();
			updateInput();
			updateFormTitle();
			setThreadCount( 0 );
			headers = new ArrayList<Property>();

	        // An active auto filter takes precedence over the user filter as the criteria copied
	        // into userFilter.
	        userFilter = new OfferFilter();
	        if (getAutoFilter() != null && getAutoFilter().isActive()) {
	        	userFilter.addFrom(getAutoFilter());
	        } else {
	        	userFilter.addFrom(getUserFilter());
	        }
			
	        /**
	         * Pobieramy oferty z lokalnej bazy (opcjonalnie z archiwum).
	         */
	        if (getUserFilter().getCriteria("searchLocal").accept(true)) {
	        	// A null source marks the local loader, whose results the thread adds to headers
	        	// directly.
	        	LoadPropertiesThread local = new LoadPropertiesThread(this, null) {
	        		public List<Property> getProperties() throws PlatformDataException {
	        			FilterInType f = userFilter;
	        			
	        			IPropertiesDAO dao = Platform5000UI.getDefault().getPropertyDAO();
	        			List<Property> properties = new ArrayList<Property>();

        				if (getUserFilter().getCriteria("searchArchive") != null && getUserFilter().getCriteria("searchArchive").accept(true))
        					properties.addAll(dao.getArchived(f));
        				properties.addAll(dao.getHeaders(f));
	        				
        				if (getUserFilter().getCriteria("searchHiddeImported") != null && getUserFilter().getCriteria("searchHiddeImported").accept(true)) {
	        				// Iterating from the end lets items be removed by index without
	        				// skipping the element after a removed one.
	        				for(int i=properties.size()-1; i >= 0; i--) {
	        					if (OfferBank.getInstance().isImported(properties.get(i))) {
	        						properties.remove(i);
	        					}
	        				}
	        				return properties;
	        			} else {
	        				return properties;
	        			}
	        		}
	        	};
	        	local.start();
				refreshQueue.add(local);
	        }
	        
			// The bank source is looked up by name, and this loader runs only when its option is
			// set and that source is registered.
			if (getUserFilter().getCriteria("searchOfertyNet").accept(true) && OfferBank.getInstance().getOfferBankSource("oferty.net") != null) {
				LoadPropertiesThread oferty = new LoadPropertiesThread(this, OfferBank.getInstance().getOfferBankSource("oferty.net")) {
					@Override
					public List<Property> getProperties() throws PlatformDataException {
						// The date range goes into a copy so that userFilter, which other loaders
						// share, is not changed.
						OfferFilter f = new OfferFilter();
						f.addFrom(userFilter);
			        	
			        	// With no range criterion, modification dates from OFERTY_NET_RANGE days
			        	// ago up to now are searched; if that constant were 7, the last week would
			        	// be searched. Otherwise the user's range is applied and its own criterion
			        	// is removed from the copy.
			        	if (getUserFilter().getCriteria(GlobalSearchOptionsPage.OFERTY_NET_RANGE_FILTER) == null) {
			        		Date dateTo = new Date();
			        		Date dateFrom = null;
			        		Calendar cal = Calendar.getInstance();
			        		cal.setTime(dateTo);
			        		cal.add(Calendar.DATE, -1*GlobalSearchOptionsPage.OFERTY_NET_RANGE);
			        		dateFrom = cal.getTime();
				        	f.set(Criteria.between("modificationDate", dateFrom, dateTo));
			        	} else {
			        		Criteria c = getUserFilter().getCriteria(GlobalSearchOptionsPage.OFERTY_NET_RANGE_FILTER);
			        		f.set(Criteria.between("modificationDate", c.getRangeFrom(), c.getRangeTo()));
			        		f.remove(GlobalSearchOptionsPage.OFERTY_NET_RANGE_FILTER);
			        	}
				        return getSource().getProperties(getSource().getSource().getId(), f, null, true);
					}
				};
				oferty.start();
				refreshQueue.add(oferty);
			}
			
			/**
			 * Przeszukiwane sa agencje wybrane w kryterium "agencyIds", a gdy go brak - wszystkie agencje.
			 */
			if (getUserFilter().getCriteria("searchMlsAgencja3000").accept(true) && OfferBank.getInstance().getOfferBankSource("mls.agencja3000.com") != null) {
				LoadPropertiesThread mls = new LoadPropertiesThread(this, OfferBank.getInstance().getOfferBankSource("mls.agencja3000.com")) {
					@Override
					public List<Property> getProperties() throws PlatformDataException {
				        List<OfferBankAgency> searchIn = new ArrayList<OfferBankAgency>();
			        	List<OfferBankAgency> all = getSource().getAllAgenciesFromFlow();
				        // When agencyIds is present, only agencies whose id is in it are searched,
				        // and a single-value criterion with no items becomes a one-element array.
				        // Without it, every agency from the source is searched.
				        if (getUserFilter().getCriteria("agencyIds") != null) {

			                /*
			                 * The array must be sorted before using binarySearch method!
			                 */
			                Comparable[] items = getUserFilter().getCriteria("agencyIds").getItems();
			                if (items == null) {
			                	items = new Comparable[]{getUserFilter().getCriteria("agencyIds").getValue()};
			                }
			                Arrays.sort(items);
			                
			                for(int i=all.size()-1; i>=0; i--) {
			                	// The agency id is compared as an Integer, so the sorted items are
			                	// expected to be Integers as well.
			                	if (Arrays.binarySearch(items, new Integer(all.get(i).getId())) >= 0)
			                		searchIn.add(all.get(i));
			                }
				        } else {
				        	searchIn.addAll(all);
				        }

				        
						return getSource().getProperties(getSource().getSource().getId(), userFilter, searchIn, true);
					}
				};
				mls.start();
				refreshQueue.add(mls);
			}
		} else {
			headers.clear();
			updateInput();
			updateFormTitle();
		}
	}
	
	protected List<LoadPropertiesThread> getRefreshQueue() {
		return refreshQueue;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public void increaseThreadCount() {
		this.threadCount++;
	}

	/**
	 * Clamped at zero so that an extra decrement, for example after refresh has reset the count,
	 * never shows a negative number of sources.
	 */
	public void decreaseThreadCount() {
		threadCount--;
		if (threadCount < 0)
			threadCount = 0;
	}

	/**
	 * Receives bank results. Each property is converted with BasicUtils.createFrom and appended
	 * under the headers lock, and null or empty input adds nothing.
	 */
	public void addExternalProperties(List<Property> properties) {
		if (properties == null || properties.size() == 0)
			return;
		if (headers == null)
			headers = new ArrayList<Property>();
		
		for(Property property : properties) {
	        // When local search is on and imported offers are not hidden, bank offers that are
	        // already imported are skipped, since their imported copies are among the local
	        // results.
	        if (
	        		getUserFilter().getCriteria("searchLocal") != null &&
	        		getUserFilter().getCriteria("searchHiddeImported") != null &&
	        		getUserFilter().getCriteria("searchLocal").accept(true) && 
	        		!getUserFilter().getCriteria("searchHiddeImported").accept(true)
	        	) {
	        	if (OfferBank.getInstance().isImported(property))
	        		continue;
	        }
			synchronized(headers) {
				headers.add(BasicUtils.createFrom(property));
			}
		}
	}
	
	public void updateInput() {
        // Skipped once the table is disposed, because loaders can still finish after that.
        if (!getViewer().getTable().isDisposed())
            setInput(headers);
	}

	public void setMessage(String text, int type) {
		this.messageText = text;
		this.messageType = type;
	}
	
	/**
	 * Returns early when the form is disposed. Otherwise the title and messages are set on the UI
	 * thread through syncExec, so a caller on a loader thread blocks until they are done.
	 */
	public void updateFormTitle() {
		if (getForm().isDisposed())
			return;
		/*
		 * Aktualizacja musi byc przekazana do UI, aby nie powodowala wyjatku.
		 */
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				getForm().setText(getListTitle());
				// While loaders run, the form is busy and reports how many sources remain, with
				// Plural choosing the word form for that count. A loader message, if any, then
				// replaces it.
				if (getThreadCount() > 0) {
					getForm().setMessage(
							new StringBuilder("Trwa wyszukiwanie (")
								.append(Plural.get(getThreadCount(), "pozostało ", "pozostały ", "pozostały "))
								.append(getThreadCount())
								.append(" ")
								.append(Plural.get(getThreadCount(), "źródło", "źródła", "źródeł"))
								.append(").")
									.toString()
					, IMessageProvider.INFORMATION);
					getForm().setBusy(true);
					if (messageText != null)
						getForm().setMessage(messageText, messageType);
				} else {
					// When idle, the progress message is cleared and only a loader message
					// remains, if there is one.
					getForm().setBusy(false);
					getForm().setMessage(null, IMessageProvider.NONE);
					if (messageText != null)
						getForm().setMessage( messageText, messageType );
                        
				}
			}
		});
	}
	
	/**
	 * While the list is empty and loaders are still running, a placeholder title is shown.
	 * Otherwise the title gives the count, prefixed by the selection when one is set.
	 */
	private String getListTitle() {
		int count = headers.size();
		if (count == 0 && getThreadCount() > 0) {
			return "Trwa wyszukiwanie";
		} else if (getSelection() == null) {
			return count + " " + Plural.get(count, "oferta", "oferty", "ofert");
		}
		return new StringBuilder("Znalezione ").append(getSelection()).append(": ").append(count).append(" ").append(Plural.get(count, "oferta", "oferty", "ofert")).toString();
	}
	
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);
		// These actions are created here and used by the selection listener and fillContextMenu,
		// so the toolbar must be filled before either of them uses them. Only the open action goes
		// on the toolbar.
		propertyOpenAction = new PropertyOpenAction();
		manager.appendToGroup("basic", propertyOpenAction);
		registerAction(propertyOpenAction);
		
		/*
		 * Podglad zdjec
		 */
		photoPreviewAction = new PropertyPhotoPreviewAction();
		registerAction(photoPreviewAction);
		showContactAgentAction = new ShowContactAgentAction();
		registerAction(showContactAgentAction);
	}
	
	@Override
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		manager.appendToGroup("basic", propertyOpenAction);

		manager.appendToGroup("additions", photoPreviewAction);
		manager.appendToGroup("additions", showContactAgentAction);
	}
	
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof PropertyEvent 
				|| event instanceof RequestEvent
				|| event instanceof CustomerEvent) {
			// The input is re-set through asyncExec so that it runs on the UI thread whichever
			// thread delivers the event.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
		            updateInput();
				}
			});
		}
	}
}
