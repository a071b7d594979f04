/*
 * Edits a Street value taken from the bound object. In read-only mode it shows the street name as
 * plain text, or nothing when no street is set; otherwise it builds an MStreet editor preloaded
 * with that street. Each edit in the editor is passed on through fireModifyEvent, and getValue and
 * isEmpty read back from the editor. isValid hands the editor to
 * FormValidator.validateOrAddStreet. Until createControl has built the editor, and always in
 * read-only mode, getValue returns null, isEmpty returns true and setCity does nothing.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;
import com.seldafen.platform3000.rcp.toolkit.binding.FormValidator;
import com.seldafen.platform3000.rcp.toolkit.binding.ValidationException;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;
import com.seldafen.platform3000.rcp.toolkit.forms.MStreet;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class StreetEditField extends EditFieldBase {
	private MStreet street;

	public StreetEditField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public StreetEditField(Composite parent, Field field, Object object, int style) {
		super(parent, field, object, style);
	}

	public StreetEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
		super(parent, field, object, style, readOnly);
	}

	@Override
	protected Control createLabel() {
		// A value that is not a Street counts as no value, so a read-only field holding a wrongly
		// typed value gets no label either.
		Street value = null;
		if (getValueFromObject() != null && getValueFromObject() instanceof Street) {
			value = (Street) getValueFromObject();
		}
		if (isReadOnly() && (value == null)) {
			return null;
		}
		return super.createLabel();
	}

	@Override
	public Control createControl(Composite parent) {
		Street value = null;
		if (getValueFromObject() != null && getValueFromObject() instanceof Street) {
			value = (Street) getValueFromObject();
		}
		if (isReadOnly()) {
			if (value != null) {
				return new MReadOnlyValue(parent, value.getName());
			}
			return null;
		}
		// The editor is kept in a field because getValue, isEmpty, getStreet, setCity and isValid
		// all read it; it stays null in read-only mode.
		street = new MStreet(parent, getStyle());
		MFormUtils.getToolkit().adapt(street.getControl(), true, true);
		street.getControl().addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				fireModifyEvent();
			}
		});
		if (value != null) {
			street.setStreet(value);
		}
		return street;
	}

	@Override
	public Object getValue() {
		return street != null ? street.getStreet() : null;
	}

	@Override
	public boolean isEmpty() {
		return street == null || street.getStreet() == null;
	}

	public MStreet getStreet() {
		return street;
	}

	public void setCity(Location location) {
		if (street != null) {
			street.setCity(location);
		}
	}

	@Override
	public void isValid() throws PlatformValidatorException {
		// Validation is skipped when no editor exists. The toolkit's ValidationException is
		// rewrapped as PlatformValidatorException, keeping only its message.
		if (street != null) {
			try {
				FormValidator.validateOrAddStreet(street, "Nieprawidłowa nazwa ulicy");
			} catch (ValidationException e) {
				throw new PlatformValidatorException(e.getMessage());
			}
		}
	}

}
