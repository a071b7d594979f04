/*
 * Gives the inherited about handler the application bundle, found by its symbolic name through the
 * Eclipse runtime, which yields null when no bundle of that name is installed.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.handlers.AbstractAboutHandler;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class AboutStandardHandler extends AbstractAboutHandler {

	@Override
	protected Bundle getAppBundle() {
		return Platform.getBundle("com.seldafen.agencja3000.standard");
	}

}
