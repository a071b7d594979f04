/*
 * Builds a read-only SWT preview of an Investment. createPreview lays out two form sections and
 * fills them through createLabel with the source, original id and description values, read through
 * the Investment FieldManager. The instance registers as a platform event listener when
 * constructed and unregisters when a parent it attached itself to is disposed. On an
 * InvestmentSyncEvent, fireEvent reloads the investment by id and rebuilds the preview into the
 * same parent on the UI thread.
 */
package com.seldafen.agencja3000.core.pro.views.preview;

import com.seldafen.agencja3000.common.ui.views.preview.AbstractPreview;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.events.InvestmentSyncEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Podgląd w widoku inwestycji.
 * 
 */
public class SimpleInvestmentPreview extends AbstractPreview implements IPreview<Investment>, IPlatformEventListener {

	/**
	 * Menedżer pól
	 */
	private FieldManager manager = FieldManager.getInstance(Investment.class);

	/**
	 * Edytowany obiekt
	 */
	private Investment investment;

	/**
	 * Klient
	 */
	private Composite client;

	/**
	 * Sekcja
	 */
	private Section section;

	/**
	 * Konstruktor
	 */
	public SimpleInvestmentPreview() {
		// Registering here means sync events can arrive before createPreview has stored a parent;
		// a rebuild then stops at the null-parent check in createPreview.
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}

	@Override
	public String getTitle(Investment object) {
		return "Inwestycja";
	}

	public void preloadData(Investment object) {
		investment = object;
	}

	@Override
	public void createPreview(Investment object, Composite parent) {

		if (object == null) {
			return;
		}

		if (parent == null || parent.isDisposed()) {
			return;
		}

		// The dispose listener is added only when the parent changes, so rebuilding into the same
		// parent after a sync does not stack duplicate listeners.
		if (parent != getParent()) {
			parent.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Platform5000UI.getDefault().removePlatformEventListener(SimpleInvestmentPreview.this);
				}
			});
		}
		// ustawienia layoutu
		setParent(parent);
		getToolkit().adapt(parent);
		parent.setLayout(new GridLayout(2, false));

		// edytowany obiekt/klient
		this.investment = object;

		// sekcja inwestycji
		section = getToolkit().createFormSection(parent, getTitle(object), 2, false, false);
		// Labels go into the section's client composite; section and client are overwritten when
		// the description section is created below.
		client = (Composite) section.getClient();

		// źródło, id oryginalne
		createLabel(client, "source");
		createLabel(client, "oryginalId");

		// opis inwestycji
		section = getToolkit().createFormSection(parent, "Opis", 1, false, false);
		client = (Composite) section.getClient();
		createLabel(client, "description");

		// wypełnienie
		reflow();
	}

	/**
	 * Tworzenie etykiety
	 * 
	 * @param client
	 * @param fieldName
	 */
	private void createLabel(Composite client, String fieldName) {

		// The guard also covers a call before createPreview or preloadData has set the investment.
		if (manager == null || investment == null || client == null || fieldName == null) {
			return;
		}

		try {

			// pole
			Field f = manager.getField(fieldName);

			// sprawdzenie czy pole ma wartość
			if (investment == null || f.getText(investment) == null || "".equals(f.getText(investment))) {
				return;
			}

			// zawartość etykiety
			String t = null;

			// ********** wartość jako text */

			// zniesienie nulla w przypadku pól boolean
			if (f.getValue(investment) == null && f.hasBoolField() && f.getBoolValue(investment) != null) {
				// When getValue is null but the field has a boolean form with a value, that value
				// is shown as tak/nie; a non-null getValue below overrides this.
				t = f.getBoolValue(investment) ? "tak" : "nie";
			}

			// wartość nie null
			if (f.getValue(investment) != null) {

				// wartość boolean
				switch (f.getType()) {
				case Field.BOOLEAN:
					t = (Boolean) f.getValue(investment) ? "tak" : "nie";
					break;

				default:

					// pole z symbolem
					if (f.getUnitSymbol() != null && !"".equals(f.getUnitSymbol())) {
						// The unit symbol is appended after a space, e.g. text "5" with symbol "x"
						// gives "5 x".
						t = f.getText(investment) + " " + f.getUnitSymbol();
					} else {
						t = f.getText(investment);
					}
					break;
				}

			}

			// brak wartości
			if (t == null || "".equals(t)) {
				// Fields that yield no text add no label at all, so the grid keeps no empty rows.
				return;
			}

			// odrębna etykieta i wartość dla pola opis
			if (fieldName == "description") {

				StyledText lVal = basicLabel(client, null, t, SWT.WRAP);
				try {
					// The 400-pixel width hint makes the wrapped description grow downwards
					// instead of widening the form; a layout failure is ignored and the text still
					// stays.
					lVal.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());
				} catch (Exception e) {
					// pominięcie błędu ustawienia layoutu
				}
				return;

			} else if (fieldName == "source") {

				// nazwa źródła, a nie id
				Source s = SourceList.getInstance().get(t);
				// The field text is used as a key into SourceList; a found source is shown by its
				// toString, otherwise the raw text is shown.
				if (s != null) {
					basicLabel(client, f.getLabel(), s.toString(), SWT.WRAP);
				} else {
					basicLabel(client, f.getLabel(), t, SWT.WRAP);
				}
			} else {
				// podstawowy label
				basicLabel(client, f.getLabel(), t, SWT.WRAP);
			}

		} catch (FieldException e) {
			// A FieldException aborts only this label; the remaining fields are still created by
			// createPreview.
			e.printStackTrace();
		}

	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {

		// synchronizacja obiektów
		if (event instanceof InvestmentSyncEvent) {
			fireEvent();
		}

	}

	/**
	 * Generacja zdarzenia
	 */
	private synchronized void fireEvent() {

		// edytowany obiekt
		if (investment == null) {
			return;
		}

		// pobranie obiektu w nowej wersji
		try {
			// If reloading fails, the previous investment object is kept and the preview is
			// rebuilt from it.
			investment = Platform5000UI.getDefault().getInvestmentManager().getById(investment.getId());
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}

		// The rebuild is queued on the display thread, which owns the widgets; cleanUp runs first
		// so that createPreview does not append duplicate sections.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				// usunięcie kontrolek
				cleanUp();

				// wypełnienie obiektem
				createPreview(investment, getParent());
			}

		});

	}
}
