/*
 * Edits a single property offer in an Eclipse view part, tying the form's tabs to one Property and
 * a per-locale cache of parameter objects that the tabs edit and that a save writes back through
 * the property DAO. Switching to edit mode goes through setReadOnly, which checks offline mode,
 * import status, the remote edit lock and the modify permission in that order. While a lock is
 * held, two SWT timers built around setLock warn the user after 50 minutes and force the form
 * closed after 60, unless the user extends the lock. Saving or disposing clears allowNewLock,
 * after which neither timer nor setLock acts again. The offer id is kept in the workbench memento
 * so the view can reopen it read-only.
 */
package com.seldafen.agencja3000.common.ui.editors;

import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.agencja3000.common.ui.views.ISelectedOffersProvider;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ILockManager;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.utils.LocalizedCache;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Besides being an editable view, it reports the edited offer as the current selection to views
 * that ask an ISelectedOffersProvider.
 */
public class PropertyEditForm extends MultipleEditViewPart implements ISaveablePart2, ISelectedOffersProvider {

    /**
     * Memento key written by saveState and read back by init to reload the same offer.
     */
    public static final String TAG_PROPERTYID = "PropertyEditId";
    public static final String ID = "com.seldafen.agencja3000.property.edit";

    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Current offer shown by every tab; null before setProperty and after dispose.
     */
    private Property property = null;
    /**
     * Snapshot made by cacheRestorableObject and put back by doRestoreObject.
     */
    private Property restorableProperty = null;
    /**
     * Parameter objects keyed by locale and parameter class, filled lazily by getObjectPart so
     * each tab shares one instance per locale; doSaveObject saves every entry for the available
     * locales.
     */
    private LocalizedCache<Class, Object> parametrs = new LocalizedCache<Class, Object>();

    /**
     * Recreated on every setLock; both timer runnables dereference them, so no timer may fire
     * before the first setLock has run.
     */
    private MessageDialog dialogLockAsk, dialogLockExpired;

    /**
     * blokada tworzenia nowej blokady (po usunieciu od razu)
     */
    private boolean allowNewLock = true;

    /**
     * czy oferta jest zablokowana do edycji
     */
    private boolean isLocked = false;
    /**
     * Set by the timeout; an extend dialog still blocking in open() when the timeout closes it
     * must not renew the lock.
     */
    private boolean lockExpired = false;

    /**
     * Fires 50 minutes after a lock is set, while the timeout stays scheduled, so an unanswered
     * question still lets the form close at 60 minutes.
     */
    final Runnable timerLockExtend = new Runnable() {
        public void run() {
            if (!isAllowNewLock())
                return;
            Display.getDefault().timerExec(-1, timerLockExtend);

            // Any dialog left open from an earlier cycle is closed before the question is
            // reopened.
            dialogLockAsk.close();
            dialogLockExpired.close();

            int result = dialogLockAsk.open();
            // Button 0 is "&Tak" in the array built by setLock; cancelling the timeout first keeps
            // the old deadline from closing a form whose lock setLock has just renewed.
            if (result == 0 /* Tak */ && !lockExpired) {
                // przedluzenie blokady: anulowanie timera wygasniecia i ponowne ustawienie blokady
                Display.getDefault().timerExec(-1, timerLockTimeout);
                setLock();
            }
        }
    };

    /**
     * Runs at the 60-minute mark: it stops both timers, marks the form for forced close and shows
     * the expiry notice; the remote lock itself is not released here.
     */
    final Runnable timerLockTimeout = new Runnable() {
        public void run() {
            // After a save or dispose cleared allowNewLock, a late timer does nothing.
            if (!isAllowNewLock())
                return;
            Display.getDefault().timerExec(-1, timerLockExtend);
            Display.getDefault().timerExec(-1, timerLockTimeout);

            setForceClose(true);
            lockExpired = true;
            dialogLockAsk.close();
            dialogLockExpired.close();

            dialogLockExpired.open();
        }
    };

    /**
     * The locale is ignored; the same Property is returned for every language.
     */
    public Object getObject(Locale locale) {
        return property;
    }

