/*
 * Creates read-only SWT label/value pairs for one field of a Property, and a lowercase label text
 * for true boolean fields. createLabel resolves the field through the Property FieldManager. It
 * then picks the object that holds the value: either the property itself or a related object
 * loaded by original ID from the property's offer bank source. After that it formats the value by
 * field type, applies the skip rules and draws a basic or extended pair. getBooleanLabel uses the
 * same lookup. A single shared instance is created lazily.
 */
package com.seldafen.platform3000.offerbank.ui.utils;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class PropertyLabelFactory {

	private FieldManager fieldManager = FieldManager.getInstance(Property.class);
	private static PropertyLabelFactory instance = null;
	
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static PropertyLabelFactory getInstance() {
		if (instance == null) {
			instance = new PropertyLabelFactory();
		}
		return instance;
	}
	

	/**
	 * Returns without drawing anything when any argument or the field manager is null. A
	 * FieldException is printed and swallowed, so the field simply gets no label.
	 */
	private void createLabel(Property property, Composite client, String fieldName, boolean basic) {
	
		if (fieldManager == null || property == null || client == null || fieldName == null) 
			return;
		
		try {
			IOfferBankSource offerBankSource = OfferBank.getInstance().getOfferBankSource(property.getOfferSource());
			Field field = fieldManager.getField(fieldName);
			
			if (field instanceof FieldInType) {
				FieldInType fieldInType = (FieldInType) field;
				// Skips fields whose type restriction excludes this property.
				if (!fieldInType.isFor(property)) return;
			}
			
			Object target = null;
			
			if (Property.class.equals(field.getClazz())) {
				target = property;
			} else {
				if (offerBankSource != null) {
					try {
						target = offerBankSource.getByOryginalId(field.getClazz(), 
								property.getOfferSource(), 
								property.getSourceAgencyLogin(), 
								property.getOryginalId());
					} catch (PlatformDataException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Checked before any formatting, so a field with empty text is skipped even if it has
			// a boolean side value.
			if (target == null || field.getText(target) == null || "".equals(field.getText(target))) return;
			
			String text = null;
			// Used only when the main value is null, so the type switch below is then skipped and
			// this "tak"/"nie" text stands.
			if (field.getValue(target) == null && field.hasBoolField() && field.getBoolValue(target) != null) {
				text = field.getBoolValue(target) ? "tak" : "nie";
			} 
				
			if (field.getValue(target) != null) {
				
				switch (field.getType()) {
				
				case Field.CUSTOMER:
					if (field.getValue(target) != null) {
						Customer customer = (Customer) field.getValue(target);
						text = customer.shortCharacteristic();
					}
					break;

				case Field.DATE:
					if (field.getValue(target) != null) 
						text = DatePreference.getDefault().getDateAndTime((Date) field.getValue(target));
					break;

				case Field.BOOLEAN:
					if ((Boolean) field.getValue(target)) text = "tak";
					else text = "nie";
					break;

				
				case Field.NUMBER:
					// Zero numbers are dropped here for every field except "floor". For example,
					// Integer 0 gives "0", which parses to 0.0 and returns. Integer 12 parses to
					// 12.0 and is shown.
					if (field.getValue(target) != null && !field.getName().equals("floor") && Float.parseFloat(field.getValue(target)+"") == 0) return;
					if (field.getUnitSymbol() != null && !"".equals(field.getUnitSymbol()))
						text = field.getText(target) + " " + field.getUnitSymbol();
					else
						text = field.getText(target);
					// Replaced only when the text is exactly "0", that is, when no unit symbol was
					// appended.
					if (field.getName().equals("floor") && "0".equals(text)) text = "Parter";
					break;
					
				default:
					if (field.getUnitSymbol() != null && !"".equals(field.getUnitSymbol()))
						text = field.getText(target) + " " + field.getUnitSymbol();
					else
						text = field.getText(target);
					break;
					
				}
			}
			
			//opcja: dla transakcji sprzedaży/wynajmu tylko pole dla tej operacji
			if ("salePrice".equals(field.getName()) && property != null && !property.isSale()) return; 
			if ("rentPrice".equals(field.getName()) && property != null && !property.isRent()) return;
			// alternateStreet is shown only when the property asks for it.
			if ("alternateStreet".equals(field.getName()) && property != null && !property.isShowAlternateStreet()) return;
			
			//opcja: nie wyświetlaj zer
			if (field.getType() == Field.NUMBER) {
				// Other zero numbers have already returned in the switch, so in practice this
				// hides only a zero "floor" (Float or Integer) when the field does not show zeros.
				if (!field.isShowZero()) {
					if (field.getValue(target) instanceof Float && ((Float) field.getValue(target)).floatValue() == 0) {
						return;
					}
					if (field.getValue(target) instanceof Integer && ((Integer) field.getValue(target)).intValue() == 0) {
						return;
					}
				}
			}
			
			if (text == null || "".equals(text))
				return;
			
			// The description has no caption. Horizontal grab with a 50-pixel width hint makes the
			// wrapping control take the column width rather than its full text width.
			if ("description".equals(fieldName)) {
				Composite labelControl = null;
				if (basic) {
					labelControl = basicLabel(client, null, text);
				} else {
					labelControl = extendedLabel(client, null, text);
				}
				try { 
					labelControl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(50, SWT.DEFAULT).create());
				} catch (Exception e) {}
			} else {
			
				if ("sourceAgencyLogin".equals(fieldName)) {
					// Uses offerBankSource resolved for the property's source, if any. The login is kept
					// as text when no agency matches.
					SourceAgency sourceAgency = offerBankSource == null ? null : Platform5000UI.getDefault().getSourceAgencyDAO().getSourceAgency(offerBankSource.getSource().getId(), text);
					if (sourceAgency != null) text = sourceAgency.toString();
				} else if ("offerSource".equals(fieldName)) {
					// The text is used as a key into SourceList and becomes the Source's string
					// when one is found; otherwise the raw key stays.
					Source source = SourceList.getInstance().get(text);
					if (source != null) text = source.toString();
				} 
				
				if (basic) {
					basicLabel(client, field.getLabel(), text);
				} else {
					extendedLabel(client, field.getLabel(), text);
				}
			}
			
		} catch (FieldException e) {
			e.printStackTrace();
		}
	}
	
	public void createExtendedLabel(Property property, Composite client, String fieldName) {
		createLabel(property, client, fieldName, false);
	}
	
	public void createBasicLabel(Property property, Composite client, String fieldName) {
		createLabel(property, client, fieldName, true);
	}
	
	/**
	 * Creates nothing and returns null for a null or empty value. The caption is optional and gets
	 * a colon. The value is a read-only wrapping StyledText with the widget background, so it
	 * looks like a plain label. The value control is returned, not the caption.
	 */
	public Composite basicLabel(Composite client, String label, String value) {
		if (value == null || "".equals(value)) return null;
		
		if (label != null) {
			Label lLab = new Label(client, SWT.WRAP);
			lLab.setText(label + ":");
			lLab.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		}
		
		StyledText text = new StyledText(client, SWT.READ_ONLY | SWT.WRAP);
		text.setText(value);
		text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		return text;
	}
	
	/**
	 * Same contract as basicLabel, built from MReadOnlyLabel and MReadOnlyValue; the value widget
	 * is returned.
	 */
	public Composite extendedLabel(Composite client, String label, String value) {
		if (value == null || "".equals(value)) return null;
		
		if (label != null) new MReadOnlyLabel(client, label + ":");
		return new MReadOnlyValue(client, value);
		
	}
	
	
	/**
	 * Returns the field's label in lower case only for a BOOLEAN field whose value is true; for
	 * example, label "Garage" with value true gives "garage". Every other case returns null: a
	 * false or null value, another field type, an excluded type, no target, or a FieldException.
	 */
	public String getBooleanLabel(Property property, String fieldName) {
		if (fieldManager == null || property == null || fieldName == null)
			return null;

		try {
			IOfferBankSource offerBankSource = OfferBank.getInstance()
					.getOfferBankSource(property.getOfferSource());
			Field field = fieldManager.getField(fieldName);

			if (field instanceof FieldInType) {
				FieldInType fieldInType = (FieldInType) field;
				if (!fieldInType.isFor(property))
					return null;
			}

			Object target = null;

			if (Property.class.equals(field.getClazz())) {
				target = property;
			} else {
				if (offerBankSource != null) {
					try {
						target = offerBankSource.getByOryginalId(field
								.getClazz(), property.getOfferSource(),
								property.getSourceAgencyLogin(), property
										.getOryginalId());
					} catch (PlatformDataException e) {
						e.printStackTrace();
					}
				}
			}

			// Same target lookup and empty-text rule as createLabel.
			if (target == null || field.getText(target) == null
					|| "".equals(field.getText(target)))
				return null;

			if (field.getValue(target) == null)
				return null;

			String text = null;
			
			switch (field.getType()) {

				case Field.BOOLEAN:
					if (((Boolean) field.getValue(target)).booleanValue())
						text = field.getLabel().toLowerCase();
					else
						return null;
					break;
	
				default:
					return null;

			}

			return text;

		} catch (FieldException e) {
			e.printStackTrace();
		}
		return null;
	}
}
