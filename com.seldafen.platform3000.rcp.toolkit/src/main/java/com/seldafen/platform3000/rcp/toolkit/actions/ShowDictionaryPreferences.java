/*
 * Opens the workbench preferences dialog on the dictionary preferences page with a chosen
 * dictionary preselected. run looks the dictionary up by its number through the dictionary manager
 * service and returns silently when none is found. In offline mode, it shows a warning instead of
 * opening the dialog.
 */
package com.seldafen.platform3000.rcp.toolkit.actions;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IDictionaryPreferences;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ShowDictionaryPreferences extends Action implements Runnable {

	/**
	 * This number is passed to the dictionary manager service to find the dictionary.
	 */
	private int dictionary;
	
	public ShowDictionaryPreferences(int dictionary){
		this.dictionary = dictionary;
	}

	/**
	 * This method overrides Action.run and also implements Runnable.run, so an instance can be
	 * queued on a Display as well as used as an action.
	 */
	public void run() {
		Dictionary currentDictionary = 
			Platform5000UI.getDefault().getDictionaryManagerService().getDictionary(dictionary);
		if (currentDictionary == null){
			return;
		}

		if (Platform5000UI.getDefault().isOffline()){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					"Program pracuje w trybie awaryjnym", "Zmiana ustawień nie jest możliwa w trybie awaryjnym.");
			return;
		}

		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		PreferenceDialog pd = new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pm);
		pd.setSelectedNode("com.seldafen.agencja3000.preferences.DictionaryPreferences");
		pd.create();
		pd.setSelectedNode("com.seldafen.agencja3000.preferences.DictionaryPreferences");
		// The page exists only once create has run, so it is read here. It receives the dictionary
		// only if it implements IDictionaryPreferences; otherwise the dialog opens with nothing
		// preselected.
		Object page = pd.getSelectedPage();
		if (page != null && page instanceof IDictionaryPreferences){
			((IDictionaryPreferences)page).setCurrentDictionary(currentDictionary);
		}
		pd.open();
	}

}
