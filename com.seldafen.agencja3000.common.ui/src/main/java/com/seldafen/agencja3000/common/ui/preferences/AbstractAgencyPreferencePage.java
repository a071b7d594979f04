package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.PlatformPreferenceStore;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 *
 * Abstrakcyjna klasa do tworzenia stron ustawień programu z zakresu agencji
 *
 */
public abstract class AbstractAgencyPreferencePage extends FieldEditorPreferencePage implements
IWorkbenchPreferencePage {
	public static final String DEFAULT_DESCRIPTION = "Zmiany w tej karcie powodują zmiany u wszystkich użytkowników programu!";

	public static final String ACTIVITY_ERROR = "Brak uprawnień do zmiany ustawień!";

	/**
	 * Konstruktor ustawia opis oraz obiekt i tryb pracy stron.
	 */
	public AbstractAgencyPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// The page reads and writes the agency-wide store, so every saved value applies to all
		// users of the program.
		setPreferenceStore(Platform5000UI.getDefault().getAgencyPreferenceStore());
		// The description is chosen once, when the page is built. After that, the permission is
		// checked again only in performOk.
		setDescription(canModify() ? DEFAULT_DESCRIPTION : ACTIVITY_ERROR);
	}

	@Override
	public boolean performOk() {
		// The right is checked again on save. Returning false keeps the preference dialog open,
		// and nothing is stored.
		if (!canModify()) {
			new ErrorMessage(ACTIVITY_ERROR).showAssync();
			return false;
		}
		// The cache is cleared before super.performOk stores the field editor values.
		if (this.getPreferenceStore() instanceof PlatformPreferenceStore) {
			((PlatformPreferenceStore) this.getPreferenceStore()).clearCache();
		}
		return super.performOk();
	}

	@Override
	public void init(final IWorkbench workbench) {
	}

	/**
	 * Sprawdza prawa modyfikacji ustawień
	 *
	 * @return true jeżeli jest prawo modyfikacji ustawień, w przypadku ich braku zwraca false
	 */
	public static boolean canModify() {
		return Platform5000UI.can(ActivityList.AGENCY_PREFERENCE_EDIT, null);
	}
}
