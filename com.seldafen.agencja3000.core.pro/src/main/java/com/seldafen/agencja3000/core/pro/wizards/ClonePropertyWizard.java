/*
 * Copies an existing offer into a new one through a three-page wizard: a main page of copy
 * options, a customer page that can be skipped, and a summary page. The base offer comes in
 * through the constructor and its detail objects through the setBase setters. The get methods
 * build the copies lazily from those, and getProperty reapplies the main page's current choices on
 * every call. On finish the choices are stored as user preferences. The new offer is saved first
 * to obtain its id, then its detail objects, optional photos and documents, change history and
 * events follow under a progress monitor, and the new offer is opened for editing.
 */
package com.seldafen.agencja3000.core.pro.wizards;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.RoomsDescription;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ICrmEventDAO;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IPropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Holds two parallel sets of six objects: the base offer parts, which must be set before the pages
 * use them, and their copies, which stay null until a getter first builds them, so all pages and
 * performFinish share the same copy instances.
 */
@SuppressWarnings("restriction")
public class ClonePropertyWizard extends Wizard {

    private IWorkbench workbench;

    private Property baseProperty;
    private PropertyDetails basePropertyDetails;
    private PropertyDetails2 basePropertyDetails2;
    private PropertyDescription basePropertyDescription;
    private PropertyRoomsDescription basePropertyRoomsDescription;
    private PropertyExportSettings basePropertyExportSettings;

    private Property property;
    private PropertyDetails propertyDetails;
    private PropertyDetails2 propertyDetails2;
    private PropertyDescription propertyDescription;
    private PropertyRoomsDescription propertyRoomsDescription;
    private PropertyExportSettings propertyExportSettings;

    /**
     * Customer picked on the customer page; getProperty uses it only while the main page's
     * copy-customer option is off.
     */
    private Customer customer = null;

    /**
     * Created in addPages; canFinish and getProperty dereference mainPage without a null check, so
     * they must not run before addPages.
     */
    private ClonePropertyMainPage mainPage;
    private ClonePropertyCustomerPage customerPage;
    private ClonePropertySummaryPage summaryPage;

