/*
 * Loads a property and shows it in the property edit view, read-only unless the flag is cleared.
 * run() stores the active page and runs the progress part of this class under a busy cursor. That
 * part checks the read permission, reloads an existing property from the DAO (with a lock when
 * writable) and forces read-only for archived records. Then, on the UI thread, it opens the edit
 * view keyed by the property id and records the property in the recent history. Load errors appear
 * in an error dialog posted to the UI thread.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.registry.LastOpenedHistory;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOpenAction;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PropertyOpenAction extends PropertyAction implements Runnable, IOpenAction, IRunnableWithProgress {

	public static final String ID = "agencja3000.open";
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Okre\u015Bla, czy formatka edycji zostanie otwarta tylko do odczytu. 
	 * Domy\u015Blnie true.
	 */
	private boolean readOnly = true;
	
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}	
	
	
	public PropertyOpenAction() {
		super();
		init();
	}

	public PropertyOpenAction(Property p) {
		super(p);
		init();
	}
	
	/**
	 * Loading happens at construction without a lock. If the load throws or finds nothing, no
	 * property is set and the action stays disabled from init().
	 */
	public PropertyOpenAction(int propertyId) {
		super();
		init();
		Property p = null;
		try {
			p = Platform5000UI.getDefault().getPropertyDAO().getById(propertyId);
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		if (p != null) {
			setProperty(p);
		}
	}
	
	protected void init() {
	    setId(ID);
		setActionDefinitionId(ID);
		
		// blokuj jak jest pusta lista w selection provider-ze
		setEnabled(false);
		
		setText("Otw\u00F3rz ofert\u0119");
		setToolTipText("Poka\u017c dane oferty");
		setDescription("Poka\u017c dane oferty");
		
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/house.png"));		
	}

	/**
	 * This is the IOpenAction entry point. Anything that is not a Property, null included, is
	 * ignored and the current property is kept.
	 */
	public void setData(Object object) {
		if (! (object instanceof Property)) {
			return;
		}
		setProperty((Property)object);
	}
	
	/**
	 * page is captured in run() on the UI thread because the runnable later uses it inside
	 * syncExec. part holds the view opened last.
	 */
	private IWorkbenchPage page = null;
	private IViewPart part = null;
	
	@Override
	public void run() {		
		try {
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// busyCursorWhile runs run(IProgressMonitor) on this same object in a separate thread,
			// which is why the UI work there goes through Display.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(this);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// mo\u017Ce otwiera\u0107 tylko wybran\u0105 ofert\u0119
		if (getProperty() == null)
			return;

		monitor.beginTask("Otwieranie oferty " + getProperty().getId(), IProgressMonitor.UNKNOWN);
		monitor.setTaskName("Otwieranie oferty");
		
		try {
			Property fullPropertyData;
			// A positive id means a stored property. An id of 0 or below counts as a new, unsaved
			// property, which is shown as it is, with no database read and no permission check.
			if (// istniej\u0105ca oferta 
				getProperty().getId() > 0 
				) 
			{
				if (!Platform5000UI.can(ActivityList.PROPERTY_READ, getProperty()))
					throw new PlatformDataException("Brak uprawnie\u0144 do odczytu oferty " + getProperty().getSecondaryId() + "!");
				// pobierz ofert\u0119 z bazy
				fullPropertyData = Platform5000UI.getDefault()
					.getPropertyDAO().getById(getProperty().getId(), !isReadOnly() /* lock dla nie readonly */);
				if (fullPropertyData == null)
					throw new PlatformDataException("Wybrana oferta nie zosta\u0142a odnaleziona!");
				log.debug(fullPropertyData);
				
			}
			else {
				fullPropertyData = getProperty();
				log.debug("Nowa oferta " + getProperty().isSale() + " / " + getProperty().isRent());
			}
			
			// Saving the requested mode lets the flag be restored after an archived property
			// forces read-only. That way the next run of the same action opens in the requested
			// mode again.
			final boolean requestedReadOnly = isReadOnly();
			// Archived offers always open read-only. The flag is restored once the view has
			// been opened.
			if (fullPropertyData.isArchived()) {
				setReadOnly(true);					
			}
			
			setProperty(fullPropertyData);
			
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					
						try {
							// VIEW_CREATE with the id as the secondary id gives one view instance
							// per property. VIEW_CREATE creates the view without activating it, so
							// bringToTop and setFocus follow.
							part = page.showView("com.seldafen.agencja3000.property.edit", "" + getProperty().getId(), IWorkbenchPage.VIEW_CREATE);
							PropertyEditForm pef = (PropertyEditForm) part;
							// The form receives the reloaded data and the mode in effect at this
							// point, which is read-only for an archived property.
							pef.setProperty(getProperty());
							pef.setReadOnly(isReadOnly());
							page.bringToTop(part);

							part.setFocus();
							
							// zapisz do historii w statusie
							LastOpenedHistory.getInstance().add(getProperty());
							
						} catch (PartInitException e) {
							MessageDialog.openError(Display.getCurrent().getActiveShell(), "b\u0142\u0105d", "B\u0142\u0105d otwierania oferty (" + e.getMessage() + ") !");
							e.printStackTrace();
						}
				}
			});
			
			
			
			// This line is reached only after syncExec returns, so the view has already taken the
			// forced value.
			setReadOnly(requestedReadOnly);
		} catch (PlatformDataException ex){
			log.warn("B\u0142\u0105d otwierania oferty - nie odnaleziona!" + ex.getMessage());
			final String message = ex.getMessage();
			// asyncExec lets the worker thread finish without waiting for the user to close the
			// dialog. The message is copied into a final local for the runnable.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "b\u0142\u0105d", "B\u0142\u0105d otwierania oferty (" + message + ")!");
				}
			});
		}

	}

}
