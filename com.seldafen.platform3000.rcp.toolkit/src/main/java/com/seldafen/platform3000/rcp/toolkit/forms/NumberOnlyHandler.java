/*
 * Key and focus listener that keeps a Text numeric in the UI's default locale. keyPressed rejects
 * every character except digits, a leading minus, one decimal separator and control keys.
 * focusLost parses the text again and reformats it with the locale's NumberFormat.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

public class NumberOnlyHandler implements KeyListener, FocusListener {

	public void keyPressed(KeyEvent e) {
		// Default deny: each branch below can only re-allow the key.
		e.doit = false;
		if (e.character >= '0' && e.character <= '9') {
			//liczby
			e.doit = true;
		}
		if (e.character == '-' && e.getSource() instanceof Text) {
				Text text = ((Text) e.getSource());
			    // Minus is allowed only when the whole text is selected or the selection starts at
			    // position 0, and only if there is no minus yet.
			    if (text.getSelectionCount() == text.getText().length() || text.getSelection().x == 0) {
			    	//zaznacz wszystko 
			    	//LUB kursor na pozycji pierwszej
			    	e.doit = text.getText().contains("-") || text.getText().contains("-") ? false : true;
			    }
		}
		if ((e.character == ','|| e.character == '.') && e.getSource() instanceof Text) {
			Text text = ((Text) e.getSource());
			// Only one decimal separator, '.' or ',', may be present; either is entered as the
			// default locale's separator, which focusLost and the readers parse.
			e.doit = text.getText().contains(".") || text.getText().contains(",") ? false : true;
			char sep = DecimalFormatSymbols.getInstance(Platform5000UI.getDefaultLocale()).getDecimalSeparator();
			// For example, with a locale whose separator is a comma, typing '.' inserts ',' and
			// rejects the dot.
			if (e.doit && e.character != sep) {
				e.doit = false;
				text.insert(String.valueOf(sep));
			}
		}
		// Control characters below 33, such as backspace, tab and enter, pass through; space is 32
		// and stays rejected.
		if (e.character < 33  && e.character != SWT.SPACE) {
			//inne znaki
			e.doit = true;
		}
		// DEL is 127, so the check above does not let it through.
		if (e.character == SWT.DEL) {
			//inne znaki
			e.doit = true;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		try {
			Text t = (Text) e.widget;
			if (t.getText().length() == 0)
				return;
			NumberFormat nf = NumberFormat.getInstance(Platform5000UI.getDefaultLocale());
			// NumberFormat.parse reads a leading number and ignores any trailing text. On a
			// ParseException the text is left unchanged and only a message goes to stderr.
			double x = nf.parse(t.getText()).doubleValue();
			String nr = nf.format(x);
			// Writes only on a change, so text that is already formatted fires no modify event.
			if (!nr.equals(t.getText()))
				t.setText(nr);
		} catch (ParseException ex) {
			System.err.println("Nieprawidłowa wartość liczbowa");
		}
	}
	
}
