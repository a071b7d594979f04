/*
 * Shows a table inside a collapsible form section on the dashboard and fills it from background
 * refresh threads. Column layout is restored from the user preference store when the view opens.
 * It is saved when the view closes, and also whenever a column is resized or moved while the view
 * is active after a restore. A refresh thread supplied by the subclass loads the data.
 * startPartRefresh and finishPartRefresh hand its message and result to the UI thread, which
 * updates the table, the section title and its expanded state.
 */
package com.seldafen.agencja3000.dashboard.views.parts;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.AdvancedTableViewer;
import com.seldafen.platform3000.rcp.toolkit.table.ITableService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;

public abstract class DashboardListViewPart extends AbstractDashboardPart {

	private Section client;

	private AdvancedTableViewer viewer;
	private String viewerId = "";
	private int style = SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION;

	/**
	 * Set only by restoreListState; until then storeListState does nothing, so a default layout
	 * never overwrites the saved one.
	 */
	private boolean stateRestored = false;
	/**
	 * Gates the column listener: true only between an activation that follows a restore and the
	 * next deactivation or close.
	 */
	private boolean columnListenerActive = false;

	private DashboardRefreshThread refreshThread;
	
	@Override
	public void createClient(Composite parent) {
		client = getView().getToolkit().createFormSection(parent, getLabel(),
				1, true, false);
		client.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Collapsing or expanding changes the section height, so the whole form is laid
				// out again.
				getView().layoutForm();
			}
		});

		Composite clientBody = new Composite((Composite) client.getClient(),
				SWT.NONE);
		clientBody.setLayout(new GridLayout());
		clientBody.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Derived from the part id, so parts with distinct ids get distinct table ids.
		viewerId = getId() + ".table";
		viewer = new AdvancedTableViewer(viewerId, clientBody, style);
		viewer.getTable().setLayoutData(
				GridDataFactory.fillDefaults().hint(100, 50).grab(true, true)
						.create());
		viewer.addColumnsControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				if (isColumnListenerActive()) {
					try {
						storeListState();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void controlMoved(ControlEvent e) {
				if (isColumnListenerActive()) {
					try {
						storeListState();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		// Starts with an empty list so the table has input before the first refresh supplies data.
		viewer.setInput(new ArrayList<>());
	}

	protected boolean isColumnListenerActive() {
		return columnListenerActive;
	}

	protected void setColumnListenerActive(boolean columnListenerActive) {
		this.columnListenerActive = columnListenerActive;
	}

	protected boolean isStateRestored() {
		return stateRestored;
	}

	protected void setStateRestored(boolean stateRestored) {
		this.stateRestored = stateRestored;
	}

	@SuppressWarnings("unchecked")
	protected void storeListState() throws Exception {
		if (getView() == null || !isStateRestored()) {
			return;
		}

		ITableService ts = getView().getSite()
				.getService(ITableService.class);
		if (ts != null) {
			ts.saveViewerLayout(getViewer(), Platform5000UI.getDefault()
					.getUserPreferenceStore(), getId());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void restoreListState() {
		if (getView() == null) {
			return;
		}

		ITableService ts = getView().getSite()
				.getService(ITableService.class);
		if (ts != null) {
			ts.restoreViewerLayout(getViewer(), Platform5000UI.getDefault()
					.getUserPreferenceStore(), getId());
			// Only a restore done with the table service present enables saving.
			setStateRestored(true);
		}
	}

	@Override
	public void onViewActivated() {
		if (isStateRestored()) {
			setColumnListenerActive(true);
		}
	}

	@Override
	public void onViewDeactivated() {
		setColumnListenerActive(false);
	}

	@Override
	public void onViewOpened() {
		restoreListState();
	}

	@Override
	public void onViewClosed() {
		try {
			storeListState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared so that after reopening, a restore must happen before the listener or
		// storeListState saves anything again.
		setStateRestored(false);
		setColumnListenerActive(false);
	}
	
	public abstract DashboardRefreshThread createRefreshThread();
	
	/**
	 * Replaces any running refresh. A live thread is interrupted before a fresh one from
	 * createRefreshThread starts, and finishPartRefresh drops an interrupted thread's result.
	 */
	public void refresh(boolean force, boolean interactive) {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = createRefreshThread();
		refreshThread.setForce(force);
		refreshThread.setInteractive(interactive);
		refreshThread.start();		
	}	
	
	protected AdvancedTableViewer getViewer() {
		return viewer;
	}
	
	private void updateSection(String text, boolean expanded) {
		client.setText(text);
		client.setExpanded(expanded);
		client.layout();
	}
	
	protected void startPartRefresh(final String message, final boolean interactive) {
		// syncExec blocks the calling refresh thread until the UI thread has run the update, since
		// SWT widgets may only be touched on that thread.
		Display.getDefault().syncExec(new Runnable() {			
			@Override
			public void run() {
				// Non-interactive refreshes leave the section title and expansion unchanged.
				if (!interactive) {
					return;
				}
				
				if (Platform5000UI.getDefault().getUserPreferenceStore()
						.getBoolean("com.seldafen.rcp.dashboard.hide_empty_part")) {
					updateSection(message, false);
				} else {
					updateSection(message, true);
				}
			}
		});
	}
	
	protected void finishPartRefresh(final Object input, final String message, final boolean interactive) {
		// When run on a refresh thread that refresh or dispose has interrupted, the result is
		// discarded and the table keeps its input.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		Display.getDefault().syncExec(new Runnable() {			
			@Override
			public void run() {
				getViewer().setInput(input);
				if (!interactive) {
					return;
				}
				if (Platform5000UI.getDefault().getUserPreferenceStore()
						.getBoolean("com.seldafen.rcp.dashboard.hide_empty_part")) {
					// With hide_empty_part set, the section expands only for a non-empty List; an
					// empty list, null or any other type collapses it.
					updateSection(message, input != null && input instanceof List && ((List)input).size() > 0);
				} else {
					updateSection(message, true);
				}
			}
		});	
	}

	@Override
	public void setClientLayoutData(FormData fd) {
		client.setLayoutData(fd);
	}

	@Override
	public Composite getClient() {
		return client;
	}

	@Override
	public boolean isExpanded() {
		return client.isExpanded();
	}
	
	@Override
	public void dispose() {
		// The running refresh is interrupted, so its result is dropped, before the table and
		// section are disposed.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		viewer.getTable().dispose();
		// Fields are nulled after disposal, so later calls such as getClient return null.
		viewer = null;
		client.dispose();
		client = null;
		super.dispose();
	}

}
