/*
 * Sets up the main window and finishes it once it is open. createWindowContents stacks the shell
 * in a single column: an optional yellow warning banner, then three composites for a top strip,
 * the main area and a bottom strip. preWindowOpen ends the process if there is no connection. It
 * then builds the title from the installed version and the logged-in agent, and fixes the window
 * size, bars and workbench preferences. postWindowOpen defers the "after" start-up tasks to the UI
 * thread. Once they finish, empty menus are filled, three part listeners are attached to the
 * active page and a migration step runs.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.agencja3000.common.ui.events.ContextActivationListener;
import com.seldafen.agencja3000.common.ui.events.PreviewVisibleListener;
import com.seldafen.agencja3000.common.ui.events.ShowHiddeViewCommandListener;
import com.seldafen.agencja3000.common.ui.startup.StartupRegistry;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.ProgramVersion;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.menus.IMenuService;

public class ApplicationWorkbenchWindowAdvisor extends
		WorkbenchWindowAdvisor {

	@Override
	public void createWindowContents(Shell parent) {
		
		// One column, so the banner and the three composites stack vertically in creation order.
		parent.setLayout(new GridLayout(1, false));
		
		// warning banner shown in offline mode or when the data model needs an update
		if (Platform5000UI.getDefault().isOffline() || Platform5000UI.getDefault().isIncorectModelVersion()){
			
			Composite header = new Composite(parent,SWT.BORDER);
			
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// A fixed 30-pixel height keeps the banner a thin strip, while its width fills the
			// window.
			gd.heightHint = 30;
			
			header.setLayout(new GridLayout(2,false));
			header.setLayoutData(gd);
			header.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_YELLOW));
			
			// Shows only the warning icon; no link listener is added.
			ImageHyperlink hl = new ImageHyperlink(header, SWT.NONE);
			
			hl.setImage(Platform5000UI.createImage(hl, "images/warning.png"));
			hl.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_YELLOW));
			
			
		
			Label l = new Label(header, SWT.NONE);
			l.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_YELLOW));
			
			// Offline wins when both flags are set, because it is checked first.
			if (Platform5000UI.getDefault().isOffline())
				l.setText("Program działa w trybie awaryjnym (dane tylko do odczytu)."); 
			else if (Platform5000UI.getDefault().isIncorectModelVersion())
				l.setText("Program wymaga aktualizacji. Oferty są bezpieczne, wyświetlą się po aktualizacji. Instrukcja aktualizacji w pomocy programu."); 

		}
		


		Composite body = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// exclude drops this strip from the layout entirely when the cool bar is off, so it takes
		// no height.
		gd.exclude = !getWindowConfigurer().getShowCoolBar();
		body.setLayoutData(gd);
		body.setLayout(new FillLayout());

		body = new Composite(parent, SWT.NONE);
		// FILL_BOTH makes the middle composite take all the space left by the strips above and
		// below.
		gd = new GridData(GridData.FILL_BOTH);
		body.setLayoutData(gd);
		body.setLayout(new FillLayout());

		body = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Since preWindowOpen turns the status line off, this bottom strip is excluded.
		gd.exclude = !getWindowConfigurer().getShowStatusLine();
		body.setLayoutData(gd);
		body.setLayout(new FillLayout());
	}

	public ApplicationWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(
			IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {

		// With no connection the process ends before any window opens.
		if (!Platform5000UI.getDefault().isConnected())
			System.exit(0);

		StringBuffer title = new StringBuffer();
		title.append(ProgramVersion.getInstaledTitle());

		// Example: online with agent data whose department is set gives "version - zalogowany
		// użytkownik: agent (department)". Offline gives "version - praca w trybie awaryjnym".
		// Online with no agent data leaves just the version title.
		if (!Platform5000UI.getDefault().isOffline() && Platform5000UI.getSession()
				.getAgentData() != null) {

			title.append(" - zalogowany użytkownik: "
					+ Platform5000UI.getSession().getAgentData().toString());
			if (Platform5000UI.getSession().getAgentData().getAgencyDepartment() != null)
				title.append(" ("
						+ Platform5000UI.getSession().getAgentData()
								.getAgencyDepartment().getName() + ")");

		} else if (Platform5000UI.getDefault().isOffline()) {
			title.append(" - praca w trybie awaryjnym");
		}

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		// preWindowOpen runs before the window's contents are created, so the cool bar and status
		// line flags set here decide the exclude values in createWindowContents.
		configurer.setInitialSize(new Point(1024, 748));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(false);
		configurer.setTitle(title.toString());
		configurer.setShowProgressIndicator(false);
		configurer.setShowPerspectiveBar(false);

		// These are workbench-wide preferences, not per-window ones, and they are set again each
		// time a window opens.
		PlatformUI.getPreferenceStore().setValue(
				IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS,
				false);
		PlatformUI.getPreferenceStore().setValue(
				IWorkbenchPreferenceConstants.ENABLE_DETACHED_VIEWS, false);
		PlatformUI.getPreferenceStore().setValue(
				IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR, false);
		PlatformUI.getPreferenceStore().setValue(
				IWorkbenchPreferenceConstants.SHOW_PROGRESS_ON_STARTUP, true);
		PlatformUI.getPreferenceStore()
				.setValue(IWorkbenchPreferenceConstants.DOCK_PERSPECTIVE_BAR,
						"topRight");

	}

	public void postWindowOpen() {
		// Eclipse 4 calls this while it still renders the window (its status line), so the tasks,
		// which open dialogs and use the page, run once that is done, on the UI thread.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				windowOpened();
			}
		});
	}

	private void windowOpened() {

		List<IRunnableWithProgress> after = StartupRegistry.getInstance()
				.getStartupAfter();
		// Runnables run one at a time in the window. A failure is printed and the remaining
		// ones still run.
		for (IRunnableWithProgress runnable : after) {
			try {
				// fork and cancelable are both false: each runnable runs on the UI thread with the
				// window's progress and can't be cancelled.
				getWindowConfigurer().getWindow().run(false, false,
								runnable);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Runs after the tasks, since they may add contributions to submenus that are still empty.
		fillEmptyMenus(getWindowConfigurer().getActionBarConfigurer().getMenuManager());

		// The listeners go only on the page active at this moment; pages opened later get none
		// from here.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.addPartListener(new ContextActivationListener());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.addPartListener(new PreviewVisibleListener());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.addPartListener(new ShowHiddeViewCommandListener());

		// Runs last, after the tasks and listeners are in place.
		A3KMigratate21To22.run();

	}

	/**
	 * Eclipse 4 adds what menu contribution factories give to the menu bar's submenus only while it
	 * renders them; start-up tasks add some later, to submenus still empty (hidden).
	 */
	private void fillEmptyMenus(IContributionManager manager) {
		IMenuService menuService = getWindowConfigurer().getWindow().getService(IMenuService.class);
		// Recursive walk: a visible submenu is searched deeper, while a hidden one is treated as
		// empty and populated from the menu service at the "menu:" plus id location that
		// contributions use.
		for (IContributionItem item : manager.getItems()) {
			// Items that aren't menus, or have no id, are skipped because no contribution location
			// can be named for them.
			if (!(item instanceof MenuManager) || item.getId() == null)
				continue;
			if (item.isVisible())
				fillEmptyMenus((MenuManager) item);
			else
				menuService.populateContributionManager((MenuManager) item, "menu:" + item.getId());
		}
	}

}
