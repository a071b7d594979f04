/*
 * Runs at startup to set up global search when the platform is online and a standard or pro
 * edition is installed; otherwise it uninstalls its own bundle. When set up, it registers a
 * listener for offer selection in views and gives default values to three preferences that turn on
 * each search source.
 */
package com.seldafen.agencja3000.search;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.agencja3000.search.listeners.ImportDataSelectionListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;

public class SearchStartup implements IRunnableWithProgress {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		
		// True when the platform is not in offline mode; setup needs this and an installed
		// edition.
		boolean offlineAvailable = !Platform5000UI.getDefault().isOffline();
		
		// i wylegitymowany
		if(offlineAvailable && (ProgramVerificator.standardInstalled() || ProgramVerificator.proInstalled())) {

			ImportDataSelectionListener dataSelectionListener = new ImportDataSelectionListener();
			
			// dodajmy sobie listener zaznaczenia ofery
			ViewsDataSelector.getDefault().addViewDataSelectionListener(dataSelectionListener);
			
			// ustawmy sobie domyslne mozliwosci aparatu przeszukiwania
			IPreferenceStore store = Platform5000UI.getDefault().getUserPreferenceStore();
			
			// setDefault only changes the value used when the user has stored none, so saved
			// choices are kept while all three sources start enabled.
			store.setDefault("com.seldafen.rcp.search.global.searchLocal", "true");
			store.setDefault("com.seldafen.rcp.search.global.searchOfertyNet", "true");
			store.setDefault("com.seldafen.rcp.search.global.searchMlsAgencja3000", "true");
			
		} else {
			// odinstalujmy sobie ta wtyczke
			BundleUtils.uninstall("com.seldafen.agencja3000.search");
		}
	}

}
