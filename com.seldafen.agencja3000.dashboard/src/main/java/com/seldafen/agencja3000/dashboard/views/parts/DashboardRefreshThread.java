/*
 * Base for a part's background refresh: run wraps the subclass's refreshPart with bookkeeping on
 * the dashboard view set through setView. Before loading, it raises the view's thread count and
 * updates the view. Afterwards, even if refreshPart throws, it lowers the count, removes itself
 * from the view's refresh queue and updates again.
 */
package com.seldafen.agencja3000.dashboard.views.parts;

import com.seldafen.agencja3000.dashboard.views.DashboardView;

public abstract class DashboardRefreshThread extends Thread {

	private DashboardView view;
	private boolean force = false;
	private boolean interactive = true;
	
	/**
	 * Defaults: no view, not forced, interactive.
	 */
	public DashboardRefreshThread(String name) {
		super(name);
		this.view = null;
		this.force = false;
	}

	@Override
	public final void run() {
		if (getView() != null) {
			getView().increaseThreadCount();
			getView().updateView();
		}

		try {
			refreshPart();
		} finally {
			// Reached whether refreshPart returns normally or throws, so the decrement and queue
			// removal always happen.
			if (getView() != null) {
				getView().decreaseThreadCount();
				getView().getRefreshQueue().remove(this);
				getView().updateView();
			}
		}
	}

	protected abstract void refreshPart();

	private DashboardView getView() {
		return view;
	}

	public void setView(DashboardView view) {
		this.view = view;
	}

	protected boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}	
}
