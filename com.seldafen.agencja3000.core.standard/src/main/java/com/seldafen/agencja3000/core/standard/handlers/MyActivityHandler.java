/*
 * Shows the current session's permissions in an HTML dialog. execute rejects offline mode with a
 * warning, then fetches the permission HTML on a forked progress-service thread into the baseHtml
 * field. Once that run returns, it either posts an asynchronous failure warning or opens the
 * dialog. getHtml copies allow and disallow icons into an activity folder under the platform
 * instance location and replaces "tak" and "nie" table cells with image tags pointing at those
 * files.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.HtmlDialog;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class MyActivityHandler extends AbstractHandler {

	/**
	 * Hand-off from the background fetch to the UI code that follows it. Null means the fetch has
	 * not run or has failed.
	 */
	private String baseHtml;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					"Program pracuje w trybie awaryjnym", 
				"Wyświetlenie uprawnień nie jest możliwe w trybie awaryjnym.");
			return null;
		}
		// Reset before each fetch so HTML from an earlier run cannot hide a failed fetch.
		setBaseHtml(null);
		try {
			// run(true, false, ...) forks the runnable off the UI thread and makes it
			// non-cancellable. The call returns only after the runnable finishes, so baseHtml can
			// be read right after it.
			PlatformUI.getWorkbench().getProgressService(
					).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Sprawdzanie uprawnień", 1);
					try {
						monitor.setTaskName("Sprawdzanie prywatnych uprawnień");
						setBaseHtml(Platform5000UI.getSession().getLoginManager(
								).getAgentActivities());
						monitor.worked(1);
					}
					catch (Exception e) {
						// Fetch failures are only printed. baseHtml then stays null, and the
						// warning below reports the failure.
						e.printStackTrace();
					}
					monitor.done();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (getBaseHtml() == null) {
			// The warning is queued with asyncExec, so it opens after execute has returned.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
							"Błąd", "Wystąpił problem podczas pobierania " +
									"opisu uprawnień!");
				}
			});
		}
		else {
			displayActivities();
		}
		return null;
	}

	private void displayActivities() {
		HtmlDialog d = new HtmlDialog(
				Display.getDefault().getActiveShell());
		d.setShellTitle("Moje uprawnienia");
		d.setShellText("Lista uprawnień");
		d.setWidth(770); d.setHeight(450);
		d.setHtml(getHtml());
		d.open();
	}
	
	private String getBaseHtml() {
		return baseHtml;
	}

	private void setBaseHtml(String baseHtml) {
		this.baseHtml = baseHtml;
	}
	
	private String getHtml() {
		// Returns null before touching the file system when nothing was fetched.
		if (getBaseHtml() == null) 
			return null;
		
		// The allow and disallow images from the rcp.core bundle are placed in a folder on disk so
		// the HTML can reference them by file path. mkdirs creates the folder when it is missing.
		new File(Platform.getLocation()+"/activity").mkdirs();
		BundleUtils.copyFile("com.seldafen.platform3000.rcp.core", "images/allow.png",
				new File(Platform.getLocation()+"/activity/allow.png"));
		BundleUtils.copyFile("com.seldafen.platform3000.rcp.core", "images/disallow.png",
				new File(Platform.getLocation()+"/activity/disallow.png"));
		
		String html = getBaseHtml(); 
		// Only exact "<td>tak</td>" and "<td>nie</td>" cells are replaced, and the alt text keeps
		// the word. For example, "<td>tak</td>" becomes a cell with an img tag whose src ends in
		// "/activity/allow.png" and whose alt is "tak".
		html = html.replace("<td>tak</td>", "<td>" +
				"<img src=\""+
				Platform.getLocation()+ "/activity/" +
				"allow.png" +
				"\" alt=\"tak\" /></td>");
		html = html.replace("<td>nie</td>", "<td>" +
				"<img src=\""+
				Platform.getLocation()+ "/activity/" +
				"disallow.png" +
				"\" alt=\"nie\" /></td>");
		
		return html;
	}
}
