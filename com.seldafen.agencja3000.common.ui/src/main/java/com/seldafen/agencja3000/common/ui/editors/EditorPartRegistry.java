/*
 * Scans the tab contributions of the extension registry once and groups them by their "target"
 * view id, one instance per id, kept in a static map. The first getInstance call triggers the
 * scan. Each child element becomes an EditorTabInfo: its "class" is instantiated as an IEditorTab,
 * an optional icon is loaded from the contributing bundle, and the optional "isExistsOnly" and
 * "group" settings are applied. Callers may then add or remove tabs at run time, and getTabs hands
 * back a sorted copy.
 */
package com.seldafen.agencja3000.common.ui.editors;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.ui.EditorTabInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

/**
 * Holds the editor tabs contributed to the "com.seldafen.agencja3000.editTab" extension point, one
 * instance per target view id. Instances are created only by parseRegistry.
 */
public class EditorPartRegistry {

	private static final String EXTENSION = "com.seldafen.agencja3000.editTab";
	/**
	 * Keyed by target view id; only parseRegistry puts entries here and nothing in this class
	 * removes them.
	 */
	private static Map<String, EditorPartRegistry> registry = new HashMap<String, EditorPartRegistry>();
	/**
	 * Set only after the whole scan has finished, so if the scan throws, the next getInstance call
	 * scans again.
	 */
	private static boolean parsed = false;
	
	
	
	private String viewId;
	private List<EditorTabInfo> viewTabs = new ArrayList<EditorTabInfo>();
	
	
	/**
	 * Returns null for a view id that no extension targets.
	 */
	public static EditorPartRegistry getInstance(String viewId) {
		if (!parsed)
			parseRegistry();
		if (registry.containsKey(viewId))
			return registry.get(viewId);
		else
			return null;
	}
	
	private EditorPartRegistry(String viewId, IConfigurationElement[] items) {
		this.viewId = viewId;
		insert(items);
	}
	
	/**
	 * Elements sharing a target id, even from different extensions, are appended to the same
	 * instance in registry order; elements without a "target" attribute are ignored.
	 */
	private static void parseRegistry() {
		if (parsed)
			return;
		
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		
		IExtensionPoint point = reg.getExtensionPoint(EXTENSION);
		for(IExtension extension: point.getExtensions()) {
			for(IConfigurationElement element: extension.getConfigurationElements()) {
				String id = element.getAttribute("target");
				if (id != null) {
					if (registry.containsKey(id)) {
						EditorPartRegistry part = registry.get(id);
						part.insert(element.getChildren());
					} else {
						EditorPartRegistry part = new EditorPartRegistry(id, element.getChildren());
						registry.put(id, part);
					}
				}
			}
		}
		parsed = true;
	}

	/**
	 * A child whose class cannot be created (CoreException) or whose element is no longer valid is
	 * printed and skipped, so the list only holds tabs that have an instantiated IEditorTab.
	 */
	private void insert(IConfigurationElement[] items) {
		for(IConfigurationElement item: items) {
			try {
				EditorTabInfo info = new EditorTabInfo(item.getAttribute("id"), 
						item.getAttribute("label"), (IEditorTab)item.createExecutableExtension("class"));
				if (item.getAttribute("icon") != null) {
					try {
						// The icon path is resolved inside the contributing bundle; a missing
						// resource or an IOException leaves the icon unset, and the tab is still
						// added.
						URL url = Platform.getBundle(item.getNamespaceIdentifier()).getResource(item.getAttribute("icon"));
						if (url != null) {
							InputStream in = url.openStream();
							try {
								Image image = new Image(null, in);
								info.setIcon(image);				
							} finally {
								in.close();
							}
						}
					} catch (IOException e1) {}
				}
				// Only the exact value "true" sets the flag; any other value or no attribute
				// leaves the default.
				if ("true".equals(item.getAttribute("isExistsOnly")))
					info.setIfExistsOnly(true);
				if (item.getAttribute("group")!=null)
					info.setGroup(item.getAttribute("group"));
				viewTabs.add(info);
			} catch (InvalidRegistryObjectException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends to this instance only; because getTabs sorts stably, an added tab stays after the
	 * earlier tabs of its own group.
	 */
	public boolean insert(EditorTabInfo info) {
		return viewTabs.add(info);
	}
	
	public void insert(int idx, EditorTabInfo info) {
		viewTabs.add(idx, info);
	}
	
	/**
	 * Removes every tab with a matching id, not just the first one; a null or empty id does
	 * nothing.
	 */
	public void remove(String id) {
		if (id == null || "".equals(id))
			return;
		for(Iterator<EditorTabInfo> it = viewTabs.iterator(); it.hasNext();) {
			EditorTabInfo item = it.next();
			if (id.equals(item.getId()))
				it.remove();
		}
	}
	
	public EditorTabInfo[] getTabs() {
		// Sorting a fresh array leaves the stored order untouched, and Arrays.sort on objects is
		// stable. For example, A (no group), B ("b"), C ("a") and D (no group) come out as A, D,
		// C, B.
		EditorTabInfo[] tabs = viewTabs.toArray(new EditorTabInfo[viewTabs.size()]);
		Arrays.sort(tabs, new Comparator<EditorTabInfo>() {
			@Override
			public int compare(EditorTabInfo a, EditorTabInfo b) {
				if (a == null || b == null)
					return 0;
				
				// tabs without a group go first
				if (a.getGroup() == null) {
					return b.getGroup() == null ? 0 : -1;
				} else if (b.getGroup() == null) {
					return 1;
				} else {
					return a.getGroup().compareTo(b.getGroup());
				}
			}
		});
		return tabs;
	}

}
