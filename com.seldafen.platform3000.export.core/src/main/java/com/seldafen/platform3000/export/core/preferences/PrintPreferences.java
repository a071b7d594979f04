/*
 * Builds a grid-layout preference page whose field editors read and write print options in the
 * user preference store. Checkboxes cover the agency header and footer, the cost calculation and
 * the presenter's data, and a personal footer pair appears only when the agency store allows it. A
 * photo-limit checkbox enables or disables the numeric limit box whenever its value is loaded,
 * reset to default or changed. A radio group picks how the location is printed.
 */
package com.seldafen.platform3000.export.core.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.pref.fields.MultipleStringFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PrintPreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Both editors are kept as fields because the checkbox's overrides reach the limit box through
	 * iPhotosLimit, which must be assigned before any of those callbacks run.
	 */
	private BooleanFieldEditor bPhotosLimit;
	private IntegerFieldEditor iPhotosLimit;
	
	public PrintPreferences() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Ustawienia danych do wysyłki i wydruków.");
	}

	@Override
	public void createFieldEditors() {
		
		addField(new BooleanFieldEditor("com.seldafen.rcp.print.last.header",
				"Dołącz nagłówek agencji.", getFieldEditorParent()));
		
		addField(new BooleanFieldEditor("com.seldafen.rcp.print.last.footer",
				"Dołącz stopkę agencji.", getFieldEditorParent()));
		
		// The agency store is read once, when the editors are built, so a change to
		// printfooter.allow.personal only shows on a page created afterwards.
		IPreferenceStore storeAgency = Platform5000UI.getDefault().getAgencyPreferenceStore();
		if (storeAgency.getBoolean("printfooter.allow.personal")) {
			
			addField(new BooleanFieldEditor("com.seldafen.rcp.print.last.footer.personal",
					"Dołącz własną stopkę.", getFieldEditorParent()));
			
			addField(new MultipleStringFieldEditor("com.seldafen.rcp.printfooter.personal",
					"Własna stopka\nw wydrukach:", getFieldEditorParent()));
		}
		
		addField(new BooleanFieldEditor("com.seldafen.rcp.print.last.calc.payment",
				"Dołącz kalkulację kosztów przy zakupie nieruchomości.", getFieldEditorParent()));
		
		addField(new BooleanFieldEditor("com.seldafen.rcp.print.agent.data",
				"Dołącz dane osoby prezentującej ofertę.", getFieldEditorParent()));
		
		// Each override first lets the base class update the checkbox, then mirrors its state onto
		// the limit box, so the box is editable exactly when limiting is on.
		bPhotosLimit = new BooleanFieldEditor("com.seldafen.rcp.print.photos.limit",
				"Ogranicz liczbę drukowanych zdjęć dla jednej oferty.", getFieldEditorParent()) {

					@Override
					protected void valueChanged(boolean oldValue, boolean newValue) {
						super.valueChanged(oldValue, newValue);
						iPhotosLimit.setEnabled(newValue, getFieldEditorParent());
					}

					@Override
					protected void doLoadDefault() {
						super.doLoadDefault();
						iPhotosLimit.setEnabled(getBooleanValue(), getFieldEditorParent());
					}

					@Override
					protected void doLoad() {
						super.doLoad();
						iPhotosLimit.setEnabled(getBooleanValue(), getFieldEditorParent());
					}
			
		};
		
		iPhotosLimit = new IntegerFieldEditor("com.seldafen.rcp.print.photos.limit.count",
				"Limit drukowanych zdjęć:", getFieldEditorParent());
		// Empty input is invalid, and three characters match the 0 to 999 range, so a value like
		// 1000 cannot even be typed.
		iPhotosLimit.setEmptyStringAllowed(false);
		iPhotosLimit.setTextLimit(3);
		iPhotosLimit.setValidRange(0, 999);
		iPhotosLimit.setEnabled(bPhotosLimit.getBooleanValue(), getFieldEditorParent());
		
		addField(bPhotosLimit);
		addField(iPhotosLimit);
		
		// One column of radio buttons inside a group box; each pair is label then stored value, so
		// choosing Pełna ścieżka stores location.full.
		addField(
				new RadioGroupFieldEditor(
						"com.seldafen.rcp.print.location.type",
						"Sposób drukowania lokalizacji",
						1,
						new String[][] {
								{"Domyślnie", "location.default"},
								{"Pełna ścieżka", "location.full"},
								{"Ścieżka od miejscowości", "location.from.locality"},
								{"Ścieżka od powiatu", "location.from.district"},
								{"Ścieżka od województwa", "location.from.province"}
						}, getFieldEditorParent(), true));
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
