package com.seldafen.agencja3000.common.ui;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Start of the program (org.eclipse.core.runtime.applications): creates the display and runs the
 * workbench.
 */
public class Application implements IApplication {

	// Internal names of org.eclipse.ui.workbench 3.137 (WorkbenchPlugin.getSplashShell): the workbench
	// runs the product's splash handler only when the launcher passed a splash handle, and it takes
	// the splash shell from this display data key first.
	private static final String PROP_SPLASH_HANDLE = "org.eclipse.equinox.launcher.splash.handle";
	private static final String DATA_SPLASH_SHELL = "org.eclipse.ui.workbench.splashShell";

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			if (System.getProperty(PROP_SPLASH_HANDLE) == null)
				openSplash(display);
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}

	/**
	 * Started without the native launcher (java -jar plugins/org.eclipse.equinox.launcher-*.jar) there
	 * is no splash window. This one shows the product's splash.bmp and is handed to the workbench as
	 * the launcher's splash, so that the InteractiveSplashHandler bound to the product runs (login
	 * and start-up tasks).
	 */
	private void openSplash(Display display) {
		final Image image = loadSplashImage(display);
		final Shell splash = new Shell(display, SWT.NO_TRIM);
		splash.setText("Agencja3000");
		if (image != null) {
			splash.setBackgroundImage(image);
			splash.setSize(image.getBounds().width, image.getBounds().height);
		} else {
			splash.setBackground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
			splash.setSize(480, 300);
		}
		Rectangle area = display.getPrimaryMonitor().getBounds();
		Rectangle size = splash.getBounds();
		splash.setLocation(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
		// Once the splash is gone the dummy handle must go too, else a later
		// WorkbenchPlugin.getSplashShell would parse it as a window handle.
		splash.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				System.clearProperty(PROP_SPLASH_HANDLE);
				if (image != null)
					image.dispose();
			}
		});
		display.setData(DATA_SPLASH_SHELL, splash);
		System.setProperty(PROP_SPLASH_HANDLE, "0");
		splash.open();
		while (display.readAndDispatch()) {
			// paint the splash before the workbench starts
		}
	}

	/**
	 * splash.bmp of the bundle that defines the product (what osgi.splashPath names for the native
	 * launcher); null without a product or image.
	 */
	private Image loadSplashImage(Display display) {
		IProduct product = Platform.getProduct();
		if (product == null || product.getDefiningBundle() == null)
			return null;
		URL url = product.getDefiningBundle().getEntry("splash.bmp");
		if (url == null)
			return null;
		try {
			InputStream in = url.openStream();
			try {
				return new Image(display, in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
