/*
 * Fills the change-perspective menu with one action for each perspective declared in the extension
 * registry, sorted by label. createContributionItems asks getPerspectiveActions for a fresh list
 * each time the menu is built. Every action is a SwitchToPerspective bound to the workbench window
 * held in the window field.
 */
package com.seldafen.agencja3000.core.standard;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

public class ChangePerspectiveSubmenu extends AbstractContributionFactory {

	private static final String EXTENSION = "org.eclipse.ui.perspectives";

	/**
	 * Set lazily to the window that is active on the first menu build and reused afterwards, so
	 * every later action targets that same window.
	 */
	private IWorkbenchWindow window;

	public ChangePerspectiveSubmenu() {
		super("menu:com.seldafen.agencja3000.menu.changePerspective", null); //$NON-NLS-1$
	}

	@Override
	public void createContributionItems(IServiceLocator serviceLocator,
			IContributionRoot additions) {
		List<Action> actions = getPerspectiveActions();
		Collections.sort(actions, new Comparator<Action>() {

			@Override
			public int compare(Action o1, Action o2) {
				// The collator uses the default locale's rules, so accented letters sort by that
				// locale's ordering rather than by char code.
				return Collator.getInstance().compare(o1.getText(), o2.getText());
			}
		});
		IContributionItem i = null;
		for (final Action a : actions) {
			i = new ActionContributionItem(a);
			additions.addContributionItem(i, null);
		}
	}

	private List<Action> getPerspectiveActions() {

		List<Action> result = new ArrayList<Action>();
		if (window == null)
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtension[] extensions = reg.getExtensionPoint(EXTENSION)
				.getExtensions();
		
		IConfigurationElement[] elements;
		Action action;
		for (IExtension extension : extensions) {
			elements = extension.getConfigurationElements();
			
			// Every configuration element of every perspectives extension becomes an action; one
			// that throws while being built is printed and skipped, so the rest of the menu still
			// appears.
			for (IConfigurationElement element : elements) {
				try {
					action = new SwitchToPerspective(window, element.getAttribute("id"), element.getAttribute("name"));
					result.add(action);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
