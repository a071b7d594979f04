package com.seldafen.platform3000.rcp.toolkit.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Tabs of the edit forms are built when first shown; a tab gets the focus only once it is built
 * (the map tab's focus check reads its editor, which it learns when built).
 */
public class MLazyTabFolderTest {

	private Shell shell;
	private final List<String> calls = new ArrayList<String>();

	private class Tab implements IEditorTab {
		private final String name;
		private Text text;

		Tab(String name) {
			this.name = name;
		}

		public boolean isShowTab(IEditorView editorView) {
			return true;
		}

		public void createTabControl(IEditorView editorView, Composite composite) {
			calls.add(name + ".create");
			text = new Text(composite, SWT.BORDER);
		}

		public void setFocus() {
			calls.add(name + ".focus");
			if (!text.isDisposed()) {
				text.setFocus();
			}
		}

		public void doSave() {
		}

		public String isValid() {
			return null;
		}

		public void dispose() {
		}
	}

	@Before
	public void display() {
		Assume.assumeTrue("no DISPLAY: tab test skipped", System.getenv("DISPLAY") != null);
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
	}

	@After
	public void close() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void tabIsFocusedOnlyOnceBuilt() {
		MLazyTabFolder folder = new MLazyTabFolder(shell);
		Tab main = new Tab("main");
		Tab map = new Tab("map");
		folder.createTabItem("Oferta", null, new TabViewPart(null, main));
		folder.createTabItem("Mapa", null, new TabViewPart(null, map));
		shell.open();
		folder.setSelection(0);
		main.text.forceFocus();
		folder.setFocus();
		assertEquals("[main.create, main.focus, main.focus]", calls.toString());

		// the focused field of the first tab is hidden when the second is chosen
		calls.clear();
		folder.setSelection(1);
		assertTrue(calls.toString(), calls.indexOf("map.create") == 0);
		assertEquals("map.focus", calls.get(calls.size() - 1));
	}
}
