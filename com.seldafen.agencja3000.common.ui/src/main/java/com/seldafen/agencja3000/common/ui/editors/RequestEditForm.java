/*
 * Form part that shows one Request, reloads it by id when it is set, and switches between
 * read-only and editing. Editing needs a lock from the lock manager. setReadOnly(false) takes or
 * steals that lock through setLock, which schedules two display timers: timerLockExtend offers
 * renewal after 50 minutes, and timerLockTimeout forces the form closed after 60 minutes. Renewing
 * cancels the pending timeout and calls setLock again. Saving and dispose clear allowNewLock,
 * which makes setLock and both timers do nothing. removeLock cancels both timers and releases the
 * lock, and it is also called from outside when the part closes.
 */
package com.seldafen.agencja3000.common.ui.editors;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ILockManager;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.RequestDAO;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RequestEditForm extends MultipleEditViewPart implements ISaveablePart2 {

    /**
     * Memento key under which saveState stores the request id and init reads it back.
     */
    public final static String TAG_REQUESTID = "RequestEditId";
    public final static String ID = "com.seldafen.agencja3000.request.edit";
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Current request: null until setRequest or a restore loads one, and cleared again in dispose.
     */
    private Request request = null;
    /**
     * Snapshot taken by cacheRestorableObject and put back by doRestoreObject.
     */
    private Request restorableRequest = null;

    // blokada
    private MessageDialog dialogLockAsk;
    /**
     * Every setLock call rebuilds both dialogs, so the timers always close and open the pair made
     * for the latest lock.
     */
    private MessageDialog dialogLockExpired;
    /**
     * Once false it stays false, because nothing in this class sets it back to true; after a save
     * or dispose no lock is taken or renewed.
     */
    private boolean allowNewLock = true;
    /**
     * True from a successful performSetLock until a successful performRemoveLock.
     */
    private boolean isLocked = false;
    /**
     * Set by the timeout timer and reset by a successful setLock; it stops a late yes answer from
     * renewing a lock that has already expired.
     */
    private boolean lockExpired = false;

    /**
     * Fires 50 minutes after a lock is set, which is 10 minutes before the timeout, to offer
     * renewal.
     */
    final Runnable timerLockExtend = new Runnable() {
        @Override
		public void run() {
            if(!isAllowNewLock()) {
                return;
            }
            // A negative delay cancels any pending run of this runnable.
            Display.getDefault().timerExec(-1, timerLockExtend);
            // Both dialogs are closed first so that only one lock dialog is on screen.
            dialogLockAsk.close();
            dialogLockExpired.close();
            // Index 0 is the yes button and the default is index 1, so Enter declines. The modal
            // dialog runs its own event loop, so the timeout timer can fire while it is open; the
            // lockExpired check catches that case.
            int result = dialogLockAsk.open();
            if (result == 0 && !lockExpired) {
                Display.getDefault().timerExec(-1, timerLockTimeout);
                // The timeout is cancelled first, and then setLock schedules both timers again, 50
                // and 60 minutes from now.
                setLock();
            }
        }
    };

    /**
     * Fires 60 minutes after a lock is set, unless a renewal cancelled it.
     */
    final Runnable timerLockTimeout = new Runnable() {
        @Override
		public void run() {
            if(!isAllowNewLock()) {
                return;
            }
            Display.getDefault().timerExec(-1, timerLockTimeout);
            setForceClose(true); // Wymuś zamknięcie
            lockExpired = true;
            dialogLockAsk.close();
            dialogLockExpired.close();
            // This dialog only informs the user; the lock is not released here, and isLocked stays
            // true.
            dialogLockExpired.open();
        }
    };
    // Koniec blokady


    /**
     * Return data object
     */
    @Override
    public Object getObject(Locale l) {
        return request;
    }

    /**
     * Request is matched by exact class and returned even when null. Every other class gives null
     * while no request is loaded. Customer also needs the exact class, but OfferFilter matches any
     * subclass and is answered with the request's first filter.
     */
    @Override
    public Object getObjectPart(Class partClass, Locale l) {
        if (Request.class.equals(partClass)) {
            return request;
        }
        if (request == null) {
            return null;
        }
        if (Customer.class.equals(partClass)) {
            return request.getCustomer();
        }
        if (OfferFilter.class.isAssignableFrom(partClass)) {
            return getRequest().getFirstFilter();
        }
        return null;
    }

    /**
     * @return the request
     */
    public Request getRequest() {
        return request;
    }

    /**
     * @param request
     *            the request to set
     */
    public void setRequest(Request request) {
        // A null argument is ignored and leaves the form as it was.
        if (request != null) {
            // Id 0 marks a request not yet stored, and it is used as given. Any other id is first
            // checked for read permission and then reloaded, so only the argument's id matters.
            if(request.getId() != 0) {
                try {
                    // exec throws AuthorizationException when reading is not allowed; the form
                    // then shows the error and closes itself.
                    Platform5000UI.exec(ActivityList.REQUEST_READ, request);
                } catch (AuthorizationException ex) {
                    new ErrorMessage(ex.getMessage()).showAssync();
                    close();
                    return;
                }
                try {
                    // The DAO copy replaces the caller's object. If the load fails, the error is
                    // shown, and the previous request and form contents stay.
                    this.request = Platform5000UI.getDefault().getRequestDAO().getById(request.getId());
                } catch (PlatformException ex) {
                    ex.printStackTrace();
                    new ErrorMessage("Błąd otwierania poszukującego: " + ex.getMessage()).showAssync();
                    return;
                }
            } else {
                this.request = request;
            }
            // The loaded request is published as the part's selection before the fields are
            // filled.
            getSelectionProvider().setSelection(new StructuredSelection(getRequest()));
            fillForm();
            updateFormTitle(request, isReadOnly());
        }
    }

    @Override
    public void fillForm() {
        // Nothing is done while no request is loaded, because the title needs the request's
        // secondary id.
        if (getRequest() != null) {
            super.fillForm();
            updateFormTitle(getRequest(), isReadOnly());
        }
    }

    private void updateFormTitle(Request r, boolean readOnly) {
        // The part tab shows the secondary id; the form header shows the text built by OfferTitle.
        setPartName("Poszukujący " + r.getSecondaryId());
        getForm().setText(new OfferTitle(r).toString());
        getForm().setImage(getTitleImage());
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     * @param parent
     */
    @Override
    protected void createFormControls(Composite parent) {
        super.createFormControls(parent);
        // Filtry
        IToolBarManager manager = getForm().getToolBarManager();
        manager.add(new Separator("basic"));
        manager.add(new Separator("filter"));
        manager.add(new Separator("additions"));
        manager.add(new Separator("list"));
        manager.update(false);
    }

    @Override
    public Boolean setReadOnly(boolean readOnly) {
        // ustawia pola i aktywuje/dezaktywuje sekcje
        if (getRequest() == null) {
            // Switching mode without a loaded request is treated as a programming error, not as a
            // user case.
            throw new RuntimeException("Brak danych poszukującego!");
        }
        // In offline mode a request to edit is turned into read-only after a warning, and the
        // method goes on down the read-only path.
        if (!readOnly && Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning (
                    Display.getDefault().getActiveShell(),
                    "Program pracuje w trybie awaryjnym",
                    "Edycja danych nie jest możliwa w trybie awaryjnym."
            );
            readOnly = true;
        }

        if (!readOnly) {
            // Jeśli Uzytkownik wybrał edycję i nie ma niezbednych praw do edycji to koniec form w trybie rezerw.
            if (!isLocked) {
                // A lock is only sought when none is held yet, so a second switch to edit keeps
                // the timers already running.
                try {
                    // There are three outcomes. If the request is free to edit, the lock is taken.
                    // If it is locked but the lock can be stolen, the user is asked and the lock
                    // is taken on yes. Otherwise a warning names the holder when known, and the
                    // mode is left unchanged.
                    if (!getLockManager().canEdit(getRequest())) {
                        // Jezeli przejecie blokady
                        if (getLockManager().canStealLock(getRequest())) {
                            Boolean removeLock = MessageDialog.openConfirm(
                                    Display.getDefault().getActiveShell(),
                                    "Poszukujący zablokowany",
                                    "Poszukujący jest zablokowany przez " + getLockManager().getLockedBy(getRequest()) + ".\nCzy chcesz edytować tego poszukującego?"
                                    );
                            if (removeLock == false) {
                                // Returning false tells the caller that the mode was not changed.
                                return false;
                            }
                            setLock();
                        } else {
                            MessageDialog.openWarning(
                                    Display.getDefault().getActiveShell(),
                                    "Poszukujący zablokowany",
                                    "Poszukujący jest zablokowany"
                                    + (getLockManager().getLockedBy(getRequest()) != null ? " przez "  + getLockManager().getLockedBy(getRequest()) : "")
                                    + "!"
                                    );
                            return false;
                        }
                    } else { // zabloka/zabezpieczenie
                        setLock();
                    }
                } catch (PlatformDataException ex) {
                    ex.printStackTrace();
                    new ErrorMessage("Błąd blokady poszukującego: " + ex.getMessage()).showAssync();
                    return false;
                }
                // setLock swallows its own failure, so isLocked is checked here. After a save,
                // allowNewLock is false and setLock does nothing; this check is then skipped, and
                // editing goes on without a lock.
                if (!isLocked && isAllowNewLock()) {
                    new ErrorMessage("Nie udało się zablokować poszukującego!").showAssync();
                    return false;
                }
            }
        }

        // Permission is checked after locking, so a lock just taken is released before the
        // refusal.
        if (!Platform5000UI.can(ActivityList.REQUEST_MODIFY, getRequest())
                && !readOnly) {
            removeLock();
            new ErrorMessage("Brak uprawnień do edycji poszukującego!").showAssync();
            return false; // nie mozna uaktywnic form
        }
        // Only this call makes the base class actually change the mode of the fields.
        super.setReadOnly(readOnly);
        return true;
    }

    @Override
    protected void doSaveObject() throws PlatformException {
        // Cleared before saving, whatever the outcome, so that from now on the timers and setLock
        // do nothing.
        allowNewLock = false;
        final RequestDAO dao = Platform5000UI.getDefault().getRequestDAO();
        // The lock is checked again at save time. If another user now holds it, nothing is written
        // and a warning is shown instead of an exception.
        if (getLockManager().canEdit(getRequest())) {
            dao.put(getRequest());
            // The list refresh is posted to the UI thread after put returns. It finds the request
            // list view without creating it, and refreshes it only if it is a ListViewPart.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
				public void run() {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    IViewReference ivr = page.findViewReference("com.seldafen.agencja3000.request.list");
                    if (ivr != null && ivr.getView(false) instanceof ListViewPart) {
                        ListViewPart lvp = (ListViewPart)ivr.getView(false);
                        lvp.refresh(false);
                    }
                }
            });
        } else {
            MessageDialog.openWarning(
                    Display.getDefault().getActiveShell(),
                    "Błąd zapisu", "Nie możesz zapisać danych, gdyż zostały zmienione przez innego użytkownika!");
        }
    }

    @Override
    protected void cacheRestorableObject() {
        // A clone is kept so that later edits to request do not change the snapshot.
        restorableRequest = (Request) request.clone();
    }

    @Override
    protected void doRestoreObject() {
        try {
            // The snapshot is written into the DAO cache first, and only if that succeeds does it
            // become current. On failure the error is printed and request is left as it is.
            Platform5000UI.getDefault().getRequestDAO().updateCacheData(restorableRequest, restorableRequest.getLocale(), restorableRequest.getId());
            request = restorableRequest;
        } catch (PlatformException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Point getFolderSize() {
        // Fixed size of 480 by 480 pixels.
        return new Point(480, 480);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        super.setFocus();
    }

    @Override
    public void dispose() {
        // Obsługa blokad.
        allowNewLock = false;
        // Order matters here. allowNewLock is cleared first so that a timer firing now does
        // nothing. removeLock runs before request is nulled, because it passes the request to the
        // lock manager.
        removeLock();
        request = null;
        restorableRequest = null;
        super.dispose();
    }

    /**
     * @return the lockManager
     */
    protected ILockManager getLockManager() {
        // Looked up on every call rather than stored.
        return Platform5000UI.getDefault().getLockManager();
    }


    @Override
    public void saveState(IMemento memento) {
        super.saveState(memento);
        // Without a request nothing is stored, so a restored empty form closes itself in init.
        if (memento != null && getRequest() != null) {
            memento.putInteger(TAG_REQUESTID, getRequest().getId());
        }
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        if (memento != null) {
            // odzyskiwanie sesji
            int id;
            try {
                // A missing key gives null; unboxing it throws, the outer catch handles that, and
                // the form closes.
                id = memento.getInteger(TAG_REQUESTID);
                if (id != 0) {
                    try {
                        super.setReadOnly(true); // restored like an opened form: read-only, edit only through Edytuj and its lock
                        // setRequest fetches the request by id a second time and checks read
                        // permission.
                        setRequest(Platform5000UI.getDefault().getRequestDAO().getById(id));
                    } catch (PlatformDataException ex) {
                        // zestaw nie istnieje w bazie danych?
                        // TODO: zdiagnozuj co zrobic?
                        log.warn("Brak poszukującego o id = " + id);
                        close();
                    }
                } else { // id == 0
                    close();
                }
            } catch (Exception e) {
                // Nie mam sesji dla danego widoku z dyrektywy biznesowej
                log.warn("Nieprawidłowe ID poszukującego");
                close();
            }
        }

    }

    /**
     * Utrzymanie / ustawianie  blokady
     */
    protected void setLock() {
        // After a save or dispose this returns at once and leaves isLocked unchanged.
        if(!isAllowNewLock()) {
            return;
        }
        // Both dialogs use the request's secondary id, so setLock must not run before a request is
        // loaded.
        dialogLockAsk = new MessageDialog(
                Display.getDefault().getActiveShell(),
                "Zbliża się koniec blokady", 
                null,
                "Zbliża się koniec blokady poszukującego " + getRequest().getSecondaryId() + ".\n" +
                "Jeśli nie przedłużysz blokady to za 10 minut poszukujący zostanie zamknięty.\n" +
                "Czy chcesz przedłużyć blokadę?",
                MessageDialog.QUESTION, new String[] { "&Tak", "&Nie" }, 1
                );

        dialogLockExpired = new MessageDialog(
                Display.getDefault().getActiveShell(),
                "Koniec blokady danych poszukującego", 
                null,
                "Blokada poszukującego dobiegła końca. Poszukujący " + getRequest().getSecondaryId() + " zostanie zamknięty.\n" +
                "Jeśli były jakieś zmiany to będzie można je zapisać.",
                MessageDialog.WARNING, new String[] { "&OK" }, 0
                );

        try {
            getLockManager().performSetLock(getRequest());
            // Renewal is offered after 50 minutes (3,000,000 ms) and the form is forced closed
            // after 60 minutes (3,600,000 ms), which gives the 10 minutes the question mentions.
            Display.getDefault().timerExec(1000 * 60 * 50, timerLockExtend);
            Display.getDefault().timerExec(1000 * 60 * 60, timerLockTimeout);
            isLocked = true;
            lockExpired = false;
        } catch (PlatformDataException ex) {
            // On failure both timers are cancelled and isLocked keeps its old value, which
            // setReadOnly then checks.
            Display.getDefault().timerExec(-1, timerLockExtend); // nie uaktualniamy blokady
            Display.getDefault().timerExec(-1, timerLockTimeout); // nie ustawiamy ponownie blokady
            ex.printStackTrace();
        }
    }

    public void removeLock() {
        // Does nothing unless a lock is held.
        if(!isLocked()) {
            return;
        }
        // The timers are cancelled before the release is attempted. A failed release therefore
        // still stops renewal prompts, while isLocked stays true.
        Display.getDefault().timerExec(-1, timerLockExtend);
        Display.getDefault().timerExec(-1, timerLockTimeout);
        try {
            getLockManager().performRemoveLock(getRequest());
            isLocked = false;
        } catch (PlatformDataException ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * LockCleanerListener reads this to decide whether to release the lock when the part closes.
	 */
	public boolean isLocked() {
		return isLocked;
	}

	public boolean isAllowNewLock() {
		return allowNewLock;
	}

}
