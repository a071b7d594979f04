/*
 * Runs as a startup task: when both ProgramVerificator.standardInstalled() and proInstalled()
 * return false, it uninstalls the bundle com.seldafen.agencja3000.video; otherwise it does
 * nothing.
 */
package com.seldafen.agencja3000.video;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class VideoStartup implements IRunnableWithProgress {

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		/* jesli program nie jest zarejestrowany - odinstaluj */
		if (!ProgramVerificator.standardInstalled() && !ProgramVerificator.proInstalled())
			BundleUtils.uninstall("com.seldafen.agencja3000.video");
	}
	
}
