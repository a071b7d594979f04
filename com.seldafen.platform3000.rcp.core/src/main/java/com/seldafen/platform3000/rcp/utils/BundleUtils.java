/*
 * Helpers for installed bundles: one stops and removes a bundle by id, and the other copies a file
 * from inside a bundle to a local destination. Both report failures by printing the stack trace
 * instead of throwing.
 */
package com.seldafen.platform3000.rcp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleException;

public final class BundleUtils {
	public static void uninstall(String pluginId) {
		try {
            // The bundle is stopped before it is uninstalled; an unknown id gives a null bundle,
            // and the resulting NullPointerException is not caught.
            Platform.getBundle(pluginId).stop();
            Platform.getBundle(pluginId).uninstall();
		} catch (BundleException e) {
			e.printStackTrace();
		}
	}
	
	public static void copyFile(String pluginId, String path, File destination) {
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
		try {
			URL fileURL = FileLocator.find(Platform.getBundle(pluginId), new Path(path), null);
			// Resolves to a file URL, so the source has a real file whose modification time can be
			// compared.
			URL resolvedUrl = FileLocator.toFileURL(fileURL);
			File srcFile = new File(resolvedUrl.getPath());
			// skip the copy when the destination is already up to date
			if (destination.exists() && destination.lastModified() >= srcFile.lastModified()) {
				return;
			}
			in = resolvedUrl.openStream();
			out = new FileOutputStream(destination);

		    byte[] buffer = new byte[4096];
		    int bytes_read;
		    while ((bytes_read = in.read(buffer)) != -1)
		          out.write(buffer, 0, bytes_read);
		        // Closing before setting copied means a failed close counts as a failed copy.
		        in.close();
		        out.close();
		        copied = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			// A non-null out means the destination was created or truncated, so an incomplete copy
			// is deleted rather than left partial.
			if (out != null && !copied) {
				destination.delete();
			}
		}
	}
}
