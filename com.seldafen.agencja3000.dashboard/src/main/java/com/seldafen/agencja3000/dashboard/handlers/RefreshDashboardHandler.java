/*
 * Command handler that forces a refresh of the dashboard while it is the active part. Any other
 * active part is ignored, and a missing active part is printed rather than passed on.
 */
package com.seldafen.agencja3000.dashboard.handlers;

import com.seldafen.agencja3000.dashboard.views.DashboardView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshDashboardHandler extends AbstractHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		try
		{
			IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
			if(part instanceof DashboardView)
			{
				((DashboardView)part).refresh(true);
			}
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
