package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.editors.CustomerEditForm;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Klasa w której znajdą się metody pomocnicze umożliwiające dostęp do widoków z poszczególnych pluginów.
 *
 */

final public class ViewsHelper {

	private static ViewsHelper instance = null;

	private ViewsHelper(){
		//do nothing
	}

	/**
	 * Lazy creation without synchronization; meant for calls from the UI thread.
	 */
	public static ViewsHelper getDefault() {
		if (instance == null) {
			instance = new ViewsHelper();
		}
		return instance;
	}

	/**
	 * Pobranie danego widoku o id <code>viewId</code>
	 * @param viewId
	 * @return Otwarty widok listy. <code>null</code> jeśli podany widok nie jest otwarty, nie istnieje lub nie jest widokiem listy
	 */
	public IViewPart getView(final String viewId){
		// Views that were never instantiated are not restored and give null. Only ListViewPart
		// instances are returned; any other open view also gives null.
		IViewReference ivr = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findViewReference(viewId);
		if(ivr != null && ivr.getView(false) instanceof ListViewPart){
			return ivr.getView(false);
		}
		return null;
	}

	/**
	 * Jeśli widok o danym id jest otwarty i włączony (widoczny) to zwracamy true, w przeciwnow razie false
	 * @param viewId
	 */
	public boolean isViewVisible(final String viewId){
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference[] viewsRef = page.getViewReferences();
		for(int i = 0; i < viewsRef.length; i++){
			// Passing false means the check never instantiates a view.
			IWorkbenchPart part = viewsRef[i].getPart(false);
			// Any visible view whose ID matches counts.
			if(page.isPartVisible(part))
				if(viewId.equals(viewsRef[i].getId()))
					return true;
		}

		return false;
	}

	/**
	 * Sprawdza czya widok o podanym id jest aktywny
	 * @param viewId
	 * @return Aktywny widok true (widok ma focusa).
	 * 			<code>false</code> wpp
	 */
	public boolean isViewFocused(final String viewId){
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// Compares against the active part of either kind, view or editor.
		IWorkbenchPartReference part = page.getActivePartReference();
		if (part != null && part.getId() != null)
			return viewId.equals(part.getId()) ? true : false;
		else
			return false;
	}

	/**
	 * Zwraca obiekt edytowany w widocznym widoku edycji o podanym id
	 * @param viewId
	 * @return Edytowany obiekt lub <code>null</code>
	 */
	public Object getEditedObject(final String viewId){
		IViewPart v = null;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference[] viewsRef = page.getViewReferences();
		for(int i = 0; i < viewsRef.length; i++){
			IWorkbenchPart part = viewsRef[i].getPart(false);
			if(page.isPartVisible(part))
				if(viewId.equals(viewsRef[i].getId())){
					// The first visible reference with this ID wins when several instances share
					// it.
					v = viewsRef[i].getView(false);
					break;
				}
		}
		if(v == null)
			return null;
		// Only the three edit forms are recognised; any other visible view gives null.
		if(v instanceof PropertyEditForm)
			return ((PropertyEditForm)v).getProperty();
		else if(v instanceof RequestEditForm)
			return ((RequestEditForm)v).getRequest();
		else if(v instanceof CustomerEditForm)
			return ((CustomerEditForm)v).getCustomer();
		return null;
	}

}
