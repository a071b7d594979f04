/*
 * Save of an edit form (the workbench's save command calls MultipleEditViewPart.doSave): a form whose
 * tabs do not validate leaves the edited object untouched and stays unsaved; a valid one copies its
 * tabs into the object, saves it and is clean. Needs an X display (the save runs on the display).
 */
package com.seldafen.agencja3000.common.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.Test;

public class SaveFormTest {

	/** An edit form that records what its save does instead of touching tabs and the server. */
	static class Form extends MultipleEditViewPart {
		String invalid;
		List<String> done = new ArrayList<String>();

		@Override
		protected String isFormTabsValid() {
			return invalid;
		}

		@Override
		protected void cacheRestorableObject() {
			done.add("snapshot");
		}

		@Override
		protected void saveFormTabs() {
			done.add("tabs");
		}

		@Override
		protected void doSaveObject() {
			done.add("object");
		}

		@Override
		public void showErrorMessage(String message) {
			done.add(message);
		}

		public Object getObject(Locale locale) {
			return null;
		}

		public Object getObjectPart(Class clazz, Locale locale) {
			return null;
		}
	}

	@Test
	public void invalidFormLeavesTheObjectAndStaysUnsaved() {
		Form form = form();
		form.invalid = "Pole \"Nazwisko\" jest wymagane!";
		NullProgressMonitor monitor = new NullProgressMonitor();
		form.doSave(monitor);
		assertEquals(Arrays.asList("Pole \"Nazwisko\" jest wymagane!"), form.done);
		assertTrue(monitor.isCanceled());
		assertTrue(form.isDirty());
	}

	@Test
	public void validFormSavesTabsThenObjectAndIsClean() {
		Form form = form();
		NullProgressMonitor monitor = new NullProgressMonitor();
		form.doSave(monitor);
		assertEquals(Arrays.asList("snapshot", "tabs", "object"), form.done);
		assertFalse(monitor.isCanceled());
		assertFalse(form.isDirty());
	}

	private static Form form() {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		Display.getDefault();
		Form form = new Form();
		form.setDirty(true);
		return form;
	}
}
