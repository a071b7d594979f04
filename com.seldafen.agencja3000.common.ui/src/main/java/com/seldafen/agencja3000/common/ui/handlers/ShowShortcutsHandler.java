/*
 * Builds and shows a dialog listing the application's keyboard shortcuts, read from the Eclipse
 * extension registry on each execution. Bindings contributed under org.eclipse.ui.bindings are
 * filtered to the application's key scheme and their key sequences turned into readable text.
 * Their command ids are resolved to a label through org.eclipse.ui.commands. The pairs are then
 * sorted by sequence text with the default locale collator. A usage statistic is recorded first,
 * and a failure there does not stop the dialog.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.ShortcutsDialog;
import com.seldafen.platform3000.model.LabelAndValue;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

public class ShowShortcutsHandler extends AbstractHandler {

private static final String EXTENSION_BINDINGS = "org.eclipse.ui.bindings";
private static final String EXTENSION_COMMANDS = "org.eclipse.ui.commands";


public Object execute(ExecutionEvent event) throws ExecutionException {
	try {
		Platform5000UI.getDefault().getUsageStatsDAO().put("help_shortcuts");
	} catch (Exception e) {
		e.printStackTrace();
	}

	ShortcutsDialog d = new ShortcutsDialog(Display.getDefault().getActiveShell());
	d.setShortcuts(getShortcuts());
	d.open();

	return null;
}

/**
 * Returns one pair per matching binding: the label is the formatted sequence and the value is the
 * command text. The value is null when the command is not found, and duplicate bindings are kept.
 */
private List<LabelAndValue> getShortcuts() {
	List<LabelAndValue> shortcuts = new ArrayList<LabelAndValue>();

	IExtensionRegistry reg = Platform.getExtensionRegistry();

	IExtensionPoint extpt = reg.getExtensionPoint(EXTENSION_BINDINGS);

	IExtension[] extensions = extpt.getExtensions();
	for (IExtension extension : extensions) {
		IConfigurationElement[] elements = extension.getConfigurationElements();
		for (IConfigurationElement element : elements) {
			// Only bindings of the com.seldafen.agencja3000.keySchema scheme are listed. Bindings
			// from other schemes are skipped.
			if ("com.seldafen.agencja3000.keySchema".equals(element.getAttribute("schemeId")))
				shortcuts.add(new LabelAndValue(
						getSequence(element.getAttribute("sequence")),
						getCommandDescription(element.getAttribute("commandId"))));
		}
	}

	// Sorting uses the label, the formatted sequence, compared by locale rules, so for example
	// CTRL + A comes before CTRL + SHIFT + A.
	Collections.sort(shortcuts, new Comparator<LabelAndValue>() {
		public int compare(LabelAndValue o1, LabelAndValue o2) {
			return Collator.getInstance().compare(o1.getLabel(), o2.getLabel());
		}
	});

	return shortcuts;
}

/**
 * Turns a binding sequence into display text. M1 becomes CTRL and M2 becomes SHIFT, then each plus
 * gets spaces, so M1+M2+S reads CTRL + SHIFT + S. Other modifier keys are left as written, and the
 * sequence must not be null.
 */
private String getSequence(String s) {
	s = s.replace("M1", "CTRL");
	s = s.replace("M2", "SHIFT");
	s = s.replace("+", " + ");
	return s;
}

private String getCommandDescription(String s) {
	if (s == null)
		return null;
	IExtensionRegistry reg = Platform.getExtensionRegistry();
	IExtensionPoint extpt = reg.getExtensionPoint(EXTENSION_COMMANDS);
	IExtension[] extensions = extpt.getExtensions();
	for (IExtension extension : extensions) {
		IConfigurationElement[] elements = extension.getConfigurationElements();
		for (IConfigurationElement element : elements) {
			if ("com.seldafen.agencja3000.commands".equals(element.getAttribute("categoryId")) &&
					s.equals(element.getAttribute("id"))) {
				// A non-empty description wins over the name. Null is returned when no command in
				// the com.seldafen.agencja3000.commands category has this id.
				if (element.getAttribute("description") != null && !"".equals(element.getAttribute("description")))
					return element.getAttribute("description");
				else
					return element.getAttribute("name");
			}
		}
	}
	return null;
}
}
