/*
 * Opens an offer, either through the common property open action or in the offer bank's imported
 * property view. run() resolves a local property: imported offers are looked up in the property
 * DAO by source, agency login and original id, and plain properties unknown to the offer bank are
 * used as they are. If nothing is resolved, run() stores the active page and runs this object
 * under a busy cursor, and run(IProgressMonitor) opens the imported property view on the UI
 * thread.
 */
package com.seldafen.platform3000.offerbank.ui.actions;

import com.seldafen.agencja3000.common.ui.actions.PropertyAction;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyView;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class PropertyOpenAction extends PropertyAction implements IRunnableWithProgress {
	
	/**
	 * Active workbench page, captured in run() before busyCursorWhile. run(IProgressMonitor) reads
	 * it, so it must be set first.
	 */
	private IWorkbenchPage page;
	
	public  PropertyOpenAction()  {
		setEnabled(false);
		setId("agencja3000.quickOpen");
		setText("Otw\u00f3rz zaimportowan\u0105 ofert\u0119");
		setDescription("Otw\u00f3rz szczeg\u00f3\u0142y oferty, kt\u00f3ra zosta\u0142a ju\u017c zaimportowana");
		setActionDefinitionId("agencja3000.quickOpen");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/house.png"));
	}
	
	@Override
	public void run() {
		Property p = null;
		try {
			if (getProperty() instanceof ImportedProperty && OfferBank.getInstance().isImported(getProperty())) {
				p = Platform5000UI.getDefault().getPropertyDAO().getByOryginalId(getProperty().getOfferSource(), getProperty().getSourceAgencyLogin(), getProperty().getOryginalId());
			}
			// Repeats the DAO lookup when the first branch found nothing, which also covers plain
			// properties that the offer bank reports as imported.
			if (p == null && OfferBank.getInstance().isImported(getProperty())) {
				p = Platform5000UI.getDefault().getPropertyDAO().getByOryginalId(getProperty().getOfferSource(), getProperty().getSourceAgencyLogin(), getProperty().getOryginalId());
			}
			// An ImportedProperty that is not imported leaves p null, so it opens in the offer
			// bank view below.
			if (!(getProperty() instanceof ImportedProperty) && !OfferBank.getInstance().isImported(getProperty())) {
				p = getProperty();
			}
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		if (p != null) {
			new com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction(p).run();
		} else {
			try {
				page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IProgressService service = PlatformUI.getWorkbench().getProgressService();
				service.busyCursorWhile(this);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run(IProgressMonitor monitor) 
			throws InvocationTargetException, InterruptedException {
		if (getProperty() == null) { return; }
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					// The original id is the secondary view id, so each offer gets its own view
					// instance. VIEW_CREATE creates the view without making it visible, hence the
					// explicit bringToTop and setFocus.
					IViewPart part = page.showView("com.seldafen.offerbank.property.view", ""+getProperty().getOryginalId(), IWorkbenchPage.VIEW_CREATE);
					ImportedPropertyView view = (ImportedPropertyView)part;
					view.setProperty(getProperty());
					page.bringToTop(part);
					part.setFocus();
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
