/*
 * Answers ITableService requests with one TableServiceImpl, created on the first request and
 * reused after that, so the registry is parsed once per factory; any other service interface
 * yields null.
 */
package com.seldafen.platform3000.rcp.toolkit.internal;

import com.seldafen.platform3000.rcp.toolkit.table.ITableService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class PlatformServiceFactory extends AbstractServiceFactory {
	
	private TableServiceImpl tableService;
	
	public Object create(@SuppressWarnings("rawtypes") Class pServiceInterface, IServiceLocator pParentLocator, IServiceLocator pLocator) {
		
		if (ITableService.class.equals(pServiceInterface)) {
			if (tableService == null)
				tableService = new TableServiceImpl();
			return tableService;
		}
		
		return null;
	}
	
}
