package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.rcp.client.DictionaryManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * <code>MFormUtils</code> zawiera funkcje pomocnicze przydatne podczas
 * tworzenia formularzy.
 * 
 */
public class MFormUtils {

	/**
	 * Keys under which createField stores the Field, its caption Label and the optional unit Label
	 * on the control; fillControll and isValid find form fields only through FIELD_KEY.
	 */
	public static final String FIELD_KEY = "field.key";
	public static final String LABEL_KEY = "field.label";
	public static final String UNIT_LABEL_KEY = "field.unit_label";

	protected static final Log log = LogFactory.getLog(MFormUtils.class);

	private static DictionaryManager dictionaryManager;
	private static MFormToolkit toolkit = new MFormToolkit(Display
			.getDefault());

	/**
	 * Wypelnia control.
	 */
	public static void setText(Text control, String text) {
		// Null text clears the control, so an old value is never left behind.
		if (control != null && text != null)
			control.setText(text);
		else if (control != null)
			control.setText("");
	}

	/**
	 * Wypelnia control.
	 */
	public static void setText(MReadOnlyValue control, String text) {
		if (control != null && text != null)
			control.setText(text);
		else if (control != null)
			control.setText("");
	}

	/**
	 * Wypelnia control. Wypelnia pole tekstowe dla <code>Integer</code> -
	 * opcjonalnie z formatowaniem tysiecy.
	 * 
	 * @param group -
	 *            czy formatowac tysiace?
	 * @param showZero -
	 *            czy dopuscic wyswietlanie <code>0</code>?
	 */
	public static void setNumeric(Text control, Integer number,
			boolean group, boolean showZero) {
		// A null number leaves the control untouched.
		if (control == null || number == null)
			return;

		// A zero is written only when showZero is set; otherwise the control keeps its previous
		// text, unlike the Float overload, which clears it.
		if (number.intValue() != 0 || number.intValue() == 0 && showZero) {
			if (group) {
				// Grouping goes through the locale formatter, e.g. 12345 shows as "12 345" or
				// "12,345", depending on the platform default locale.
				setNumeric(control, number.floatValue());
			} else {
				control.setText(number + "");
			}
		}
	}

	/**
	 * Wypelnia control. Wypelnia pole tekstowe dla <code>Integer</code> -
	 * bez formatowania tysiecy.
	 */
	public static void setNumeric(Text control, Integer number) {
		setNumeric(control, number, false, false);
	}

	/**
	 * Wypelnia control. Wypelnia pole tekstowe dla <code>Float</code> -
	 * uwzgl. tez formatowanie tysiecy.
	 */
	private static void setNumeric(Text control, float number) {
		if (control == null)
			return;

		NumberFormat nf = NumberFormat
				.getInstance(Platform5000UI.getDefaultLocale());
		control.setText(nf.format(number).toString());
	}

	/**
	 * Wypelnia control. Wypelnia pole tekstowe dla <code>Float</code> -
	 * uwzgl. tez formatowanie tysiecy.
	 * 
	 * @param showZero -
	 *            czy dopuscic wyswietlanie <code>0</code>?
	 */
	public static void setNumeric(Text control, Float number,
			boolean showZero) {
		if (control == null)
			return;

		// A null or a suppressed zero clears the field.
		if (number != null
				&& (number.floatValue() != 0 || number.floatValue() == 0 && showZero))
			setNumeric(control, number.floatValue());
		else
			control.setText("");
	}

	/**
	 * Wypelnia control. Wypelnia pole tekstowe dla <code>Float</code> -
	 * uwzgl. tez formatowanie tysiecy.
	 */
	public static void setNumeric(Text control, Float number) {
		setNumeric(control, number, false);
	}

	/**
	 * Wypelnia control.Wypelnia combo-box sformatowanym obiektem.
	 */
	public static void setDictionary(Combo control, DictionaryValue value) {
		// A null value leaves the combo text unchanged.
		if (control != null && value != null)
			control.setText(value.getValue());
	}

	/**
	 * Wypelnia control. Wypelnia combo-box sformatowanym obiektem.
	 */
	public static void setDictionary(CCombo control, DictionaryValue value) {
		if (control != null && value != null)
			control.setText(value.getValue());
	}

	/**
	 * Wypelnia control. Wypelnia combo-box sformatowanym obiektem.
	 */
	public static void setDictionary(Text control, DictionaryValue value) {
		if (control != null && value != null)
			control.setText(value.getValue());
	}

