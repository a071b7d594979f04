/*
 * Builds and opens the program's About dialog, filling it with text read from bundle resources.
 * Each subclass supplies the application bundle, which gives the version and name from its
 * manifest headers and the about, changelog and license pages. The properties page is a template
 * from this common UI bundle. Its placeholder is replaced with the application name and version,
 * the locale and every JVM system property. A page that cannot be read is passed to the dialog as
 * null.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.AboutDialog;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Handler dla informacji o programie
 * klasa abstrakcyjna wymusza abyśmy
 * podali obiekt Bundle
 *
 */
public abstract class AbstractAboutHandler extends AbstractHandler {

	public AbstractAboutHandler() {}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AboutDialog dialog =
			new AboutDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialog.setVersion(getProductVersion());
		dialog.setAbout(getAboutHtml());
		dialog.setChangelog(getChangelogHtml());
		dialog.setLicense(getLicenseHtml());
		dialog.setProperties(getPropertiesHtml());
		dialog.open();
		return null;
	}

	protected abstract Bundle getAppBundle();

	private String getProductVersion() {
		// Concatenating with an empty string turns a missing header into the text null instead of
		// a null reference.
		return getAppBundle().getHeaders().get(Constants.BUNDLE_VERSION) + "";
	}

	private String getProductName() {
		String name = getAppBundle().getHeaders().get(Constants.BUNDLE_NAME) + "";
		// The regular expression Plug-in has no special characters here, so the text is removed
		// literally, e.g. Sales Plug-in becomes Sales after trim.
		name = name.replaceAll("Plug-in", "").trim();
		return name;
	}

	private String readHtml(Bundle bundle, String path) {
		// A missing resource returns a null URL, so openStream throws, the catch prints it, and
		// the method falls through to return null.
		URL resource = bundle.getResource(path);
		InputStream in = null;
		try {
			in = resource.openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOUtils.copy(in, out);
			// Decodes the bytes with the platform default charset.
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
		}

		return null;
	}

	private String getAboutHtml() {
		return readHtml(getAppBundle(), "html/about.html");
	}

	private String getChangelogHtml() {
		return readHtml(getAppBundle(), "html/changelog.html");
	}

	private String getLicenseHtml() {
		return readHtml(getAppBundle(), "html/license.html");
	}

	private String getPropertiesHtml() {
		// The template comes from this common UI bundle, not from the subclass's application
		// bundle, so every application shares one layout.
		String html = readHtml(Platform.getBundle("com.seldafen.agencja3000.common.ui"), "html/system_properties.html");
		if(html == null)
			return null;

		StringBuffer properties = new StringBuffer();

		properties.append("<b>application:</b> " + getProductName() + " " + getProductVersion() + "<br />\n");

		properties.append("<b>application.locale:</b> " + Platform5000UI.getDefaultLocale() + "<br />\n");

		Properties systemProperties = System.getProperties();
		// The TreeSet sorts the keys alphabetically, and the later String cast expects every key
		// to be a String.
		TreeSet keys = new TreeSet(systemProperties.keySet());
		for(Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String)it.next();
			properties.append("<b>" + key + "</b>: " + systemProperties.get(key) + "<br />\n");
		}

		// Every occurrence of the placeholder is replaced literally, with no regular expression.
		return html.replace("%%properties%%", properties.toString());
	}

}
