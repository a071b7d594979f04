package com.seldafen.platform3000.help.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.help.AbstractHelpUI;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The bundle's help as the workbench reads it: plugin.xml names the help UI and the TOC file, the
 * TOC parses and every page it names is in the bundle.
 */
public class HelpContentsTest {

	@Test
	public void tocNamesExistingPagesAndHelpUiIsDeclared() throws Exception {
		Document plugin = parse(new File("plugin.xml"));
		Element config = (Element) plugin.getElementsByTagName("config").item(0);
		assertTrue(AbstractHelpUI.class.isAssignableFrom(Class.forName(config.getAttribute("class"))));

		Element tocRef = (Element) plugin.getElementsByTagName("toc").item(0);
		assertEquals("true", tocRef.getAttribute("primary"));
		Document toc = parse(new File(tocRef.getAttribute("file")));
		assertPage(toc.getDocumentElement().getAttribute("topic"));
		NodeList topics = toc.getElementsByTagName("topic");
		assertTrue(topics.getLength() > 0);
		for (int i = 0; i < topics.getLength(); i++) {
			Element topic = (Element) topics.item(i);
			assertTrue(topic.getAttribute("label").length() > 0);
			assertPage(topic.getAttribute("href"));
		}
	}

	private void assertPage(String href) {
		// hrefs of a TOC are relative to the bundle's root
		assertTrue(href, new File(href).isFile());
	}

	private Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}
}
