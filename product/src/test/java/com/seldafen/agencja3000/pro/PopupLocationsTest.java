/*
 * Checks each "popup:" menu contribution in the plugin.xml of every sibling directory of the
 * working directory. A first pass over all parts maps view ids to view classes, so a contribution
 * may target a view declared in another part; a second pass checks each popup location against
 * that map.
 */
package com.seldafen.agencja3000.pro;

import static org.junit.Assert.assertTrue;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Context-menu contributions of the parts' plugin.xml files go where the code registers context
 * menus: only ListViewPart does, under its site id (the view id), so "popup:<view id>" of a list view
 * or "popup:org.eclipse.ui.popup.any".
 */
public class PopupLocationsTest {

	@Test
	public void popupLocationsAreRegisteredContextMenus() throws Exception {
		File[] parts = new File("..").listFiles(f -> new File(f, "plugin.xml").isFile());
		Map<String, String> views = new HashMap<String, String>();
		for (File part : parts) {
			NodeList list = parse(part).getElementsByTagName("view");
			for (int i = 0; i < list.getLength(); i++)
				views.put(((Element) list.item(i)).getAttribute("id"), ((Element) list.item(i)).getAttribute("class"));
		}
		int popups = 0;
		for (File part : parts) {
			NodeList list = parse(part).getElementsByTagName("menuContribution");
			for (int i = 0; i < list.getLength(); i++) {
				String uri = ((Element) list.item(i)).getAttribute("locationURI");
				if (!uri.startsWith("popup:"))
					continue;
				popups++;
				// The text after "popup:" up to any '?' is the id, e.g.
				// "popup:a.b.view?after=additions" gives "a.b.view".
				String id = uri.substring("popup:".length()).split("\\?")[0];
				String view = views.get(id);
				// Loading with initialize false skips static initializers; an unknown class name
				// throws ClassNotFoundException and fails the test.
				assertTrue(part.getName() + ": " + uri, id.equals("org.eclipse.ui.popup.any") || view != null
						&& ListViewPart.class.isAssignableFrom(Class.forName(view, false, getClass().getClassLoader())));
			}
		}
		// Keeps the test from passing when no part or popup contribution was found at all.
		assertTrue(popups > 0);
	}

	private Document parse(File part) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(part, "plugin.xml"));
	}
}
