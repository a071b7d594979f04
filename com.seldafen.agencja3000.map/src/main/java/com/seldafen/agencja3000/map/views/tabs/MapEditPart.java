/*
 * Shows an editor tab with an embedded browser map of one property, built from a bundled HTML
 * template whose placeholders are filled from the property. The page reports the chosen point as
 * text shaped like "location: (lat, lng) ... zoom: N", either as status text or through the
 * reportStatus browser function. Both routes go through one listener, which parses the text into
 * the lat, lng and zoom fields, marks the editor dirty on a change and refreshes the label. doSave
 * copies lat and lng into the property. createTabControl must run first, since the other methods
 * use the browser and label it creates.
 */
package com.seldafen.agencja3000.map.views.tabs;

import com.seldafen.agencja3000.common.ui.views.tabs.PropertyEditPart;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Section;

public class MapEditPart extends PropertyEditPart implements IEditorTab {

	private Browser browser;
	private Label label;

	/**
	 * Set only on non-Windows systems, where the page is loaded from a file; dispose deletes it.
	 */
	private File htmlTempFile;
	/**
	 * Address the page was built or last searched with; confirmableBrowserUpdate compares it with
	 * the current address.
	 */
	private String lastPropertyAddress;

	/**
	 * Stays 0 until the page reports a point; the label and doSave treat 0 as no reported
	 * position.
	 */
	private float lat;

	private float lng;