    /**
     * @param baseProperty offer to be copied
     * @throws PlatformDataException when no base offer is given or the user may not add offers
     */
    public ClonePropertyWizard(Property baseProperty) throws PlatformDataException {

        // A null base offer and a user without the offer-adding right are both refused by
        // exception, so a constructed wizard always has a base offer; the permission case shows a
        // warning dialog before throwing.
        if (baseProperty != null) {
            this.baseProperty = baseProperty;
            if (!Platform5000UI.can(ActivityList.PROPERTY_ADD, null)) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        "Brak uprawnień", "Nie masz uprawnień do dodawania ofert!");
                throw new PlatformDataException("Brak uprawnień do dodawania ofert!");
            }
        } else {
            throw new PlatformDataException("Brak danych bazowej oferty!");
        }

        setDefaultPageImageDescriptor(
                Platform5000UI.getSharedImageDescriptor("images/new_property_title.png"));
        // Lets getContainer().run in performFinish report progress in the wizard dialog.
        setNeedsProgressMonitor(true);

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
    public boolean canFinish() {

        // Every page must be complete except the customer page, which counts only while it is
        // shown, that is while the customer is not copied from the base offer.
        if (!mainPage.isPageComplete()) {
            return false;
        }
        if (showCustomerSelection() && !customerPage.isPageComplete()) {
            return false;
        }
        if (!summaryPage.isPageComplete()) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {

        // The adding right is checked again at finish, and a user lacking it gets an error while
        // returning false keeps the wizard open.
        if (!canFinish()) {
            return false;
        }

        if (!Platform5000UI.can(ActivityList.PROPERTY_ADD, null)) {
            MessageDialog.openError(getShell(), "Błąd", "Brak uprawnień do dodawania ofert");
            return false;
        }

        // The five copy options are written to the user preferences before the copy runs, so they
        // are stored even if the copy then fails.
        Platform5000UI
                .getDefault()
                .getUserPreferenceStore()
                .setValue("com.seldafen.rcp.clone_property_with_customer",
                        mainPage.isCopyCustomer());
        Platform5000UI
                .getDefault()
                .getUserPreferenceStore()
                .setValue("com.seldafen.rcp.clone_property_with_id_data",
                        mainPage.isCopyIdData());
        Platform5000UI
                .getDefault()
                .getUserPreferenceStore()
                .setValue("com.seldafen.rcp.clone_property_with_offerbank",
                        mainPage.isCopyOfferBank());
        Platform5000UI
                .getDefault()
                .getUserPreferenceStore()
                .setValue("com.seldafen.rcp.clone_property_with_offerstate",
                        mainPage.isCopyOfferState());
        Platform5000UI
                .getDefault()
                .getUserPreferenceStore()
                .setValue("com.seldafen.rcp.clone_property_with_photos",
                        mainPage.isCopyPhotos());

        try {
            // fork is false, so the runnable runs in the UI thread and may open editors and
            // dialogs directly; cancelable is false, so the user cannot stop it midway.
            getContainer().run(false, false, new IRunnableWithProgress() {

                /* (non-Javadoc)
                 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                 */
                public void run(final IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {

                    // Six fixed steps (copy data, save offer, save details, history, events,
                    // finish) plus one each for photos and documents; with photos copied and
                    // documents not, the task is 7 units.
                    int totalWork = 6;
                    if (mainPage.isCopyPhotos()) {
                        totalWork++;
                    }
                    if (mainPage.isCopyDocuments()) {
                        totalWork++;
                    }
                    monitor.beginTask("Kopiowanie oferty", totalWork);

                    monitor.setTaskName("Kopiowanie danych oferty");
                    // getProperty reapplies the main page choices to the cached copy before it is
                    // saved.
                    final Property createdProperty = getProperty();
                    if (createdProperty == null) {
                        monitor.setCanceled(true);
                        return;
                    }
                    monitor.worked(1);

                    IPropertiesDAO propertyDAO = Platform5000UI.getDefault().getPropertyDAO();
                    ICrmEventDAO crmEventDAO = Platform5000UI.getDefault().getCrmEventDAO();
                    IPropertyPhotoManager photoManager = Platform5000UI
                            .getDefault()
                            .getPropertyPhotoManager()
                            .getPropertyPhotoManager();
                    IPropertyDocumentManager documentManager = Platform5000UI
                            .getDefault()
                            .getPropertyDocumentManager()
                            .getPropertyDocumentManager();

                    try {

                        monitor.setTaskName("Zapisywanie podstawowych danych oferty");
                        // The offer is saved first because put returns the new id, which the copy
                        // and all five detail objects need before they can be saved.
                        int id = propertyDAO.put(createdProperty);
                        createdProperty.setId(id);
                        monitor.worked(1);

                        monitor.setTaskName("Zapisywanie szczegółów oferty");
                        // Each detail object was built with offer id 0; here it gets the saved
                        // offer's id so it is linked to the new offer, not the base one.
                        getPropertyDescription().setOfferId(id);
                        getPropertyDetails().setOfferId(id);
                        getPropertyDetails2().setOfferId(id);
                        getPropertyRoomsDescription().setOfferId(id);
                        getPropertyExportSettings().setOfferId(id);
                        // All five detail objects are saved in one put call.
                        propertyDAO
                                .put(new OfferParametrs[] {getPropertyDescription(),
                                        getPropertyDetails(), getPropertyDetails2(),
                                        getPropertyRoomsDescription(),
                                        getPropertyExportSettings()});
                        monitor.worked(1);

                        // Photos and documents are copied from the base to the new offer only
                        // after it has an id, and each adds its progress unit only when chosen,
                        // matching totalWork.
                        if (mainPage.isCopyPhotos()) {
                            monitor.setTaskName("Kopiowanie zdjęć oferty");
                            photoManager.copyPhotos(baseProperty, createdProperty);
                            monitor.worked(1);
                        }
                        if (mainPage.isCopyDocuments()) {
                            monitor.setTaskName("Kopiowanie dokumentów oferty");
                            documentManager.copyDocuments(baseProperty, createdProperty);
                            monitor.worked(1);
                        }

                        monitor.setTaskName("Kopiowanie historii zmian oferty");
                        // Change history and CRM events are copied whatever the main page options
                        // are.
                        propertyDAO.copyHistory(baseProperty, createdProperty);
                        monitor.worked(1);

                        monitor.setTaskName("Kopiowanie historii zdarzeń");
                        crmEventDAO.copyCrmEvent(baseProperty, createdProperty);
                        monitor.worked(1);

                        monitor.setTaskName("Kończenie kopiowania oferty");
                        // Reached only after every save above succeeded, so the list refresh and
                        // editor opening never happen for a failed copy.
                        performPropertyCreated(createdProperty);
                        monitor.worked(1);

                    } catch (PlatformException ex) {
                        ex.printStackTrace();
                        throw new InvocationTargetException(ex, "Błąd kopiowania oferty: "
                                + ex.getMessage());
                    }

                    monitor.done();

                }
            });

        } catch (Exception e) {
            // Any failure, wrapped or not, is shown asynchronously, and false keeps the wizard
            // open.
            new ErrorMessage("Błąd kopiowania oferty", e).showAssync();
            return false;
        }

        return true;
    }

    /**
     * Refreshes the offer list view identified by its id and opens the new offer in an editable
     * editor; it is protected, so subclasses may override what happens after creation.
     */
    protected void performPropertyCreated(Property p) {

        RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");

        PropertyOpenAction action = new PropertyOpenAction(p);
        action.setReadOnly(false);
        action.run();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {

        // Sets the title shown in the wizard window.
        this.workbench = workbench;
        setWindowTitle("Dodaj nową ofertę");

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        // The customer page is always added; getNextPage and getPreviousPage step over it while
        // the customer is copied.
        mainPage = new ClonePropertyMainPage(this);
        customerPage = new ClonePropertyCustomerPage(this);
        summaryPage = new ClonePropertySummaryPage(this);

        addPage(mainPage);
        addPage(customerPage);
        addPage(summaryPage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {

        // Example: from the main page with copy-customer on, super returns the customer page and
        // this returns the summary page instead.
        IWizardPage np = super.getNextPage(page);
        if (np == customerPage && !showCustomerSelection()) {
            np = summaryPage;
        }
        return np;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#getPreviousPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {

        // Mirrors getNextPage: going back from the summary page lands on the main page while the
        // customer page is hidden.
        IWizardPage pp = super.getPreviousPage(page);
        if (pp == customerPage && !showCustomerSelection()) {
            pp = mainPage;
        }
        return pp;
    }

    /**
     * @return the customer
     */
    public Customer getCustomer() {

        return customer;
    }

    /**
     * @param customer the customer to set
     */
    public void setCustomer(Customer customer) {

        this.customer = customer;
    }

    /**
     * @return true when the customer has to be chosen in the wizard
     */
    public boolean showCustomerSelection() {

        // Before addPages mainPage is null, and the customer page then counts as shown.
        if (mainPage != null && mainPage.isCopyCustomer()) {
            return false;
        }
        return true;
    }

    /**
     * @return the property
     */
    public Property getProperty() {

        // The base offer is bean-copied only on the first call, and a copy failure is printed and
        // leaves a blank offer; later calls reuse the same object, but every field below is reset
        // or recomputed from the current main page state each time.
        if (property == null) {
            property = new Property();
            try {
                BeanUtils.copyProperties(baseProperty, property);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Identity, audit, deletion, archive and counter fields are cleared so the copy starts as
        // a new, live, editable offer with zero photos and documents counted.
        property.setId(0);
        property.setSecondaryId(null);

        property.setCreateBy(null);
        property.setCreateDate(new Date());
        property.setModificationDate(new Date());
        property.setModifiedBy(null);
        property.setUpdateDate(new Date());
        property.setUpdatedBy(null);
        property.setDeleted(false);
        property.setDeleteDate(null);
        property.setDeletedBy(null);
        property.setArchived(false);
        property.setArchivedAlarm(null);
        property.setArchivedBy(null);
        property.setArchivedDate(null);
        property.setArchivedModifyBy(null);
        property.setArchivedModifyDate(null);
        property.setArchivedReason(null);
        property.setPhotoCount(0);
        property.setDocumentCount(0);
        property.setEditable(true);
        property.setSale(mainPage.isSale());
        property.setRent(mainPage.isRent());

        // Every offer type known to the platform is removed first, then only the types ticked on
        // the main page are added; a null type list leaves the copy with none.
        for (OfferType t : Platform5000UI.getDefault().getOfferTypes()) {
            property.removeOfferType(t);
        }
        if (mainPage.getTypes() != null) {
            for (OfferType t : mainPage.getTypes()) {
                property.addOfferType(t);
            }
        }

        // Identification data is taken over only when the option is on and the user may read it on
        // the base offer; otherwise all six fields are cleared.
        if (mainPage.isCopyIdData()
                && Platform5000UI.can(ActivityList.PROPERTY_READ_ID, baseProperty)) {
            // identify data allowed
            property.setLocationNo(baseProperty.getLocationNo());
            property.setApartmentNo(baseProperty.getApartmentNo());
            property.setIdentifyDataNotes(baseProperty.getIdentifyDataNotes());
            property.setMainTenant(baseProperty.getMainTenant());
            property.setReachInfo(baseProperty.getReachInfo());
            property.setLandRegisterNumber(baseProperty.getLandRegisterNumber());
        } else {
            // identify data not allowed
            property.setLocationNo(null);
            property.setApartmentNo(null);
            property.setIdentifyDataNotes(null);
            property.setMainTenant(null);
            property.setReachInfo(null);
            property.setLandRegisterNumber(null);
        }

        // Example: with copy-customer on but the base customer null or unreadable, both fields
        // stay null and the wizard's chosen customer is not used, because that branch requires
        // copy-customer off.
        property.setCustomer(null);
        property.setContactPerson(null);
        if (mainPage.isCopyCustomer()
                && baseProperty.getCustomer() != null
                && Platform5000UI.can(ActivityList.CUSTOMER_READ, baseProperty.getCustomer())) {
            // override contact data with base property data
            property.setCustomer(baseProperty.getCustomer());
            property.setContactPerson(baseProperty.getContactPerson());
        } else if (!mainPage.isCopyCustomer() && getCustomer() != null) {
            // use the customer chosen in the wizard
            property.setCustomer(getCustomer());
        }

        // Offer state follows the option: copied from the base offer or cleared.
        if (mainPage.isCopyOfferState()) {
            property.setOfferState(baseProperty.getOfferState());
        } else {
            property.setOfferState(null);
        }

        // Offer bank ends true only when the option is on, the base offer is in the offer bank and
        // the user holds the offer-bank right; any other case gives false.
        property.setOfferBank(false);
        if (mainPage.isCopyOfferBank()
                && baseProperty.isOfferBank()
                && Platform5000UI.can(ActivityList.PROPERTY_OFFERBANK, null)) {
            property.setOfferBank(true);
        }

        return property;
    }

    /**
     * @return the propertyDescription
     */
    public PropertyDescription getPropertyDescription() {

        // Built once from basePropertyDescription, whose setter must have been called before the
        // first call; an exception from the copy is printed and leaves a blank description, and
        // the offer id stays 0 until performFinish sets the saved offer's id.
        if (propertyDescription == null) {
            propertyDescription = new PropertyDescription();
            try {
                BeanUtils.copyProperties(basePropertyDescription, propertyDescription);
            } catch (Exception e) {
                e.printStackTrace();
            }
            propertyDescription.setOfferId(0);
        }
        return propertyDescription;
    }

    /**
     * @return the propertyDetails
     */
    public PropertyDetails getPropertyDetails() {

        if (propertyDetails == null) {
            propertyDetails = new PropertyDetails();
            try {
                // Copies all declared fields directly rather than through bean getters and
                // setters; otherwise the same lazy build and zeroed offer id as the other detail
                // getters.
                ReflectionUtils.shallowCopyFieldState(basePropertyDetails, propertyDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }
            propertyDetails.setOfferId(0);
        }
        return propertyDetails;
    }

    /**
     * @return the propertyDetails2
     */
    public PropertyDetails2 getPropertyDetails2() {

        if (propertyDetails2 == null) {
            propertyDetails2 = new PropertyDetails2();
            try {
                // Same pattern as getPropertyDescription, using bean property copying.
                BeanUtils.copyProperties(basePropertyDetails2, propertyDetails2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            propertyDetails2.setOfferId(0);
        }
        return propertyDetails2;
    }

    /**
     * @return the propertyRoomsDescription
     */
    public PropertyRoomsDescription getPropertyRoomsDescription() {

        if (propertyRoomsDescription == null) {
            propertyRoomsDescription = new PropertyRoomsDescription();
            // A null base leaves the rooms unset, and a null room list stays null; otherwise every
            // room becomes a new object so the copy shares no room with the base.
            if (basePropertyRoomsDescription != null) {
                List<RoomsDescription> baseRooms = basePropertyRoomsDescription.getRooms();
                List<RoomsDescription> rooms = null;
                if (baseRooms != null) {
                    rooms = new ArrayList<RoomsDescription>();
                    for (RoomsDescription baseRoom : baseRooms) {
                        RoomsDescription room = new RoomsDescription();
                        // Unlike the other getters this copy is not inside a try, so its
                        // exceptions reach the caller; tier is set explicitly after the bean copy,
                        // and the property and room ids are zeroed like the offer ids of the
                        // detail objects.
                        BeanUtils.copyProperties(baseRoom, room);
                        room.setTier(baseRoom.isTier());
                        room.setPropertyId(0);
                        room.setRoomId(0);
                        rooms.add(room);
                    }
                }
                propertyRoomsDescription.setRooms(rooms);
            }
            propertyRoomsDescription.setOfferId(0);
        }
        return propertyRoomsDescription;
    }

    /**
     * @return the propertyExportSettings
     */
    public PropertyExportSettings getPropertyExportSettings() {

        if (propertyExportSettings == null) {
            propertyExportSettings = new PropertyExportSettings();
            // Both maps are copied entry by entry through the new object's setters, keys cast to
            // Integer and values to Boolean; a null base or null map just leaves that setting
            // empty.
            if (basePropertyExportSettings != null
                    && basePropertyExportSettings.getExportAccountSettings() != null) {
                Iterator it = basePropertyExportSettings.getExportAccountSettings()
                        .entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    propertyExportSettings.setExportAccount((Integer)pairs.getKey(),
                            (Boolean)pairs.getValue());
                }
            }
            if (basePropertyExportSettings != null
                    && basePropertyExportSettings.getOfferBankFlowSettings() != null) {
                Iterator it = basePropertyExportSettings.getOfferBankFlowSettings()
                        .entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    propertyExportSettings.setOfferBankFlow((Integer)pairs.getKey(),
                            (Boolean)pairs.getValue());
                }
            }
            propertyExportSettings.setOfferId(0);
        }
        return propertyExportSettings;
    }

    /**
     * @return the baseProperty
     */
    public Property getBaseProperty() {

        return baseProperty;
    }

    /**
     * @param basePropertyDescription the basePropertyDescription to set
     */
    public void setBasePropertyDescription(PropertyDescription basePropertyDescription) {

        // Each base setter must be called before the matching getter first runs, since the copy is
        // built once from whatever base is set at that moment.
        this.basePropertyDescription = basePropertyDescription;
    }

    /**
     * @param basePropertyDetails the basePropertyDetails to set
     */
    public void setBasePropertyDetails(PropertyDetails basePropertyDetails) {

        this.basePropertyDetails = basePropertyDetails;
    }

    /**
     * @param basePropertyDetails2 the basePropertyDetails2 to set
     */
    public void setBasePropertyDetails2(PropertyDetails2 basePropertyDetails2) {

        this.basePropertyDetails2 = basePropertyDetails2;
    }

    /**
     * @param basePropertyRoomsDescription the basePropertyRoomsDescription to set
     */
    public void setBasePropertyRoomsDescription(
            PropertyRoomsDescription basePropertyRoomsDescription) {

        this.basePropertyRoomsDescription = basePropertyRoomsDescription;
    }

    /**
     * @param basePropertyExportSettings the basePropertyExportSettings to set
     */
    public void setBasePropertyExportSettings(
            PropertyExportSettings basePropertyExportSettings) {

        this.basePropertyExportSettings = basePropertyExportSettings;
    }

}