    /**
     * Property and Customer bypass the cache; any other class must be a PropertyParametrs subtype.
     * On a cache miss a not-yet-saved offer (id 0) gets a fresh instance from the class's
     * no-argument constructor, while a stored offer loads its parameters from the DAO; either
     * result is cached for that locale.
     */
    public Object getObjectPart(Class clazz, Locale locale) {

        PropertyParametrs param = null;

        if (clazz.equals(Property.class))
            return property;
        else if (clazz.equals(Customer.class))
            return property.getCustomer();
        else if (!parametrs.containsKey(locale, clazz)) {
            // nowe parametry

            if (getProperty().getId() == 0) {
                try {
                    param = (PropertyParametrs)clazz.newInstance();
                    param.setOfferId(getProperty().getId());
                    param.setLocale(locale);
                    parametrs.put(locale, clazz, param);
                    return param;
                }
                catch (InstantiationException e) {
                    log.error("Błąd tworzenia parametrów oferty " + clazz + " / " + e.getMessage());
                }
                catch (IllegalAccessException e) {
                    log.error("Błąd tworzenia parametrów oferty " + clazz + " / " + e.getMessage());
                }
            }
            else {
                // istniejace parametry
                param =
                        (PropertyParametrs)Platform5000UI.getDefault().getPropertyDAO()
                                .getById(clazz, getProperty().getId(), locale);
                parametrs.put(locale, clazz, param);
                return param;
            }

            // Reached only when reflective creation failed; nothing is cached, so the next call
            // tries again.
            return null;
        }
        else {
            return parametrs.get(locale, clazz);
        }

    }

    public Property getProperty() {
        return property;
    }

    public PropertyParametrs getPropertyParametrs(Class clazz, Locale locale) {
        return (PropertyParametrs)getObjectPart(clazz, locale);
    }

    /**
     * The offer is always returned as a one-element list, since Property is an Offer.
     */
    public List<Offer> getSelectedOffers() {
        List<Offer> offers = new ArrayList<Offer>();
        offers.add(getProperty());
        return offers;
    }

    /**
     * A null argument is ignored. Without PROPERTY_READ the error is shown and the part closes
     * before any state changes; otherwise the offer becomes the selection and the form and title
     * are refreshed.
     */
    public void setProperty(Property property) {
        if (property != null) {
            try {
                Platform5000UI.exec(ActivityList.PROPERTY_READ, property);
            }
            catch (AuthorizationException e) {
                new ErrorMessage(e.getMessage()).showAssync();
                close();
                return;
            }

            this.property = property;
            getSelectionProvider().setSelection(new StructuredSelection(getProperty()));
            fillForm();
            updateFormTitle(getProperty(), true);
        }
    }

    /**
     * Only tabs implementing IPropertyEditPart receive the flags; each is laid out again so fields
     * for sale or rent can appear or disappear.
     */
    public void setSaleOrRentOnly(boolean sale, boolean rent) {
        for (IEditorTab tab : getFormTabs()) {
            if (tab instanceof IPropertyEditPart) {
                ((IPropertyEditPart)tab).setForRent(rent);
                ((IPropertyEditPart)tab).setForSale(sale);
                ((IPropertyEditPart)tab).forceLayout();
            }
        }
    }

    @Override
    public void fillForm() {
        // Without an offer the base form is not filled at all.
        if (getProperty() != null) {
            super.fillForm();
            updateFormTitle(getProperty(), isReadOnly());

            setSaleOrRentOnly(getProperty().isSale(), getProperty().isRent());
        }
    }

    /**
     * Builds the tab name from the first non-null of living, available and plot area (truncated by
     * intValue), preceded by the trimmed street name or else the location name; e.g. street
     * "Długa", living area 54.7, secondary id X gives "Długa, 54 m², Oferta X".
     */
    private void updateFormTitle(Property target, boolean readOnly) {
        String partName = "Oferta " + target.getSecondaryId();
        if (target.getLivingArea() != null) {
            partName = target.getLivingArea().intValue() + " m\u00B2, " + partName;
        }
        else if (target.getAvailableArea() != null) {
            partName = target.getAvailableArea().intValue() + " m\u00B2, " + partName;
        }
        else if (target.getPlotArea() != null) {
            partName = target.getPlotArea().intValue() + " m\u00B2, " + partName;
        }

        if (target.getStreet() != null && !"".equals(target.getStreet().getName().trim())) {
            partName = target.getStreet().getName().trim() + ", " + partName;
        }
        else if (target.getLocation() != null && !"".equals(target.getLocation().getDisplayName().trim())) {
            partName = target.getLocation().getDisplayName() + ", " + partName;
        }

        setPartName(partName);

        // The form header uses OfferTitle, so it can differ from the shorter tab name.
        getForm().setText(new OfferTitle(target).toString());
        getForm().setImage(getTitleImage());
    }

