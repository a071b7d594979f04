/*
 * Key listener that lets through only phone-number characters: digits, parentheses, plus, dot,
 * hyphen, underscore and space, plus backspace and the left/right arrows matched by key code.
 * Every other key is rejected. The focus callbacks do nothing.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public class PhoneNumberOnlyHandler implements KeyListener, FocusListener {

	public void keyPressed(KeyEvent e) {
		e.doit = false;
		// split("") yields each allowed character as its own string; the lists are rebuilt on
		// every keystroke.
		List<String> allowedCharacters = new ArrayList<String>(Arrays.asList("0123456789()+.-_ ".split("")));
		List<Integer> allowedKeyCodes = new ArrayList<Integer>();
		allowedKeyCodes.add((int) SWT.BS);
		allowedKeyCodes.add(SWT.ARROW_LEFT);
		allowedKeyCodes.add(SWT.ARROW_RIGHT);

		// Keys are matched by either their character or their key code.
		if(allowedCharacters.contains(Character.toString(e.character))  || allowedKeyCodes.contains(e.keyCode)) {
			//liczby
			e.doit = true;
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

}
