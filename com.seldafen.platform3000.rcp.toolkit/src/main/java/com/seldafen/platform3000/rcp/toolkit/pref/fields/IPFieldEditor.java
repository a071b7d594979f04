package com.seldafen.platform3000.rcp.toolkit.pref.fields;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Pole ustawień z listą adresów / masek IP rozdzielonych przecinkami, np.
 * "192.168.1.1, 192.168.2.*, 10.0.0.1-20". Przyjmuje tylko cyfry, kropki, przecinki, gwiazdki,
 * myślniki i spacje; inne znaki są pomijane przy wpisywaniu i wklejaniu.
 */
public class IPFieldEditor extends StringFieldEditor {

	public IPFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		getTextControl().addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.text != null && e.text.length() > 0) {
					e.text = e.text.replaceAll("[^0-9.,*\\- ]", "");
				}
			}
		});
	}
}
