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

	/**
	 * Allows digits, "()+.-_" and space, plus backspace and left/right arrows by key code.
	 * Everything else, such as Delete or Tab, is blocked.
	 */
	public void keyPressed(KeyEvent e) {
		e.doit = false;
		List<String> list = new ArrayList<String>(Arrays.asList("0123456789()+.-_ ".split("")));
		List<Integer> keyCode = new ArrayList<Integer>();
		keyCode.add((int) SWT.BS);
		keyCode.add(SWT.ARROW_LEFT);
		keyCode.add(SWT.ARROW_RIGHT);

		if(list.contains(Character.toString(e.character))  || keyCode.contains(e.keyCode)) {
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
