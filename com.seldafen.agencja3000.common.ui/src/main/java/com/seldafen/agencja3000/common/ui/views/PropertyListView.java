/*
 * Lists property offers in a table, extending OfferListView. refresh runs refreshPart on a new
 * thread and interrupts the previous one. refreshPart combines the selection filter with either
 * the auto filter or the user filter, then loads current offers, archived offers or both from
 * PropertyDAO. It keeps only the offers the user may read and passes them to finishListRefresh
 * unless the thread was interrupted. When the archive exceeds a configured limit and no filter is
 * active, only that many recently archived offers are loaded and a warning bar offers to show all;
 * confirming sets forceConfirm and refreshes. Table selection feeds the open, edit and delete
 * actions, which the listeners and fillContextMenu expect fillToolbar to have created.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.actions.PropertyCreateAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyDeleteAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyEditAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class PropertyListView extends OfferListView implements IAutoFilterList {
	public static final String ID = "com.seldafen.agencja3000.property.list";

	private final Log log = LogFactory.getLog(this.getClass());
	private PropertyCreateAction propertyCreateAction;
	private PropertyOpenAction propertyOpenAction;
	private PropertyEditAction propertyEditAction;
	private PropertyDeleteAction propertyDeleteAction;

	/**
	 * The latest refresh worker; it is interrupted both by a newer refresh and by dispose.
	 */
	private Thread refreshThread;
	private Composite warning;
	private Label warningLabel;
	private Composite parent;
	/**
	 * Set by the warning's confirm button to lift the archive limit; it stays set until a refresh
	 * with force true clears it.
	 */
	private boolean forceConfirm = false;

	@Override
	protected void createFormControls(Composite body) {
		super.createFormControls(body);
		// Double-click opens the property that the selection listener last handed to
		// propertyOpenAction.
		getViewer().getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				propertyOpenAction.run();
			}
		});

		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!(event.getSelection() instanceof IStructuredSelection))
					return;
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection or a first element that is not a Property clears all three
				// actions; delete receives every selected offer, or null when getSelectedOffers
				// returns null.
				if (selection.getFirstElement() instanceof Property) {
					Property p = (Property) selection.getFirstElement();
					propertyOpenAction.setProperty(p);
					propertyEditAction.setProperty(p);
					List<Offer> selected = getSelectedOffers();
					if (selected != null)
						propertyDeleteAction.setProperties(selected.toArray(new Property[selected.size()]));
					else
						propertyDeleteAction.setProperties(null);
				} else {
					propertyOpenAction.setProperty(null);
					propertyEditAction.setProperty(null);
					propertyDeleteAction.setProperties(null);
				}
			}
		});
	}

	@Override
	protected void beforeSelectionChanged(OfferTypeSelection newSelection) {
		super.beforeSelectionChanged(newSelection);
		setUserFilter(new UserFilter(ID));
		getUserFilter().getAllTypes().add(newSelection.getType());
		getUserFilter().setSale(newSelection.isSale());
		getUserFilter().setRent(newSelection.isRent());
		getUserFilter().setActive(false);
	}

	@Override
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive())
			refreshThread.interrupt();
		super.dispose();
	}

	@Override
	public void clearcache() {
		PropertyDAO dao = Platform5000UI.getDefault().getPropertyDAO();
		dao.clearCache();
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		// A new refresh interrupts the older one, whose result is then discarded.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		// The work runs off the UI thread, so refreshPart must post any widget changes to the
		// display, as showWarningComposite does.
		refreshThread = new Thread("propertyListRefresh") {
			@Override
			public void run() {
				refreshPart(force, interactive);
			}
		};
		refreshThread.start();
	}

	@Override
	protected void refreshPart(boolean force, boolean interactive) {
		startListRefresh(interactive);

		PropertyDAO dao = Platform5000UI.getDefault().getPropertyDAO();
		dao.getHeaders(force);

		boolean isShowWarningLimit = false;
		// A forced refresh returns the list to the limited archive view.
		if(force)
			forceConfirm = false;

		try {
			Filter filter = new OfferFilter();
			filter.addFrom(getSelectionFilter());
			// The auto filter takes precedence; at most one of the two is merged into the
			// selection filter.
			if (getAutoFilter() != null && getAutoFilter().isActive())
				filter.addFrom(getAutoFilter());
			else if (getUserFilter() != null && getUserFilter().isActive())
				filter.addFrom(getUserFilter());
			filter.setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("filter.acceptnull"));

			log.debug("Stosowany filtr: " + filter);

			List<Property> headers = new ArrayList<Property>();
			List<Property> list = new ArrayList<Property>();
			String title = "";
			if (getArchiveList() == ACTUAL) {
				headers = dao.getHeaders(filter);
				log.debug("Wyświetlam aktualne oferty");
			} else if (getArchiveList() == ARCHIVE) {
				int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt(
						"com.seldafen.rcp.offer_filter_count");
				// The limit applies only when isAutoFilter and isUserFilter are false,
				// isArchiveOfferFilter holds and the user has not confirmed; e.g. with a limit of
				// 500 and 2000 matching archived offers, the last 500 are loaded and the warning
				// is shown, while with 300 matches the full filtered archive is loaded; sale and
				// rent flags are passed as true or null, never false.
				if(!isAutoFilter() && !isUserFilter() && isArchiveOfferFilter() && !forceConfirm &&
						count < dao.getArchivedCountByTypeTransaction(getUserFilter().getAllTypes(),
						getUserFilter().isSale() ? true : null, getUserFilter().isRent() ? true : null)){
					headers = dao.getLastArchived(count, getUserFilter().getAllTypes(),
							getUserFilter().isSale() ? true : null, getUserFilter().isRent() ? true : null);
					isShowWarningLimit = true;
				}else{
					headers = dao.getArchived(filter);
				}
				log.debug("Wyświetlam archiwalne oferty");
			} else {
				headers = dao.getHeaders(filter);
				int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt(
						"com.seldafen.rcp.offer_filter_count");
				List<Property> archived;
				// Same limit rule as in archive mode; here the archived rows are appended after
				// the current ones.
				if(!isAutoFilter() && !isUserFilter() && isArchiveOfferFilter() && !forceConfirm &&
						count < dao.getArchivedCountByTypeTransaction(getUserFilter().getAllTypes(),
						getUserFilter().isSale() ? true : null, getUserFilter().isRent() ? true : null)){
					archived = dao.getLastArchived(count, getUserFilter().getAllTypes(),
							getUserFilter().isSale() ? true : null, getUserFilter().isRent() ? true : null);
					isShowWarningLimit = true;
				}else{
					archived = dao.getArchived(filter);
				}
				headers.addAll(archived);
				log.debug("Wyświetlam wszystkie oferty (aktualne i archiwalne)");
			}

			// aby na liście ukazały się tylko 'zezwolone' oferty
			for (Property p : headers) {
				// Rows the user lacks PROPERTY_READ permission for are dropped before display.
				if (Platform5000UI.can(ActivityList.PROPERTY_READ, p))
					list.add(p);
			}

			// A superseded refresh discards its result here, after its DAO calls have already
			// finished.
			if (Thread.currentThread().isInterrupted())
				return;
			finishListRefresh(list, "".equals(title) ? getFormText(list.size()) : title, getPartName(list.size()), interactive);
			showWarningComposite(isShowWarningLimit);
		} catch (PlatformFilterException e) {
			e.printStackTrace();
			if (Thread.currentThread().isInterrupted())
				return;
			// On a filter error the list is emptied before the message is shown.
			finishListRefresh(new ArrayList<Property>(), getFormText(0), getPartName(0), interactive);
			showErrorMessage(e.getMessage(), e);
		}
	}

	/**
	 * With a user filter active the text begins "Znalezione oferty: ", otherwise with an auto
	 * filter active "Dopasowane oferty: ", followed by the selection and the count with the word
	 * form that Plural.get picks for the size.
	 */
	private String getFormText(int size) {
		if (getSelection() == null)
			return "Lista ofert";
		return (getUserFilter().isActive() ? "Znalezione oferty: " : (getAutoFilter().isActive() ? "Dopasowane oferty: "
				: "")) + getSelection() + " (" + size + " " + Plural.get(size, "oferta", "oferty", "ofert") + ")";
	}

	private String getPartName(int size) {
		// The word chosen depends on the archive mode, and the "(filtrowanie)" suffix depends only
		// on the user filter, not on the auto filter.
		return "Lista " + (getArchiveList() == ACTUAL ? "aktualnych " : (getArchiveList() == ARCHIVE ? "archiwalnych " : "wszystkich "))
				+ "ofert " + (getUserFilter().isActive() ? "(filtrowanie)" : "");
	}

	@Override
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);

		// The actions are created here and reused by fillContextMenu and the table listeners; the
		// edit action is registered but appears only in the context menu.
		propertyCreateAction = new PropertyCreateAction();
		registerAction(propertyCreateAction);
		manager.appendToGroup("basic", propertyCreateAction);

		propertyOpenAction = new PropertyOpenAction();
		registerAction(propertyOpenAction);
		manager.appendToGroup("basic", propertyOpenAction);

		propertyEditAction = new PropertyEditAction();
		registerAction(propertyEditAction);

		propertyDeleteAction = new PropertyDeleteAction();
		registerAction(propertyDeleteAction);
		manager.appendToGroup("basic", propertyDeleteAction);
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);

		manager.appendToGroup("basic", propertyCreateAction);
		manager.appendToGroup("basic", propertyOpenAction);
		manager.appendToGroup("basic", propertyEditAction);
		manager.appendToGroup("basic", propertyDeleteAction);
	}

	public boolean isArchiveOfferFilter() {
		// True only when the preference is enabled and the total archived count exceeds the
		// configured limit; e.g. with a limit of 500, an archive of 501 gives true and one of 500
		// gives false.
		if (Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.offer_filter") &&
				Platform5000UI.getDefault().getPropertyDAO().getArchivedCount() >
					Platform5000UI.getDefault().getUserPreferenceStore().getInt(
							"com.seldafen.rcp.offer_filter_count"))
			return true;
		return false;
	}

	@Override
	public void createWarnignComposite(Composite body) {
		warning = new Composite(body, SWT.NONE);
		warning.setLayout(new GridLayout(2, false));
		warning.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		warning.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		warning.setVisible(false);

		int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt(
				"com.seldafen.rcp.offer_filter_count");
		warningLabel = new Label(warning, SWT.LEFT);
		warningLabel.setText(String
				.format("Wyświetlane jest %s ostatnio przeniesionych do archiwum ofert", count));
		warningLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		FontData[] fontData = warningLabel.getFont().getFontData();
		// Only the first FontData entry is changed; the derived font is an SWT resource that this
		// code creates, so it is disposed together with the label.
		fontData[0].setHeight(11);
		fontData[0].setStyle(SWT.BOLD);
		final Font warningFont = new Font(Display.getDefault(), fontData);
		warningLabel.setFont(warningFont);
		warningLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				warningFont.dispose();
			}
		});
		warningLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		Button show = new Button(warning, SWT.PUSH);
		show.setText("Pokaż wszystkie");
		show.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent ev) {
				boolean flag = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
						"Pokaż wszystkie oferty archiwalne",
								"UWAGA: Lista ofert archiwalnych do wyświetlenia przekroczy limit określony w ustawieniach " +
								"programu. Pokazanie pełnej bazy może być czasochłonne. Czy nadał chcesz wyświetlić całe " +
								"archiwum w wybranej kategorii?\n\nPODPOWIEDŹ: Aby wyświetlić żądane oferty archiwalne, bez " +
										"uwzględnienia limitów filtra w ustawieniach, skorzystaj z wyszukiwarki ofert [F3]");
				// Refreshing with force false keeps forceConfirm set, so the following refresh
				// loads the whole archive.
				if(flag){
					forceConfirm = true;
					refresh(false, true);
				}

			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		this.parent = body;
	}

	@Override
	public void showWarningComposite(final boolean visible) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshWarningComposite();
				warning.setVisible(visible);
				if(visible)
					warning.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				else
					warning.setLayoutData(GridDataFactory.swtDefaults().exclude(!visible).create());

				// Relays out the parent so the bar appears or disappears; it relies on
				// createWarnignComposite having set parent and warning.
				parent.layout(true);
			}
		});
	}

	@Override
	public void refreshWarningComposite(){
		int count = Platform5000UI.getDefault().getUserPreferenceStore().getInt(
				"com.seldafen.rcp.offer_filter_count");
		warningLabel.setText(String
				.format("Wyświetlane jest %s ostatnio przeniesionych do archiwum ofert", count));
	}
}