	private int zoom;

	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);

		parent.setLayout(new GridLayout(1, false));
		parent.setEnabled(true);

		Section section = getToolkit().createFormSection(parent, "Mapa oferty", 1, false, false);

		Composite client = (Composite) section.getClient();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);

		ToolBar toolbar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);
		ToolItem item = new ToolItem(toolbar, SWT.NONE);
		item.setImage(Platform5000UI.createImage(item, "images/search.png"));
		item.setToolTipText("Szukaj lokalizacji na mapie");
		item.addSelectionListener(new SelectionAdapter() {

			// Starts empty, so the first click prefills the dialog with the property address;
			// later clicks reuse the last entered text.
			String lastSearchedAddress = "";

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (lastSearchedAddress.length() == 0) {
					lastSearchedAddress = getPropertyAddress();
				}

				InputDialog d = new InputDialog(getSite().getShell(), "Wyszukaj lokalizację", "Wyszukaj lokalizację oferty na mapie:", lastSearchedAddress, null);
				if (d.open() == InputDialog.OK) {
					// Backslashes are escaped before quotes so the backslashes added for quotes
					// are not doubled, keeping the text one single-quoted JavaScript string.
					browser.execute("searchAddress('" + d.getValue().replace("\\", "\\\\").replace("'", "\\'") + "')");
					lastSearchedAddress = d.getValue();
				}
			}

		});
		section.setTextClient(toolbar);

		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(1, false));

		browser = new Browser(client, SWT.NONE);
		final StatusTextListener statusListener = new StatusTextListener() {
			@Override
			public void changed(StatusTextEvent event) {
				if (event.text.startsWith("location:")) {

					// For "location: (52.1, 21.0) zoom: 12", zoomString becomes "12", and the next
					// two lines reduce the rest to "52.1, 21.0", which splits into two parts.
					String zoomString = event.text.substring(event.text.indexOf("zoom: ") + 6);
					String locationString = event.text.replace("location: (", "");
					locationString = locationString.substring(0, locationString.indexOf(")"));
					String[] split = locationString.split(", ");
					if (split != null && split.length == 2) {
						try {
							lat = Float.parseFloat(split[0]);
							lng = Float.parseFloat(split[1]);
							
							// Only an editable editor is marked dirty, and only when no position
							// is stored or the reported float differs from the stored one, so
							// repeated reports of the same point change nothing.
							if (!getEditor().isReadOnly() &&
									(getProperty().getPosLat() == null || getProperty().getPosLng() == null ||
									lat != getProperty().getPosLat().floatValue() || lng != getProperty().getPosLng().floatValue())) {
								getEditor().setDirty(true);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					try {
						zoom = Integer.parseInt(zoomString);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Runs even when parsing failed, so the label then shows the previous lat and
					// lng.
					updateLabelContent();
				}
			}
		};
		browser.addStatusTextListener(statusListener);
		// WebKitGTK gives no status text for window.status, so the page hands the same text to this function
		new BrowserFunction(browser, "reportStatus") {
			@Override
			public Object function(Object[] arguments) {
				// Wraps the page's argument in a synthetic event so reportStatus calls take
				// exactly the same parsing path as status-text changes.
				StatusTextEvent event = new StatusTextEvent(browser);
				event.text = String.valueOf(arguments[0]);
				statusListener.changed(event);
				return null;
			}
		};
		browser.addControlListener(new ControlListener() {
			public void controlResized(ControlEvent e) {
				getParent().layout();
			}

			public void controlMoved(ControlEvent e) {
				getParent().layout();
			}
		});
		
		// Builds the page before the label exists; updateLabelContent is called only after the
		// label is created, because it writes into it.
		updateBrowserContent();
		// Create label with instructions...
		label = getToolkit().createLabel(client, "\n\n", SWT.WRAP);
		updateLabelContent();
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
		
	}
	
	/**
	 * Reads the template from the bundle, fills its placeholders and loads the result. Any failure
	 * is printed and leaves lastPropertyAddress unchanged, so no address-change prompt follows.
	 */
	private void updateBrowserContent() {
		String address = getPropertyAddress();
		Property p = getProperty();

		URL resource = (Platform.getBundle("com.seldafen.agencja3000.map")).getResource("html/property_map.html");
		try {
			InputStream in = resource.openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				IOUtils.copy(in, out);
			} finally {
				in.close();
			}
			String txt = out.toString();
			
			// Double quotes in the address are backslash-escaped before insertion into the page.
			txt = txt.replace("%%address%%", address.replace("\"", "\\\""));
			txt = txt.replace("%%number%%", p.getSecondaryId());
			txt = txt.replace("%%editable%%", !getEditor().isReadOnly() + "");
			// A missing coordinate becomes "0", and any comma in the number text becomes a dot.
			txt = txt.replace("%%pos_lng%%", p.getPosLng() == null ? "0"  : (p.getPosLng() + "").replace(",", "."));
			txt = txt.replace("%%pos_lat%%", p.getPosLat() == null ? "0" : (p.getPosLat() + "").replace(",", "."));
			txt = txt.replace("%%pos_zoom%%", 16 + "");

			// Windows loads the text directly. Other systems write it to a file and load it by
			// URL.
			if (Platform.getOS().equals("win32")) {
				browser.setText(txt);
			} else {
				String tmp = "/tmp/";
				// The initial "/tmp/" is replaced in both branches: the platform location plus
				// "/temp/" when the platform runs, otherwise java.io.tmpdir.
				if (Platform.isRunning()) {
					tmp = Platform.getLocation() + "/temp/";
				} else {
					tmp = System.getProperty("java.io.tmpdir") + "/";
				}
				// Named by property id, e.g. id 42 gives map42.html. An old file is deleted and
				// the parent folders are created before writing.
				htmlTempFile = new File(tmp + "map" + p.getId() + ".html");
				if (htmlTempFile.exists()) {
					htmlTempFile.delete();
				}
				htmlTempFile.getParentFile().mkdirs();
				BufferedWriter writer = new BufferedWriter(new FileWriter(htmlTempFile));
				try {
					writer.write(txt);
				} finally {
					writer.close();
				}
				browser.setUrl("file://" + htmlTempFile.getAbsolutePath());
			}
			lastPropertyAddress = address;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first line shows the reported position if both values are positive, else the stored one
	 * if both are positive, else stays blank. Negative coordinates therefore count as absent. The
	 * hint line appears only in an editable editor.
	 */
	private void updateLabelContent() {
		
		StringBuffer sb = new StringBuffer();
		Property p = getProperty();
		
		if (lat > 0 && lng > 0) {
			sb.append("Lokalizacja: " + FormatUtils.formatGeographicCoordinates(lat, lng) + "\n");
		} else if (p.getPosLat() != null && p.getPosLat() > 0 && p.getPosLng() != null && p.getPosLng() > 0) {
			sb.append("Lokalizacja: " + FormatUtils.formatGeographicCoordinates(p.getPosLat().floatValue(), p.getPosLng().floatValue()) + "\n");
		} else {
			sb.append("\n");
		}
		if (getEditor() != null && !getEditor().isReadOnly()) {
			sb.append("Aby wskazać lokalizację kliknij dwukrotnie myszą w odpowiednim miejscu na mapie lub przenieś wskaźnik na odpowiednie miejsce.");
		}
		label.setText(sb.toString());
	}

	/**
	 * Builds "street number, locality, district, province", skipping the street part without a
	 * street and the district when none exists. On any exception the text built so far is
	 * returned.
	 */
	private String getPropertyAddress() {
		StringBuffer result = new StringBuffer();
		Property p = getProperty();
		try {
			if (p.getStreet() != null) {
				result.append(p.getStreet() + "");
				if (p.getLocationNo() != null) {
					result.append(" " + p.getLocationNo());
				}
				result.append(", ");
			}
			result.append(p.getLocation().getParentLocality().getName() + ", ");
			if (p.getLocation().getParent(LocationType.DISTRICT) != null) {
				result.append(p.getLocation().getParent(LocationType.DISTRICT) + ", ");
			}
			result.append(p.getLocation().getParent(LocationType.PROVINCE));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	@Override
	public void doSave() {
		Property p = getProperty();
		// Skips saving when lat or lng is 0, or when either lies within a relative tolerance of
		// 1e-8 of the fixed values here. For example, lat 0 with lng 21.5 leaves the property
		// unchanged.
		if (!(lat != 0 && lng != 0 && !(Math.abs(lat - 52.229675) < 0.00000001 * Math.abs(lat)) && !(Math.abs(lng - 21.012228) < 0.00000001 * Math.abs(lng)))) {
			return;
		}
		p.setPosition(lat, lng);
	}

	@Override
	public boolean isShowTab(IEditorView editor) {
		return true;
	}

	@Override
	public void setFocus() {
		// Each focus re-checks whether the property address changed since the map was built.
		confirmableBrowserUpdate();
	}

	private void confirmableBrowserUpdate() {
		if (getEditor().isReadOnly()) {
			return;
		}
		String address = getPropertyAddress();
		// Asks only when an earlier address is known and differs. lastPropertyAddress is updated
		// whether or not the user confirms, so each change is asked about once.
		if (lastPropertyAddress != null && !"".equals(lastPropertyAddress) && !lastPropertyAddress.equals(address)) {
			StringBuffer sb = new StringBuffer();
			sb.append("Adres oferty uległ zmianie.\n\n");
			sb.append("Stary adres: " + lastPropertyAddress + "\n");
			sb.append("Nowy adres: " + address + "\n\n");
			sb.append("Czy zaznaczyć nowy adres na mapie?");
			if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Nowy adres oferty", sb.toString())) {
				browser.execute("searchAddress('" + address.replace("\\", "\\\\").replace("'", "\\'") + "')");
			}
			lastPropertyAddress = address;
		}
	}

	@Override
	public void dispose() {
		// The temp file is removed before the browser that displayed it is disposed and cleared.
		if (htmlTempFile != null && htmlTempFile.exists()) {
			htmlTempFile.delete();
		}
		browser.dispose();
		browser = null;
		super.dispose();
	}
}