    @Override
    protected void createFormControls(Composite parent) {
        super.createFormControls(parent);

        // The named separators are group ids that toolbar contributions can be inserted at.
        IToolBarManager manager = getForm().getToolBarManager();

        manager.add(new Separator("basic"));
        manager.add(new Separator("filter"));
        manager.add(new Separator("additions"));
        manager.add(new Separator("list"));

        manager.update(false);

    }

    @Override
    public Boolean setReadOnly(boolean readOnly) {
        if (getProperty() == null) {
        	throw new RuntimeException("Brak danych oferty!");
        }
        // dostepny tylko gdy zalogopwoany
        if (!readOnly && Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
                    "Edycja danych nie jest możliwa w trybie awaryjnym.");
            readOnly = true;
        }

        if (!readOnly && !getProperty().isEditable()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Oferta z importu",
                    "Oferta nie może być edytowana.");
            readOnly = true;
        }

        // sprawdzenie czy nie ma juz aktywnej blokady
        if (!readOnly && !isLocked) {
            try {
                if (!getLockManager().canEdit(getProperty())) {
                    if (!getLockManager().canStealLock(getProperty())) {
                        MessageDialog.openWarning(
                                Display.getDefault().getActiveShell(),
                                "Oferta zablokowana",
                                "Oferta jest zablokowana"
                                        + (getLockManager().getLockedBy(getProperty()) != null ? " przez "
                                                + getLockManager().getLockedBy(getProperty()) : "") + "!");
                        return false;
                    }
                    else {
                        Boolean removeLock =
                                MessageDialog
                                        .openConfirm(Display.getDefault().getActiveShell(), "Oferta zablokowana",
                                                "Oferta jest zablokowana przez "
                                                        + getLockManager().getLockedBy(getProperty())
                                                        + ".\nCzy chcesz edytować tą ofertę?");
                        if (!removeLock)
                            return false;
                        else
                            setLock();
                    }
                }
                else
                    setLock();
            }
            catch (PlatformDataException e) {
                // A lock-manager failure is only printed; isLocked then stays false and the check
                // below refuses editing.
                e.printStackTrace();
            }
            // setLock reports no failure by itself, so isLocked is the only evidence that the lock
            // was obtained.
            if (!isLocked) {
                new ErrorMessage("Nie udało się zablokować oferty do edycji!").showAssync();
                return false;
            }
        }

        // sprawdzenie uprawnien do edycji oferty
        if (!Platform5000UI.can(ActivityList.PROPERTY_MODIFY, getProperty()) && !readOnly) {
            removeLock();
            new ErrorMessage("Brak uprawnień do edycji oferty!").showAssync();
            return false;
        }

        super.setReadOnly(readOnly);
        return true;
    }

    @Override
    protected void doSaveObject() throws PlatformException {
    	allowNewLock = false;
        PropertyDAO dao = Platform5000UI.getDefault().getPropertyDAO();
        // potwierdzenie
        if (getLockManager().canPut(getProperty())) {

            // jeszcze raz sprawdzenie
            if (!getProperty().isEditable()) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Oferta z importu",
                        "Oferta nie może być edytowana.");
                return;
            }

            List<PropertyParametrs> paramsArray = new ArrayList<PropertyParametrs>();

            for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) {
                Map<Class, Object> map = parametrs.getMap(locale);
                // Locales never requested through getObjectPart have no map and contribute
                // nothing.
                if (map == null)
                    continue;
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    paramsArray.add((PropertyParametrs)pairs.getValue());
                }
            }
            dao.put(paramsArray.toArray(new PropertyParametrs[paramsArray.size()]));
            dao.put(getProperty());

            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // odswiez listy
                    IViewPart part = getSite().getPage().findView("com.seldafen.agencja3000.property.list");
                    if (part != null && part instanceof PropertyListView)
                        ((PropertyListView)part).refresh(false);

                    part = getSite().getPage().findView("com.seldafen.agencja3000.customer.list");
                    if (part != null && part instanceof CustomerListView)
                        ((CustomerListView)part).refresh(false);
                }
            });
        }
        else {
            // wiadomosc, ze nie mozna zapisac
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Błąd zapisu",
                    "Nie możesz zapisać danych, gdyż zostały zmienione przez innego użytkownika!");
        }
    }

    @Override
    protected void cacheRestorableObject() {
        // A clone is kept, so later edits to the live property do not reach the snapshot.
        restorableProperty = (Property)property.clone();
    }

    @Override
    protected void doRestoreObject() {
        // The DAO cache gets the snapshot too, so other views reading the cache see the reverted
        // data; cached parameter objects in parametrs are left as they are.
        Platform5000UI.getDefault().getPropertyDAO().updateCacheData(restorableProperty, restorableProperty.getId());
        this.property = restorableProperty;

    }

    @Override
    protected Point getFolderSize() {
        return new Point(480, 960);
    }

    @Override
    public void setFocus() {
        super.setFocus();
    }

    @Override
    public void dispose() {
    	// allowNewLock is cleared before releasing the lock so a timer firing during teardown does
    	// nothing; removeLock needs the property, so the fields are nulled only afterwards.
    	allowNewLock = false;
        removeLock();

        property = null;
        restorableProperty = null;
        parametrs = null;
        super.dispose();
    }

    protected ILockManager getLockManager() {
        return Platform5000UI.getDefault().getLockManager();
    }

    @Override
    public void saveState(IMemento memento) {
        super.saveState(memento);

        // An unsaved offer stores id 0, which init treats as nothing to reopen and closes the
        // part.
        if (memento != null && getProperty() != null) {
            memento.putInteger(TAG_PROPERTYID, getProperty().getId());
        }
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        if (memento != null) {
            try {
                int id = memento.getInteger(TAG_PROPERTYID);
                if (id != 0) {
                    try {
                        super.setReadOnly(true); // restored like an opened form: read-only, edit only through Edytuj and its lock
                        setProperty(Platform5000UI.getDefault().getPropertyDAO().getById(id));
                    }
                    catch (PlatformDataException e) {
                        log.warn("Brak oferty o id = " + id);
                        close();
                    }
                }
                else {
                    close();
                }
            }
            catch (Exception e) {
                log.warn("Nieprawidłowe ID oferty");
                close();
            }
        }
    }

    /**
     * The dialogs are built before the lock call so the timers always find current ones. The
     * warning fires after 50*60*1000 = 3,000,000 ms and the timeout after 3,600,000 ms, the
     * 10-minute gap the warning text promises. On failure both timers are cancelled and isLocked
     * keeps its previous value.
     */
    public void setLock() {
    	if (!isAllowNewLock())
			return;

    	dialogLockAsk = new MessageDialog(Display.getDefault().getActiveShell(), "Zbliża się koniec blokady", null, "Zbliża się koniec blokady oferty "
                + getProperty().getSecondaryId() + ".\nJeśli nie przedłużysz blokady to za 10 minut oferta zostanie zamknięta.\nCzy chcesz przedłużyć blokadę?", MessageDialog.QUESTION, new String[] { "&Tak",
                    "&Nie" }, 1);
        dialogLockExpired = new MessageDialog(Display.getDefault().getActiveShell(), "Koniec blokady oferty", null, "Blokada oferty dobiegła końca. Oferta "
                + getProperty().getSecondaryId() + " zostanie zamknięta.\nJeśli były jakieś zmiany to będzie można je zapisać.", MessageDialog.WARNING, new String[] { "&OK" }, 0);

        try {
            getLockManager().performSetLock(getProperty());

            Display.getDefault().timerExec(50 * 60 * 1000, timerLockExtend);
            Display.getDefault().timerExec(60 * 60 * 1000, timerLockTimeout);
            isLocked = true;
            lockExpired = false;
        }
        catch (PlatformDataException e) {
            // jest zablokowane i juz
            // nic tu wiecej nie zrobimy
            Display.getDefault().timerExec(-1, timerLockExtend);
            Display.getDefault().timerExec(-1, timerLockTimeout);

            e.printStackTrace();
        }
    }

    /**
     * Also used by dispose and by setReadOnly when the modify permission is missing.
     */
    public void removeLock() {
        // Only a lock held by this part is released. Timers are cancelled before the
        // remote call; if that call fails, isLocked stays true.
        if (!isLocked())
            return;

        Display.getDefault().timerExec(-1, timerLockExtend);
        Display.getDefault().timerExec(-1, timerLockTimeout);

        try {
            getLockManager().performRemoveLock(getProperty());
            isLocked = false;
        }
        catch (PlatformDataException e) {
            // nic tu wiecej nie zrobimy
            e.printStackTrace();
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * False once the offer has been saved or the part disposed; read by setLock and both timers.
     */
    public boolean isAllowNewLock() {
        return allowNewLock;
    }
}
