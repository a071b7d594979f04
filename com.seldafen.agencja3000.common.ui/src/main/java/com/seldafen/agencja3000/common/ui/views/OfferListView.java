/*
 * An abstract list view of offers that loads its rows for the current offer type selection. It
 * listens for platform events. A selection change triggers a background reload, and property,
 * request and customer events trigger a refresh. On each switch, checked rows are saved for the
 * old selection and restored for the new one. Subclasses fill the list by overriding refreshPart,
 * which the loading thread calls. The view also colours archived offers, publishes the selected
 * offer to Platform5000UI and keeps a user filter and an auto filter.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.list.ListHeaderColors;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.SelectionFilter;
import com.seldafen.platform3000.rcp.client.events.OfferSelectionChanged;
import com.seldafen.platform3000.rcp.client.interfaces.ISelectionTypeList;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.table.ITableService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;

public abstract class OfferListView extends ListViewPart implements
		IPlatformEventListener, IUserFilter, ISelectionTypeList,IArchiveList,ISelectedOffersProvider {

	/**
	 * Stays null until the first non-null setSelection; restoreListState and storeListState do
	 * nothing while it is null.
	 */
	protected OfferTypeSelection selection;
	private SelectionFilter selectionFilter = new SelectionFilter();
	private UserFilter userFilter = new UserFilter(null);
	private UserFilter selectedFilter;
	private UserFilter autoFilter = new UserFilter(null);
	// checked elements remembered per offer type selection
	private Map<OfferTypeSelection, Object[]> selectionSave = new HashMap<OfferTypeSelection, Object[]>();

	private int archiveList = ACTUAL;

	/**
	 * Both filters take their accept-null flag from the "filter.acceptnull" user preference and
	 * start inactive.
	 */
	public OfferListView() {
		Platform5000UI.getDefault().addPlatformEventListener(this);
		getUserFilter().setAcceptNull(
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean(
						"filter.acceptnull"));
		getUserFilter().setActive(false);
		getAutoFilter().setAcceptNull(
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean(
						"filter.acceptnull"));
		getAutoFilter().setActive(false);

	}

	/**
	 * Setting refreshSelectionThread to null makes a loader that is still running fail its
	 * identity check, so it skips the UI update on a disposed view.
	 */
	public void dispose() {
		Platform5000UI.getDefault().removePlatformEventListener(this);
		removeAutofilterSelectionListener();
		if (selectColorListener != null) {
			Platform5000UI.getDefault().getUserPreferenceStore().removePropertyChangeListener(selectColorListener);
			selectColorListener = null;
		}
		if (refreshSelectionThread!=null && refreshSelectionThread.isAlive()) refreshSelectionThread.interrupt();
		refreshSelectionThread = null;
		super.dispose();
	}

	/**
	 * Selection changes return early and do not also refresh; any other event kind is ignored.
	 */
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof OfferSelectionChanged) {
			OfferSelectionChanged osc = (OfferSelectionChanged) event;
			setSelection(osc.getSelection());
			return;
		}
		if (event instanceof PropertyEvent
				|| event instanceof RequestEvent
				|| event instanceof CustomerEvent)
			refresh(false,false);

	}

	public int getArchiveList() {
		return archiveList;
	}

	public void setArchiveList(int offerListArchive) {
		this.archiveList = offerListArchive;
	}

	public OfferTypeSelection getSelection() {
		return selection;
	}

	public void setSelection(OfferTypeSelection selection) {
		setSelection(selection, false);
	}

	/**
	 * Does nothing for a null selection, or for one equal to the current selection unless force is
	 * true.
	 */
	public void setSelection(OfferTypeSelection selection, final boolean force) {
		if (selection != null
				&& (!selection.equals(this.selection) || force == true)) {
			try{
				// Pumps UI events on the calling thread until the previous loader has finished and
				// the form is no longer busy, so two loads never overlap.
				while ((refreshSelectionThread!=null && refreshSelectionThread.isAlive()) || getForm().isBusy()) try {
					// on the UI thread, which the loading thread needs for its syncExec
					if (!Display.getCurrent().readAndDispatch()) Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch(Exception e){e.printStackTrace();}
			setHeaderBackground(ListHeaderColors.getColor(selection));
			beforeSelectionChanged(selection);
			// The checks are saved before the viewer input is emptied on the next steps, because
			// emptying it would lose them.
			final OfferTypeSelection oldSelection = this.selection;
			this.selection = selection;
			if (oldSelection!=null)
			{
				Object[] checkedElements=getViewer().getCheckedElements();
				selectionSave.put(oldSelection,checkedElements);
			}
			getForm().setText("pobieranie danych");
			getViewer().setInput(new ArrayList());
			getSelectionFilter().setSelection(getSelection());
			// Redraw stays off until the loader's syncExec turns it back on after checks are
			// restored.
			getViewer().getTable().setRedraw(false);
			// Inside the runnable, selection is the method parameter, which is the selection this
			// loader was started for.
			refreshSelectionThread = new Thread("offerSelectionRefresh") {
				public void run() {
					refreshPart(force, true);
					// A later setSelection or dispose has replaced the field, so this result is
					// stale and is dropped.
					if (refreshSelectionThread != this) return;
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							// A selection seen for the first time gets no checked rows.
							if (selectionSave.containsKey(selection) && selectionSave.get(selection)!=null)
								{
								Object[] checked=selectionSave.get(selection);
								getViewer().setCheckedElements(checked);
								}
							else{
								getViewer().setCheckedElements(new Object[0]);
							}
							// Runs on the UI thread after the data and checks are in place, so the
							// default restoreListState applies the layout to a filled table.
							afterSelectionChanged(oldSelection);
							getViewer().getTable().setRedraw(true);
							getViewer().getTable().redraw();
							try{
								synchronized (this) {
									notifyAll();
								}
							} catch(Exception e) {}
						}
					});
				}
			};
			refreshSelectionThread.start();
		}
	}

	protected void refreshPart(boolean force, boolean interactive) {

	}

	/**
	 * The layout key is viewer id, sub-type, sale flag and rent flag joined by colons. For
	 * example, id "list", sub-type S, sale true and rent false give "list:S:true:false". It
	 * matches storeListState, so each selection keeps its own column layout.
	 */
	public void restoreListState() {
		ITableService service=getSite().getService(ITableService.class);
		if (service!=null && this.getSelection()!=null && this.getSelection()!=null)
		{
			String id=this.getViewer().getId()+":"+this.getSelection().getType().getSubType()+
			":"+this.getSelection().isSale()+":"+this.getSelection().isRent();
			service.restoreViewerLayout(this.getViewer(),
				Platform5000UI.getDefault().getUserPreferenceStore(),id);
		}

	}

	public void storeListState() throws Exception {
		ITableService service=getSite().getService(ITableService.class);
		if (service!=null && this.getSelection()!=null)
		{
			String id=this.getViewer().getId()+":"+this.getSelection().getType().getSubType()+
			":"+this.getSelection().isSale()+":"+this.getSelection().isRent();
			service.saveViewerLayout(this.getViewer(),
				Platform5000UI.getDefault().getUserPreferenceStore(),id);
		}

	}

	/**
	 * Hook called on the UI thread before the selection field changes; the default does nothing.
	 */
	protected void beforeSelectionChanged(OfferTypeSelection newSelection) {

	}

	protected void afterSelectionChanged(OfferTypeSelection oldSelection) {
		restoreListState();
	}

	/**
	 * Volatile because the UI thread writes it while the loader thread reads it for its staleness
	 * check.
	 */
	private volatile Thread refreshSelectionThread;

	private IPropertyChangeListener selectColorListener;

	/**
	 * Creates the controls and then starts the first load with the platform's current offer
	 * selection.
	 */
	protected void createFormControls(Composite body) {
		super.createFormControls(body);
		getViewer().addPostSelectionChangedListener(
				new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						if (event.getSelection() instanceof StructuredSelection) {
							StructuredSelection selection = (StructuredSelection) event
									.getSelection();
							// Only the first element is published, and a selection whose first
							// element is not an Offer leaves the platform's selected offer
							// unchanged.
							if (selection.getFirstElement() instanceof Offer) {
								Offer offer = (Offer) selection
										.getFirstElement();
								Platform5000UI.getDefault().setSelectedOffer(
										offer);
							}
						}
					}

				});
		setSelection(Platform5000UI.getDefault().getOfferSelection());
		getViewer().setColorProvider(new IColorProvider() {
			public Color getBackground(Object element) {
				return null;
			}

			public Color getForeground(Object element) {
				if (element instanceof Offer) {
					Offer offer = (Offer) element;
					// Archived offers whose archive alarm has already passed are red, other
					// archived offers are grey, and all other rows keep the default colour.
					if (offer.isArchived()) {
						if(offer.getArchivedAlarm()!=null&&offer.getArchivedAlarm().before(new Date()))
						return ConvertColor.parse("255,0,0");
						
						else
							return ConvertColor.parse("150,150,150");
					}
				}
				return null;
			}

		});
		// Removes any listener from an earlier call so repeated control creation does not stack
		// listeners.
		if (selectColorListener != null)
			Platform5000UI.getDefault().getUserPreferenceStore().removePropertyChangeListener(selectColorListener);
		selectColorListener = new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						if ("com.seldafen.rcp.select.color".equals(event
								.getProperty())) {
							// Skips the refresh when the view has no site yet or its table is
							// disposed.
							if (getViewSite() == null
									|| getViewer().getTable().isDisposed())
								return;
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									getViewer().refresh();
								}
							});
						}
					}
				};
		Platform5000UI.getDefault().getUserPreferenceStore().addPropertyChangeListener(selectColorListener);
		getViewer().sort("number", SWT.UP);
	}

	public SelectionFilter getSelectionFilter() {
		return this.selectionFilter;
	}

	public UserFilter getUserFilter() {
		return userFilter;
	}

	public void setUserFilter(UserFilter userFilter) {
		this.userFilter = userFilter;
	}

	public UserFilter getSelectedFilter() {
		return selectedFilter;
	}

	public void setSelectedFilter(UserFilter selectedFilter) {
		this.selectedFilter = selectedFilter;
	}

	public UserFilter getAutoFilter() {
		return autoFilter;
	}

	/**
	 * Null-safe: a missing filter counts as inactive.
	 */
	public boolean isAutoFilter() {
		if (getAutoFilter() != null && getAutoFilter().isActive())
			return true;
		return false;
	}

	public boolean isUserFilter() {
		if (getUserFilter() != null && getUserFilter().isActive())
			return true;
		return false;
	}

	/**
	 * Recreates the filter if it is null, and clears its criteria when it is turned off. It
	 * refreshes only when the active state actually flips, so calling setAutoFilter(true) twice
	 * refreshes once.
	 */
	public void setAutoFilter(boolean active) {
		if (this.getAutoFilter() == null)
			autoFilter = new UserFilter(null);
		boolean wasActive = autoFilter.isActive();
		getAutoFilter().setActive(active);
		if (active == false)
			getAutoFilter().clear();
		if (wasActive != active)
			refresh(false);
	}

	private ISelectionListener autoFilterListener;

	/**
	 * Any previously registered listener is removed from the page first, so at most one is
	 * attached at a time.
	 */
	public void setAutofilterSelectionListener(ISelectionListener listener) {
		if (autoFilterListener != null)
			removeAutofilterSelectionListener();
		autoFilterListener = listener;
		getSite().getPage().addSelectionListener(listener);
	}

	public void removeAutofilterSelectionListener() {
		if (autoFilterListener != null) {
			getSite().getPage().removeSelectionListener(autoFilterListener);
			autoFilterListener = null;
		}
	}
	/**
	 * The unchecked cast holds only while the list's rows are Offers.
	 */
	@SuppressWarnings("unchecked")
	public List<Offer> getSelectedOffers() {
		return (List<Offer>) getSelected();
	}

}
