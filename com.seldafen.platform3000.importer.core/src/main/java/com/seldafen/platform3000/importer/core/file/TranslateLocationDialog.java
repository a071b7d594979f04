/*
 * Shows a dialog for an imported location name that has no match under a parent location. The user
 * can add it as a new child of the parent, map it to an existing child picked from a list, or pick
 * any other location through a location field. The caller builds the dialog with a DAO, parent and
 * name, may call setOffer, then opens it. create() builds the widgets and then fills them from the
 * DAO. okPressed() stores the chosen Location and the method used; the caller reads them back
 * through getLocation() after the dialog closes.
 */
package com.seldafen.platform3000.importer.core.file;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEvent;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEventListener;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TranslateLocationDialog extends TitleAreaDialog {

	/**
	 * Button id and return code for a confirmed choice. It equals JFace's OK_ID (0), so pressing
	 * this button runs okPressed().
	 */
	public final static int TRANSLATE = 0;

	/**
	 * Id of the skip button. It equals JFace's CANCEL_ID (1), so pressing that button cancels the
	 * dialog and it returns 1. It is also stored in return_method when a new location is built.
	 */
	public final static int ADD = 1;

	private Text description;
	private List locationList;
	private Button addNew;
	private Text locationNameText;
	private Button translateTo;

	private Location parent;
	private Location location = null;
	private String name;
	private ILocationDAO locationDAO;
	/**
	 * Set by okPressed() to ADD or TRANSLATE. It is only assigned when a location is actually
	 * chosen or built.
	 */
	private int return_method;

	private Offer offer;

	private Button selectOther;

	private MLocationField selectOtherLocation;

	/**
	 * Only stores the arguments. No widgets exist until create() runs.
	 */
	public TranslateLocationDialog(final Shell parentShell,
			final ILocationDAO dao, final Location parent, final String name) {
		super(parentShell);
		this.locationDAO = dao;
		this.parent = parent;
		this.name = name;
	}

	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Dodanie nowej lokalizacji");
	}

	/**
	 * The parameter parent is the SWT container and hides the Location field, so this.parent must
	 * be used in this method. The three radio buttons are kept mutually exclusive by listeners:
	 * typing in the name, selecting in the list, or picking in the location field each select
	 * their own radio and clear the other two.
	 */
	protected Control createDialogArea(final Composite parent) {
		final Composite client = new Composite((Composite) super
				.createDialogArea(parent), SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		description = new Text(client, SWT.WRAP | SWT.BORDER
				| SWT.V_SCROLL);
		description.setLayoutData(GridDataFactory.fillDefaults().span(2, 1)
				.hint(SWT.DEFAULT, 55).create());
		description.setEditable(false);

		addNew = new Button(client, SWT.RADIO);
		addNew.setText("Dodaj nową:");
		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).applyTo(addNew);

		locationNameText = new Text(client, SWT.BORDER
				| SWT.FLAT);
		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).applyTo(
				locationNameText);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		new Label(client, SWT.SEPARATOR | SWT.HORIZONTAL)
				.setLayoutData(gd);

		translateTo = new Button(client, SWT.RADIO);
		translateTo.setText("Transluj na:");
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(GridData.BEGINNING,
				GridData.CENTER).applyTo(translateTo);
		locationList = new List(client, SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		gd.heightHint = 100;
		locationList.setLayoutData(gd);
		locationList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				translateTo.setSelection(true);
				addNew.setSelection(false);
				selectOther.setSelection(false);
			}
		});
		// A double click first fires the selection listener, which selects translateTo. That is
		// why okPressed() here takes the list branch.
		locationList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(final MouseEvent e) {
				okPressed();
			}
		});
		// SWT raises modify events for programmatic setText too. fillDialog() inserts the name
		// here, so "add new" is selected when the dialog first shows.
		locationNameText.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				addNew.setSelection(true);
				translateTo.setSelection(false);
				selectOther.setSelection(false);
			}
		});

		selectOther = new Button(client, SWT.RADIO);
		selectOther.setText("Zmień na:");
		GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT)
				.applyTo(selectOther);
		selectOtherLocation = new MLocationField(client, SWT.BORDER);
		selectOtherLocation.setPlaceLocation(this.parent);
		selectOtherLocation
				.addLocationSelectEvent(new LocationSelectEventListener() {
					public void locationSelected(final LocationSelectEvent e) {
						selectOther.setSelection(true);
						addNew.setSelection(false);
						translateTo.setSelection(false);
					}
				});
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(
				selectOtherLocation);

		return client;
	}

	/**
	 * fillDialog() must run after super.create(), because the widgets it fills are built during
	 * that call.
	 */
	public void create() {
		super.create();
		setTitle("Dodanie nowej lokalizacji");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/location_title.png"));

		fillDialog();
	}

	protected Location getParent() {
		return this.parent;
	}

	protected String getName() {
		return name;
	}

	protected void setParent(final Location location) {
		this.parent = location;
	}

	protected void setName(final String name) {
		this.name = name;
	}

	/**
	 * The "accept all" button uses ABORT_ID, which JFace's default buttonPressed does not act on.
	 * The listener below therefore closes the dialog itself with ABORT_ID as its return code.
	 */
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, TRANSLATE, IDialogConstants.OK_LABEL, true);
		createButton(parent, ADD, "Pomiń", false);
		final Button acceptAllButton = createButton(parent,
				IDialogConstants.ABORT_ID, "Akceptuj wszystkie", false);
		acceptAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				buttonPressed(((Integer) event.widget.getData()).intValue());
				setReturnCode(IDialogConstants.ABORT_ID);
				close();
			}
		});
	}

	protected Location getLocation() {
		return this.location;
	}

	/**
	 * Only one branch runs, chosen by the selected radio. If none is selected, nothing happens and
	 * the dialog stays open.
	 */
	protected void okPressed() {
		if (addNew.getSelection()) {
			final LocationType newType = LocationType
					.getNewChildrenType(parent);
			// If the parent type allows no child type, the method returns silently and the dialog
			// stays open.
			if (newType == null)
				return;
			// An empty name builds no location, but the dialog still closes with TRANSLATE. In
			// that case getLocation() returns whatever location held before, which is null on
			// first use.
			if (!"".equals(locationNameText.getText())) {
				return_method = ADD;
				location = new Location(0, newType, locationNameText.getText());
				location.setParent(parent);
			}
			setReturnCode(TRANSLATE);
			close();
		} else if (translateTo.getSelection()) {
			if (locationList.getSelection().length == 0) {
				setMessage("Musisz wybrać lokalizację, na jaką ma być zamieniona "
						+ name + "!", IMessageProvider.INFORMATION);
			} else {
				return_method = TRANSLATE;
				// The list holds names only, so the Location is fetched again by name under the
				// parent. If two children share a name, the result is whatever the DAO returns for
				// that name.
				location = locationDAO.getLocationByName(locationList
						.getSelection()[0], parent);
				setReturnCode(TRANSLATE);
				close();
			}
		} else if (selectOther.getSelection()) {
			// A null field value shows an information message and keeps the dialog open, the same
			// as an empty list selection.
			if (selectOtherLocation.getPlaceLocation() == null) {
				setMessage("Musisz wybrać lokalizację, na jaką ma być zamieniona "
						+ name + "!", IMessageProvider.INFORMATION);
			} else {
				return_method = TRANSLATE;
				location = selectOtherLocation.getPlaceLocation();
				setReturnCode(TRANSLATE);
				close();
			}
		}
	}

	/**
	 * Can be run again after setParent or setName, because the list is cleared before it is
	 * refilled.
	 */
	protected void fillDialog() {
		this.locationNameText.setText(name);

		final java.util.List<Location> locations = locationDAO
				.getLocationByParent(this.parent);
		// Sorts the DAO's list in place. Names are lower-cased and compared with the
		// default-locale Collator, so "Łódź" sorts near "lodz" instead of after "z".
		Collections.sort(locations, new Comparator<Location>() {
			public int compare(final Location l1, final Location l2) {
				return Collator.getInstance().compare(
						l1.getName().toLowerCase(), l2.getName().toLowerCase());
			}
		});

		locationList.removeAll();
		for (final Location location : locations) {
			locationList.add(location.getName());
		}

		// The title-area message covers only these four parent types; any other type leaves the
		// area unchanged. The DISTRICT case exists only in the description text below.
		if (parent != null) {
			if (LocationType.TOWN.equals(parent.getType())) {
				setMessage("W mieście " + parent.getName()
						+ " brakuje dzielnicy o nazwie \"" + name + "\".");
			} else if (LocationType.COMMUNE_TOWN.equals(parent.getType())) {
				setMessage("W mieście " + parent.getName()
						+ " brakuje okolicy o nazwie \"" + name + "\".");
			} else if (LocationType.COMMUNE_MIXED.equals(parent.getType())
					|| LocationType.COMMUNE_VILLAGE.equals(parent.getType())) {
				setMessage("W gminie " + parent.getName()
						+ " brakuje miejscowości o nazwie \"" + name + "\".");
			} else if (LocationType.QUARTER.equals(parent.getType())) {
				setMessage("W dzielnicy " + parent.getName()
						+ " brakuje okolicy o nazwie \"" + name + "\".");
			}
		}

		// The description text is built separately from the title message. A null parent gets a
		// generic sentence here, while the title message above is skipped entirely for a null
		// parent.
		StringBuffer sb = new StringBuffer();
		if (parent == null) {
			sb.append("Dodanie nowej lokalizacji \"" + name + "\".");
		} else if (LocationType.TOWN.equals(parent.getType())) {
			sb
					.append("W mieście "
							+ parent.getName()
							+ " brakuje dzielnicy o nazwie \""
							+ name
							+ "\". Możesz ją dodać jako nową do bazy lub translować na inną, czyli przypisać tej nazwie jedną z wymienionych dzielnic.");
		} else if (LocationType.COMMUNE_TOWN.equals(parent.getType())
				|| LocationType.COMMUNE_MIXED.equals(parent.getType())
				|| LocationType.COMMUNE_VILLAGE.equals(parent.getType())) {
			sb
					.append("W gminie "
							+ parent.getName()
							+ " brakuje okolicy o nazwie \""
							+ name
							+ "\". Możesz ją dodać jako nową do bazy lub translować na inną, czyli przypisać tej nazwie jedną z niżej wymienionych okolic.");
		} else if (LocationType.QUARTER.equals(parent.getType())) {
			sb
					.append("W dzielnicy "
							+ parent.getName()
							+ " brakuje okolicy o nazwie \""
							+ name
							+ "\". Możesz ją dodać jako nową do bazy lub translować na inną, czyli przypisać tej nazwie jedną z niżej wymienionych okolic.");
		} else if (LocationType.DISTRICT.equals(parent.getType())) {
			sb
					.append("W powiecie "
							+ parent.getName()
							+ " brakuje lokalizacji o nazwie \""
							+ name
							+ "\". Możesz ją dodać jako nową do bazy lub translować na inną, czyli przypisać tej nazwie jedną z niżej wymienionych.");
		}

		sb.append(" ");

		// Adds a reference to the offer only when setOffer was called before create().
		if (getOffer() != null) {
			// Original id takes priority, and null, empty and "0" all count as absent. For
			// example, originalId "0" with secondaryId "A12" on a Property gives the "oferty o
			// numerze" sentence with "A12". An offer that is neither a Property nor a Request adds
			// no sentence.
			if (getOffer().getOryginalId() != null
					&& !"".equals(getOffer().getOryginalId())
					&& !"0".equals(getOffer().getOryginalId())) {
				if (getOffer() instanceof Property) {
					sb.append("Dotyczy oferty o oryginalnym numerze \""
							+ getOffer().getOryginalId() + "\".");
				} else if (getOffer() instanceof Request) {
					sb
							.append("Dotyczy poszukującego o oryginalnym numerze \""
									+ getOffer().getOryginalId() + "\".");
				}
			} else if (getOffer().getSecondaryId() != null
					&& !"".equals(getOffer().getSecondaryId())
					&& !"0".equals(getOffer().getSecondaryId())) {
				if (getOffer() instanceof Property) {
					sb.append("Dotyczy oferty o numerze \""
							+ getOffer().getSecondaryId() + "\".");
				} else if (getOffer() instanceof Request) {
					sb.append("Dotyczy poszukującego o numerze \""
							+ getOffer().getSecondaryId() + "\".");
				}
			}
		}
		description.setText(sb.toString());
	}

	public Offer getOffer() {
		return offer;
	}

	/**
	 * It must be set before create() to appear in the description, because fillDialog() reads it
	 * only once, at that point.
	 */
	public void setOffer(final Offer offer) {
		this.offer = offer;
	}
}
