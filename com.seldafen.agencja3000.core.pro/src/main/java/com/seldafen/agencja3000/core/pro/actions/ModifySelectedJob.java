/*
 * Background job that writes one field value into each of a set of offers and requests. It
 * collects a readable message for every item it skips or fails on, instead of stopping. run
 * dispatches each item by class to one of two modify overloads and advances the monitor one step
 * per item. The property path checks permissions, reloads the record, checks editability and
 * locks, and adjusts the street or photos for special fields. It then sets the value through the
 * Field and stores the owning object. Requests go through a shorter permission, reload, lock and
 * store path.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ModifySelectedJob extends Job {

    /**
     * These are the items to change. Each one is reloaded from its DAO before writing, so the
     * array mainly supplies ids, secondary ids and the permission target.
     */
    private Offer offers[];

    /**
     * Describes the edited attribute. Its name selects the special cases in modify, getClazz picks
     * the object that owns it, and setValue writes it.
     */
    private Field editedField;

    private Object newValue;
    
    /**
     * Value for the Field's paired boolean field, written only when hasBoolField is true.
     */
    private Boolean newBooleanValue;
    
    private int modifyType = ModifySelectedHandler.MOD_PROPERY;

    /**
     * Holds messages shaped "Oferta <secondary id>: <reason>" or "Poszukujący ...". Each item
     * stops at its first failure, though a street note may come before it.
     */
    private ArrayList<String> errorList;

    public ModifySelectedJob(Offer[] offers, Field editedField, Object newValue, Boolean newBooleanValue, int modifyType) {
        super("Modyfikacja zaznaczonych " + (modifyType == ModifySelectedHandler.MOD_REQUEST ? "poszukujących" : "ofert"));
        setPriority(INTERACTIVE);
        setUser(true);
        this.offers = offers;
        this.editedField = editedField;
        this.newValue = newValue;        
        this.newBooleanValue = newBooleanValue;
        this.modifyType = modifyType;
        this.errorList = new ArrayList<String>();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Total work equals the item count, so each worked(1) advances the bar one step. An item
        // that is neither Property nor Request is still counted but gets no task name and does not
        // advance idx. For example, [Property, other, Property] is shown as 1 of 3, then 2 of 3.
        monitor.beginTask("Modyfikacja " + (modifyType == ModifySelectedHandler.MOD_REQUEST ? "poszukujących" : "ofert"), offers.length);
        int idx = 0;
        for (Offer offer : offers) {
            if (offer instanceof Property) {
                monitor.setTaskName("Modyfikacja oferty " + (++idx) + " z " + this.offers.length);
                modify((Property) offer);
            } else if (offer instanceof Request) {
                monitor.setTaskName("Modyfikacja poszukującego " + (++idx) + " z " + this.offers.length);
                modify((Request) offer);
            }
            monitor.worked(1);
        }
        monitor.done();
        // OK_STATUS is returned even if every item failed; failures travel only through errorList.
        return Status.OK_STATUS;
    }

    private void modify(Property property) {
        // A null Field or value makes every item a silent no-op, with no message.
        if (property == null || editedField == null || newValue == null)
            return;
        if (!Platform5000UI.can(ActivityList.PROPERTY_MODIFY, property)) {
            System.err.println("Brak uprawnień do modyfikacji oferty " + property.getSecondaryId());
            errorList.add("Oferta " + property.getSecondaryId() + ": Brak uprawnień do modyfikacji oferty");
            return;
        }
        // These field-specific rights are checked on top of the general modify right, one per
        // field name. For example, editing "broker" needs both PROPERTY_MODIFY and
        // PROPERTY_BROKER_CHANGE.
        if ("offerBank".equals(editedField.getName()) && !Platform5000UI.can(ActivityList.PROPERTY_OFFERBANK, property)) {
            System.err.println("Brak uprawnień do modyfikacji oferty " + property.getSecondaryId());
            errorList.add("Oferta " + property.getSecondaryId() + ": Brak uprawnień do modyfikacji wymiany ofert");
            return;
        }
        if ("sendToInternet".equals(editedField.getName()) && !Platform5000UI.can(ActivityList.EXPORT_TO_INTERNET, property)) {
            System.err.println("Brak uprawnień do wysłania do intertnetu oferty " + property.getSecondaryId());
            errorList.add("Oferta " + property.getSecondaryId() + ": Brak uprawnień do wysyłania ofert do internetu");
            return;
        }
        if ("actualAgent".equals(editedField.getName()) && !Platform5000UI.can(ActivityList.PROPERTY_OWNER_CHANGE, property)) {
            System.err.println("Brak uprawnień do zmiany agenta prowadzacego oferty " + property.getSecondaryId());
            errorList.add("Oferta " + property.getSecondaryId() + ": Brak uprawnień do zmiany agenta prowadzacego");
            return;
        }
        if ("broker".equals(editedField.getName()) && !Platform5000UI.can(ActivityList.PROPERTY_BROKER_CHANGE, property)) {
            System.err.println("Brak uprawnień do zmiany osoby pośredniczącej oferty " + property.getSecondaryId());
            errorList.add("Oferta " + property.getSecondaryId() + ": Brak uprawnień do zmiany osoby pośredniczącej");
            return;
        }
        // Sprawdzamy czy udało się odnaleźć ofertę
        try {
            // From here on property is the freshly read record, so the remaining checks and the
            // write use its current state. If getById throws, the assignment never happens and the
            // message uses the original object's secondary id.
            property = Platform5000UI.getDefault().getPropertyDAO().getById(property.getId(), true);
        } catch (PlatformDataException e1) {
            e1.printStackTrace();
            errorList.add("Oferta " + property.getSecondaryId() + ": Błąd odczytu oferty!");
            return;
        }

        // Sprawdzamy, czy oferta jest edytowalna
        if (!property.isEditable()) {
            errorList.add("Oferta " + property.getSecondaryId() + ": Brak uprawnień do edycji");
            return;
        }
        // sprawdzamy czy oferta nie jest zablokowana
        try {
            if (!Platform5000UI.getDefault().getLockManager().canPut(property)) {
                String lockedBy = Platform5000UI.getDefault().getLockManager().getLockedBy(property);
                // A null or empty lock owner is shown as "agenta".
                errorList.add("Oferta " + property.getSecondaryId() + ": Edycja zablokowana przez "
                        + ((lockedBy != null) && !"".equals(lockedBy) ? lockedBy : "agenta"));
                return;
            }
        } catch (PlatformDataException e1) {
            e1.printStackTrace();
            errorList.add("Oferta " + property.getSecondaryId() + ": Oferta jest zablokowana (" + e1.getMessage() + ")");
            return;
        }
        // Only the street is adjusted here; the location value itself is written by the generic
        // step below.
        if ("location".equals(editedField.getName())) {
            Location oldlocality = property.getLocation().getParentLocality();
            Location newlocality = ((Location) newValue).getParentLocality();
            // When the parent locality changes, a street of the same name is looked up in the new
            // one. If none exists, the street is cleared and a note is added, but the modification
            // goes on.
            if (!oldlocality.equals(newlocality)) {
                if (property.getStreet() != null) {
                    Street byName = Platform5000UI.getDefault().getLocationDAO().getStreetByName(newlocality,
                            property.getStreet().getName());
                    if (byName != null)
                        property.setStreet(byName);
                    else {
                        property.setStreet(null);
                        errorList.add("Oferta  " + property.getSecondaryId() + ": Informacja o ulicy została usunięta");
                    }
                }
            }
        }
        // Photo flags are set on the photos, not on the property. Each photo of the offer gets the
        // new flag and the list is stored in one put; with no photos nothing is written. The
        // return skips the generic write.
        if ("sendImageToInternet".equals(editedField.getName())) {
            boolean send = (Boolean) newValue;
            try {
                List<Photo> photos = Platform5000UI.getDefault().getPropertyPhotoManager().get(property.getId());
                if (photos != null && photos.size() > 0) {
                    for (Photo photo : photos) {
                        photo.setSendToInternet(send);
                    }
                    Platform5000UI.getDefault().getPropertyPhotoManager().put(property.getId(), photos);
                }
            } catch (PlatformException e) {
                e.printStackTrace();
                errorList.add("Oferta " + property.getSecondaryId() + ": Błąd uaktualniania zdjęć oferty (" + e.getMessage() + ")");
            }
            return;
        }

        // Odnalezienie instancji
        Object updateObject = null;
        // When the Field belongs to Property, the reloaded record is edited directly. Otherwise
        // the related object of that class is fetched by the property id, and a null result skips
        // the write without a message.
        if (Property.class.equals(editedField.getClazz())) {
            updateObject = property;
        } else {
            updateObject = Platform5000UI.getDefault().getPropertyDAO().getById(editedField.getClazz(), property.getId());
        }

        if (updateObject != null) {
            try {
                editedField.setValue(updateObject, newValue);
                // The paired boolean is written together with the main value, before anything is
                // stored.
                if(editedField.hasBoolField())
                    editedField.getBoolField().setValue(updateObject, newBooleanValue);
                // A reference comparison picks the put overload: the property itself or the
                // separate PropertyParametrs object.
                if (updateObject == property)
                    Platform5000UI.getDefault().getPropertyDAO().put(property);
                else
                    Platform5000UI.getDefault().getPropertyDAO().put((PropertyParametrs) updateObject);
            } catch (PlatformException e) {
                e.printStackTrace();
                errorList.add("Oferta " + property.getSecondaryId() + ": Błąd uaktualniania oferty (" + e.getMessage() + ")");
            }
        }
    }

    /**
     * Unlike the property path, there are no field-specific rights, editability check or special
     * fields. The steps are permission, reload, lock test, then setValue and put.
     */
    private void modify(Request request) {
        if (request == null || editedField == null || newValue == null)
            return;

        if (!Platform5000UI.can(ActivityList.REQUEST_MODIFY, request)) {
            System.err.println("Brak uprawnień do modyfikacji poszukującego " + request.getSecondaryId());
            errorList.add("Poszukujący " + request.getSecondaryId() + ": Brak uprawnień do modyfikacji poszukującego");
            return;
        }

        // Sprawdzamy czy udało się odnaleźć poszukującego
        try {
            request = Platform5000UI.getDefault().getRequestDAO().getById(request.getId());
        } catch (PlatformException e1) {
            e1.printStackTrace();
            System.err.println("Nie odnalazłem poszukującego " + request.getSecondaryId());
            // request still holds the caller's object here, since the failed getById assigned
            // nothing.
            errorList.add("Poszukujący " + request.getSecondaryId() + ": Nie zostało odnalezione");
            return;
        }

        try {
            if (!Platform5000UI.getDefault().getLockManager().canPut(request)) {
                String lockedBy = Platform5000UI.getDefault().getLockManager().getLockedBy(request);
                errorList.add("Poszukujący " + request.getSecondaryId() + ": Edycja zablokowana przez "
                        + ((lockedBy != null) && !"".equals(lockedBy) ? lockedBy : "agenta"));
                return;
            }
        } catch (PlatformDataException e1) {
            e1.printStackTrace();
            errorList.add("Poszukujący " + request.getSecondaryId() + ": Poszukujący jest zablokowany (" + e1.getMessage() + ")");
            return;
        }
        try {
            // A PlatformException from setValue or put turns into one message for this request.
            editedField.setValue(request, newValue);
            Platform5000UI.getDefault().getRequestDAO().put(request);
        } catch (PlatformException e) {
            e.printStackTrace();
            errorList.add("Poszukujący " + request.getSecondaryId() + ": Błąd uaktualniania poszukującego (" + e.getMessage() + ")");
        }
    }

    public ArrayList<String> getErrorList() {
        // Returns the same list the job appends to, so callers should read it once the job has
        // finished, as the handler's done listener does.
        return errorList;
    }
}
