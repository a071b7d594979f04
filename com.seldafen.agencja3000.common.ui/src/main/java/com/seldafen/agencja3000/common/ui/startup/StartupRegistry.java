/*
 * Collects startup tasks contributed through the startup extension point and sorts them into tasks
 * to run before and after the rest of startup. The singleton's private constructor reads the
 * extension registry once. Callers then read the two lists through the getters or the public
 * fields.
 */
package com.seldafen.agencja3000.common.ui.startup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class StartupRegistry {

	private static final String EXTENSION = "com.seldafen.agencja3000.startup";
	/**
	 * Created lazily on the first getInstance call with no synchronization, so the registry is
	 * read only when that first call happens.
	 */
	private static StartupRegistry instance;

	public List<IRunnableWithProgress> startupBefore = new ArrayList<IRunnableWithProgress>();
	public List<IRunnableWithProgress> startupAfter = new ArrayList<IRunnableWithProgress>();

	public static StartupRegistry getInstance() {
		if (instance == null)
			instance = new StartupRegistry();
		return instance;
	}

	private StartupRegistry() {

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = reg.getExtensionPoint(EXTENSION);

		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {

				try {
					// Only elements whose active attribute is exactly "true" are instantiated, and
					// an element with no active attribute is skipped.
					if ("true".equals(element.getAttribute("active"))) {

						IRunnableWithProgress startup = (IRunnableWithProgress) element
								.createExecutableExtension("startup");

						// Any when value other than "before" puts the task in the after list.
						if ("before".equals(element.getAttribute("when").toString())) {
							startupBefore.add(startup);
						} else {
							startupAfter.add(startup);
						}

					}

				} catch (InvalidRegistryObjectException e) {
					// A contribution that fails to load is logged and skipped, so the remaining
					// elements still register.
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<IRunnableWithProgress> getStartupBefore() {
		return startupBefore;
	}

	public List<IRunnableWithProgress> getStartupAfter() {
		return startupAfter;
	}

}
