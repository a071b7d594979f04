/*
 * Shows a scrollable preference page with one color picker per value of dictionary 43, ordered by
 * title, and saves the colors the user picks. createContents builds the scrolled container, and
 * refresh then fills it. refresh runs from createFieldEditors and again from setVisible while no
 * editors exist, and it does nothing until buttonsClient exists. Before building editors, refresh
 * asks OfferStatePreferencesManager to fill in missing colors, and each editor starts from the
 * stored "r,g,b" string. performOk writes each editor's color back through the manager, keyed by
 * the id parsed from the editor's preference name.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.DictionaryManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page with one color editor per offer-state dictionary value. The editors are built
 * by refresh() when the page is shown and none exist yet, and their values are written through
 * OfferStatePreferencesManager.
 */
public class OfferStatePreferences extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	private DictionaryManager dictionaryService;
	private Dictionary offerStateDictionary;
	/**
	 * Holds all color editors; it is null until createContents runs, and refresh checks for that.
	 */
	private Composite buttonsClient;
	/**
	 * Holds the editors from the last refresh. performOk saves exactly these, and setVisible
	 * treats an empty list as not yet built.
	 */
	private List<ColorFieldEditor> colorFields = new ArrayList<ColorFieldEditor>();

	public OfferStatePreferences() {
		super(FieldEditorPreferencePage.FLAT);
		
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Edycja kolorów dla statusów ofert i poszukujących.");
		noDefaultAndApplyButton();
		
		dictionaryService = Platform5000UI.getDefault().getDictionaryManagerService();
		// Looked up once here, while refresh reads its values again on every call.
		offerStateDictionary = dictionaryService.getDictionary(43);
	}

	/**
	 * Replaces the inherited page contents with an empty composite that refresh fills. The editors
	 * are never passed to addField, so performOk saves them itself.
	 */
	protected Control createContents(Composite parent) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL
				| SWT.V_SCROLL);
		sc.setLayoutData(new GridData(GridData.FILL_BOTH));
		sc.setLayout(new GridLayout());

		buttonsClient = new Composite(sc, SWT.NONE);
		sc.setContent(buttonsClient);
		// Sized while still empty; refresh resizes it after each editor so the scrolled area
		// covers every row.
		buttonsClient.setSize(buttonsClient.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		buttonsClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonsClient.setLayout(new GridLayout());
		return buttonsClient;
	}

	@Override
	protected void createFieldEditors() {
		refresh();
	}

	public void init(IWorkbench workbench) {
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Builds editors the first time the page is shown, and later showings keep the existing
		// editors and their unsaved picks.
		if (visible && colorFields.isEmpty()) {
			refresh();
		}
	}
		
	/**
	 * Returns null when the platform lookup throws, and refresh then builds no editors.
	 */
	private List<DictionaryValue> getDictionaryValues() {
		try {			
			return dictionaryService.getDictionaryValues(offerStateDictionary);
		} catch (PlatformDataException e) {
			e.printStackTrace();
			
		}
		return null;
	}
	
	private void refresh() {
		if( buttonsClient == null ){
			return;
		}
		// Disposes earlier rows so that a second refresh does not stack duplicates.
		for (Control c : buttonsClient.getChildren()) {
			c.dispose();
		}
		// Runs before colors are read below, so that states with no stored color get one before
		// ConvertColor.parse reads it.
		OfferStatePreferencesManager.getDefault().fillEmptyColors();

		List<DictionaryValue> offerStates = new ArrayList<DictionaryValue>();
		List<DictionaryValue> dictionaryValues = null;
		
		dictionaryValues = getDictionaryValues();

		if (dictionaryValues != null && dictionaryValues.size() > 0) {
			// Sorting the titles and mapping them back orders the values case-insensitively, e.g.
			// "b", "A", "c" become "A", "b", "c". Values that share a title keep only the last one
			// in the map, and that value is added once per copy of the title.
			Map<String, DictionaryValue> dictionaryValuesMap = new HashMap<String, DictionaryValue>();
			String[] dictionaryValuesTitle = new String[dictionaryValues.size()];
			int i = 0;
			for (DictionaryValue d : dictionaryValues) {
				dictionaryValuesTitle[i] = d.getValue();
				dictionaryValuesMap.put(d.getValue(), d);
				i++;
			}
			Arrays.sort(dictionaryValuesTitle, String.CASE_INSENSITIVE_ORDER);
			for (i = 0; i < dictionaryValuesTitle.length; i++) {
				if (dictionaryValuesMap
						.containsKey(dictionaryValuesTitle[i])) {
					offerStates.add(dictionaryValuesMap
							.get(dictionaryValuesTitle[i]));
				}
			}
			// Replaced rather than cleared, so the editors disposed above drop out.
			colorFields = new ArrayList<ColorFieldEditor>();
			for (DictionaryValue dv : offerStates) {
				// The preference name carries the state id, which performOk parses back out.
				ColorFieldEditor btn = new ColorFieldEditor(
						"com.seldafen.rcp.offerState." + dv.getId(), "Kolor \"" + dv.getValue() + "\":",
						buttonsClient);
				Color c = ConvertColor.parse(OfferStatePreferencesManager.getDefault().getColor(dv.getId()));
				btn.getColorSelector().setColorValue(
						c.getRGB());
				colorFields.add(btn);
				buttonsClient.setSize(buttonsClient.computeSize(SWT.DEFAULT,
						SWT.DEFAULT));
			}
			// Lays out the new rows, and the size set in the loop lets the scrolled composite
			// scroll over them.
			buttonsClient.layout(true);
		}
	}

	/**
	 * Converts each editor's RGB to the "r,g,b" form, e.g. red 255, green 0, blue 0 gives
	 * "255,0,0", then lets the superclass finish.
	 */
	public boolean performOk() {
		for (ColorFieldEditor cfe : colorFields) {
			// Recovers the id from the name, e.g. "com.seldafen.rcp.offerState.7" gives 7.
			int stateId = Integer.parseInt(cfe.getPreferenceName().replace("com.seldafen.rcp.offerState.", ""));
			RGB rgb = cfe.getColorSelector().getColorValue();
			String color = rgb.red + "," + rgb.green + "," + rgb.blue;
			OfferStatePreferencesManager.getDefault().setColor(stateId, color);
		}
		return super.performOk();
	}
}