	/**
	 * @return <code>null</code> gdy tekst nie jest wypelniony, wpp.
	 *         numeryczna wartosc zawarta w control.
	 */
	public static Float getFloat(Text control) {
		if (control == null)
			return null;

		// Both ',' and '.' are turned into this separator, so "1,5" and "1.5" are read alike; the
		// separator comes from the JVM default locale.
		final char decimalSeparator = new DecimalFormatSymbols()
				.getDecimalSeparator();

		String number = control.getText().trim().toLowerCase();
		number = number.replace(',', decimalSeparator);
		number = number.replace('.', decimalSeparator);

		// Checked after trimming, so whitespace-only input gives null.
		if (number.length() == 0)
			return null;

		try {
			NumberFormat nf = NumberFormat.getNumberInstance(Platform5000UI
					.getDefaultLocale());
			// NumberFormat.parse reads the longest valid prefix, so "12abc" gives 12; only text
			// with no leading number throws ParseException.
			return nf.parse(number).floatValue();
		} catch (NumberFormatException e) {
			log.warn("Niepoprawna wartość numeryczna: \"" + number + "\"");
			return null;
		} catch (ParseException e) {
			log.warn("Niepoprawna wartość numeryczna: \"" + number + "\"");
			return null;
		}
	}

	/**
	 * @return <code>null</code> gdy tekst nie jest wypelniony, wpp.
	 *         numeryczna wartosc zawarta w control.
	 */
	public static Integer getInteger(Text control) {
		if (control == null)
			return null;

		String number = control.getText().trim().toLowerCase();

		number = number.replace(',', '.');

		if (number.length() == 0)
			return null;

		try {
			NumberFormat nf = NumberFormat.getIntegerInstance(Platform5000UI
					.getDefaultLocale());
			return nf.parse(number).intValue();
		} catch (NumberFormatException e) {
			log.warn("Niepoprawna wartość numeryczna: \"" + number + "\"");
			return null;
		} catch (ParseException e) {
			log.warn("Niepoprawna wartość numeryczna: \"" + number + "\"");
			return null;
		}
	}

	/**
	 * @return zawartosc Text'a
	 */
	public static String getValue(Text text) {
		if (text == null)
			return null;
		else
			return text.getText();
	}

	/**
	 * @return sformatowany obiekt, ktory znajduje sie w nazwie.
	 */
	public static DictionaryValue getDictionaryValue(String text,
			int dictionary) {
		// Resolved on the first lookup and reused for all later calls.
		if (dictionaryManager == null)
			dictionaryManager = Platform5000UI.getDefault()
					.getDictionaryManagerService();

		// text must not be null; blank text means no choice and returns null without a dictionary
		// lookup.
		if ("".equals(text.trim()))
			return null;
		else
			return dictionaryManager.get(dictionary, text);
	}

	/**
	 * @return sformatowany obiekt, ktory znajduje sie w nazwie.
	 */
	public static DictionaryValue getDictionaryValue(Combo combo,
			int dictionary) {
		// A disposed combo gives null instead of reading its text.
		if (combo == null || combo.isDisposed())
			return null;
		else
			return getDictionaryValue(combo.getText(), dictionary);
	}

	/**
	 * @return sformatowany obiekt, ktory znajduje sie w nazwie - tylko
	 *         jeden obiekt - jesli jest zaznaczone i != 0.
	 */
	public static DictionaryValue getDictionaryValue(List list,
			int dictionary) {
		if (list == null)
			return null;
		// Only the first selected entry is used, even when several are selected.
		String[] selection = list.getSelection();
		if (selection == null || selection.length == 0)
			return null;
		else
			return getDictionaryValue(selection[0], dictionary);
	}

	/**
	 * @return sformatowane obiekty dla wszystkich zaznaczonych pozycji -
	 *         <code>null</code> gdy nic nie jest zaznaczone.
	 */
	public static DictionaryValue[] getDictionaryValues(List list,
			int dictionary) {
		if (list == null)
			return null;
		String[] selection = list.getSelection();
		if (selection == null || selection.length == 0)
			return null;
		else {
			// One slot per selected entry, in selection order; blank entries give null slots.
			DictionaryValue[] res = new DictionaryValue[selection.length];
			for (int i = 0; i < selection.length; i++)
				res[i] = getDictionaryValue(selection[i], dictionary);
			return res;
		}

	}

	/**
	 * @return sformatowany obiekt, ktory znajduje sie w nazwie.
	 */
	public static DictionaryValue getDictionaryValue(CCombo combo,
			int dictionary) {
		if (combo == null)
			return null;
		else
			return getDictionaryValue(combo.getText(), dictionary);
	}

	/**
	 * @return sformatowany obiekt, ktory znajduje sie w nazwie.
	 */
	public static DictionaryValue getDictionaryValue(Text text,
			int dictionary) {
		if (text == null)
			return null;
		else
			return getDictionaryValue(text.getText(), dictionary);
	}

