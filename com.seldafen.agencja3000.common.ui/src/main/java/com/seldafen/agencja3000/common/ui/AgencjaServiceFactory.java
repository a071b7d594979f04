/*
 * Satisfies every service request by asking the parent locator for the same interface, returning
 * null when there is no parent.
 */
package com.seldafen.agencja3000.common.ui;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class AgencjaServiceFactory extends AbstractServiceFactory {
	@SuppressWarnings("rawtypes")
	public Object create(Class serviceInterface, IServiceLocator parentLocator,
			IServiceLocator locator) {
		return parentLocator == null ? null : parentLocator.getService(serviceInterface);
	}
}
