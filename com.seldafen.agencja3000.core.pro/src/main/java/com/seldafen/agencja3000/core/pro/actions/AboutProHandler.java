/*
 * Gives the inherited about handler its application bundle by symbolic name; Platform.getBundle
 * returns null if no such bundle is resolved.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.handlers.AbstractAboutHandler;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class AboutProHandler  extends AbstractAboutHandler{

	@Override
	protected Bundle getAppBundle() {
		return Platform.getBundle("com.seldafen.agencja3000.pro");
	}

}
