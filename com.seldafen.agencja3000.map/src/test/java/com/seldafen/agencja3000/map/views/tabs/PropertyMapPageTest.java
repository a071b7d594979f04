/*
 * Loads the packaged map page into an SWT Browser in an open shell, with the page's %%...%%
 * placeholders filled in, and drives it by calling searchAddress from Java. A BrowserFunction
 * named reportStatus collects each report the page sends. The tests read the status element's text
 * and wait on the collected reports by pumping the display loop. Without an X display each test is
 * skipped.
 */
package com.seldafen.agencja3000.map.views.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map tab's page (html/property_map.html) in the SWT browser (WebKitGTK), filled the way
 * MapEditPart fills it: the positions it finds reach the tab through reportStatus as
 * "location: (lat, lng) zoom: n", the text MapEditPart parses.
 */
public class PropertyMapPageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Display display;
	private Shell shell;
	private Browser browser;
	private final List<String> reports = new ArrayList<String>();

	@Before
	public void openBrowser() {
		Assume.assumeTrue("no DISPLAY: browser test skipped", System.getenv("DISPLAY") != null);
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		browser = new Browser(shell, SWT.NONE);
		// The function is registered before load() sets the URL, so the page can call it as a
		// global function.
		new BrowserFunction(browser, "reportStatus") {
			@Override
			public Object function(Object[] arguments) {
				// Only the first argument is kept; String.valueOf turns a null or a number into
				// text.
				reports.add(String.valueOf(arguments[0]));
				return null;
			}
		};
		shell.setSize(800, 600);
		shell.open();
	}

	@After
	public void close() {
		// shell is null when the assumption in openBrowser skipped the test.
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void editablePageReportsTheFoundPlace() throws Exception {
		// A position of 0, 0 makes the page start without a position, as the expected status text
		// shows.
		load(true, "0", "0");
		assertEquals("Brak pozycji: kliknij dwukrotnie na planie lub wyszukaj adres.", text("status"));

		search("ul. D\u0142uga 5, Gda\u0144sk");
		assertEquals("location: (54.352000, 18.646600) zoom: 16", waitReport(1));

		// an unknown place changes nothing
		search("Pcim Dolny");
		assertEquals("Nie znaleziono lokalizacji: Pcim Dolny", text("status"));
		// Still one report: a search that finds nothing sends none.
		assertEquals(1, reports.size());

		// a province stands for its capital
		search("Zielonka, woj. mazowieckie");
		assertEquals("location: (52.229700, 21.012200) zoom: 16", waitReport(2));
	}

	@Test
	public void readOnlyPageShowsTheStoredPositionAndReportsNothing() throws Exception {
		load(false, "50.0647", "19.945");
		// A read-only page with a stored position shows its marker at once.
		assertEquals("block", browser.evaluate("return document.getElementById('marker').style.display;"));
		assertEquals("Pozycja: 50.064700, 19.945000", text("status"));

		search("Gda\u0144sk");
		assertTrue(text("status"), text("status").startsWith("Znaleziono: Gda\u0144sk"));
		// A read-only page reports nothing, even after a successful search.
		assertEquals(0, reports.size());
	}

	private void load(boolean editable, String lat, String lng) throws Exception {
		InputStream in = getClass().getResourceAsStream("/html/property_map.html");
		String txt = IOUtils.toString(in, StandardCharsets.UTF_8);
		in.close();
		// editable + "" gives "true" or "false" for the page's script.
		txt = txt.replace("%%address%%", "ul. D\u0142uga 5, Gda\u0144sk").replace("%%number%%", "7")
				.replace("%%editable%%", editable + "").replace("%%pos_lat%%", lat).replace("%%pos_lng%%", lng)
				.replace("%%pos_zoom%%", "16");
		File page = tmp.newFile("map.html");
		Files.write(page.toPath(), txt.getBytes(StandardCharsets.UTF_8));
		// A one-element array lets the anonymous listener set the flag.
		final boolean[] loaded = { false };
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				loaded[0] = true;
			}
		});
		browser.setUrl("file://" + page.getAbsolutePath());
		// The display loop is pumped for up to 20 seconds until the load completes.
		long end = System.currentTimeMillis() + 20000;
		while (!loaded[0] && System.currentTimeMillis() < end) {
			spin();
		}
		assertTrue("page not loaded", loaded[0]);
	}

	/** As MapEditPart's search tool does. */
	private void search(String address) {
		// Backslashes are escaped before quotes, so the added escapes are not doubled; for example
		// O'Brien becomes 'O\'Brien'. execute returns false if the script fails.
		assertTrue(browser.execute("searchAddress('" + address.replace("\\", "\\\\").replace("'", "\\'") + "')"));
		// The display is pumped for a fixed 500 ms, because a failed search sends no report that
		// could be waited for.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			spin();
		}
	}

	private String waitReport(int count) {
		long end = System.currentTimeMillis() + 10000;
		// The loop waits up to 10 seconds for count reports; the exact-count check then also fails
		// on extra reports.
		while (reports.size() < count && System.currentTimeMillis() < end) {
			spin();
		}
		assertEquals(reports.toString(), count, reports.size());
		// count is 1-based, so waitReport(2) returns the second report.
		return reports.get(count - 1);
	}

	private String text(String id) {
		return (String) browser.evaluate("return document.getElementById('" + id + "').textContent;");
	}

	private void spin() {
		// readAndDispatch returns false when no event is queued. The 20 ms timer wakes sleep() so
		// the calling loop can recheck its deadline and flags.
		if (!display.readAndDispatch()) {
			display.timerExec(20, new Runnable() {
				public void run() {
				}
			});
			display.sleep();
		}
	}
}
