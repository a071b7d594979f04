/*
 * Shows the selected offers (properties or requests) and lets the user pick one field, type a new
 * value for it in a matching editor, and confirm. The caller then reads the chosen Field and the
 * value from the getters. The read-only combo maps each field label to its Field through setData
 * keyed by that label. Choosing an entry calls createModifyField, which rebuilds the editor inside
 * fieldComposite and sets a hint on the combo decoration. okPressed turns the current editor into
 * newValue and newBooleanValue; fields whose name contains "date" get the current time instead.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.agencja3000.core.pro.actions.ModifySelectedHandler;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.FieldInitException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.AgentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.BooleanEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DateEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DictionaryEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.LocationEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.PriceEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.StreetEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.TextEditField;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class ModifySelectedDialog extends TitleAreaDialog {
	
	/**
	 * Rows of the table. The street and location logic casts each element to Property, so these
	 * paths assume MOD_PROPERY.
	 */
	private List<Offer> offers;
	
	/**
	 * Holds the value editor; it is emptied and refilled each time another field is chosen.
	 */
	private Composite fieldComposite;
	/**
	 * Set only when createModifyField built an editor for the chosen field; otherwise null.
	 */
	private Field editedField;
	/**
	 * Null after cancel or when the editor gives no value; a Date for date-named fields.
	 */
	private Object newValue;
	/**
	 * Filled only when the edited field reports hasBoolField() and the editor value is non-null.
	 */
	private Boolean newBooleanValue;
	
	/**
	 * Editor for the field currently chosen; replaced on every combo change.
	 */
	private IEditField fieldEditor;
	
	// ModifySelectedHandler.MOD_PROPERY or MOD_REQUEST
	private int modifyType = ModifySelectedHandler.MOD_PROPERY;
	/**
	 * Info decoration on the field combo; its text and visibility depend on the chosen field.
	 */
	private ControlDecoration comboDecoration;

	/**
	 * modifyType MOD_PROPERY edits properties and MOD_REQUEST edits requests; any other value leaves
	 * the field combo empty. With MOD_PROPERY, every element of offers must be a Property, because
	 * later code casts them.
	 */
	public ModifySelectedDialog(Shell parentShell, List<Offer> offers, int modifyType) {
		super(parentShell);
		this.offers = offers;
		this.modifyType = modifyType;
	}

	public Field getEditedField() {
		return editedField;
	}
	
	public Object getNewValue() {
		return newValue;
	}

	public Boolean getNewBooleanValue() {
		return newBooleanValue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The client grid has two columns: a caption label on the left and its control on the
		// right.
		Composite body = (Composite) super.createDialogArea(parent);
		
		Composite client = new Composite(body, SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		
		Label label = new Label(client, SWT.NONE);
		label.setText((modifyType == ModifySelectedHandler.MOD_REQUEST ? "Zaznaczeni poszukuj\u0105cy" : "Zaznaczone oferty")+":");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
		
		TableViewer viewer = new TableViewer(client, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new ArrayContentProvider());
		// No label provider is set, so the JFace default shows each offer's toString() as its row.
		viewer.setInput(offers.toArray());
		GridDataFactory.fillDefaults().hint(460, 140).applyTo(viewer.getTable());
		
		label = new Label(client, SWT.NONE);
		label.setText("Pole:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
		
		// The combo's listener only runs on later user changes, by which time fieldComposite below
		// exists.
		Combo combo = createFieldSelectionCombo(client);
		GridDataFactory.fillDefaults().hint(460, SWT.DEFAULT).applyTo(combo);
		
		label = new Label(client, SWT.NONE);
		label.setText("Zmie\u0144 na:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
		
		fieldComposite = new Composite(client, SWT.NONE);
		fieldComposite.setLayout(new GridLayout(1, true));
		// The editor area gets a fixed height hint of 53 whichever editor is placed in it.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 53).applyTo(fieldComposite);
		
		return body;
	}
	
	private Combo createFieldSelectionCombo(Composite parent) {
		final Combo combo = new Combo(parent, SWT.READ_ONLY);
		
		// Stays null for any other modifyType, and then no entries are added.
		FieldManager fieldManager = null;
		if (modifyType == ModifySelectedHandler.MOD_PROPERY) {
			fieldManager = FieldManager.getInstance(Property.class);
			fillFieldSelectionCombo(combo, fieldManager, new String[] {
				"actualAgent",
				"additionalDescription",
				"agreement",
				"alternateStreet",
				"broker",
				"location",
				"offerBank",
					"offerState",
					"ownershipType",
					"saled",
					"sendGeolocation",
					"sendToInternet",
					"updateDate",
					"withoutCommission"
			});
			
			// Street is offered only when the properties share a parent locality; the image flag
			// is built here rather than taken from FieldManager.
			appendFieldSelectionComboWithStreet(combo, fieldManager);
			appendFieldSelectionComboWithImageToInternet(combo);
			
		} else if (modifyType == ModifySelectedHandler.MOD_REQUEST) {
			fieldManager = FieldManager.getInstance(Request.class);

			fillFieldSelectionCombo(combo, fieldManager, new String[] {
				"actualAgent",
				"offerState"
			});
		}
		
		// Sorting by label is safe because each Field is stored under its label, not under its
		// position.
		String[] items = combo.getItems();
		Arrays.sort(items);
		combo.setItems(items);
		
		MFormToolkit toolkit = new MFormToolkit(getShell().getDisplay());
		// Created with empty text; it is shown only for offerState (properties only),
		// sendToInternet and broker.
		comboDecoration = toolkit.createDecorationInfo(combo, "");
		
		combo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Looks the Field up by the displayed label, matching the key used when the entry
				// was added.
				Object data = combo.getData(combo.getText());
				if (data != null && data instanceof Field) {
					createModifyField((Field) data);
					
					if (((Field) data).getName().equals("offerState") && modifyType == ModifySelectedHandler.MOD_PROPERY) {
						comboDecoration.setDescriptionText(
								"Status oferty nie ma wp\u0142ywu na eksport do internetu i s\u0142u\u017cy jedynie\n"
								+ "do cel\u00f3w wewn\u0119trznych agencji. O tym czy oferta jest eksportowana\n"
								+ "na portale m\u00f3wi pole \"Wy\u015blij do internetu\" oraz kolumna \"Internet\".\n\n"
								+ "Podgl\u0105d eksportowanych ofert mo\u017cna znale\u017a\u0107 w menu \"Narz\u0119dzia\".");
						comboDecoration.show();
					} else if (((Field) data).getName().equals("sendToInternet")) {
						comboDecoration.setDescriptionText(
								"Podgl\u0105d eksportowanych ofert mo\u017cna znale\u017a\u0107 w menu \"Narz\u0119dzia\".");
						comboDecoration.show();
					} else if (((Field) data).getName().equals("broker")) {
						comboDecoration.setDescriptionText(
								"Na portale eksportowany jest po\u015brednik ze szczeg\u00f3\u0142\u00f3w oferty lub w razie\n"
								+ "braku tego pola to po\u015brednik zwi\u0105zany z agentem prowadz\u0105cym (agent,\n"
								+ "je\u015bli ma licencj\u0119 lub jego po\u015brednik ustawiony w panelu administracyjnym).");
						comboDecoration.show();
					} else {
						// Any other field hides the hint again.
						comboDecoration.hide();
					}
				}
			}
		});
		
		return combo;
	}

	/**
	 * Adds each id's label and stores the Field under that label. An id that throws FieldException
	 * is printed and skipped, so the combo can hold fewer entries than ids.
	 */
	private void fillFieldSelectionCombo(Combo combo, FieldManager fieldManager, String[] fieldList) {
		for (String id : fieldList) {
			try {
				Field field = fieldManager.getField(id);
				combo.add(field.getLabel());
				combo.setData(field.getLabel(), field);
			} catch (FieldException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds field to combo if selected offers are form the same terrytory
	 * @param combo 
	 * @param fieldManager
	 */
	private void appendFieldSelectionComboWithStreet(Combo combo,
			FieldManager fieldManager) {
		
		// l holds the parent locality seen so far. For example, localities A, A, B return at the
		// third property, and street is not added.
		Location l = null;
		for (Iterator<Offer> oi = offers.iterator(); oi.hasNext();) {
			// The cast only works for Property; this method is called only in MOD_PROPERY.
			Property p = (Property) oi.next();
			Location parent = p.getLocation() == null ? null : p.getLocation().getParentLocality();
			
			if (l == null) {
				l = parent;
			} else {
				if (!l.equals(parent)) {
					return;
				}
			}
		}
		
		// Reached when the loop finds no mismatch, which includes an empty offer list.
		try {
			Field field = fieldManager.getField("street");
			combo.add(field.getLabel());
			combo.setData(field.getLabel(), field);
		} catch (FieldException e) {
			e.printStackTrace();
		}
	}
	
	
	private void appendFieldSelectionComboWithImageToInternet(
			Combo combo) {
		
		try {
			// A BOOLEAN field on Property built by hand; with null disallowed, the editor only
			// offers true or false.
			Field field = new Field(Property.class, Field.BOOLEAN,
					"sendImageToInternet", "Zdj\u0119cia do internetu, wydruk\u00f3w, wysy\u0142ki");
			field.setAllowNull(false);
			combo.add(field.getLabel());
			combo.setData(field.getLabel(), field);
		} catch (FieldInitException e) {
			e.printStackTrace();
		}
	}

	private void createModifyField(Field field) {
		// Reset first, so a field type that matches no case leaves both null, and okPressed then
		// yields no value.
		editedField = null;
		fieldEditor = null;
		// Disposes the previous editor and any export link added for an earlier field.
		for (Widget child : fieldComposite.getChildren()) {
			child.dispose();
		}
		
		// field type codes
		switch (field.getType()) {
		case Field.BOOLEAN:
			fieldEditor = new BooleanEditField(fieldComposite, field, SWT.CHECK);
			break;
		case Field.PRICE:
			fieldEditor = new PriceEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			break;
		case Field.TEXT:
			fieldEditor = new TextEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			break;
		case Field.DATE:
			if (field.getName().equals("updateDate")) {
				// Only updateDate uses the constructor that takes a blank Property and the extra
				// true flag.
				fieldEditor = new DateEditField(fieldComposite, field, new Property(), SWT.CHECK | SWT.BORDER, true);
			} else {
				fieldEditor = new DateEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			}
			break;
		case Field.STREET:
			fieldEditor = new StreetEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			// setCity runs for each property that has a parent locality, so the last one wins.
			// Street is offered only when the localities are equal, so every call passes an equal
			// value.
			for (Iterator<Offer> oi = offers.iterator(); oi.hasNext();) {
				Property p = (Property) oi.next();
				if (p.getLocation() != null && p.getLocation().getParentLocality() != null) {
					((StreetEditField) fieldEditor).setCity(p.getLocation().getParentLocality());
				}
			}
			break;
		case Field.NUMBER:
			fieldEditor = new LocationEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			break;
		case Field.LOCATION:
			fieldEditor = new LocationEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			((LocationEditField) fieldEditor).getLocationControl().setAllowedTypes(LocationType.PROPERTY_LOCATION_TYPES);
			((LocationEditField) fieldEditor).getLocationControl().setPlaceLocation(((Property) offers.get(0)).getLocation());
			// Presets the picker with the first offer's location, so offers must not be empty
			// here.
			break;
		case Field.AGENT:
			fieldEditor = new AgentEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			((AgentEditField) fieldEditor).setBrokerOnly(field.getName().equals("broker"));
			break;
		case Field.DICTIONARY:
			fieldEditor = new DictionaryEditField(fieldComposite, field, SWT.CHECK | SWT.BORDER);
			break;
		default:
			break;
		}
		
		if (fieldEditor != null) {
			editedField = field;
			
		}
		
		// The link appears only for sendToInternet or offerBank, and only when the Pro part is
		// installed.
		if (("sendToInternet".equals(field.getName()) ||
				"offerBank".equals(field.getName())) &&
				Platform5000UI.getDefault().isProInstalled()) {
			final Link exportSettingsLink = new Link(fieldComposite, SWT.NONE);
			exportSettingsLink.setText("<a>dodatkowe opcje udost\u0119pniania</a>");
			final ModifySelectedDialog modifySelectedDialog = this;
			exportSettingsLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ICommandService commandService =
							PlatformUI.getWorkbench().getService(ICommandService.class);
					try {
						// Cancels first, which clears newValue and closes this dialog, then runs
						// the export-settings command; any failure is only printed.
						modifySelectedDialog.cancelPressed();
						commandService.getCommand("agencja3000.export.settings").executeWithChecks(new ExecutionEvent());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			exportSettingsLink.setLayoutData(
					GridDataFactory.fillDefaults().span(2, 1).align(SWT.BEGINNING, GridData.CENTER).create());
		}
		
		// Lays out again so the newly created children get positions and sizes.
		fieldComposite.layout(true);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// For example, 3 selected offers end the shell text with " (3)".
		getShell().setText("Modyfikuj "+(modifyType == ModifySelectedHandler.MOD_REQUEST ? "zaznaczonych poszukuj\u0105cych" : "zaznaczone oferty")+" ("+offers.size()+")");
		return c;
	}
	
	
	@Override
	public void create() {
		super.create();
		
		setTitle("Modyfikuj "+(modifyType == ModifySelectedHandler.MOD_REQUEST ? "zaznaczonych poszukuj\u0105cych" : "zaznaczone oferty")+" ("+offers.size()+")");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		// Resizes the shell to fit its contents after the title area is filled.
		getShell().pack();
	}
	
	@Override
	protected void okPressed() {
		// Both results are cleared so that values from an earlier confirmation don't carry over.
		newValue = null;
		newBooleanValue = null;
		// The test ignores case and takes any name containing "date". For example, "updateDate"
		// gets new Date(), whatever was entered.
		if (fieldEditor != null && fieldEditor.getField().getName().toLowerCase().contains("date")) {
			newValue = new Date();
		} else if (fieldEditor != null && fieldEditor.getValue() != null) {
			// The boolean part is kept only for fields that carry one, next to the main value.
			if (fieldEditor.getField().hasBoolField()) {
				newBooleanValue = fieldEditor.getBooleanValue();
			}
			newValue = fieldEditor.getValue();
		}
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		// Only newValue is cleared here; editedField and newBooleanValue keep their last values.
		newValue = null;
		super.cancelPressed();
	}

}
