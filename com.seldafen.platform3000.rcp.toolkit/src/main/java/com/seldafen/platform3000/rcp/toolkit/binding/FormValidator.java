/*
 * Static checks for form widgets and form fields, each throwing ValidationException with the
 * caller's message when the value fails. Null widgets mostly pass, or return null or 0, so
 * optional fields can be checked the same way as required ones. Numeric checks build on
 * validateNumeric, and the dictionary overloads go through validateDictionary(String, ...).
 * validateOrAddStreet may open a question dialog on the UI thread and create a street through the
 * location DAO. It shares the static windowActive flag to keep a second dialog from opening.
 */
package com.seldafen.platform3000.rcp.toolkit.binding;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MBooleanAdapter;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;
import com.seldafen.platform3000.rcp.toolkit.forms.MStreet;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class FormValidator {
	
	protected static final Log log = LogFactory.getLog(FormValidator.class);
	
	
	/**
	 * Returns null for a null widget. Empty or non-numeric text makes parse throw ParseException,
	 * which becomes a ValidationException. Because commas are replaced first, "1,234" parses to
	 * 1.234, not 1234.
	 */
	public static Float validateNumeric (Text t, String msg) throws ValidationException {
		if (t == null) return null;
		// The comma becomes a dot and is read as the decimal separator, so "12,5" parses to 12.5.
		// Text after the leading digits is ignored, so "12abc" is also 12.
		String number = t.getText().trim().toLowerCase().replace(',', '.');
		try {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			return nf.parse(number).floatValue();
		} catch (NumberFormatException e) {
			log.warn("Niepoprawna wartość numeryczna: \"" + number+"\"");
			throw new ValidationException(msg);			
		} catch (ParseException e) {
			log.warn("Niepoprawna wartość numeryczna: \"" + number+"\"");
			throw new ValidationException(msg);			
		}		
	}
	
	/**
	 * A null widget gives 0. Zero is accepted and only negatives fail; for example "-3" throws.
	 */
	public static float validateNumericPostitive (Text t, String msg) throws ValidationException {
		Float number = validateNumeric(t, msg);
		if (number == null) return 0;
		if (number < 0) throw new ValidationException(msg);
		return number;
	}
	
	/**
	 * Only untrimmed empty text returns 0 early; "  " is parsed and fails. Bounds are inclusive
	 * and a null bound is open. With from 1 and to 10, "10" passes and "10,5" fails.
	 */
	public static float validateNumericRange (Text t, Float from, Float to, String msg) throws ValidationException {
		if (t != null) {
			if (t.getText().length() == 0) return 0;
			Float number = validateNumeric(t, msg);
			if (from != null && number < from ) throw new ValidationException(msg);
			if (to != null && number > to) throw new ValidationException(msg);		
			return number;
		} else return 0;		
	}
	
	/**
	 * Blank or null widgets skip the lookup; otherwise the untrimmed text is passed on.
	 */
	public static void validateDictionary(Text t, int dict, String msg) throws ValidationException {			
		if (t == null ||  t.getText().trim().length() == 0) return;
		validateDictionary(t.getText(), dict, msg);
	}

	public static void validateDictionary(CCombo c, int dict, String msg) throws ValidationException {
		if (c == null ||  c.getText().trim().length() == 0) return;
		validateDictionary(c.getText(), dict, msg);
	}

	public static void validateDictionary(Combo c, int dict, String msg) throws ValidationException {
		if (c == null ||  c.getText().trim().length() == 0) return;
		validateDictionary(c.getText(), dict, msg);
	}
	
	/**
	 * The text is valid only if the dictionary manager finds an entry for it in dictionary dict.
	 */
	public static void validateDictionary(String text, int dict, String msg) throws ValidationException {
		
		if (text == null) return;
		
		DictionaryValue dv = Platform5000UI.getDefault().getDictionaryManagerService().get(dict, text);
		if (dv == null) {			
			throw new ValidationException(msg);
		}
	}
		
	/**
	 * Fails when the field is missing or has no resolved place location.
	 */
	public static void validateLocation(MLocationField location, String msg) throws ValidationException {
		if (location == null || location.getPlaceLocation() == null) {
			throw new ValidationException(msg);
		}
	}	
	
	/**
	 * At least one of the two buttons must be selected. Both widgets must be non-null.
	 */
	public static void validateSaleOrRent(Button isForSale, Button isForRent, String msg) throws ValidationException {
		if (!isForSale.getSelection() && !isForRent.getSelection()) throw new ValidationException(msg);
	}
	public static void validateSaleOrRent(MBooleanAdapter isForSale, MBooleanAdapter isForRent, String msg) throws ValidationException {
		if (!isForSale.getSelection() && !isForRent.getSelection()) throw new ValidationException(msg);
	}
	
	/**
	 * The city is checked first, so a street field without a city fails even when its text is
	 * empty. Empty street text with a city passes.
	 */
	public static void validateStreet(MStreet street, String msg) throws ValidationException {
		if (street.getCity() == null) {
			log.warn("Brak danych o nadrzędnej lokalizacji dla ulicy");
			throw new ValidationException(msg);
		}
		if (street != null && street.getControl().getText().length() > 0 && street.getStreet() == null) {
			log.warn("Brak danych o ulicy o podanej nazwie");
			throw new ValidationException(msg);
		}
	}
	
	// prevents opening a second question dialog while one is already shown
	private static boolean windowActive = false;
	
	/**
	 * Resolution order: a missing city fails. Typed text with no resolved street either prompts to
	 * add the street, when the user may add streets, or fails. Empty text passes.
	 */
	public static void validateOrAddStreet(MStreet street, String msg) throws ValidationException {
		if (street.getCity() == null) {
			log.warn("Brak danych o lokalizacji!");
			throw new ValidationException(msg);
		}
		if (street != null && street.getControl().getText().length() > 0 && street.getStreet() == null) {
			log.warn("Brak danych o ulicy o podanej nazwie");
			if (Platform5000UI.can(ActivityList.STREET_ADD, null)) {
				// While a dialog is already open, this call returns without throwing, so the check
				// passes for it.
				if (windowActive) return;
				windowActive = true;
				Street newStreet = new Street();				
				newStreet.setCity(street.getCity());				
				newStreet.setName(street.getText());
				
				boolean result;
				String streetLine;
				try {
					streetLine = checkSimilarStreets(newStreet);
				} catch (RuntimeException e) {
					// The flag is cleared on failure so later calls can prompt again.
					windowActive = false;
					throw e;
				}
				// When similar streets exist, they are listed in the question before asking to add
				// the street.
				if (streetLine != null) { 
					result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Brak ulicy", 
						"Podana przez Ciebie ulica \"" + street.getText() + "\" nie istnieje.\n" +
						"Podobne ulicy:\n" +
						streetLine +
						"Czy chcesz dodać nową ulicę?");
				} else {
					result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Brak ulicy", 
						"Podana przez Ciebie ulica \"" + street.getText() + "\" nie istnieje,\n" +
						"czy chcesz ją dodać jako nową?");
				}
				// The flag is cleared once the dialog closes, before the answer is acted on.
				windowActive = false;
				if (result) {
					Street s;
					try {
						s = Platform5000UI.getDefault().getLocationDAO().putStreet(street.getCity(), street.getText());
						// Storing the created street in the field means that later validation
						// finds it resolved and asks no more questions.
						street.setStreet(s);
					} catch (StreetUpdateException e) {						
						e.printStackTrace();
						throw new ValidationException("Błąd dodawania nowej ulicy. ");						
					}
				} else {
					// Declining the dialog still fails validation.
					throw new ValidationException("Brak ulicy o podanej nazwie. ");
				}
			} else {
				throw new ValidationException("Brak ulicy o podanej nazwie.");
			}
		}		
	}
	
	/**
	 * A null price or a value of 0 or below fails. Unlike the Text overload, this rejects zero.
	 */
	public static void validatePrice(MPrice  price, String msg) throws ValidationException {
		Price p = price.getPrice();
		if (p == null || p.getValue() <= 0) throw new ValidationException(msg); 
	}
	
	/**
	 * Empty text fails to parse and throws; zero is accepted.
	 */
	public static void validatePrice(Text price, String msg) throws ValidationException {		
		validateNumericPostitive(price, msg);
	}	
	
	public static void validateNonEmpty(Text text, String msg) throws ValidationException {
		// Whitespace-only text counts as empty; a null widget passes.
		if (text != null && text.getText().trim().length() == 0) throw new ValidationException(msg);
	}
	
	public static void validateEmail(Text text, boolean required, String msg) throws ValidationException {
		if (required) validateNonEmpty(text, msg);
		if (text != null && text.getText().trim().length() > 0 ) validateMatch(text, ".+@.+\\.[a-zA-Z]+", msg);
	}
	
	/**
	 * Blank text always fails, even if expr would match it. The trimmed text must match expr as a
	 * whole.
	 */
	public static void validateMatch(Text text, String expr, String msg) throws ValidationException {
		if (text != null && text.getText().trim().length() == 0) throw new ValidationException(msg);
		if (text != null && !text.getText().trim().matches(expr)) throw new ValidationException(msg);
	}
	
	public static void validateTaxid(Text nipText, String msg) throws ValidationException {
		// Only exactly empty text is skipped; whitespace goes to the tax-id check untrimmed.
		if (nipText != null && !"".equals(nipText.getText())) {			
			if (!PlatformValidator.isValidNip(nipText.getText())) throw new ValidationException(msg);
		}
		
	}

	/**
	 * Returns the formatted list of similar streets, or null when the DAO returns null or an empty
	 * list.
	 */
	private static String checkSimilarStreets(Street street) {
		List<Street> streets = Platform5000.getInstance().getLocationDAO().getSimilarStreets(
			street,
			street.getCity()
		);
		if (streets != null && streets.size() >= 1) {
			return FormatUtils.convertStreetsList(streets);
		}
		return null;
	}
	
}
