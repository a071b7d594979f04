/*
 * Shows a dialog for an imported value that is missing from a dictionary. The user can either add
 * it as a new entry, which is the inherited edit behaviour, or map it to an existing entry chosen
 * from a sorted list. Two radio buttons record the choice, and listeners on the list, the value
 * text and the canonical-value control keep them mutually exclusive. create() builds the widgets
 * and then runs fillDialog, so setOffer and setCanonicalId must be called before the dialog is
 * created or opened. okPressed either closes with the chosen existing value or hands over to the
 * inherited confirmation.
 */
package com.seldafen.platform3000.importer.core.file;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.rcp.toolkit.dialogs.DictionaryValueEditDialog;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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

public class TranslateDictionaryValueDialog extends DictionaryValueEditDialog {

	private static final int TRANSLATE_ID = 2;
	private static final String TRANSLATE_LABEL = "&Zamień na...";
	
	private List valueList;
	private Button translateTo;
	private Text description;
	private Button addNew;
	private Offer offer;
	/**
	 * Zero means no canonical value, since fillDialog preselects only for ids above zero.
	 */
	private int canonicalId = 0;
	
	public TranslateDictionaryValueDialog(Shell parent, IDictionaryManager service, Dictionary dictionary, DictionaryValue value) {
		super(parent, service, dictionary, value);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The inherited area must use a GridLayout for this cast to work; widening it to three
		// columns also re-flows the inherited controls.
		Composite client = (Composite)super.createDialogArea(parent);
		setTitle("Dodaj nową wartość do słownika");
		((GridLayout)client.getLayout()).numColumns = 3;
		
		addNew = new Button(client, SWT.RADIO);
		addNew.setText("Dodaj nową:");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalSpan = 2;
		gd.verticalAlignment = SWT.BEGINNING;
		addNew.setLayoutData(gd);
		// moveAbove(null) makes the radio the first child, so the grid places it in the first cell
		// beside the inherited rows it spans; the separator, created afterwards, lands after them.
		addNew.moveAbove(null);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		new Label(client, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gd);
		
		description = new Text(client, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		description.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).hint(SWT.DEFAULT, 55).create());
		description.setEditable(false);
		// Moved to first as well, so the read-only description heads the dialog, above the add-new
		// radio.
		description.moveAbove(null);
		
		translateTo = new Button(client, SWT.RADIO);
		translateTo.setText("Transluj na:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.BEGINNING;
		gd.widthHint = 100;
		translateTo.setLayoutData(gd);
		
		valueList = new List(client, SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 150;
		gd.heightHint = 100;
		gd.horizontalSpan = 2;
		valueList.setLayoutData(gd);
		valueList.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			// SWT does not clear the other radio when selection is set from code, so both buttons
			// are set explicitly.
			public void widgetSelected(SelectionEvent e) {
				translateTo.setSelection(true);
				addNew.setSelection(false);
			}
			
		});
		valueList.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				// The click before the double-click has normally already fired widgetSelected and
				// switched to translate mode, so okPressed takes the translate branch.
				TranslateDictionaryValueDialog.this.okPressed();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
			
		});
		try {
			java.util.List<DictionaryValue> values = getService().getDictionaryValues(getDictionary());
			// Sorts in place with the default-locale Collator on lower-cased text, so national
			// letters order alphabetically regardless of case. If loading fails, the list stays
			// empty.
			Collections.sort(values, new Comparator<DictionaryValue>() {

				public int compare(DictionaryValue v1, DictionaryValue v2) {
					return Collator.getInstance().compare(v1.getValue().toLowerCase(), v2.getValue().toLowerCase());
				}				
			});
			for (DictionaryValue value : values) {
				valueList.add(value.getValue());
			}
		} catch (PlatformDataException e) {
		}
		// Editing the value text means the user wants a new entry, so add-new is switched on.
		getValueText().addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				addNew.setSelection(true);
				translateTo.setSelection(false);
			}
		});
		getCanonicalValue().addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				addNew.setSelection(true);
				translateTo.setSelection(false);
			}
			
		});
		
		return client;
	}
	
	@Override
	public void create() {
		// fillDialog needs the description and canonical-value widgets and the title area, which
		// exist only once super.create() has run.
		super.create();
		fillDialog();
	}		
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is offered; buttonPressed reacts to no other id.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID)
			okPressed();
	}
	
	@Override
	protected void okPressed() {
		try {
			// The list holds only value strings, so the chosen entry is looked up by its text. It
			// replaces the dialog's value, so the caller reads the existing entry, and
			// super.okPressed is skipped. With nothing selected, the dialog stays open showing a
			// hint.
			if (translateTo.getSelection()) {
				if (valueList.getSelection().length == 0) {
					setMessage("Musisz wybrać wartość!", IMessageProvider.INFORMATION);
					return;
				}
				setValue(getService().get(getDictionary(), valueList.getSelection()[0]));
				setReturnCode(Dialog.OK);
				close();
				
			} else
				super.okPressed();
		} catch (PlatformDataException e) {
		}
	}

	protected void fillDialog() {
		setMessage("W słowniku \"" + getDictionary().getName() + "\" nie ma importowanej wartości \""+getValue().getValue()+"\".");
		StringBuffer sb = new StringBuffer();
		sb.append("W słowniku \"" + getDictionary().getName() + "\" nie ma wartości \""+getValue().getValue()+"\". "+
				  "Dodaj ją do słownika jako nową wartość lub transluj na inną, czyli przypisz tej wartości jedną z obecnych w słowniku"+
				  ".");
		sb.append(" ");
		if (getOffer() != null) {
			// The original id is preferred and the secondary id is the fallback; null, "" and "0"
			// all count as absent. For example, original "0" with secondary "A12" gives the
			// secondary-number sentence. Offers that are neither Property nor Request add no
			// sentence.
			if (getOffer().getOryginalId() != null && !"".equals(getOffer().getOryginalId()) && !"0".equals(getOffer().getOryginalId())) {
				if (getOffer() instanceof Property) {
					sb.append("Dotyczy oferty o oryginalnym numerze \""+getOffer().getOryginalId()+"\".");								
				} else if (getOffer() instanceof Request) {
					sb.append("Dotyczy poszukującego o oryginalnym numerze \""+getOffer().getOryginalId()+"\".");
				}
			} else if (getOffer().getSecondaryId() != null && !"".equals(getOffer().getSecondaryId()) && !"0".equals(getOffer().getSecondaryId())) {
				if (getOffer() instanceof Property) {
					sb.append("Dotyczy oferty o numerze \""+getOffer().getSecondaryId()+"\".");								
				} else if (getOffer() instanceof Request) {
					sb.append("Dotyczy poszukującego o numerze \""+getOffer().getSecondaryId()+"\".");
				}
			}
		}
		description.setText(sb.toString());	
		if (getCanonicalId() > 0) {
			try {
				DictionaryValue canonicalValue = getService().get(getDictionary(), canonicalId);
				// Matches by text, not id, and the loop does not stop, so if two items equal the
				// canonical text the later one ends up selected.
				for (int i=0; i<getCanonicalValue().getItemCount(); i++) {
					if (getCanonicalValue().getItem(i).equals(canonicalValue.getValue())) {
						getCanonicalValue().select(i);
					}
				}
			} catch (PlatformDataException e) {
				e.printStackTrace();
			}
		}		
	}

	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public int getCanonicalId() {
		return canonicalId;
	}

	public void setCanonicalId(int canonicalId) {
		this.canonicalId = canonicalId;
	}
}
