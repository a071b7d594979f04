/*
 * A string preference whose value is encrypted in the store. The text shows asterisks. doLoad
 * decrypts the stored string into the control, and doStore encrypts the control's text before
 * writing it, so this editor hands the store only the encrypted form.
 */
package com.seldafen.platform3000.rcp.toolkit.pref.fields;

import com.seldafen.platform3000.model.utils.PlatformEncrypter;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class EncryptedStringFieldEditor extends StringFieldEditor {

	private PlatformEncrypter encrypter;

	public EncryptedStringFieldEditor(PlatformEncrypter encrypter, String name,
			String labelText, Composite parent) {
		super(name, labelText, parent);
		getTextControl().setEchoChar('*');
		this.encrypter = encrypter;
	}

	protected void doLoad() {
		   if (getTextControl() != null) {
			String encrypted = getPreferenceStore().getString(getPreferenceName());
			String decrypted = encrypter.decrypt(encrypted);
		     getTextControl().setText(decrypted);
		   }
	}

	/**
	 * Resets to an empty text, not to a value from the store; valueChanged then lets listeners see
	 * the reset.
	 */
	protected void doLoadDefault() {
	   if (getTextControl() != null) {
	     getTextControl().setText("");
	   }
	   valueChanged();
	}

	protected void doStore() {
		String decrypted = getTextControl().getText();
		String encrypted = encrypter.encrypt(decrypted);
	   getPreferenceStore().setValue(getPreferenceName(), encrypted);
	}

}
