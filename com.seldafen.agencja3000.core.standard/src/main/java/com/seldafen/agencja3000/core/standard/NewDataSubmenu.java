/*
 * createContributionItems asks getExtensions for a fresh list of ActionTemplate objects on each
 * menu build, sorts them by group and adds each wrapped action to the menu root. Each template
 * pairs an Action instantiated from a registry element with that element's group attribute.
 */
package com.seldafen.agencja3000.core.standard;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.actions.ActionTemplate;

import java.text.Collator;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Builds the new-data menu from com.seldafen.agencja3000.new extensions, showing only entries enabled
 * for the current online or offline mode.
 */
public class NewDataSubmenu extends AbstractContributionFactory {

	private static final String EXTENSION = "com.seldafen.agencja3000.new";

	public NewDataSubmenu(String location) {
		super(location, null);
	}

	@Override
	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot additions) {
		List<ActionTemplate> extensions = getExtensions();
		Collections.sort(extensions, new Comparator<ActionTemplate>() {

			@Override
			public int compare(ActionTemplate o1, ActionTemplate o2) {
				// Collections.sort is stable, so templates in the same group keep their registry
				// order while the groups themselves follow the default locale's collation.
				return Collator.getInstance().compare(o1.getGroup(), o2.getGroup());
			}
		});
		IContributionItem i = null;
		for (final ActionTemplate at : extensions) {
			i = new ActionContributionItem(at.getAction());

			additions.addContributionItem(i, null);
		}
	}

	private List<ActionTemplate> getExtensions() {

		List<ActionTemplate> result = new ArrayList<ActionTemplate>();
		ActionTemplate template = null;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtension[] extensions = reg.getExtensionPoint(EXTENSION)
				.getExtensions();

		IConfigurationElement[] elements;
		for (IExtension extension : extensions) {
			elements = extension.getConfigurationElements();

			for (IConfigurationElement element : elements) {
				try {
					// Instantiates the element's class attribute; the result is cast to Action, so
					// the declared class has to extend it.
					Action a = (Action) element
							.createExecutableExtension("class");
					a.setText(element.getAttribute("title"));
					// Clears the command id so the menu item is not linked to a command
					// definition.
					a.setActionDefinitionId(null);
					String useOnline = element.getAttribute("use_online");
					String useOffline = element.getAttribute("use_offline");
					String group = element.getAttribute("group");
					template = new ActionTemplate();
					template.setAction(a);
					template.setGroup(group);
					// Only the exact string "true" enables an entry. Online clients read
					// use_online and offline clients read use_offline; an element whose flag for
					// the current mode is missing or holds any other value is dropped.
					if (!Platform5000UI.getDefault().isOffline()
							&& useOnline != null && "true".equals(useOnline)) {
						result.add(template);
					} else if (Platform5000UI.getDefault().isOffline()
							&& useOffline != null
							&& "true".equals(useOffline)) {
						result.add(template);
					}
				} catch (InvalidRegistryObjectException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}
}
