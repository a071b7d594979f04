/*
 * Feeds each of the three perspective factories an IPageLayout built with java.lang.reflect.Proxy
 * and records the arguments of every addStandaloneView call. Each factory must add exactly one
 * standalone view, the preview, with a showTitle argument of true.
 */
package com.seldafen.agencja3000.core.standard;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.junit.Test;

/**
 * PreviewView.setTemporaryHidden minimizes the preview through IWorkbenchPage.setPartState, which
 * on Eclipse 4 acts on the view's stack; a stand-alone view gets a stack only when it shows its
 * title. Each perspective must place the preview so.
 */
public class PreviewPlacementTest {

	@Test
	public void everyPerspectivePutsThePreviewInAStack() {
		IPerspectiveFactory[] factories = { new StandardPerspective(), new HorizontalPerspective(),
				new ReversePerspective() };
		for (IPerspectiveFactory factory : factories) {
			final List<Object[]> standalone = new ArrayList<Object[]>();
			InvocationHandler handler = new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// The arguments are kept as passed: view id, showTitle, relationship, ratio
					// and reference id.
					if (method.getName().equals("addStandaloneView"))
						standalone.add(args);
					// The factories place their parts relative to the editor area id.
					if (method.getName().equals("getEditorArea"))
						return IPageLayout.ID_EDITOR_AREA;
					// Folder-creating calls return a folder proxy that uses this same handler, so
					// the factories can add views to it.
					if (method.getReturnType() == IFolderLayout.class)
						return Proxy.newProxyInstance(getClass().getClassLoader(),
								new Class[] { IFolderLayout.class }, this);
					return null;
				}
			};
			factory.createInitialLayout((IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { IPageLayout.class }, handler));
			assertEquals(factory.getClass().getName(), 1, standalone.size());
			assertEquals("com.seldafen.agencja3000.views.preview", standalone.get(0)[0]);
			// The second argument of addStandaloneView is showTitle.
			assertEquals(factory.getClass().getName(), Boolean.TRUE, standalone.get(0)[1]);
		}
	}
}
