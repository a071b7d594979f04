/*
 * Opens a request in its edit view. run() on the UI thread stores the active page and hands this
 * object to busyCursorWhile, which runs run(IProgressMonitor) outside the UI thread. That method
 * loads the data, either fresh from the DAO after a read-permission check or, for unsaved
 * requests, the in-memory object. It then returns to the UI thread to show the view, pass it the
 * data and read-only flag, and record the request in history. page, part and fullRequestData are
 * shared between these threads, so run() must set page before the worker method uses it.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.agencja3000.common.ui.registry.LastOpenedHistory;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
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

public class RequestOpenAction extends RequestAction implements Runnable, IOpenAction, IRunnableWithProgress {
	
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Unikalne id akcji - powinno zgadzać się z configiem akcji
	 */
	public static final String ID = "agencja3000.open";
	
	/**
	 * Defaults to true so plain opening is view-only; subclasses such as the edit action clear it
	 * in their init.
	 */
	private boolean readOnly = true;
	
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	
	// PROPERTIES
	/**
	 * Referencja do strony edytora
	 */
	private IWorkbenchPage page = null;
	/**
	 * Referencja do otwieranego parta
	 */
	private IViewPart part = null;
	/**
	 * Obiekt pobrany z serwera
	 */
	private Request fullRequestData;

	
	/**
	 * Domyślny konstruktor
	 */
	public RequestOpenAction() {
		super();
		// init is overridable, so a subclass's init already runs here through dynamic dispatch.
		init();
	}

	/**
	 * Konstruktor z obiektem poszukującego
	 * @param request
	 */
	public RequestOpenAction(Request request) {
		super(request);
		init();
	}

	/**
	 * Konstruktor z identyfikatorem poszukującego
	 * @param requestId
	 */
	public RequestOpenAction(int requestId) {
		super();
		init();
		Request r = null;
		try {
			// A failed lookup is only printed; no request is then set, and init has left the
			// action disabled.
			r = Platform5000UI.getDefault().getRequestDAO().getById(requestId);
		} catch (PlatformException e) {
			e.printStackTrace();
		}
		if (r != null)			
			setRequest(r);
	}

	@Override
	public void run() {
		
		try {
			// The page is captured here, on the UI thread, because the worker method and its UI
			// runnable read it later.
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(this);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// Any exception thrown from run(IProgressMonitor) arrives wrapped here; the dialog
			// shows the wrapped exception.
			MessageDialog.openError(Display.getCurrent().getActiveShell(), "Błąd", "Błąd otwierania poszukującego: "+e.getTargetException()+"!");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Metoda wykonywana dla progress monitora
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		if(getRequest() == null)  {
			return;
		}
		
		monitor.beginTask("Otwieranie poszukującego", IProgressMonitor.UNKNOWN);
		try {
			// A positive id means a stored request, which is reloaded; an id of 0 or below uses
			// the object as it is.
			if (getRequest().getId() > 0) {
				// aktualizacja do najnowszych danych (na serwerze)
				if (!Platform5000UI.can(ActivityList.REQUEST_READ, getRequest())) {
					// The permission check comes before the fetch, so a request the user may not
					// read is never loaded or shown.
					throw new PlatformDataException("Brak uprawnień do poszukującego "+getRequest().getSecondaryId()+"!");
				}
				fullRequestData = Platform5000UI.getDefault().getRequestDAO().getById(getRequest().getId());
				if (fullRequestData == null)
					throw new PlatformDataException("Wybrany poszukujący nie został odnaleziony!");
				log.debug(fullRequestData);
			} else {
				// dla oferty z ID = 0 nie pobieramy danych z serwera i od razu ustawiamy fullData na request ustawiony
				// dla akcji w klasie
				fullRequestData = getRequest();
				log.debug("Nowa oferta "+getRequest().isSale()+" / "+getRequest().isRent());
			}
			
			// showView and the form setters must run on the UI thread; syncExec makes the worker
			// wait for them.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					try {						
						// The secondary id is the request id, so each stored request gets its own
						// view instance; VIEW_CREATE creates it without activating it, and
						// bringToTop with setFocus then shows it.
						part = page.showView("com.seldafen.agencja3000.request.edit", getRequest().getId()+"", IWorkbenchPage.VIEW_CREATE);
						
						((RequestEditForm)part).setRequest(fullRequestData);
						((RequestEditForm)part).setReadOnly(fullRequestData.isArchived() || isReadOnly());
						
						page.bringToTop(part);		
						part.setFocus();

						// History receives the request this action was given, not the reloaded
						// fullRequestData.
						LastOpenedHistory.getInstance().add(getRequest());
						
					} catch (PartInitException e) {
						e.printStackTrace();
						MessageDialog.openError(Display.getCurrent().getActiveShell(), "Błąd", "Błąd otwierania poszukującego: "+e.getMessage()+"!");
					}
				}
			});
		} catch (PlatformException ex) {
			
			log.warn("Błąd otwierania poszukującego - nie odnaleziona!"+ex.getMessage());
			final String message = ex.getMessage();
			// metoda działa poza wątkiem UI, więc Display.getCurrent() byłby tu null
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Błąd", "Błąd otwierania poszukującego: "+message);
				}
			});

		}
	}

	protected void init() {
		setId(ID);
		setActionDefinitionId(ID);
		setEnabled(false);
		setText("Otwórz poszukującego");
		setToolTipText("Wyświetl dane poszukującego");
		setDescription("Wyświetl dane poszukującego");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/request.png"));
	}

	@Override
	public void setData(Object object) {
		// Objects that are not a Request are ignored and leave the current request unchanged.
		if (!(object instanceof Request)) return;
		setRequest((Request)object);
	}
}
