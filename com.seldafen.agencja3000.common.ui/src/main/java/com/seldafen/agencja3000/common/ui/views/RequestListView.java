/*
 * Shows the requests that match the chosen offer type as a table, loaded off the UI thread and
 * narrowed by filters, archive mode and read permission. fillToolbar creates the four request
 * actions, and both fillContextMenu and the selection listener use those fields, so they rely on
 * fillToolbar having run first. Selecting a row points the open, edit and delete actions at it,
 * and double-clicking runs the open action. refresh starts a thread that runs refreshPart, which
 * builds one combined filter, fetches from the RequestDAO, drops unreadable entries and hands the
 * list and both title texts to finishListRefresh.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.actions.RequestCreateAction;
import com.seldafen.agencja3000.common.ui.actions.RequestDeleteAction;
import com.seldafen.agencja3000.common.ui.actions.RequestEditAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.RequestDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Widok listy Poszukujacych
 * 
 */
public class RequestListView extends OfferListView implements IAutoFilterList {

	/**
	 * Identyfikator widoku.
	 */
	public final static String ID = "com.seldafen.agencja3000.request.list";

	private final Log log = LogFactory.getLog(getClass());

	private RequestCreateAction requestCreateAction;
	private RequestOpenAction requestOpenAction;
	private RequestDeleteAction requestDeleteAction;
	private RequestEditAction requestEditAction;

	private Thread refreshThread;

