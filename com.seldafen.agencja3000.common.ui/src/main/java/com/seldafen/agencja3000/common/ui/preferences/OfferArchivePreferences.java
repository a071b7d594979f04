/*
 * Preference page for limiting the archived offers list. A checkbox turns forced filtering on, and
 * an integer threshold is editable only while that checkbox is ticked. The checkbox's overrides
 * keep the threshold's enabled state in step whenever the checkbox value changes, is loaded or is
 * reset to default. A bold italic note below the fields explains the limit.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class OfferArchivePreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private BooleanFieldEditor bOfferArchiveFilter;
	private IntegerFieldEditor iOfferArchiveFilterCount;

	public OfferArchivePreferences() {
		super(GRID);
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia filtrowania ofert archiwalnych.");
	}

	public void createFieldEditors() {
		bOfferArchiveFilter = new BooleanFieldEditor("com.seldafen.rcp.offer_filter", "Wymuszaj filtrowanie ofert przy dużej ilości danych.", getFieldEditorParent()) {
			// These overrides use iOfferArchiveFilterCount, which is assigned only after this
			// editor is built. That works because they run on a user change, or when the page
			// loads values after createFieldEditors has returned.
			protected void valueChanged(boolean oldValue, boolean newValue) {
				   super.valueChanged(oldValue, newValue);
				   iOfferArchiveFilterCount.setEnabled(newValue, getFieldEditorParent());
			}
			
			protected void doLoadDefault() {
			    super.doLoadDefault();
			    iOfferArchiveFilterCount.setEnabled(getBooleanValue(), getFieldEditorParent());
			}
			
			protected void doLoad() {
			    super.doLoad();
			    iOfferArchiveFilterCount.setEnabled(getBooleanValue(), getFieldEditorParent());
			}
			
		};
		iOfferArchiveFilterCount = new IntegerFieldEditor("com.seldafen.rcp.offer_filter_count", "Filtrowanie po przekroczeniu ilości danych:", getFieldEditorParent());
		iOfferArchiveFilterCount.setEmptyStringAllowed(false);
		// Six characters match the valid range 0 to 999999, so any number that fits the box is
		// accepted; an empty field is rejected.
		iOfferArchiveFilterCount.setTextLimit(6);
		iOfferArchiveFilterCount.setValidRange(0, 999999);
		// Sets a starting state before any stored value is loaded; the doLoad override corrects it
		// once the checkbox receives its stored value.
		iOfferArchiveFilterCount.setEnabled(bOfferArchiveFilter.getBooleanValue(), getFieldEditorParent());
		
		Label info = new Label(getFieldEditorParent(), SWT.NONE);
		FontData[] fontData = info.getFont().getFontData();
		fontData[0].setStyle(SWT.BOLD | SWT.ITALIC);

		// The font is built from the label's font data with bold italic style and has to be freed
		// explicitly, so the dispose listener releases it together with the label.
		final Font infoFont = new Font(null, fontData);
		info.setFont(infoFont);
		info.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoFont.dispose();
			}
		});
		
		String text = "";

		// The leading blank lines push the note down below the fields.
		text += "\n\n\n\n\n\n\n";
		text += "*im mniejsza liczba pozycji wyświetlanych na liście ofert archiwalnych, \n";
		text += "tym lista ta ładuje się szybciej. Używaj limitów, aby poprawić sobie \n";
		text += "komfort korzystania z programu. Oferty które nie są wyświetlane, możesz \n";
		text += "zawsze odszukać za pomocą wyszukiwarki (F3) lub stosując odpowiednie \n";
		text += "filtry wyszukiwania.";

		
		info.setText(text);

		// Spans both columns of the GRID layout, so the note sits under the label and text columns
		// alike.
		info.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		
		addField(bOfferArchiveFilter);
		addField(iOfferArchiveFilterCount);
		
	}
	
	public void init(IWorkbench workbench) {}

}
