/*
 * Startup task run with a progress monitor; when the client reports offline mode, it uninstalls
 * the importer core bundle by its symbolic name, and otherwise it does nothing.
 */
package com.seldafen.platform3000.importer.core;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Zadanie startowe aplikacji.
 * 
 */
public class ImporterCoreStartup implements IRunnableWithProgress {

  public ImporterCoreStartup() {
  }

  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    if (Platform5000UI.getDefault().isOffline()) BundleUtils.uninstall("com.seldafen.platform3000.importer.core");

  }
}