	@Override
	protected void createFormControls(Composite body) {
		super.createFormControls(body);

		getViewer().getTable().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Runs with whatever request the selection listener last set, which is null when
				// the selection is not a Request.
				requestOpenAction.run();
			}
		});

		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// Only a Request selection points the actions at a request. Any other selection
					// clears them.
					if (selection.getFirstElement() instanceof Request) {
						Request r = (Request) selection.getFirstElement();
						requestOpenAction.setRequest(r);
						requestEditAction.setRequest(r);
						// Delete takes every selected offer rather than only the first, so it can
						// act on a multiple selection, while open and edit use the first element.
						List<Offer> selected = getSelectedOffers();
						if (selected != null) {
							requestDeleteAction.setRequests(selected.toArray(new Request[selected.size()]));
						} else {
							requestDeleteAction.setRequests(null);
						}
					} else {
						requestOpenAction.setRequest(null);
						requestEditAction.setRequest(null);
						requestDeleteAction.setRequests(null);
					}
				}
			}
		});
	}

	@Override
	protected void beforeSelectionChanged(OfferTypeSelection newSelection) {
		super.beforeSelectionChanged(newSelection);
		// Each new type selection replaces the user filter, so criteria from an earlier type do
		// not carry over.
		setUserFilter(new UserFilter(ID));

		getUserFilter().getAllTypes().add(newSelection.getType());
		getUserFilter().setSale(newSelection.isSale());
		getUserFilter().setRent(newSelection.isRent());
		// The fresh filter starts inactive, so refreshPart skips it and the titles show no filter
		// prefix until it is switched on.
		getUserFilter().setActive(false);
	}

	@Override
	public void dispose() {
		// Stops a running load so it cannot publish into a disposed view.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		super.dispose();
	}

	@Override
	public void clearcache() {
		RequestDAO dao = Platform5000UI.getDefault().getRequestDAO();
		dao.clearCache();
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		// A new refresh interrupts the previous one, whose result is then discarded, so only the
		// latest result reaches finishListRefresh.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = new Thread("requestListRefresh") {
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

		RequestDAO dao = Platform5000UI.getDefault().getRequestDAO();

		dao.getHeaders(force);

		try {
			Filter f = new OfferFilter();
			// The selection filter always applies, and at most one of the auto and user filters is
			// added, with an active auto filter taking precedence.
			f.addFrom(getSelectionFilter());

			if (getAutoFilter() != null && getAutoFilter().isActive()) {
				f.addFrom(getAutoFilter());
			} else if (getUserFilter() != null && getUserFilter().isActive()) {
				f.addFrom(getUserFilter());
			}

			// Takes the accept-null flag from the user preference key "filter.acceptnull" on each
			// refresh.
			f.setAcceptNull(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("filter.acceptnull"));

			log.debug("Stosowany filtr: " + f);

			List<Request> headers = new ArrayList<Request>();
			List<Request> list = new ArrayList<Request>();
			// ACTUAL shows current requests, ARCHIVE shows archived ones, and any other value
			// shows both lists joined.
			if (getArchiveList() == ACTUAL) {
				headers = dao.getHeaders(f);
				log.debug("Wyświetlam aktualnych poszukujących ");
			} else if (getArchiveList() == ARCHIVE) {
				headers = dao.getArchived(f);
				log.debug("Wyświetlam archiwalnych poszukujących ");
			} else {
				headers = dao.getHeaders(f);
				headers.addAll(dao.getArchived(f));
				log.debug("Wyświetlam wszystkich poszukujących (aktualni i archiwalni)");
			}

			// Keeps only entries the user may read, so 10 fetched headers with 3 readable ones
			// give a 3-row table whose titles report 3.
			for (Request r : headers) {
				if (Platform5000UI.can(ActivityList.REQUEST_READ, r))
					list.add(r);
			}

			// Only the interrupt flag is checked, after all fetching is done, so an interrupted
			// load still completes its DAO calls but publishes nothing.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			finishListRefresh(list, getFormText(list.size()), getPartName(list.size()), interactive);

		} catch (PlatformException e) {
			e.printStackTrace();
			// On failure a current refresh publishes an empty list with zero counts and then shows
			// the error, while an interrupted one shows nothing.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			finishListRefresh(new ArrayList<Request>(), getFormText(0), getPartName(0), interactive);
			showErrorMessage(e.getMessage(), e);
		}
	}

	private String getFormText(final int size) {
		// With no type selection the form text is empty, and the type name is never read.
		if (getSelection() == null) {
			return "";
		}
		// The title prefix favours the user filter, while refreshPart favours the auto filter, so
		// with both active the title says "Znalezieni" even though the auto filter was applied.
		String prefix = (getUserFilter().isActive() ? "Znalezieni poszukujący: "
				: getAutoFilter().isActive() ? "Dopasowani poszukujący: " : "");
		return prefix + (getSelection().isSale() ? "kupujący " : "")
				+ (getSelection().isRent() ? "wynajmujący " : "") + getSelection().getType().getName() + " (" + size
				+ " " + Plural.get(size, "poszukujący", "poszukujących", "poszukujących") + ")";
	}

	private String getPartName(final int size) {
		// For example, archive mode ARCHIVE with an active user filter gives "Lista archiwalnych
		// poszukujących (filtrowanie)".
		return "Lista " + (getArchiveList() == ACTUAL ? "aktualnych " : getArchiveList() == ARCHIVE ? "archiwalnych " : "wszystkich ") + "poszukujących " + (getUserFilter().isActive() ? "(filtrowanie)" : "");
	}

	@Override
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);

		requestCreateAction = new RequestCreateAction();
		registerAction(requestCreateAction);
		manager.appendToGroup("basic", requestCreateAction);
		requestOpenAction = new RequestOpenAction();
		registerAction(requestOpenAction);
		manager.appendToGroup("basic", requestOpenAction);
		// The edit action is registered but not added to the toolbar, and it appears only in the
		// context menu.
		requestEditAction = new RequestEditAction();
		registerAction(requestEditAction);
		requestDeleteAction = new RequestDeleteAction();
		registerAction(requestDeleteAction);
		manager.appendToGroup("basic", requestDeleteAction);
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);

		manager.appendToGroup("basic", requestCreateAction);
		manager.appendToGroup("basic", requestOpenAction);
		manager.appendToGroup("basic", requestEditAction);
		manager.appendToGroup("basic", requestDeleteAction);
	}

	public String getInitialAutoFilterSource() {
		// Names the property list view's ID as the initial auto-filter source.
		return "com.seldafen.agencja3000.property.list";
	}

}
