/*
 * Preference page for the agency-wide photo watermark settings, backed by the agency preference
 * store rather than a per-user one. When the current user may modify settings, createContents
 * builds four checkboxes, an opacity slider and a 3x3 grid of toggle buttons for the watermark
 * position. It then calls loadSettings to fill them from the store. performOk writes every control
 * and the chosen position back under the same keys. Without permission no controls exist, and
 * performDefaults and performOk only show an error.
 */
package com.seldafen.agencja3000.core.pro.preferences;

import com.seldafen.agencja3000.common.ui.preferences.AbstractAgencyPreferencePage;
import com.seldafen.platform3000.model.utils.NormUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.PlatformPreferenceStore;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AgencyPhotoPreferences extends PreferencePage implements IWorkbenchPreferencePage {

	private MCheckBox			addWatermarkToNewPhoto;
	private MCheckBox			useDefaultWatermark;

	private MCheckBox			blockedWatermarkSize;
	private MCheckBox			blockedWatermark;

	private Label				opacityLabel;
	private Slider				opacitySlider;

	/**
	 * Watermark position as a combination of SWT alignment bits; it starts from the stored value,
	 * the toggle buttons change it, and performOk saves it.
	 */
	private int					position;

	/**
	 * Create the preference page.
	 */
	public AgencyPhotoPreferences() {
		super();
		// The description shown depends on whether the current user may change these shared
		// settings.
		setPreferenceStore(Platform5000UI.getDefault().getAgencyPreferenceStore());
		if (AbstractAgencyPreferencePage.canModify()) {
			setDescription("Zmiany w tej karcie powoduj\u0105 zmiany u wszystkich u\u017cytkownik\u00f3w programu!");
		} else {
			setDescription("Brak uprawnie\u0144 do zmiany ustawie\u0144!");
		}

	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		final Composite client = new Composite(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(client);
		// Without permission nothing is built and the page is an empty composite, so the widget
		// fields stay null; this is why loadSettings, performDefaults and performOk check
		// canModify first.
		if (AbstractAgencyPreferencePage.canModify()) {
			Label label = new Label(client, SWT.NONE);
			// The empty label spans both columns and serves as a spacer above the settings rows.
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(label);

			// ---- Dodawanie znaku wodnego ----//

			(new Label(client, SWT.NONE)).setText("Dodawaj znak wodny do nowo dodanych zdj\u0119\u0107?");
			addWatermarkToNewPhoto = new MCheckBox(client, SWT.NONE);
			addWatermarkToNewPhoto.setAllowNull(false);

			(new Label(client, SWT.NONE)).setText("Zawsze u\u017cywaj zdefiniowanego znaku wodnego?");
			useDefaultWatermark = new MCheckBox(client, SWT.NONE);
			useDefaultWatermark.setAllowNull(false);

			(new Label(client, SWT.NONE)).setText("Czy blokowa\u0107 mo\u017cliwo\u015b\u0107 \nzmiany rozmiaru znaku wodnego?");
			blockedWatermarkSize = new MCheckBox(client, SWT.NONE);
			blockedWatermarkSize.setAllowNull(false);

			(new Label(client, SWT.NONE)).setText("Czy blokowa\u0107 mo\u017cliwo\u015b\u0107 \nzmiany po\u0142o\u017cenia i krycia znaku wodnego?");
			blockedWatermark = new MCheckBox(client, SWT.NONE);
			blockedWatermark.setAllowNull(false);

			// This label gets no text here; updateOpacityLabel fills it once settings are loaded
			// and on every slider move.
			opacityLabel = new Label(client, SWT.NONE);

			opacitySlider = new Slider(client, SWT.NONE);
			opacitySlider.setMinimum(55);
			// With a thumb of 1, the highest selection reachable is the maximum minus the thumb,
			// 256 - 1 = 255, so the usable range is 55 to 255.
			opacitySlider.setMaximum(255 + 1);
			opacitySlider.setIncrement(1);
			opacitySlider.setThumb(1);
			opacitySlider.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			// This starting value is replaced by the stored opacity in loadSettings.
			opacitySlider.setSelection(255);
			opacitySlider.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateOpacityLabel();
				}
			});

			(new Label(client, SWT.NONE)).setText("Pozycja znaku wodnego: ");
			Composite positionComposite = new Composite(client, SWT.NONE);
			GridDataFactory.fillDefaults().hint(120, 120).align(SWT.CENTER, SWT.CENTER).applyTo(positionComposite);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(positionComposite);

			Button button = null;

			// The stored position is read before the buttons are built so the matching one starts
			// pressed; if it matches none of the nine, no button is pressed and that value is
			// saved unchanged unless the user picks one.
			position = getPreferenceStore().getInt("photo.watermark.position");

			final List<Button> btnList = new ArrayList<>();
			// Nine watermark positions laid out as a 3x3 grid of buttons
			int[] availablePositions = { SWT.LEFT | SWT.TOP, SWT.CENTER | SWT.TOP, SWT.RIGHT | SWT.TOP, SWT.LEFT | SWT.HORIZONTAL, SWT.CENTER | SWT.HORIZONTAL, SWT.RIGHT | SWT.HORIZONTAL, SWT.LEFT | SWT.BOTTOM, SWT.CENTER | SWT.BOTTOM, SWT.RIGHT | SWT.BOTTOM };
			for (final int positionValue : availablePositions) {
				button = new Button(positionComposite, SWT.TOGGLE);
				button.setSelection(position == positionValue);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Toggle buttons do not exclude each other, so the handler clears all of
						// them and presses the clicked one again, keeping one pressed button in
						// step with position.
						position = positionValue;
						for (Button btn : btnList) {
							btn.setSelection(false);
						}
						((Button) e.getSource()).setSelection(true);
					}
				});
				btnList.add(button);
				GridDataFactory.fillDefaults().hint(30, 30).applyTo(button);
			}

			// This must come after every control exists, since it sets values on all of them.
			loadSettings();
		}
		return client;
	}

	private void updateOpacityLabel() {
		if (opacitySlider == null || opacityLabel == null) {
			return;
		}
		// The percentage comes from NormUtils.normalize with a source range of 32..255 and a
		// target of 0..100, while the slider itself never goes below 55; pack(true) resizes the
		// label as the text length changes.
		int opacity = (int) NormUtils.normalize(32, 255, 0, 100, opacitySlider.getSelection());
		opacityLabel.setText("Krycie znaku wodnego: " + opacity + "%");
		opacityLabel.pack(true);
	}

	private void loadSettings() {
		if (!AbstractAgencyPreferencePage.canModify()) {
			return;
		}
		// The platform store's cache is cleared first so that the reads below do not return
		// earlier cached values.
		if (getPreferenceStore() instanceof PlatformPreferenceStore) {
			((PlatformPreferenceStore) getPreferenceStore()).clearCache();
		}
		addWatermarkToNewPhoto.setValue(getPreferenceStore().getBoolean("photo.watermark.add.to.new.photo"));
		useDefaultWatermark.setValue(getPreferenceStore().getBoolean("photo.watermark.use.default"));
		blockedWatermarkSize.setValue(getPreferenceStore().getBoolean("photo.watermark.blocked.change.size"));
		blockedWatermark.setValue(getPreferenceStore().getBoolean("photo.watermark.blocked"));
		// The slider clamps the stored opacity to its 55..255 range.
		opacitySlider.setSelection(getPreferenceStore().getInt("photo.watermark.opacity"));

		updateOpacityLabel();
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void performDefaults() {
		if (!AbstractAgencyPreferencePage.canModify()) {
			new ErrorMessage("Brak uprawnie\u0144 do zmiany ustawie\u0144!").showAssync();
			return;
		}
		// The controls are reloaded from the store's current values through loadSettings; the
		// position buttons are not rebuilt.
		loadSettings();
	};

	@Override
	public boolean performOk() {
		if (!AbstractAgencyPreferencePage.canModify()) {
			new ErrorMessage("Brak uprawnie\u0144 do zmiany ustawie\u0144!").showAssync();
			// Returning false refuses the OK, so the page stays open and nothing is written.
			return false;
		}
		// Each control is written to the key it was loaded from, and position comes from the field
		// that the toggle buttons update.
		getPreferenceStore().setValue("photo.watermark.add.to.new.photo", addWatermarkToNewPhoto.getValue());
		getPreferenceStore().setValue("photo.watermark.use.default", useDefaultWatermark.getValue());
		getPreferenceStore().setValue("photo.watermark.blocked.change.size", blockedWatermarkSize.getValue());
		getPreferenceStore().setValue("photo.watermark.blocked", blockedWatermark.getValue());
		getPreferenceStore().setValue("photo.watermark.opacity", opacitySlider.getSelection());
		getPreferenceStore().setValue("photo.watermark.position", position);
		return true;
	}

}
