/*
 * Workbench action that takes the customer selected in a customer list and applies it as the
 * active user filter of the property list and request list views, then refreshes both. The work
 * runs as a Job whose body moves back to the UI thread with syncExec, since the viewer selection
 * and workbench pages must be read on the display thread. Both entry points, run() and the
 * delegate's run(IAction), take the same path.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class FilterCustomerOffersAction extends Action implements IWorkbenchWindowActionDelegate {
	/**
	 * Source of the selection; it is set only through the constructor, and run reads its viewer.
	 */
	private CustomerListView view = null;
	/**
	 * Label the progress monitor shows while the filter is applied.
	 */
	private String taskName = "Odświeżanie listy";
	
	public FilterCustomerOffersAction(CustomerListView view) {
		super();
		setId("agencja3000.customerOffers");
		setActionDefinitionId("agencja3000.customerOffers");
		setText("Oferty i poszukujący kontrahenta");
		setDescription("Pokaż oferty i poszukujących kontrahenta w wybranym typie nieruchomości");
		this.view = view;
	}
	
	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
	public void run() {
		Job refresh = new Job("Odświeżanie listy ofert i poszukujących") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(getTaskName(), IProgressMonitor.UNKNOWN);
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						Customer customer = null;
						// Only the first selected element counts; if it is not a Customer,
						// customer stays null and the filter is built with a null value.
						IStructuredSelection selection = (IStructuredSelection)view.getViewer().getSelection();
						if(selection.getFirstElement() instanceof Customer) {
							customer = (Customer)selection.getFirstElement();
						}
						
						Filter filter = new Filter();
						filter.set(Criteria.eq("customer", customer));
						
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						// Each target view is looked up with getView(false), which does not create
						// it, so views that are not open are skipped rather than opened.
						IViewReference ivr = page.findViewReference("com.seldafen.agencja3000.property.list");
						if(ivr != null && ivr.getView(false) instanceof PropertyListView) {
							PropertyListView plv = (PropertyListView)ivr.getView(false);
							// The user filter is cleared before the customer criterion is copied
							// in, so earlier user criteria are not combined with it.
							plv.getUserFilter().clear();
							plv.getUserFilter().addFrom(filter);
							plv.getUserFilter().setActive(true);
							plv.refresh(false);
						}

						ivr = page.findViewReference("com.seldafen.agencja3000.request.list");
						if(ivr != null && ivr.getView(false) instanceof RequestListView) {
							RequestListView rlv = (RequestListView)ivr.getView(false);
							rlv.getUserFilter().clear();
							rlv.getUserFilter().addFrom(filter);
							rlv.getUserFilter().setActive(true);
							rlv.refresh(false);
						}
					}
				});
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// The progress dialog is attached before scheduling so it can follow the job from its
		// start.
		refresh.setPriority(Job.LONG);
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}

	public void init(IWorkbenchWindow window) {}
	public void dispose() {}
	public void run(IAction action) {
		run();
	}
	public void selectionChanged(IAction action, ISelection selection) {}
	
}
