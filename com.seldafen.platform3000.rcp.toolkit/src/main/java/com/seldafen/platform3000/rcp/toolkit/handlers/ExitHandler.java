/*
 * Command handler that closes the workbench; it always reports itself enabled.
 */
package com.seldafen.platform3000.rcp.toolkit.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class ExitHandler extends AbstractHandler  {
	
	public ExitHandler() {}

	@Override
	public boolean isEnabled() {
		return true;
	}

	
	/**
	 * @throws ExecutionException if the command wasn't executed successfully.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Closing the workbench shuts down the workbench UI; execute returns null afterwards.
		PlatformUI.getWorkbench().close();
		
		return null;
	}
}
