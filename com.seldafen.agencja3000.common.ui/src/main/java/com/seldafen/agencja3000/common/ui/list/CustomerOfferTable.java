/*
 * Shows the offers linked to one customer in a checkbox table inside a form section of an editor,
 * and leaves the columns, the loading and the add, open and remove actions to subclasses. create()
 * builds the section, an optional toolbar, the viewer with its listeners and row colours, the
 * subclass columns, the column selector and the popup menu, then calls refresh(). startRefresh()
 * and finishRefresh() are the two ends of a refresh. Both run on the UI thread through syncExec,
 * so a worker such as refreshThread can call them, and finishRefresh() shows whatever list
 * setHeaders() stored last. Property and request events from the platform trigger refresh() until
 * dispose() unregisters the table, and in offline mode neither toolbar nor popup menu is built.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.RowStyleAdapter;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Section;

public abstract class CustomerOfferTable implements IPlatformEventListener {

	/**
	 * Source of the form toolkit that create() uses to build the section and adapt the toolbar.
	 */
	private IEditorView editor;
	private Composite parent;
	private Composite client;
	private Customer customer;
	private String listTitle;
	private MTableViewer viewer;
	private ICurrencyManager cms;
	/**
	 * Offers shown by finishRefresh(). This is null until setHeaders() is called, and
	 * finishRefresh() reads its size, so it must be set first.
	 */
	private List<Offer> listHeaders;
	private Section dataSection;
	private ToolBar toolbar;
	/**
	 * Last offer seen by the post-selection listener. A selection that is empty or holds something
	 * other than an Offer leaves it unchanged.
	 */
	private Offer selectedOffer;
	
	private String addLabel;
	private String openLabel;
	private String removeLabel;
	
	private Image addImage;
	private Image openImage;
	
	/**
	 * Created in create() after the columns are bound, and opened from both the toolbar and the
	 * popup menu.
	 */
	protected MColumnSelector columnSelector;
	private String tableID;
	
	/**
	 * Not started in this class; dispose() interrupts it if a subclass has stored a live thread in
	 * it.
	 */
	protected Thread refreshThread;

	/** Held by a running refresh, so the refreshes of one table run one after another. */
	protected final Object refreshLock = new Object();
	
	/**
	 * Registers for platform events at once, so onPlatformEvent() and with it refresh() can run
	 * before create() has built the viewer. dispose() is the only place that unregisters.
	 */
	public CustomerOfferTable(IEditorView editor, Composite parent, Customer customer, String tableID) {
		super();
		this.editor = editor;
		this.parent = parent;
		this.customer = customer;
		this.cms = Platform5000UI.getDefault().getCurrencyManagerService();
		this.tableID = tableID;
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}

	/**
	 * Call once, after setListTitle() and the label and image setters, because the section title,
	 * tooltips and item images are read here and never read again.
	 */
	public void create() {
		parent.setLayout(new GridLayout(1,false));
		
		dataSection = editor.getToolkit().createFormSection(parent, getListTitle(), 1, false, false);
		dataSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		client = (Composite)dataSection.getClient();
		
		// Offline there is no toolbar, so getToolbar() returns null, and fillToolbar() and
		// createPopupMenu() return early.
		if(!Platform5000UI.getDefault().isOffline()) {
			toolbar = new ToolBar(client, SWT.FLAT);
			editor.getToolkit().adapt(toolbar);
		}
		
		// SWT.CHECK gives every row a checkbox, and getSelectedOffers() reads the checked rows.
		viewer = new MTableViewer(client, SWT.CHECK | SWT.FLAT);
		// The minimum width is the parent's width at this moment and the minimum height is 100
		// pixels; later resizes of the parent do not change these minimums.
		viewer.getTable().setLayoutData(GridDataFactory.fillDefaults().minSize(parent.getBounds().width, 100).grab(true, true).create());
		// An empty list as input keeps the viewer usable until the first finishRefresh() supplies
		// real rows.
		viewer.setInput(new ArrayList<Offer>());

		// Uses post-selection events, so both the platform-wide selected offer and selectedOffer
		// follow the highlighted row once the selection has settled.
		viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if(event.getSelection() instanceof StructuredSelection) {
					StructuredSelection selection = (StructuredSelection) event.getSelection();
					if(selection.getFirstElement() instanceof Offer) {
						Offer offer = (Offer) selection.getFirstElement();
						Platform5000UI.getDefault().setSelectedOffer(offer);
						setSelectedOffer(offer);
					}
				}
			}
		});
		 
		// Opens an editor only for Property or Request rows; any other element, or an empty
		// selection, does nothing.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if(selection.getFirstElement() instanceof Property) {
					new PropertyOpenAction((Property) selection.getFirstElement()).run();
				} else if(selection.getFirstElement() instanceof Request) {
					new RequestOpenAction((Request) selection.getFirstElement()).run();
				}		
			}
		});

		viewer.setRowStyleProvider(new RowStyleAdapter() {
			@Override
			public Color getBackground(Object element, int column) {
				return null;
			}
			
			// Archived offers are grey, or red once their archive alarm has passed. For example,
			// an alarm set to yesterday gives red, while an alarm for tomorrow or no alarm gives
			// grey. Rows that are not archived keep the adapter's default colour.
			@Override
			public Color getForeground(Object element, int column) {
				if(element instanceof Offer) {
					Offer offer = (Offer) element;
					if(offer.isArchived()) {
						if(offer.getArchivedAlarm() != null && offer.getArchivedAlarm().before(new Date())) {
							return ConvertColor.parse("255,0,0");
						} else {
							return ConvertColor.parse("150,150,150");
						}
					}
				}
				return super.getForeground(element, column);
			}
		});

		// Columns must exist before the column selector is attached to the table, and refresh()
		// comes last because it fills the widgets built above.
		bindColumns(viewer);
		
		columnSelector = new MColumnSelector(tableID);
		
		columnSelector.setTable(getViewer().getTable());
		
		fillToolbar();
		createPopupMenu();
		
		refresh();
		
	}
	
	protected abstract String getListTitle(int count);
	protected abstract void bindColumns(MTableViewer viewer);
	
	private void fillToolbar() {
		
		if(Platform5000UI.getDefault().isOffline()) {
			return;
		}
		
		// Each toolbar button only forwards to the matching abstract action, to refresh() or to
		// the column selector. The tooltips come from the label setters.
		ToolItem addItem = new ToolItem(getToolbar(), SWT.FLAT | SWT.BORDER);
		addItem.setToolTipText(getAddLabel());
		addItem.setImage(getAddImage());
		addItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CustomerOfferTable.this.performAdd();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		ToolItem openItem = new ToolItem(getToolbar(), SWT.FLAT | SWT.BORDER);
		openItem.setToolTipText(getOpenLabel());
		openItem.setImage(getOpenImage());
		openItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CustomerOfferTable.this.performOpen();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		ToolItem deleteItem = new ToolItem(getToolbar(), SWT.FLAT | SWT.BORDER);
		deleteItem.setToolTipText(getRemoveLabel());
		deleteItem.setImage(Platform5000UI.createImage(getToolbar(), "images/delete.png"));
		deleteItem.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CustomerOfferTable.this.performRemove();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Separates add, open and remove from the refresh and column buttons.
		new ToolItem(getToolbar(), SWT.SEPARATOR);

		ToolItem refreshTable = new ToolItem(getToolbar(), SWT.FLAT | SWT.BORDER);
		refreshTable.setToolTipText("Odśwież");
		refreshTable.setImage(Platform5000UI.createImage(getToolbar(), "images/refresh.png"));
		refreshTable.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CustomerOfferTable.this.refresh();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		ToolItem columnSelectorItem = new ToolItem(getToolbar(), SWT.FLAT | SWT.BORDER);
		columnSelectorItem.setToolTipText("Wybierz kolumny");
		columnSelectorItem.setImage(Platform5000UI.createImage(getToolbar(), "images/select_columns.png"));

		columnSelectorItem.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				columnSelector.select();
			}
		});
	}
	
	/**
	 * Mirrors the toolbar as a right-click menu on the table, but with fixed labels instead of the
	 * configurable ones. Only the add and open icons come from the setters.
	 */
	private void createPopupMenu() {
		
		if(Platform5000UI.getDefault().isOffline()) {
			return;
		}
		
		Menu tablePopup = new Menu(getViewer().getTable());
		getViewer().getTable().setMenu(tablePopup);
		
		MenuItem addMenuItem = new MenuItem(tablePopup, SWT.NONE);
		addMenuItem.setText("Dodaj");
		addMenuItem.setImage(getAddImage());
		addMenuItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				CustomerOfferTable.this.performAdd();
			}
		});
		
		MenuItem openMenuItem = new MenuItem(tablePopup, SWT.NONE);
		openMenuItem.setText("Otwórz");
		openMenuItem.setImage(getOpenImage());
		openMenuItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				CustomerOfferTable.this.performOpen();
			}
		});
		
		MenuItem removeMenuItem = new MenuItem(tablePopup, SWT.NONE);
		removeMenuItem.setText("Usuń");
		removeMenuItem.setImage(Platform5000UI.createImage(getViewer().getTable(), "images/delete.png"));
		removeMenuItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				CustomerOfferTable.this.performRemove();
			}
		});
		
		new MenuItem(tablePopup, SWT.SEPARATOR);
		
		MenuItem refreshMenuItem = new MenuItem(tablePopup, SWT.NONE);
		refreshMenuItem.setText("Odśwież");
		refreshMenuItem.setImage(Platform5000UI.createImage(getViewer().getTable(), "images/refresh.png"));
		refreshMenuItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				CustomerOfferTable.this.refresh();
			}
		});
		
		new MenuItem(tablePopup, SWT.SEPARATOR);

		MenuItem columnsMenuItem = new MenuItem(tablePopup, SWT.NONE);
		columnsMenuItem.setText("Kolumny");
		columnsMenuItem.setImage(Platform5000UI.createImage(getViewer().getTable(), "images/select_columns.png"));
		columnsMenuItem.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				columnSelector.select();
			}
		});

	}
	
	protected abstract void performAdd();
	protected abstract void performOpen();
	protected abstract void performRemove();
	protected abstract void refresh();

	public MTableViewer getViewer() {
		return viewer;
	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * layout() makes the section re-measure its header after the text changes length.
	 */
	private void updateSectionLabel(String label) {
		dataSection.setText(label);
		dataSection.layout();
	}

	/**
	 * Blocks the caller until the UI thread has shown the message as the section title and emptied
	 * the table. If the editor was closed and the section disposed, it does nothing.
	 */
	protected void startRefresh(String message) {
		
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run() {
				if(dataSection.isDisposed()) {
					return;
				}
				updateSectionLabel(message);
				getViewer().setInput(new ArrayList<Offer>());
			}
		});
		
	}
	
	/**
	 * Shows the stored headers with a title built from their count, for example getListTitle(3)
	 * for three offers, then highlights the first row if none is highlighted. Like startRefresh(),
	 * it blocks until done and skips a disposed section.
	 */
	protected void finishRefresh() {
		
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run() {
				if(dataSection.isDisposed()) {
					return;
				}
				updateSectionLabel(getListTitle(getHeaders().size()));
				getViewer().setInput(getHeaders());
				setDefaultSelection();
			}
		});
		
	}

	/**
	 * Acts only when no row is highlighted and the table has rows.
	 */
	protected void setDefaultSelection() {
		
		if(getViewer().getTable().getSelectionIndex() == -1 && getViewer().getTable().getItemCount() > 0) {
			getViewer().getTable().setSelection(0);
			// Setting the table widget's selection sends no viewer event, so the viewer's own
			// selection is set back onto it. This notifies its listeners, including the
			// post-selection one that updates selectedOffer.
			getViewer().setSelection(getViewer().getSelection());
		}
		
	}
	
	protected String getListTitle() {
		return listTitle;
	}

	protected void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}
	
	protected Offer getSelectedOffer() {
		return selectedOffer;
	}

	protected void setSelectedOffer(Offer selectedOffer) {
		this.selectedOffer = selectedOffer;
	}

	protected List<Offer> getHeaders() {
		return listHeaders;
	}

	protected void setHeaders(List<Offer> listHeaders) {
		this.listHeaders = listHeaders;
	}
	
	protected ToolBar getToolbar() {
		return toolbar;
	}

	protected ICurrencyManager getCurrencyManager() {
		return cms;
	}
	
	// Checked offers with the highlighted one moved to the front;
	// only the highlighted offer if it is not among the checked ones.
	public List<Offer> getSelectedOffers() {
		
		// Examples: checked A, B, C with C highlighted gives C, B, A, because C swaps with the
		// first entry rather than shifting the others. D highlighted but unchecked gives only D.
		// With nothing highlighted, the result is the checked offers in the order the viewer
		// returns them, and with nothing checked or highlighted it is an empty list.
		List<Offer> offers = new ArrayList<Offer>();
		Offer highlightedOffer = null;
		boolean takeSelected = false;
		
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		if(selection.getFirstElement() instanceof Offer) {
			highlightedOffer = (Offer) selection.getFirstElement();
		}
		
		for(Object element : getViewer().getCheckedElements()) {
			// Every checked element is cast to Offer, so the viewer input must hold only offers.
			offers.add((Offer) element);
			// Membership is tested by id, while indexOf below uses equals. If indexOf finds no
			// match it returns -1 and the order is left as it is.
			if(highlightedOffer != null && ((Offer)element).getId() == highlightedOffer.getId()) {
				takeSelected = true;
			}
		}
		
		if(takeSelected && highlightedOffer != null) {
			int highlightedIndex = offers.indexOf(highlightedOffer);
			if(highlightedIndex > 0) {
				Offer first = offers.get(0);
				offers.set(0, highlightedOffer);
				offers.set(highlightedIndex, first);
			}
		}
		
		if(!takeSelected && highlightedOffer != null) {
			offers = new ArrayList<Offer>();
			offers.add(highlightedOffer);
		}
		
		return offers;
		
	}
	
	/**
	 * Unregisters the listener and asks a running refresh thread to stop by interrupting it,
	 * without waiting for the thread to end.
	 */
	public void dispose() {
		Platform5000UI.getDefault().removePlatformEventListener(this);
		if(refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
	}

	/**
	 * The images and labels below are read only when create() builds the toolbar and menu, so set
	 * them first.
	 */
	public Image getAddImage() {
		return addImage;
	}

	public void setAddImage(Image addImage) {
		this.addImage = addImage;
	}

	public String getAddLabel() {
		return addLabel;
	}

	public void setAddLabel(String addLabel) {
		this.addLabel = addLabel;
	}

	public String getRemoveLabel() {
		return removeLabel;
	}

	public void setRemoveLabel(String removeLabel) {
		this.removeLabel = removeLabel;
	}

	public Image getOpenImage() {
		return openImage;
	}

	public void setOpenImage(Image openImage) {
		this.openImage = openImage;
	}

	public String getOpenLabel() {
		return openLabel;
	}

	public void setOpenLabel(String openLabel) {
		this.openLabel = openLabel;
	}
	

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		// Every property or request event refreshes this table, whichever customer it concerns;
		// other event types are ignored.
		if(event instanceof PropertyEvent || event instanceof RequestEvent) {
			refresh();
		}
	}
	
}
