/*
 * Test fixture: a paid stand-in in the test's process and the program's client (Platform5000, its
 * session and Platform5000UI, all singletons) logged in to it as the user would be. There is no
 * workbench in these tests, so a plain preference store takes the place of the workbench's own (the
 * program's agency preferences are kept beside it).
 */
package com.seldafen.standin;

import static org.junit.Assert.assertTrue;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.internal.util.PrefUtil;

class ClientFixture {

	static {
		try {
			PrefUtil.setUICallback(new PrefUtil.ICallback() {
				private final IPreferenceStore store = new PreferenceStore();

				public IPreferenceStore getPreferenceStore() {
					return store;
				}

				public void savePreferences() {
				}
			});
		} catch (RuntimeException alreadySet) {
			// set once in a process, here or by another test
		}
	}

	static StandIn start() throws IOException {
		return PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa" });
	}

	/**
	 * A fresh client logged in to the stand-in (the singletons start their event thread once).
	 */
	static Platform5000 login(StandIn server) throws Exception {
		java.lang.reflect.Field ui = Platform5000UI.class.getDeclaredField("self");
		ui.setAccessible(true);
		ui.set(null, null);
		return connect(server, "jan.kowalski@agencja.example;1", "haslo");
	}

	/**
	 * Platform5000 and its session are singletons that start their event thread once: a fresh pair
	 * logged in to the stand-in as user (e-mail;agencyId); an earlier session keeps its own proxies.
	 */
	static Platform5000 connect(StandIn server, String user, String password) throws Exception {
		for (String name : new String[] { "self", "session" }) {
			java.lang.reflect.Field f = Platform5000.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		assertTrue(Platform5000.getSession().connect("http://localhost:" + server.getPort() + "/platform5000/", user, password));
		return Platform5000.getInstance();
	}

	/**
	 * The editor a tab or form part is built in: its object and toolkit, editable (every flag
	 * false), and nothing else.
	 */
	static IEditorView editor(final Object object, final MFormToolkit toolkit) {
		return (IEditorView) Proxy.newProxyInstance(ClientFixture.class.getClassLoader(), new Class[] { IEditorView.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getObject")) {
							return object;
						}
						if (method.getName().equals("getToolkit")) {
							return toolkit;
						}
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}
