/*
 * Lets a user pick a locality, list its streets and add, edit or remove the non-canonical ones
 * through the location DAO. The location field, the "Z ulicami" button and the default location
 * each set the current location and then call refresh. refresh reloads the table from a Job whose
 * work runs back on the UI thread. Selecting a table row sets the current street, which together
 * with the permission flags from init decides whether edit and remove are enabled. Removal runs as
 * a Job that first offers to move offers and customers off the street, deletes the street only if
 * that move left no errors, and shows all problems in one dialog.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.agencja3000.common.ui.dialogs.StreetTransferDialog;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.dialogs.StreetEditDialog;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEvent;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEventListener;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class StreetPreferences extends PreferencePage implements
        IWorkbenchPreferencePage {
    /**
     * Receives debug entries for successful DAO writes and error entries for failed ones.
     */
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Locality whose streets are listed; null means none is chosen, the table stays empty and
     * adding is disabled. performRemove declares a local of the same name that hides this field.
     */
    private Location currentLocation;
    /**
     * Selected street, kept null when the selection is empty, is not a Street or is canonical, so
     * the edit and remove guards return early for those rows.
     */
    private Street currentStreet;

    /**
     * Permission results for adding, modifying and deleting streets, computed once in init with a
     * null subject; the setters combine them with the current selection to enable controls.
     */
    private boolean canAdd;
    private boolean canModify;
    private boolean canDelete;

    private MLocationField locationField;
    /**
     * Shows either a prompt to pick a locality or the name of the locality with its street count.
     */
    private Label locationDesc;
    /**
     * Two-column table of Street rows: the name, then "tak"/"nie" for the canonical flag.
     */
    private MTableViewer streetList;

    /**
     * Created disabled in createToolbar; only setCurrentLocation and setCurrentStreet enable them.
     */
    private Button addBtn;
    private Button editBtn;
    private Button removeBtn;

    /**
     * Context menu on the table that calls the same perform methods as the toolbar buttons. Its
     * items are not disabled when created, but the perform methods' own null checks make them do
     * nothing until a locality or street is set.
     */
    private Menu tablePopup;
    private MenuItem addMenuItem;
    private MenuItem editMenuItem;
    private MenuItem removeMenuItem;

    /**
     * Builds a three-column grid. Row one holds the label, the location field and the button; row
     * two holds the description; then come the table and the toolbar. The initial
     * setCurrentLocation and refresh come last because they need the buttons, menu items and label
     * to exist.
     */
    @Override
    protected Control createContents(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout(3, false));
        client.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label locLabel = new Label(client, SWT.NONE);
        locLabel.setText("Lokalizacja: ");

        locationField = new MLocationField(client, SWT.BORDER);
        locationField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Prefills the field with the default location when one is configured; the page's current
        // location is set separately near the end of this method.
        if (Platform5000UI.getDefault().getDefalutLocation() != null) {
            locationField.setPlaceLocation(Platform5000UI.getDefault()
                    .getDefalutLocation());
        }

        locationField
                .addLocationSelectEvent(new LocationSelectEventListener() {
                    public void locationSelected(LocationSelectEvent e) {
                        // A chosen location is reduced to its parent locality, so picking a place
                        // inside a town lists that town's streets. If there is no parent, the
                        // current location becomes null and refresh shows the prompt.
                        Location l = e.location.getParentLocality();
                        // Choosing another place in the already-shown locality skips the reload.
                        if (l != null && l.equals(getCurrentLocation())) {
                            return;
                        }
                        setCurrentLocation(l);
                        refresh();
                    }
                });

        // Offers only locations that the DAO reports as having streets, as a shortcut past the
        // free-form field.
        Button locWithStreets = new Button(client, SWT.NONE);
        locWithStreets.setText("Z ulicami");
        locWithStreets
                .setToolTipText("Wybierz jedną z lokalizacji, która zawiera ulice");
        // The layout applies the GridData hints set below (52 wide, 18 high) when it arranges the
        // grid.
        locWithStreets.setSize(18, 52);
        locWithStreets.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<Location> locations = Platform5000UI.getDefault()
                        .getLocationDAO()
                        .getLocationHavingStreets(
                                Platform5000UI.getDefaultLocale());
                // With nothing to choose from, no dialog is opened.
                if (locations == null || locations.size() == 0) {
                    return;
                }
                // Collator.getInstance() compares names by the default locale's rules instead of
                // raw char codes, so accented letters sort next to their base letters.
                Collections.sort(locations, new Comparator<Location>() {
                    public int compare(Location o1, Location o2) {
                        return Collator.getInstance().compare(
                                o1.getDisplayName(), o2.getDisplayName());
                    }
                });
                ListSelectionDialog d = new ListSelectionDialog(Display
                        .getDefault().getActiveShell(), locations, SWT.NONE);
                if (d.open() == Window.OK) {
                    if (d.getResult() != null) {
                        // Here the picked location is used as-is, without the getParentLocality
                        // step the field listener applies.
                        locationField.setPlaceLocation((Location) d.getResult());
                        setCurrentLocation((Location) d.getResult());
                        refresh();
                    }
                }
            }
        });
        GridData gd = new GridData();
        gd.heightHint = 18;
        gd.widthHint = 52;
        locWithStreets.setLayoutData(gd);

        // Spans all three grid columns so long texts such as "Ulice w miejscowości …: 12" are not
        // cut to the first column.
        locationDesc = new Label(client, SWT.NONE);
        locationDesc.setLayoutData(GridDataFactory.fillDefaults().span(3, 1)
                .create());

        streetList = new MTableViewer(client, SWT.BORDER);
        streetList.bindColumn(new ObjectDataBinding<Street>("Ulica",
                SWT.NONE) {
            @Override
            public Object getValue(Street item) {
                return item.getName();
            }
        });
        // Column 1 only shows whether the street is canonical; canonical rows can be listed but
        // are never made editable.
        streetList.bindColumn(new ObjectDataBinding<Street>("Kanoniczna",
                32) {
            @Override
            public Object getValue(Street item) {
                return item.isCanonical() ? "tak" : "nie";
            }
        });
        // Feeds the table selection into setCurrentStreet. Only a non-canonical Street becomes
        // current; everything else clears it, which disables edit and remove.
        streetList
                .addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        if (event.getSelection() instanceof IStructuredSelection) {
                            IStructuredSelection selection = (IStructuredSelection) event
                                    .getSelection();
                            // An empty selection has a null first element, fails this check and
                            // clears the current street.
                            if (selection.getFirstElement() instanceof Street) {
                                Street street = (Street) selection
                                        .getFirstElement();
                                // Mapping canonical streets to null keeps edit and remove disabled
                                // for them, matching the guards in performEdit and performRemove.
                                if (street.isCanonical()) {
                                    setCurrentStreet(null);
                                } else {
                                    setCurrentStreet(street);
                                }
                            } else {
                                setCurrentStreet(null);
                            }
                        }
                    }
                });
        // Double-click goes straight to performEdit, whose null and canonical guards ignore rows
        // that are not editable.
        streetList.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                performEdit();
            }
        });

        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        gd.heightHint = 150;
        streetList.getTable().setLayoutData(gd);
        // On each resize, column 1 is fixed at 120 pixels and column 0 gets the rest. For example,
        // a client area 400 wide gives 280 to the name column.
        streetList.getTable().addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                if (e.widget instanceof Table) {
                    Table t = (Table) e.widget;
                    t.getColumn(1).setWidth(120);
                    t.getColumn(0).setWidth(
                            t.getClientArea().width - t.getColumn(1).getWidth());
                }
            }
        });

        // Popup and toolbar must exist before the setCurrentLocation call below; otherwise its
        // null check on addBtn and addMenuItem would leave the add controls disabled.
        createPopupMenu();

        createToolbar(client);

        // The initial locality is the default location's parent, the same reduction the field
        // listener applies, so the first listing matches what a manual pick would show.
        if (Platform5000UI.getDefault().getDefalutLocation() != null
                && Platform5000UI.getDefault().getDefalutLocation()
                        .getParentLocality() != null) {
            setCurrentLocation(Platform5000UI.getDefault().getDefalutLocation()
                    .getParentLocality());
        }
        refresh();
        return parent;
    }

    /**
     * Builds the add, edit and remove buttons. All three start disabled and are wired to the same
     * perform methods as the context menu.
     */
    private void createToolbar(Composite client) {
        Composite toolbar = new Composite(client, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Spans two of the three grid columns, leaving the third cell of this row empty.
        gd.horizontalSpan = 2;
        toolbar.setLayoutData(gd);
        toolbar.setLayout(new RowLayout(SWT.HORIZONTAL));

        addBtn = new Button(toolbar, SWT.NONE);
        addBtn.setText("&Dodaj");
        addBtn.setEnabled(false);
        addBtn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                performAdd();
            }
        });

        editBtn = new Button(toolbar, SWT.NONE);
        editBtn.setText("&Edytuj");
        editBtn.setEnabled(false);
        editBtn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                performEdit();
            }
        });

        removeBtn = new Button(toolbar, SWT.NONE);
        removeBtn.setText("&Usuń");
        removeBtn.setEnabled(false);
        removeBtn.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                performRemove();
            }
        });
    }

    /**
     * Attaches the context menu to the table control, so it opens on right-click anywhere in the
     * table.
     */
    private void createPopupMenu() {
        tablePopup = new Menu(streetList.getTable());
        streetList.getTable().setMenu(tablePopup);

        addMenuItem = new MenuItem(tablePopup, SWT.NONE);
        addMenuItem.setText("&Dodaj");
        addMenuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                performAdd();
            }
        });

        editMenuItem = new MenuItem(tablePopup, SWT.NONE);
        editMenuItem.setText("&Edytuj");
        editMenuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                performEdit();
            }
        });

        removeMenuItem = new MenuItem(tablePopup, SWT.NONE);
        removeMenuItem.setText("&Usuń");
        removeMenuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                performRemove();
            }
        });
    }

    /**
     * Reloads the table for the current location. The table is emptied first, so rows from the
     * previous locality never stay visible while the new ones load or after a failed load.
     */
    private void refresh() {
        streetList.setInput(new ArrayList<Street>());

        // With no locality, only the prompt is shown and no Job is scheduled.
        if (getCurrentLocation() == null) {
            locationDesc.setText("Wybierz miejscowość, aby wyświetlić ulice");
            return;
        }

        // The Job mainly supplies a progress dialog: its run method pushes the DAO call and the
        // widget updates into Display.syncExec, so they run on the UI thread while the Job thread
        // waits.
        Job refresh = new Job("Odświeżanie") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The progress bar is indeterminate. worked(1) only marks the single step as
                // finished.
                monitor.beginTask("Pobieranie ulic w wybranej lokalizacji", IProgressMonitor.UNKNOWN);

                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        List<Street> streets = null;
                        try {
                            // getCurrentLocation is read when the runnable executes, so it uses
                            // whatever location is current at that moment, not the one current
                            // when refresh was called.
                            streets = Platform5000UI.getDefault()
                                    .getLocationDAO().getStreetByLocation(
                                            getCurrentLocation());
                        } catch (Exception e) {
                            log
                                    .error("Błąd pobierania ulic w wybranej lokalizacji");
                            e.printStackTrace();
                            MessageDialog.openError(getShell(), "Błąd",
                                    "Błąd pobierania ulic w wybranej lokalizacji: " + e.getMessage());
                        }
                        // A failed lookup is reported to the user; a failed or null lookup is
                        // shown as an empty list with a count of 0.
                        if (streets == null) {
                            streets = new ArrayList<Street>();
                        }
                        // Streets are shown in the order the DAO returns them; no sorting is
                        // applied here.
                        streetList.setInput(streets);
                        locationDesc.setText("Ulice w miejscowości "
                                + getCurrentLocation().getDisplayName() + ": "
                                + streets.size());
                        monitor.worked(1);
                    }
                });

                monitor.done();
                return Status.OK_STATUS;
            }
        };
        // LONG priority plus showInDialog registers the Job with the workbench progress dialog
        // before schedule starts it, so the dialog can follow it from the beginning.
        refresh.setPriority(Job.LONG);
        PlatformUI.getWorkbench().getProgressService().showInDialog(
                Display.getDefault().getActiveShell(), refresh);
        refresh.schedule();
    }

    /**
     * Called by the workbench for IWorkbenchPreferencePage before the contents are built. It sets
     * the title and texts and computes the three permission flags, which no other code updates for
     * the life of the page.
     */
    public void init(IWorkbench workbench) {
        // The page saves nothing through preference values; every change is written by the DAO at
        // once, so Defaults and Apply would have nothing to do.
        noDefaultAndApplyButton();
        setTitle("Zarządzanie ulicami");
        setDescription("Edycja ulic dostępnych w programie w określonych lokalizacjach.");
        canAdd = Platform5000UI.can(ActivityList.STREET_ADD, null);
        canModify = Platform5000UI.can(ActivityList.STREET_MODIFY, null);
        canDelete = Platform5000UI.can(ActivityList.STREET_DELETE, null);
    }

    /**
     * Opens StreetEditDialog on the selected street and saves the result through putStreet with
     * the Street object. The table is refreshed only after a successful save.
     */
    protected void performEdit() {
        if (getCurrentLocation() == null || getCurrentStreet() == null) {
            return;
        }

        // ulic kanonicznych nie edytuje
        Street street = getCurrentStreet();
        // Second guard against canonical streets, for callers that set the current street without
        // going through the selection listener.
        if (street.isCanonical()) {
            return;
        }

        StreetEditDialog editDialog = new StreetEditDialog(getShell(), street);

        // Saving needs both OK and a non-empty name; an empty name closes the dialog without any
        // DAO call.
        if (editDialog.open() == Window.OK
                && editDialog.getStreet().getName().length() > 0) {
            try {
                // zapisuje ulicę
                Platform5000UI.getDefault().getLocationDAO().putStreet(
                        getCurrentLocation(), editDialog.getStreet());
                log
                        .debug("Zmodyfikowałem ulicę \""
                                + getCurrentStreet().getName() + "\" na \""
                                + editDialog.getStreet().getName() + "\" w lokalizacji \""
                                + getCurrentLocation().getDisplayName() + "\".");
                refresh();
            } catch (StreetUpdateException e) {
                // This catch and the general one below handle a failure the same way: stack trace,
                // error log with street and locality names, and an error dialog. The table is not
                // refreshed, so it still shows the previous state.
                e.printStackTrace();
                log.error("Błąd uaktualniania ulicy \""
                        + editDialog.getStreet().getName() + "\" w lokalizacji \""
                        + getCurrentLocation().getDisplayName() + "\".", e);
                MessageDialog.openError(getShell(), "Błąd",
                        "Błąd uaktualniania ulicy: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Błąd uaktualniania ulicy \""
                        + editDialog.getStreet().getName() + "\" w lokalizacji \""
                        + getCurrentLocation().getDisplayName() + "\".", e);
                MessageDialog.openError(getShell(), "Błąd",
                        "Błąd uaktualniania ulicy: " + e.getMessage());
            }
        }
    }

    /**
     * Adds a street to the current locality. The dialog is seeded with a new Street for that
     * location, the similar-name check may stop the add, and only the entered name is passed to
     * putStreet.
     */
    protected void performAdd() {
        if (getCurrentLocation() == null) {
            return;
        }

        // The seed Street object is only used to fill the dialog; the DAO receives just the name
        // entered in it.
        Street street = new Street(0, null, getCurrentLocation());
        StreetEditDialog editDialog = new StreetEditDialog(getShell(), street);
        // Unlike performEdit, a null name is checked here before its length, so both a null and an
        // empty name skip saving.
        if (editDialog.open() == Window.OK && editDialog.getStreet().getName() != null
                && editDialog.getStreet().getName().length() > 0) {
            try {
                // If the user declines the similar-names question, nothing is saved, nothing is
                // logged and the table is not refreshed.
                if (checkSimilarStreets(editDialog.getStreet())) {
                    // zapisuje ulicę
                    Platform5000UI.getDefault().getLocationDAO().putStreet(
                            getCurrentLocation(),
                            editDialog.getStreet().getName());
                    log
                            .debug("Dodałem ulicę \""
                                    + editDialog.getStreet().getName()
                                    + "\" w lokalizacji \""
                                    + getCurrentLocation().getDisplayName() + "\".");
                    refresh();
                }
            } catch (StreetUpdateException e) {
                e.printStackTrace();
                log.error("Błąd dodawania ulicy \""
                        + editDialog.getStreet().getName() + "\" w lokalizacji \""
                        + getCurrentLocation().getDisplayName() + "\".", e);
                MessageDialog.openError(getShell(), "Błąd",
                        "Błąd dodawania ulicy: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Błąd dodawania ulicy \""
                        + editDialog.getStreet().getName() + "\" w lokalizacji \""
                        + getCurrentLocation().getDisplayName() + "\".", e);
                MessageDialog.openError(getShell(), "Błąd",
                        "Błąd dodawania ulicy: " + e.getMessage());
            }
        }
    }

    /**
     * Deletes the selected street after confirmation. Offers and customers that use it can first
     * be moved to another street of the same locality. The street is kept if that move produced
     * any error.
     */
    protected void performRemove() {
        if (getCurrentLocation() == null || getCurrentStreet() == null) {
            return;
        }

        // ulic kanonicznych nie usuwa
        if (getCurrentStreet().isCanonical()) {
            // Canonical streets are never deleted, even if one reaches the current street.
            return;
        }

        // Snapshots of the location and street, so the confirmation text and both Jobs act on what
        // was selected when removal started, even if the selection changes while the Job runs.
        final Location currentLocation = getCurrentLocation();
        final Street currentStreet = getCurrentStreet();
        // performRemove is called from button, menu or table listeners on the UI thread, where
        // Display.syncExec runs the runnable at once.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                boolean res = MessageDialog
                        .openConfirm(
                                getShell(),
                                "Usunięcie ulicy",
                                "Jesteś pewien, że chcesz usunąć ulicę \""
                                        + currentStreet.getName()
                                        + "\" w miejscowości \""
                                        + currentLocation
                                                .getDisplayName()
                                        + "\" z bazy?");
                if (!res) {
                    return;
                }

                // The Job's own thread fetches the references and deletes the street, while the
                // transfer dialog, the reassignment loops and the final table refresh are sent to
                // the UI thread with syncExec.
                Job removeJob = new Job("Usuwanie ulicy") {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        // Collects one line per problem from every phase; it is shown in a single
                        // ErrorDisplayDialog at the end and, if non-empty after a transfer, also
                        // prevents deletion.
                        final List<String> errorList = new ArrayList<String>();

                        monitor.beginTask("Usuwanie ulicy", IProgressMonitor.UNKNOWN);
                        monitor.setTaskName("Sprawdzanie ulicy w ofertach i kontrahentach");

                        // pobiera oferty i kontrahentów przypisanych do ulicy
                        final List<Property> properties = Platform5000UI
                                .getDefault().getPropertyDAO().getByStreet(currentStreet);
                        // Offers and customers are read on the Job thread, before any dialog, so
                        // they are the ones assigned to the street at the start of the Job.
                        final List<Customer> customers = Platform5000UI
                                .getDefault().getCustomerDAO().getByStreet(currentStreet);

                        // Cancelling here returns before anything was changed.
                        if (monitor.isCanceled()) {
                            return Status.CANCEL_STATUS;
                        }

                        // One-element array that the nested UI runnable can write, since a
                        // captured local must be final. It starts true, so with no references, no
                        // other street to move to, or a skipped or cancelled transfer dialog,
                        // removal goes ahead.
                        final boolean[] referencesMoved = new boolean[] { true };
                        // The transfer step is attempted only when at least one offer or customer
                        // uses the street.
                        if ((properties != null && properties.size() > 0)
                                || (customers != null && customers.size() > 0)) {
                            // pobiera listę innych ulic
                            final List<Street> streets = Platform5000UI
                                    .getDefault().getLocationDAO().getStreetByLocation(
                                            currentLocation);
                            // The street being removed is dropped from the list of targets so it
                            // cannot be chosen as its own replacement.
                            if (streets != null) {
                                if (streets.contains(currentStreet)) {
                                    streets.remove(currentStreet);
                                }
                            }

                            // When the locality has no other street, no transfer dialog is shown
                            // and the flag stays true.
                            if (streets != null && streets.size() > 0) {
                                Display.getDefault().syncExec(new Runnable() {
                                    public void run() {
                                        // pokazuje okno wyboru ulicy docelowej
                                        StreetTransferDialog d = new StreetTransferDialog(
                                                Display.getDefault()
                                                        .getActiveShell(),
                                                streets);

                                        // Only a confirmed dialog with a chosen target reassigns
                                        // anything. "Pomiń" falls through to the removal below; a
                                        // transfer that left errors keeps the street.
                                        if (d.open() == Window.OK
                                                && d.getSelectedStreet() != null) {
                                            // Counted only so the DAO put calls below run when at
                                            // least one entity was changed.
                                            int modifiedProperties = 0;
                                            int modifiedCustomers = 0;
                                            // zmienia przypisanie ulicy
                                            // dla wszystkich ofert i kontrahentów
                                            for (Property p : properties) {
                                                try {
                                                    // An offer is moved only if the user may modify it
                                                    // and the lock manager allows saving both the offer
                                                    // and its customer. Each refusal becomes an error
                                                    // line titled with OfferTitle.
                                                    if (Platform5000UI
                                                            .can(
                                                                    ActivityList.PROPERTY_MODIFY,
                                                                    p)) {
                                                        // zmienia ulicę tylko, jeżeli można
                                                        // zapisać ofertę i jej kontrahenta
                                                        if (Platform5000UI
                                                                .getDefault()
                                                                .getLockManager()
                                                                .canPut(p)
                                                                && Platform5000UI
                                                                        .getDefault()
                                                                        .getLockManager()
                                                                        .canPut(
                                                                                p
                                                                                        .getCustomer())) {
                                                            p.setStreet(d
                                                                    .getSelectedStreet());
                                                            modifiedProperties++;
                                                        } else {
                                                            // Looks up who holds the lock to name them in the
                                                            // error. A failed lookup, a null result or an empty
                                                            // string all fall back to the "innego agenta" text.
                                                            String lockedBy = null;
                                                            try {
                                                                lockedBy = Platform5000UI
                                                                        .getDefault()
                                                                        .getLockManager()
                                                                        .getLockedBy(p);
                                                            } catch (PlatformDataException e) {
                                                                e
                                                                        .printStackTrace();
                                                            }
                                                            if (lockedBy != null
                                                                    && !"".equals(lockedBy)) {
                                                                errorList
                                                                        .add(new OfferTitle(
                                                                                p)
                                                                                .toString()
                                                                                + " - Zablokowana przez "
                                                                                + lockedBy);
                                                            } else {
                                                                errorList
                                                                        .add(new OfferTitle(
                                                                                p)
                                                                                .toString()
                                                                                + " - Zablokowana przez innego agenta");
                                                            }
                                                        }
                                                    } else {
                                                        errorList.add(new OfferTitle(
                                                                p)
                                                                .toString()
                                                                + " - Brak uprawnień do edycji");
                                                    }
                                                } catch (Exception e) {
                                                    errorList.add(new OfferTitle(p)
                                                            .toString()
                                                            + " - " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Same scheme for customers, checked against
                                            // CUSTOMER_MODIFY and the customer's own lock only.
                                            for (Customer c : customers) {
                                                try {
                                                    if (Platform5000UI
                                                            .can(
                                                                    ActivityList.CUSTOMER_MODIFY,
                                                                    c)) {
                                                        // zmienia ulicę tylko, jeżeli można
                                                        // zapisać kontrahenta
                                                        if (Platform5000UI
                                                                .getDefault()
                                                                .getLockManager()
                                                                .canPut(c)) {
                                                            // A customer without an address is neither changed
                                                            // nor counted, and produces no error line.
                                                            if (c.getAddress() != null) {
                                                                c.getAddress()
                                                                        .setStreet(
                                                                                d
                                                                                        .getSelectedStreet());
                                                                modifiedCustomers++;
                                                            }
                                                        } else {
                                                            String lockedBy = null;
                                                            try {
                                                                lockedBy = Platform5000UI
                                                                        .getDefault()
                                                                        .getLockManager()
                                                                        .getLockedBy(c);
                                                            } catch (PlatformDataException e) {
                                                                e
                                                                        .printStackTrace();
                                                            }
                                                            if (lockedBy != null
                                                                    && !"".equals(lockedBy)) {
                                                                errorList
                                                                        .add(c.toString()
                                                                                + " - Zablokowana przez "
                                                                                + lockedBy);
                                                            } else {
                                                                errorList
                                                                        .add(c.toString()
                                                                                + " - Zablokowana przez innego agenta");
                                                            }
                                                        }
                                                    } else {
                                                        errorList.add(c.toString()
                                                                + " - Brak uprawnień do edycji");
                                                    }
                                                } catch (Exception e) {
                                                    errorList.add(c.toString()
                                                            + " - " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }

                                            // zapisuje oferty, jeżeli którąś zmodyfikowano
                                            if (modifiedProperties > 0) {
                                                // When any offer was moved, the whole list is passed
                                                // to put, including offers skipped above. For
                                                // example, with 3 offers of which 1 is locked, put
                                                // receives all 3 and one error line remains.
                                                try {
                                                    Platform5000UI
                                                            .getDefault()
                                                            .getPropertyDAO()
                                                            .put(
                                                                    properties
                                                                            .toArray(new Property[properties
                                                                                    .size()]));
                                                } catch (PlatformException e) {
                                                    errorList
                                                            .add("Błąd zmiany ulicy w ofertach - "
                                                                    + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }

                                            // zapisuje kontrahentów, jeżeli któregoś
                                            // zmodyfikowano
                                            if (modifiedCustomers > 0) {
                                                // Same for customers: the full list goes to put once
                                                // at least one customer was moved.
                                                try {
                                                    Platform5000UI
                                                            .getDefault()
                                                            .getCustomerDAO()
                                                            .put(
                                                                    customers
                                                                            .toArray(new Customer[customers
                                                                                    .size()]));
                                                } catch (PlatformException e) {
                                                    errorList
                                                            .add("Błąd zmiany ulicy w kontrahentach - "
                                                                    + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Any error from permissions, locks, lookups or saves
                                            // keeps the street. For example, one locked offer out
                                            // of three leaves one line in the list, so the flag
                                            // becomes false.
                                            referencesMoved[0] = errorList.isEmpty();
                                        }
                                    }
                                });
                            }
                        }

                        // After this check no reassignment is undone; cancelling here returns
                        // without deleting, refreshing or showing errors.
                        monitor.worked(1);
                        monitor.setTaskName("Usuwanie ulicy");
                        if (monitor.isCanceled()) {
                            return Status.CANCEL_STATUS;
                        }
                        // usuwa ulicę
                        if (!referencesMoved[0]) {
                            // No delete is attempted; the reason is added to the errors shown at
                            // the end of the Job.
                            errorList.add("Nie usunięto ulicy " + currentStreet.getName()
                                    + " - ulica jest nadal przypisana do ofert lub kontrahentów");
                        } else {
                            // A failed delete is logged and added to the error list rather than
                            // shown on its own, so the user sees one combined dialog.
                            try {
                                Platform5000UI.getDefault().getLocationDAO().removeStreet(
                                        currentLocation, currentStreet);
                                log.debug("Usunąłem ulicę \""
                                        + currentStreet.getName() + "\" z lokalizacji \""
                                        + currentLocation.getDisplayName() + "\".");
                            } catch (Exception e) {
                                e.printStackTrace();
                                log.error("Błąd usuwania ulicy \""
                                        + currentStreet.getName() + "\" z lokalizacji \""
                                        + currentLocation.getDisplayName() + "\".", e);
                                errorList
                                        .add("Nie można usunąć ulicę "
                                                + currentStreet.getName() + " - "
                                                + e.getMessage());
                            }
                        }

                        monitor.worked(1);
                        // Runs on the UI thread because it touches widgets and opens a dialog.
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                // refresh schedules its own Job, so the table reloads from the DAO
                                // after this removal whatever its outcome.
                                refresh();
                                // Errors are shown only when at least one was recorded; a failure
                                // to open the dialog is only printed.
                                if (errorList != null && errorList.size() > 0) {
                                    // jeśli wystąpiły błędy, to je pokazuje
                                    try {
                                        ErrorDisplayDialog d = new ErrorDisplayDialog(
                                                Display.getDefault()
                                                        .getActiveShell());
                                        d.setDialogTitle("Usuwanie ulicy");
                                        d.setDescription("W trakcie usuwania ulicy wystąpiły następujące błędy.");
                                        d.setErrors(errorList);
                                        d.open();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        monitor.done();
                        return Status.OK_STATUS;
                    }
                };

                // As in refresh, the Job is registered with the progress dialog before it is
                // scheduled.
                removeJob.setPriority(Job.LONG);
                PlatformUI.getWorkbench().getProgressService().showInDialog(
                        Display.getDefault().getActiveShell(), removeJob);
                removeJob.schedule();
            }
        });
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Stores the locality and updates the add button and add menu item. The null check lets it be
     * called before createToolbar and createPopupMenu have created them; the stored value is kept
     * either way.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
        if (addBtn == null || addMenuItem == null) {
            return;
        }

        // Adding needs both a locality and the STREET_ADD permission from init.
        if (currentLocation == null) {
            addBtn.setEnabled(false);
            addMenuItem.setEnabled(false);
        } else {
            addBtn.setEnabled(canAdd);
            addMenuItem.setEnabled(canAdd);
        }
    }

    public Street getCurrentStreet() {
        return currentStreet;
    }

    /**
     * Stores the street and updates edit and remove controls. Unlike setCurrentLocation it has no
     * null check on the widgets, so it may only be called after createToolbar and createPopupMenu
     * have run, as the selection listener is.
     */
    public void setCurrentStreet(Street currentStreet) {
        this.currentStreet = currentStreet;

        // Edit follows canModify and remove follows canDelete, so a user may be able to edit but
        // not remove, or the reverse.
        if (currentStreet == null) {
            editBtn.setEnabled(false);
            removeBtn.setEnabled(false);
            editMenuItem.setEnabled(false);
            removeMenuItem.setEnabled(false);
        } else {
            editBtn.setEnabled(canModify);
            removeBtn.setEnabled(canDelete);
            editMenuItem.setEnabled(canModify);
            removeMenuItem.setEnabled(canDelete);
        }
    }

    /**
     * Returns true when the new street may be saved. That is the case when the DAO reports no
     * similar street in the current location, or when the user answers "Tak" to the question
     * listing them.
     */
    private boolean checkSimilarStreets(Street street) {
        int result = 0;
        // Uses Platform5000.getInstance() instead of Platform5000UI and reads the currentLocation
        // field directly rather than through its getter.
        List<Street> streets = Platform5000.getInstance().getLocationDAO().getSimilarStreets(street, currentLocation);
        String message = "";
        // A null or empty result skips the question and allows the add.
        if ( streets != null && streets.size() >= 1 ) {
            // Plural.get picks the header by the count of similar streets; the second and third
            // forms have the same text here.
            message = Plural.get(streets.size(), 
                               "Już istnieje ulica o podobnej nazwie:",
                               "Już istnieją ulice o podobnej nazwie:",
                               "Już istnieją ulice o podobnej nazwie:"
                    );
            // Question dialog with buttons "Tak" (index 0) and "Nie" (index 1); the final argument
            // makes "Nie" the default button, so pressing Enter declines.
            MessageDialog confirmDialog = new MessageDialog(
                    Display.getDefault().getActiveShell(),
                    "Są już dodane podobne ulicy",
                    null,
                    "Dodajesz ulicę o nazwie: \"" + street.getName() + "\". " + 
                    message + 
                    " \n" + 
                    FormatUtils.convertStreetsList(streets) + 
                    "\nCzy chcesz dodać nową ulicę?",
                    MessageDialog.QUESTION,
                    new String[] {"&Tak", "&Nie"},
                    1);
            
            // open returns the index of the pressed button. Only 0 ("Tak") allows the add; "Nie"
            // or closing the dialog returns false.
            result = confirmDialog.open();
            if ( result == 0 ) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
}