	public static MFormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * Tworzenie Label'a dla jakiejs pozycji formularza.
	 */
	public static Label createLabel(Composite parent, int style,
			String text, boolean required) {
		Label label = new Label(parent, style);
		label.setText(text + (required ? "*:" : ":"));
		return label;
	}

	/**
	 * Tworzenie pola edycyjnego dla jakiejs pozycji formularza.
	 * 
	 * @param style -
	 *            styl kontrolki (homologicznie jak przy tworzeniu SWT)
	 * @param required -
	 *            czy pole oznaczac gwiazdka (i j.n. jak trzeba)
	 */
	public static Control createField(Composite parent, Object object,
			Field field, boolean required, int style)
			throws FieldException {
		// The label, the control and the optional unit label are added as consecutive cells of the
		// parent's GridLayout.
		if (!(parent.getLayout() instanceof GridLayout))
			throw new RuntimeException("Nieprawidłowy layout formularza!");

		Label unitLabel = null;
		Control control = null;
		Label label = null;
		GridData data;

		label = MFormUtils.createLabel(parent, SWT.LEFT, field
				.getLabel(), required);
		data = new GridData();
		data.verticalAlignment = SWT.BEGINNING;
		data.horizontalAlignment = SWT.FILL;
		label.setLayoutData(data);

		// Only types 20, 10, 40 and 80 get an input control; any other type leaves just the
		// caption label, and the method then returns null.
		switch (field.getType()) {
		case Field.TEXT:
			control = toolkit.createText(parent, "", style);
			data = new GridData(GridData.FILL_HORIZONTAL);
			// Multi-line text gets a fixed 64-pixel height hint.
			if ((style & SWT.MULTI) > 0)
				data.heightHint = 64;
			control.setLayoutData(data);

			break;
		case Field.NUMBER:
			control = toolkit.createNumberField(parent, style);
			data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			data.widthHint = 100;
			control.setLayoutData(data);
			break;
		case Field.PRICE:
			control = new MPrice(parent, Platform5000UI.getDefault()
					.getCurrencyManagerService(), style);
			data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			data.widthHint = 150;
			control.setLayoutData(data);

			break;
		case Field.LOCATION:
			control = new MLocationField(parent, style);
			data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
			data.widthHint = 200;
			control.setLayoutData(data);

			break;
		default:
			break;
		}

		// utworzenie Labela jednostki jesli jest zdefiniowana
		if (field.getUnitSymbol() != null
				&& !"".equals(field.getUnitSymbol())) {
			// Created only for a non-empty symbol, as the cell after the control.
			data = new GridData();
			data.verticalAlignment = SWT.BEGINNING;
			data.horizontalAlignment = SWT.BEGINNING;
			unitLabel = new Label(parent, SWT.LEFT);
			unitLabel.setLayoutData(data);
			unitLabel.setText(field.getUnitSymbol());
		}

		// The stored Field is what fillControll and isValid rely on later; without it the control
		// is invisible to them.
		if (control != null) {
			control.setData(FIELD_KEY, field);
			control.setData(LABEL_KEY, label);
			if (unitLabel != null)
				control.setData(UNIT_LABEL_KEY, unitLabel);
		}

		// uzupelnianie danymi jesli object != null
		if (object != null) {
			if (control instanceof Text)
				setText((Text) control, field.getText(object));

			if (control instanceof MPrice)
				((MPrice) control).setPrice((Price) field.getValue(object));
			if (control instanceof MLocationField)
				((MLocationField) control)
						.setPlaceLocation((Location) field.getValue(object));
		}

		return control;
	}

	/**
	 * Tworzenie pola edycyjnego dla jakiejs pozycji formularza.
	 * Wymagalnosc nie jest oznaczana.
	 * 
	 * @param style -
	 *            styl kontrolki (homologicznie jak przy tworzeniu SWT).
	 */
	public static Control createField(Composite parent, Object object,
			Field field, int style) throws FieldException {
		return createField(parent, object, field, false, style);
	}

	/**
	 * Tworzenie pola edycyjnego dla jakiejs pozycji formularza. Bedzie readonly, lub nie
	 * zaleznie od parametrow
	 * 
	 * 
	 * @param style -
	 *            styl kontrolki (homologicznie jak przy tworzeniu SWT).
	 */
	public static Control createField(Composite parent, Object object,
			Field field, int style, boolean readOnly) throws FieldException {
		return createField(parent, object, field, style, readOnly, false);
	}

