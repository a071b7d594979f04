/*
 * Loads dashboard parts once from the extension registry and hands them out sorted by group. Each
 * configuration element of the extension point yields a part instance created from its class
 * attribute and given its id, label and group attributes.
 */
package com.seldafen.agencja3000.dashboard.views.parts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

public class DashboardPartRegistry {

	private static final String EXTENSION = "com.seldafen.agencja3000.dashboardPart";
	private static DashboardPartRegistry instance;

	private List<AbstractDashboardPart> parts = new ArrayList<AbstractDashboardPart>();

	private boolean parsed = false;

	/**
	 * Created lazily on first call; the constructor parses the registry, so later calls reuse the
	 * same parts.
	 */
	public static DashboardPartRegistry getInstance() {
		if (instance == null) {
			instance = new DashboardPartRegistry();
		}
		return instance;
	}

	private DashboardPartRegistry() {
		if (!parsed) {
			parseRegistry();
		}
	}

	private void parseRegistry() {
		if (parsed)
			return;

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtension[] extensions = reg.getExtensionPoint(EXTENSION)
				.getExtensions();
		for (IExtension extension : extensions) {
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (IConfigurationElement element : elements) {
				try {
					// An element whose class cannot be created or whose registry object is invalid
					// is logged and skipped; the rest still load.
					AbstractDashboardPart part = ((AbstractDashboardPart) element
							.createExecutableExtension("class"));
					part.setId(element.getAttribute("id"));
					part.setLabel(element.getAttribute("label"));
					part.setGroup(element.getAttribute("group"));
					
					parts.add(part);
				} catch (InvalidRegistryObjectException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
		parsed = true;
	}

	public List<AbstractDashboardPart> getParts() {
		// Sorts the shared list in place on each call and returns it, not a copy: parts without a
		// group come first, then the rest by group text, e.g. null, "admin", "sales". The sort is
		// stable, so parts with equal groups keep registry order.
		Collections.sort(parts, new Comparator<AbstractDashboardPart>() {
			@Override
			public int compare(AbstractDashboardPart part1, AbstractDashboardPart part2) {
				if (part1 == null || part2 == null) {
					return 0;
				}
				// parts without a group come first
				if (part1.getGroup() == null) {
					return part2.getGroup() == null ? 0 : -1;
				}
				if (part2.getGroup() == null) {
					return 1;
				}
				
				return part1.getGroup().compareTo(part2.getGroup());
			}
		});
		
		return parts;
	}

}
