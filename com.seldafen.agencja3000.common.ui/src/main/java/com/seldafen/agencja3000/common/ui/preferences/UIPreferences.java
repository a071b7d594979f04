/*
 * Edits general interface settings with field editors: a selection color, a three-way radio
 * choice, two bounded integer limits and several boolean flags. Every editor goes through
 * addField, so the inherited FieldEditorPreferencePage loads the values from the user preference
 * store and writes them back on OK without extra code here.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UIPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public UIPreferences() {
		super(FieldEditorPreferencePage.FLAT); 
		// Uses the same user store as OfferStatePreferences.
		setPreferenceStore(Platform5000UI.getDefault().getUserPreferenceStore());
		setDescription("Podstawowe ustawienia interfejsu programu.");		
	}

	@Override
	public void createFieldEditors() {
		addField(new ColorFieldEditor("com.seldafen.rcp.select.color", "Kolor zaznaczenia na listach:", getFieldEditorParent()));
		// Stores the second string of the chosen pair, e.g. "ask" for the first option. The
		// choices are laid out in one column inside a group.
		addField(new RadioGroupFieldEditor("com.seldafen.rcp.close.editors", 
				"Zamykanie ofert przy zmianie typu nieruchomości", 1, new String[][]{
				{"Pytaj czy zamknąć", "ask"}, 
				{"Zamykaj oferty przy zmianie typu nieruchomości", "yes"}, 
				{"Nie zamykaj ofert przy zmianie typu nieruchomości", "no"}
		}, getFieldEditorParent(), true));
		// The text limit of 2 and the range 3 to 99 reject values such as 1 or 100. Empty input
		// also counts as invalid, so the page cannot be confirmed until it is corrected.
		IntegerFieldEditor i = new IntegerFieldEditor("com.seldafen.rcp.allow_edit_views_count", "Maksymalna ilość otwartych danych szczegółowych (3 - 99):", getFieldEditorParent());
		i.setEmptyStringAllowed( false );
		i.setTextLimit(2);
		i.setValidRange(3, 99);
		addField(i);
		// The variable is reused, and each editor is added before it is reassigned, so both
		// editors are kept.
		i = new IntegerFieldEditor("com.seldafen.rcp.last_opened_history_count", "Ilość zapamiętanych otwieranych danych (3 - 99):", getFieldEditorParent());
		i.setEmptyStringAllowed( false );
		i.setTextLimit(2);
		i.setValidRange(3, 99);
		addField(i);	
		addField(new BooleanFieldEditor("com.seldafen.rcp.confirmexit", "Nie pytaj o potwierdzenie zamknięcia aplikacji.", getFieldEditorParent()));	
		addField(new BooleanFieldEditor("com.seldafen.rcp.close.preview", "Ukrywaj dynamicznie podgląd danych.", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.seldafen.rcp.show_disabled_agents", "Wyświetlaj nieaktywnych agentów w polach wyboru agenta.", getFieldEditorParent()));
		addField(new BooleanFieldEditor("com.seldafen.rcp.time.select.full_minutes", "Umożliwiaj wybór dowolnej minuty dla alarmów.", getFieldEditorParent()));		
		addField(new BooleanFieldEditor("com.seldafen.rcp.image.scale.confirm.omit", "Pomiń pytanie o zmiejszenie zbyt dużych obrazków.", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
}
