/*
 * Checks the error-report dialog from the user's side by opening it without blocking, finding its
 * widgets by walking the shell's widget tree, and pressing OK through a small subclass. Each test
 * reads the type code, summary and description from the dialog's getters after OK. The first test
 * covers the suggestion and error choices of the type combo, and the second covers a report opened
 * with an exception.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The report dialog as the user fills it: the type decides how SendErrorReportAction files the
 * report (suggestion: "uwagi", error: "błąd"); a report of an error shown with an exception
 * carries its trace and is always an error.
 */
public class SendErrorReportDialogTest {

	/**
	 * Parent of every dialog; it stays null when the DISPLAY assumption skips the test, which is
	 * why close() checks it before disposing.
	 */
	private Shell shell;

	/** Presses OK as the button does. */
	private static class Dialog extends SendErrorReportDialog {
		/**
		 * setBlockOnOpen(false) makes open() return at once instead of running the dialog's event
		 * loop, so the test can reach the widgets; ok() exposes the protected okPressed.
		 */
		Dialog(Shell parent, String message, Throwable throwable) {
			super(parent, message, throwable);
			setBlockOnOpen(false);
		}

		void ok() {
			okPressed();
		}
	}

	@Before
	public void display() {
		// A failed assumption marks the test as skipped, not failed, on machines without an X
		// display.
		Assume.assumeTrue("no DISPLAY: dialog test skipped", System.getenv("DISPLAY") != null);
		shell = new Shell(Display.getDefault());
	}

	@After
	public void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void typeChosenByTheUserDecidesTheReport() {
		Dialog dialog = new Dialog(shell, "", null);
		dialog.open();
		// find returns widgets depth first in child order, and the test relies on index 0 being
		// the summary field and index 1 the description.
		List<Text> texts = find(dialog.getShell(), Text.class);
		Combo type = find(dialog.getShell(), Combo.class).get(0);
		// Without an exception the combo starts on the suggestion type, and the description can be
		// edited.
		assertEquals("Sugestia", type.getText());
		assertTrue(texts.get(1).getEditable());
		assertTrue(labels(dialog).contains("Krótki opis zgłaszanej sugestii"));

		texts.get(0).setText("Wyszukiwanie po ulicy");
		texts.get(1).setText("Prosimy o wyszukiwanie adresu po samej ulicy.");
		dialog.ok();
		assertEquals("sug", dialog.getErrorType());
		assertEquals("Wyszukiwanie po ulicy", dialog.getUserMessage());
		assertEquals("Prosimy o wyszukiwanie adresu po samej ulicy.", dialog.getDescriptionMessage());

		dialog = new Dialog(shell, "", null);
		dialog.open();
		type = find(dialog.getShell(), Combo.class).get(0);
		type.select(1);
		// Combo.select does not send a Selection event in SWT, so the event is fired by hand to
		// make the dialog react as it would to the user's choice.
		type.notifyListeners(SWT.Selection, null);
		assertTrue(labels(dialog).contains("Podaj krótki opis sytuacji, w której wystąpił błąd:"));
		dialog.ok();
		assertEquals("bug", dialog.getErrorType());
	}

	@Test
	public void reportOfAnExceptionCarriesItsTrace() {
		Dialog dialog = new Dialog(shell, "Nie udało się zapisać oferty", new IllegalStateException("Brak połączenia"));
		dialog.open();
		// With an exception the type cannot be chosen, and the generated description is read-only.
		assertTrue(find(dialog.getShell(), Combo.class).isEmpty());
		Text description = find(dialog.getShell(), Text.class).get(1);
		assertFalse(description.getEditable());
		String text = description.getText();
		assertTrue(text, text.startsWith("Nie udało się zapisać oferty\n\nBłąd: Brak połączenia\n-----"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: Brak połączenia\n\tat "));
		dialog.ok();
		assertEquals("bug", dialog.getErrorType());
		// OK keeps the generated text unchanged as the description.
		assertEquals(text, dialog.getDescriptionMessage());
	}

	private static List<String> labels(Dialog dialog) {
		List<String> result = new ArrayList<String>();
		for (Label l : find(dialog.getShell(), Label.class)) {
			result.add(l.getText());
		}
		return result;
	}

	/**
	 * Recursive walk over all descendants; a Composite that matches the type is both added and
	 * searched further.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				result.add(type.cast(c));
			}
			if (c instanceof Composite) {
				result.addAll(find((Composite) c, type));
			}
		}
		return result;
	}
}
