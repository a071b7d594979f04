/*
 * Shows workbench help in one reused window: a tree built from every help TOC with its nested
 * topics, and a browser beside it that loads the chosen page. Each tree item stores its topic's
 * href as data. All three display entry points go through open, which rebuilds the window when it
 * is missing or disposed. When no page is named, open falls back to the first TOC's page. show
 * resolves an href to a file URL inside its bundle and keeps any anchor.
 */
package com.seldafen.platform3000.help.core;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.IToc;
import org.eclipse.help.ITopic;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.help.AbstractHelpUI;

/**
 * The workbench's help UI (org.eclipse.ui.helpSupport): the help contents (org.eclipse.help.toc
 * of the bundles) as a tree in a window of its own, the chosen page beside it in an SWT browser.
 * The help system's web application is not used: its bundles need Java 21.
 */
public class HelpUI extends AbstractHelpUI {
	/**
	 * createShell builds all three together. tree and browser are usable only while shell exists
	 * and is not disposed.
	 */
	private Shell shell;
	private Tree tree;
	private Browser browser;

	@Override
	public void displayHelp() {
		open(null);
	}

	@Override
	public void displayContext(IContext context, int x, int y) {
		IHelpResource[] topics = context.getRelatedTopics();
		// Only the first related topic opens. With no related topics, open gets null and shows the
		// first TOC's page instead.
		open(topics != null && topics.length > 0 ? topics[0].getHref() : null);
	}

	@Override
	public void displayHelpResource(String href) {
		open(href);
	}

	@Override
	public boolean isContextHelpDisplayed() {
		// Context help opens the same window, never a pop-up of its own.
		return false;
	}

	private void open(String href) {
		if (shell == null || shell.isDisposed())
			createShell();
		// The first top-level item holds the TOC's own topic href. If that href is null, nothing
		// is loaded and the browser keeps what it showed before.
		if (href == null && tree.getItemCount() > 0)
			href = (String) tree.getItem(0).getData();
		if (href != null)
			show(href);
		shell.open();
	}

	private void createShell() {
		shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText("Pomoc - Agencja3000");
		shell.setLayout(new FillLayout());
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		tree = new Tree(sash, SWT.BORDER | SWT.SINGLE);
		for (IToc toc : HelpSystem.getTocs()) {
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(toc.getLabel());
			item.setData(toc.getTopic(null).getHref());
			addTopics(item, toc.getTopics());
			item.setExpanded(true);
		}
		// Selecting an item whose href is null leaves the browser unchanged.
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String href = (String) e.item.getData();
				if (href != null)
					show(href);
			}
		});
		browser = new Browser(sash, SWT.BORDER);
		// The tree takes one third of the width and the browser two thirds.
		sash.setWeights(new int[] { 1, 2 });
		shell.setSize(900, 650);
	}

	/**
	 * Recurses through subtopics so the tree has the same depth as the TOC, and every item is left
	 * expanded.
	 */
	private void addTopics(TreeItem parent, ITopic[] topics) {
		for (ITopic topic : topics) {
			TreeItem item = new TreeItem(parent, SWT.NONE);
			item.setText(topic.getLabel());
			item.setData(topic.getHref());
			addTopics(item, topic.getSubtopics());
			item.setExpanded(true);
		}
	}

	/**
	 * href as the help system gives it: /<bundle>/<path in the bundle>.
	 */
	private void show(String href) {
		// For example, "/help.bundle/html/start.html#top" gives the anchor "#top" and the parts
		// "help.bundle" and "html/start.html". The split limit of 2 keeps every later slash in the
		// path.
		int hash = href.indexOf('#');
		String anchor = hash < 0 ? "" : href.substring(hash);
		String[] parts = (hash < 0 ? href : href.substring(0, hash)).substring(1).split("/", 2);
		try {
			// A missing bundle or a path that is not in the bundle writes a message into the
			// browser instead of throwing.
			URL url = Platform.getBundle(parts[0]) == null ? null
					: FileLocator.find(Platform.getBundle(parts[0]), new Path(parts[1]), null);
			if (url == null) {
				browser.setText("Nie można otworzyć strony pomocy " + href);
				return;
			}
			// toFileURL gives a file: URL the browser can load, which may be a copy of a file held
			// inside a packed bundle. The anchor is appended after conversion so that it is not
			// treated as part of the file name.
			browser.setUrl(FileLocator.toFileURL(url).toString() + anchor);
		} catch (IOException e) {
			browser.setText("Nie można otworzyć strony pomocy " + href + ": " + e.getMessage());
		}
	}
}
