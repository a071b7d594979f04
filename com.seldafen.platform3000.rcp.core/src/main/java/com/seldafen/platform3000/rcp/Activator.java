package com.seldafen.platform3000.rcp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator of bundle com.seldafen.platform3000.rcp.core. Serves the shared images
 * (Platform5000UI.getSharedImageDescriptor) and the bundle's own preference store.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.seldafen.platform3000.rcp.core";

	private static Activator plugin;

	public Activator() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Image descriptor for the image file at the given bundle-relative path, e.g. "images/lock_title.png".
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
