/*
 * Runs inside the splash screen before the workbench opens. It draws a progress area, logs the
 * user in through dialogs, starts the "before" tasks on a background thread, then pumps events
 * until both login and loading are done. Login first asks the configured server which companies
 * the user may access, lets the user pick one when there are several, then authenticates with that
 * choice. A failure loops back to the login dialog with a message. The background thread reports
 * progress through a monitor that forwards task names to the label on the UI thread.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.agencja3000.common.ui.dialogs.AgencyUserDialog;
import com.seldafen.agencja3000.common.ui.dialogs.FirstRunWizard;
import com.seldafen.agencja3000.common.ui.dialogs.LoginUserDialog;
import com.seldafen.agencja3000.common.ui.startup.StartupRegistry;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.DisplayAccess;
import org.eclipse.ui.splash.AbstractSplashHandler;

public class InteractiveSplashHandler extends AbstractSplashHandler {
	
	protected static final Log log = LogFactory.getLog(Platform5000UI.class);

	private boolean fAuthenticated = false;
	/**
	 * volatile because the worker thread sets it while the UI event loop reads it.
	 */
	private volatile boolean fLoaded = false;

	private Composite fCompositeLogin;
	private ProgressBar fProgressBar;
	
	private Label fProgressLabel;
	/**
	 * Message to show in the next login dialog; it is cleared once shown.
	 */
	private String fMessageText;
	private IProgressMonitor progressMonitor;

	public InteractiveSplashHandler() {
		fAuthenticated = false;
	}

	@Override
	public void init(Shell splash) {

		super.init(splash);
		
		splash.getShell().setText("Agencja3000");
		
		// Order matters: the widgets must exist before doStartup shows them, tasks start only
		// after login, and doEventLoop keeps init from returning until both are done.
		createUI();
		doLogin();
		doStartup();
		doEventLoop();
	}

	private void doLogin() {
		
		IPreferenceStore pref = PlatformUI.getPreferenceStore();
		String serverurl = pref.getString("com.seldafen.rcp.serwername");
		
		// An empty server address is treated as a first run, so the wizard asks for settings
		// before the login dialog.
		if ("".equals(serverurl)){
			log.debug("Wywołanie ekranu pierwszego uruchomienia.");
			WizardDialog dialog = new WizardDialog(getSplash().getShell(), new FirstRunWizard(pref));
			dialog.create();
			dialog.open();
		}
		
		int attemps = 0;
		// attemps++ < 3 allows three passes, with the counter at 1, 2 and 3 inside; from the
		// second pass on, the dialog also offers offline mode and password restore.
		while (!fAuthenticated && attemps++ < 3) {
			
			final LoginUserDialog dlg = new LoginUserDialog(Display
					.getCurrent().getActiveShell(), pref);

			if (attemps > 1){
				dlg.setOffLine(true);
				dlg.setRestorePassword(true);
			}
			
			dlg.create();
			
			if (fMessageText != null) {
				dlg.setMessage(fMessageText, IMessageProvider.INFORMATION);
				fMessageText = null;
			}
			
			int res = dlg.open();
			if (res == Window.OK) {
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", dlg.getUserName());
				params.put("password", dlg.getPassword());
				String url = pref.getString("com.seldafen.rcp.serwername").trim();
				
				String output = "";
				try {
					// Posts the user name and password as form parameters to the company-list
					// endpoint on the configured server.
					output = HttpUtils.sendPostRequest(url + "/api/auth/userauthorizedcompanylistget", params);
				} catch (IOException e) {
					e.printStackTrace();
					fMessageText = "Nie udało się połączyć z serwerem.";
					continue;
				}
				
				Map<Integer, String> agenciesMap = new HashMap<Integer, String>();
				Map<String, Object> jsonResponse = new HashMap<String, Object>();
				try {
					// Expects a data object whose values each carry agency_id and agency_name; a
					// missing data key or unparsable id throws and lands in the catch.
					jsonResponse = JSONObject.fromObject(output);
					Map<String, Map<String, String>> dataItem = (Map) jsonResponse.get("data");
					for(Map.Entry<String, Map<String, String>> agencyMap : dataItem.entrySet()) {
						agenciesMap.put(Integer.parseInt(agencyMap.getValue().get("agency_id")), agencyMap.getValue().get("agency_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					fMessageText = "Błąd podczas weryfikowania użytkownika.";
					continue;
				}
				
				int agencyId = 0;
				// Zero companies means the credentials were refused and one is chosen without
				// asking. Several open a chooser, and closing it without OK uses up the attempt.
				if(agenciesMap.size() == 0) {
					fMessageText = "Niepoprawny email, hasło lub konto nieaktywne.";
					continue;
				} else if(agenciesMap.size() == 1) {
					for(Integer id : agenciesMap.keySet())
						agencyId = id;
				} else if(agenciesMap.size() > 1) {
					AgencyUserDialog agencyUserDialog = new AgencyUserDialog(Display.getDefault().getActiveShell());
					agencyUserDialog.setAgenciesMap(agenciesMap);
					if(agencyUserDialog.open() != Window.OK)
						continue;
					agencyId = agencyUserDialog.getAgencyId();
				}

				try {
		
					// A false return sets no flag and no message, so the loop just shows the
					// dialog again.
					if (Platform5000UI.getDefault().authenticate(dlg.getUserName(),
							dlg.getPassword(), agencyId, dlg.isCleanStartup()))
						fAuthenticated = true;
				} catch (AuthorizationException e) {
					e.printStackTrace();
					fMessageText = e.getMessage();
					fAuthenticated = false;
				}

			} else if (res == Window.CANCEL) {
				getSplash().close();
				System.exit(0);
			} else
			// offline mode chosen in the login dialog
			if (res == LoginUserDialog.OFFLINE_MODE){
				// Offline works only if connectOffline returns true; otherwise the program ends.
				if (!Platform5000UI.getDefault().connectOffline()){
					getSplash().close();
					System.exit(0);
				} else {
					fAuthenticated = true;
				}
			}

		}

		// After three passes without success the program ends instead of opening the workbench.
		if (!fAuthenticated) {
			getSplash().close();
			System.exit(0);
		}

	}

	private void doStartup() {
		
		if (fProgressBar != null && !fProgressBar.isDisposed())
			fProgressBar.setVisible(true);

		if (fProgressLabel != null && !fProgressLabel.isDisposed())
			fProgressLabel.setVisible(true);

		// Only task names are mirrored to the label; work amounts and cancellation keep the
		// NullProgressMonitor defaults.
		progressMonitor = new NullProgressMonitor() {

			@Override
			public void beginTask(String name, int totalWork) {
				setLabel(name);
			}

			@Override
			public void setTaskName(String name) {
				setLabel(name);
			}

			@Override
			public void subTask(String name) {
				setLabel(name);
			}
			
		};
				
		new Thread() {

			@Override
			public void run() {
				
				List<IRunnableWithProgress> before = StartupRegistry
						.getInstance().getStartupBefore();
				
				// A failing task is printed and the remaining ones still run.
				for (IRunnableWithProgress runnable : before) {
					try {
						runnable.run(progressMonitor);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// The flag is set before wake so the event loop, roused from sleep, sees it and
				// stops.
				fLoaded = true;
				getSplash().getDisplay().wake();
				
			}
			
		}.start();

	}

	protected void setLabel(final String name) {
		// Allows this non-UI thread to post to the display during startup; the label change itself
		// is queued to the UI thread.
		DisplayAccess.accessDisplayDuringStartup();
		getSplash().getDisplay().asyncExec(new Runnable() {

			public void run() {
				if (fProgressLabel != null && !fProgressLabel.isDisposed()) {
					fProgressLabel.setText(name);
				}
			}

		});
	}

	private void createUI() {
		
		FillLayout layout = new FillLayout();
		getSplash().setLayout(layout);

		getSplash().setBackgroundMode(SWT.INHERIT_DEFAULT);

		fCompositeLogin = new Composite(getSplash(), SWT.BORDER);
		fCompositeLogin.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(1).margins(15, 15).create());

		Label l = new Label(fCompositeLogin, SWT.NONE);
		l.setText(" ");
		// A blank 190-pixel-high label pushes the progress bar and label down in the splash.
		GridDataFactory.fillDefaults().hint(30, 190).applyTo(l);

		fProgressBar = new ProgressBar(fCompositeLogin, SWT.INDETERMINATE);
		fProgressLabel = new Label(fCompositeLogin, SWT.NONE);
		fProgressLabel.setText("Uruchomienie programu");
		fProgressLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 14).grab(true, false)
				.applyTo(fProgressBar);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(fProgressLabel);

		// Hidden until doStartup, so they stay out of view during login.
		fProgressLabel.setVisible(false);
		fProgressBar.setVisible(false);

		getSplash().layout(true);

	}

	private void doEventLoop() {
		Shell splash = getSplash();
		// Each pass dispatches one event or sleeps until woken, which keeps dialogs and label
		// updates working while the tasks run.
		while (!fAuthenticated || !fLoaded) {
			if (!splash.getDisplay().readAndDispatch()) {
				splash.getDisplay().sleep();
			}
		}
	}

}
