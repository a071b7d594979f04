/*
 * The customer list (com.seldafen.agencja3000.common.ui CustomerListView) against the stand-in: a wizard's refresh of the list
 * (RefreshListHandler) makes it busy; the event of the new customer that the session then hears
 * (published as RemoteEventManager does) starts the list's own refresh, which stops the wizard's. Once
 * the list is loaded it is not busy, so the next wizard's refresh does not wait for it for good.
 * There is no workbench here: the view's site and PlatformUI's workbench answer nothing (no table
 * columns), the agent's preferences are a plain store and the form keeps its busy state undrawn (its
 * busy sign is an image of its bundle). Needs an X display.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.ITableService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.services.ServiceLocator;
import org.junit.Assume;
import org.junit.Test;

public class ListRefreshTest {

	@Test
	public void listTakenOverByTheEventsRefreshEndsNotBusy() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		StandIn server = ClientFixture.start();
		final Shell shell = new Shell(Display.getDefault());
		try {
			Platform5000 platform = ClientFixture.login(server);
			set(Platform5000UI.class, "userPreferenceStore", Platform5000UI.getDefault(), new PreferenceStore());
			workbench();
			CustomerListView list = new CustomerListView() {
				private Form form;

				@Override
				public Form getForm() {
					if (form == null) {
						form = new Form(shell, SWT.NONE) {
							private boolean busy;

							@Override
							public void setBusy(boolean busy) {
								this.busy = busy;
							}

							@Override
							public boolean isBusy() {
								return busy;
							}
						};
					}
					return form;
				}
			};
			list.init((IViewSite) service(IViewSite.class));
			list.createPartControl(shell);
			loaded();

			ICustomerDAO customers = (ICustomerDAO) platform.getRemoteInterface(ICustomerDAO.class, "customerManagerService");
			Customer c = new Customer(0);
			c.setMainEmploye(new Employe("Maria", "Wiśniewska", "602300400"));
			customers.put(c);
			// NewCustomerWizard.performCustomerCreated; the refresh waits for the display to show the list busy
			RefreshListHandler.refresh(list);
			while (refreshThread().getState() != Thread.State.WAITING) {
				Thread.sleep(10);
			}
			for (PlatformEvent e : ((IRemoteEventManager) platform.getRemoteInterface(IRemoteEventManager.class, "remoteEventManagerService"))
					.getRemoteEvents()) {
				platform.publishEvent(e);
			}
			loaded();
			assertEquals(1, list.getViewer().getTable().getItemCount());
			assertFalse(list.getForm().isBusy());
		} finally {
			set(Workbench.class, "instance", null, null);
			shell.dispose();
			Platform5000.getSession().disconnect();
			server.stop();
		}
	}

	private static Thread refreshThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("customerListRefresh") && t.isAlive()) {
				return t;
			}
		}
		return null;
	}

	/** Runs the display until the list's refresh thread has ended and its last updates are shown. */
	private static void loaded() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (refreshThread() != null && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertTrue("the list is still loading", refreshThread() == null);
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** PlatformUI's workbench, not made: its services answer the table service only. */
	private static void workbench() throws Exception {
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object workbench = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Workbench.class);
		final Object columns = service(ITableService.class);
		ServiceLocator services = new ServiceLocator();
		services.setContext((IEclipseContext) Proxy.newProxyInstance(IEclipseContext.class.getClassLoader(),
				new Class<?>[] { IEclipseContext.class }, (proxy, method, args) -> method.getName().equals("get") ? columns : null));
		set(Workbench.class, "serviceLocator", workbench, services);
		set(Workbench.class, "instance", null, workbench);
	}

	private static void set(Class<?> type, String field, Object object, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(object, value);
	}

	/** A workbench service (a view site, its page, ...) that does nothing and answers with such services. */
	private static Object service(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getId":
				return CustomerListView.ID;
			case "getService":
				return service((Class<?>) args[0]);
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return type.getSimpleName();
			default:
				Class<?> answer = method.getReturnType();
				return answer.isInterface() ? service(answer) : answer == boolean.class ? Boolean.FALSE : answer == int.class ? Integer.valueOf(0) : null;
			}
		});
	}
}