	/**
	 * Tworzenie pola edycyjnego dla jakiejs pozycji formularza. Bedzie readonly, lub nie
	 * zaleznie od parametrow
	 * 
	 * 
	 * @param style -
	 *            styl kontrolki (homologicznie jak przy tworzeniu SWT).
	 * @param required -
	 *            czy oznaczyc pole jako wymagane
	 */
	public static Control createField(Composite parent, Object object,
			Field field, int style, boolean readOnly, boolean required) throws FieldException {
		
		// Editable fields go to the other overload with the same required flag.
		if (!readOnly)
			return createField(parent, object, field, required, style);
		
		if (!(parent.getLayout() instanceof GridLayout))
			throw new RuntimeException("Nieprawidłowy layout formularza!");
		
		// No cells at all are added when the object's text is null, or empty for type 20, so the
		// row is left out of the form.
		if (field.getText(object) == null || (field.getType() == Field.TEXT && "".equals(field.getText(object)) )) return null;		 
			
		Control control = null;
		GridData data; 
		
		MReadOnlyLabel roLabel = new MReadOnlyLabel(parent);
		roLabel.setLayoutData(GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).create());
		roLabel.setText(field.getLabel() +  (required ? "*:" : ":"));

		data = new GridData();
		data.verticalAlignment = SWT.BEGINNING;
		data.horizontalAlignment = SWT.FILL;

		// Exactly these four names get an MLink, and the filling branches below cast to MLink for
		// the same names, so both lists must be changed together.
		if (field.getName().equals("email") || field.getName().equals("website") || field.getName().equals("gg") || field.getName().equals("skype")) {
			control = new MLink(parent, style);
			((MLink) control).setReadOnly(true);
		}
		else
			control = new MReadOnlyValue(parent);
		
		control.setLayoutData(data);

		// uzupelnianie danymi jesli object != null
		if (object != null) {
			if (field.getName().equals("email")){
				if (field.getText(object) != null) 
					((MLink) control).setEmail(field.getText(object));
			}
			else if (field.getName().equals("website")){
				if (field.getText(object) != null) 
					((MLink) control).setUrl(field.getText(object));
			}
			else if (field.getName().equals("gg")){
				if (field.getText(object) != null) 
					((MLink) control).setGg(field.getText(object));
			}
			else if (field.getName().equals("skype")){
				if (field.getText(object) != null) 
					((MLink) control).setSkype(field.getText(object));
			}
			else {
				// Other names are filled only for type 20; other types leave the value control
				// unfilled.
				if (field.getType() == Field.TEXT) 
					setText((MReadOnlyValue) control, field.getText(object));					 
			}
		}

		return null;
		
	}
	
	/**
	 * Wypelnia juz utworzone pola danego kontrolera.
	 * 
	 * 
	 */
	public static void fillControll(Composite parent, Object element) {

		// Only direct children are scanned, so fields placed in nested composites are neither
		// filled nor checked by isValid.
		for (Control c : parent.getChildren())
			if (c.getData(FIELD_KEY) != null
					&& c.getData(FIELD_KEY) instanceof Field)
				try {
					Field f = (Field) c.getData(FIELD_KEY);
					// Only fields declared for exactly the element's runtime class are filled; an
					// instance of a subclass does not match.
					if (f.getClazz().equals(element.getClass())) {
						if (f.getType() == Field.TEXT
								&& c instanceof Text)
							setText((Text) c, f.getText(element));
						if (f.getType() == Field.PRICE
								&& c instanceof MPrice)
							((MPrice) c).setPrice((Price) f.getValue(element));
						if (f.getType() == Field.LOCATION
								&& c instanceof MLocationField)
							((MLocationField) c)
									.setPlaceLocation((Location) f
											.getValue(element));
					}
				} catch (FieldException e) {
					// A failing field is reported and skipped; the remaining fields are still
					// filled.
					e.printStackTrace();
				}
	}

	/**
	 * @return <code>null</code> gdy form jest OK, wpp. komunikat o bledzie.
	 */
	public static String isValid(Composite parent) {
		String v;
		// Stops at the first failing field in child order, so only one message is returned; only
		// Text controls of type 20 are checked.
		for (Control c : parent.getChildren())
			if (c.getData(FIELD_KEY) != null
					&& c.getData(FIELD_KEY) instanceof Field) {
				Field f = (Field) c.getData(FIELD_KEY);
				if (f.getType() == Field.TEXT
						&& c instanceof Text) {
					v = getValue((Text) c);

					// NOT EMPTY
					if (f.isRequired()
							&& (v == null || "".equals(v.trim())))
						return f.getRequiredMessage();

					// VALIDATED by External Validator
					if (v != null && f.getValidator() != null)
						try {
							f.getValidator().isValid(v);
						} catch (PlatformValidatorException e) {
							return e.getMessage();
						}
				}

			}

		return null;
	}
}
