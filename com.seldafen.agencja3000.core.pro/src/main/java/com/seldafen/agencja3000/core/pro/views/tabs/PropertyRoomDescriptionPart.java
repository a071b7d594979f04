package com.seldafen.agencja3000.core.pro.views.tabs;

import com.seldafen.agencja3000.common.ui.views.tabs.PropertyEditPart;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.RoomsDescription;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MRoomDescription;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Formularz edycji opisów pomieszczeń oferty.
 * 
 */
public class PropertyRoomDescriptionPart extends PropertyEditPart implements Serializable {

	private static final long serialVersionUID = 9157490181787145514L;

	/**
	 * Pusta lista
	 */
	private Label noRoomsLabel;

	/**
	 * Tworzenie kontrolek
	 */
	public void createTabControl(IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);
		// In read-only mode the whole tab is disabled and createToolbar adds no toolbar.
		parent.setEnabled(!editor.isReadOnly());

		// layout
		parent.setLayout(new GridLayout(1, false));

		// toolbar
		createToolbar(editor, parent);

		// kontrolki dotyczace poszczegolnych pomieszczen
		createRoomControls(editor, parent);

		// rozmieszczenie
		layoutForm();
	}

	/**
	 * Toolbar
	 * 
	 * @param editor
	 * @param parent
	 */
	private void createToolbar(final IEditorView editor, Composite parent) {

		// przycisk dodawania nowego pomieszczenia
		if (getEditor().isReadOnly()) {
			return;
		}

		ToolBar toolbar = new ToolBar(parent, SWT.NONE);
		editor.getToolkit().adapt(toolbar);

		// przycisk dodawania
		ToolItem addRoom = new ToolItem(toolbar, SWT.BORDER);
		addRoom.setToolTipText("Dodaj nowe pomieszczenie");
		addRoom.setText("Dodaj");

		// akcja dodawania nowego pomieszczenia
		addRoom.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				// czy mamy etykietę informująca o braku pomieszczeń - jeżeli tak to znaczy, że musimy ją
				// usunąć
				if (noRoomsLabel != null && noRoomsLabel.isVisible()) {
					noRoomsLabel.setVisible(false);
					// Hiding alone would keep the label's grid cell. exclude(true) drops it from
					// layout, and since the label is then invisible, this runs only once.
					noRoomsLabel.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
				}

				// usunięcie ewentualnych pomieszczeń ktore usunęliśmy po edycji
				MRoomDescription md = null;
				// Rooms marked deleted are disposed only here, when a room is added. Until then
				// they stay among the children, and isValid and doSave skip them. Disposing inside
				// the loop works because getChildren returns an array copy.
				for (Control control : getParent().getChildren()) {
					if (control instanceof MRoomDescription) {

						try {

							md = (MRoomDescription) control;

							// usunięcie komponentu
							if (md.isDeleted()) {
								control.dispose();
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}

				// dodawanie nowego komponentu
				MRoomDescription control = new MRoomDescription(getEditor(), getParent(), Platform5000UI
						.getDefault().getAvailableLocale(), false);
				control.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

				// dodanie do toolkita
				if (getEditor() != null) {
					getEditor().getToolkit().adapt(control);
				}

				// odświeżenie rozmieszczenia
				layoutForm();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Kontrolki dotyczace poszczegolnych pomieszczen
	 * 
	 * @param editor
	 * @param parent
	 */
	private void createRoomControls(IEditorView editor, Composite parent) {

		// ilość dodanych kontrolek
		int created = 0;

		// mapa z danymi o pomieszczeniach
		// klucz 1 - id pomieszczenia
		// klucz 2 - lokalizacja
		Map<Integer, Map<Locale, RoomsDescription>> data = new HashMap<Integer, Map<Locale, RoomsDescription>>();

		// opis pomieszczeń
		PropertyRoomsDescription propertyRoomDescription = null;
		List<RoomsDescription> roomsDescription = null;

		// pomieszczenia
		for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) {

			// obiekt odpowiedzialny za opis pomieszczeń dla oferty
			propertyRoomDescription = (PropertyRoomsDescription) getEditor().getObjectPart(
					PropertyRoomsDescription.class, locale);

			// opis pomieszczeń w danej wersji językowej
			if (propertyRoomDescription != null && propertyRoomDescription.getRooms() != null) {

				roomsDescription = propertyRoomDescription.getRooms();

				// włożenie do mapy
				for (RoomsDescription roomDescription : roomsDescription) {

					// Descriptions from every locale are grouped by room id, so one control edits
					// a room in all languages. A room absent in a locale has no entry for that
					// locale.
					if (!data.containsKey(roomDescription.getRoomId())) {
						data.put(roomDescription.getRoomId(), new HashMap<Locale, RoomsDescription>());
					}

					data.get(roomDescription.getRoomId()).put(locale, roomDescription);
				}

			}

		}

		// utworzenie kontrolek
		MRoomDescription control = null;
		// HashMap order, so rooms appear in no fixed order, neither by id nor as stored.
		Iterator it = data.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry pairs = (Map.Entry) it.next();

			// utworzenie kontrolki
			control = new MRoomDescription(editor, parent, Platform5000UI.getDefault().getAvailableLocale(),
					(Map<Locale, RoomsDescription>) pairs.getValue(), getEditor().isReadOnly());
			control.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			// dodanie do toolkita
			editor.getToolkit().adapt(control);

			created++;
		}

		// etykieta o nie dodaniu żadnego pomieszczenia
		if (created == 0) {
			// Shown only when no locale has any room description.
			noRoomsLabel = getToolkit().createLabel(parent, "Brak opisów pomieszczeń w ofercie.");
		}

	}

	@Override
	public String isValid() {

		MRoomDescription md = null;
		for (Control control : getParent().getChildren()) {

			if (control instanceof MRoomDescription) {

				try {

					md = (MRoomDescription) control;

					// Deleted controls are skipped, and the first invalid control's message is
					// returned. A control that throws is only printed and counts as valid. null
					// means the whole tab is valid.
					if (md.isDeleted()) {
						continue;
					}

					// walidacja
					if (!md.isValid()) {
						return md.getErrorMessage();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		return null;
	}

	@Override
	public void doSave() {

		// dane o pomieszczeniach pogrupowane na poszczególne lokalizacje
		Map<Locale, List<RoomsDescription>> data = new HashMap<Locale, List<RoomsDescription>>();

		// intanca danych z widoku
		Map<Locale, RoomsDescription> roomsDescription = new HashMap<Locale, RoomsDescription>();

		// uzyskanie danych
		MRoomDescription md = null;
		// Per-locale lists are rebuilt from the live controls in child order, replacing what was
		// loaded.
		for (Control control : getParent().getChildren()) {

			if (control instanceof MRoomDescription) {

				try {

					md = (MRoomDescription) control;

					// opis pomieszczenia w kolejno lokalizacjach
					if (md.isDeleted()) {
						continue;
					}

					roomsDescription = md.getRoomsDescription();

					if (roomsDescription != null) {

						Iterator it = roomsDescription.entrySet().iterator();
						while (it.hasNext()) {

							Map.Entry pairs = (Map.Entry) it.next();

							Locale locale = (Locale) pairs.getKey();
							RoomsDescription roomDescription = (RoomsDescription) pairs.getValue();

							// id oferty
							roomDescription.setPropertyId(getProperty().getId());

							if (data.get(locale) == null) {
								data.put(locale, new ArrayList<RoomsDescription>());
							}

							// dodanie opisu pomieszczenia
							data.get(locale).add(roomDescription);

						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		// przypisanie danych
		PropertyRoomsDescription propertyRoomDescription = null;
		for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) {

			// obiekt odpowiedzialny za opis pomieszczeń dla oferty
			propertyRoomDescription = (PropertyRoomsDescription) getEditor().getObjectPart(
					PropertyRoomsDescription.class, locale);

			if (propertyRoomDescription != null) {
				// A locale with no descriptions gets null here, not an empty list.
				propertyRoomDescription.setRooms(data.get(locale));
			}
		}

	}

	/**
	 * Focus
	 */
	public void setFocus() {
		// Re-lays the form each time the tab gains focus.
		layoutForm();
	}

	/**
	 * Czy pokazywać zakładkę
	 * 
	 * @param editor
	 * @return
	 */
	public boolean isShowTab(IEditorView editor) {

		// Only Property objects get the tab. Read-only editors, and properties of type 3, 5 or 6,
		// show it only when the default locale has rooms. Other types always show it.
		if (editor.getObject(Platform5000UI.getDefaultLocale()) instanceof Property) {

			Property p = (Property) editor.getObjectPart(Property.class, Platform5000UI.getDefaultLocale());
			PropertyRoomsDescription prd = (PropertyRoomsDescription) editor.getObjectPart(
					PropertyRoomsDescription.class, Platform5000UI.getDefaultLocale());

			// tryb tylko do odczytu
			if (editor != null && editor.isReadOnly()) {

				// pokazujemy tylko, gdy mamy opisy pomieszczeń
				if (prd != null && (prd.getRooms() != null) && (prd.getRooms().size() > 0)) {
					return true;
				}

			} else if (p.isType(3) || p.isType(5) || p.isType(6)) {

				// pokazujemy tylko, gdy mamy opisy pomieszczeń
				if (prd != null && (prd.getRooms() != null) && (prd.getRooms().size() > 0)) {
					return true;
				}

			} else {
				return true;
			}
		}

		return false;
	}

}
