/*
 * Checks that the print wizard's main page, with no stored choice, selects the one template it is
 * offered and reports itself complete. Before the page is built, the test replaces private fields
 * of the Platform5000UI singleton by reflection. The page then sees empty preference stores, one
 * Polish locale, and a proxy print manager whose every method returns a list holding that
 * template.
 */
package com.seldafen.platform3000.export.core.wizards;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.interfaces.IPrintManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Assume;
import org.junit.Test;

/**
 * The print wizard's first page with the templates of a print manager that answers at once; the
 * agent's and agency's preferences are plain stores. Needs an X display.
 */
public class PrintPropertiesMainPageTest {

	@Test
	public void firstTemplateChosenWhenNoneRememberedOrDefault() throws Exception {
		// Without an X display the test is skipped, not failed, because creating a Shell would
		// throw.
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		PrintTemplate template = new PrintTemplate();
		template.setId(3);
		template.setName("Oferta");
		template.setExtension("pdf");
		template.setRptDesign("WEB-INF/oferta.rptdesign");
		Platform5000UI ui = Platform5000UI.getDefault();
		set(ui, "userPreferenceStore", new PreferenceStore());
		set(ui, "agencyPreferenceStore", new PreferenceStore());
		set(ui, "availableLocale", Arrays.asList(new Locale("pl", "PL")));
		set(ui, "localPrintManager", Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
				new Class<?>[] { IPrintManager.class }, (proxy, method, args) -> Arrays.asList(template)));
		Shell shell = new Shell(Display.getDefault());
		try {
			PrintPropertiesMainPage page = new PrintPropertiesMainPage(null);
			page.createControl(shell);
			// Runs every pending UI event, including work that createControl queued, until the
			// queue is empty. The assertions then see the page after that work has run.
			while (Display.getCurrent().readAndDispatch()) {
			}
			assertSame(template, page.getSelectedTemplate());
			assertTrue(page.isPageComplete());
		} finally {
			// Disposing the shell in finally frees the widgets even when an assertion fails.
			shell.dispose();
		}
	}

	/**
	 * getDeclaredField looks only at the object's runtime class. A field that is declared in a
	 * superclass, or misspelled, throws NoSuchFieldException and fails the test.
	 */
	private static void set(Object object, String field, Object value) throws Exception {
		Field f = object.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(object, value);
	}
}
