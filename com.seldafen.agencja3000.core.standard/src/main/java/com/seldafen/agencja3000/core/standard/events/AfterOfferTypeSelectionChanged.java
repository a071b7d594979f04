/*
 * Handles an offer selection change in three steps. It brings the request and property list views
 * to the front if they are already open. It then refocuses the view whose id was last stored
 * through setLastViewId. Last, on a later UI-thread turn, it offers to close every open property
 * or request edit form. askForCloseAll reads the preference "com.seldafen.rcp.close.editors":
 * "yes" or "no" answers without a dialog, and any other value shows a confirm dialog whose "don't
 * ask again" toggle stores the answer.
 */
package com.seldafen.agencja3000.core.standard.events;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.agencja3000.common.ui.views.PreviewView;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.events.OfferSelectionChanged;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class AfterOfferTypeSelectionChanged implements IPlatformEventListener {

	/**
	 * Static, so every instance and any caller of the static accessors share one value.
	 */
	private static String lastViewId = "";
	
	public void onPlatformEvent(PlatformEvent event) {
		if(event instanceof OfferSelectionChanged){
			onSelectionChanged((OfferSelectionChanged)event);
		}
	}
	
	/**
	 * Ogólna obsługa. zamykanie edytorów potomnych, przełączanie widoków listy
	 * @param event
	 */
	protected void onSelectionChanged(OfferSelectionChanged event) {
		// The concatenation turns a null id into the text "null", so findViewReference is never
		// given null.
		String last = ""+getLastViewId();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		try {
			// findView is null when the view is not open in the page, so a closed list view is
			// never opened here; only an open one is brought forward.
			if(page.findView("com.seldafen.agencja3000.request.list")!=null)
				page.showView("com.seldafen.agencja3000.request.list");

			if(page.findView("com.seldafen.agencja3000.property.list")!=null)
				page.showView("com.seldafen.agencja3000.property.list");
			
			// getView(false) does not create the part, so only a view that already exists gets the
			// focus.
			IViewReference sv = page.findViewReference(last);
			if(sv!=null && sv.getView(false)!=null)
				sv.getView(false).setFocus();

			// Closing the forms is deferred so that the view switching above finishes before any
			// confirm dialog appears.
			Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				closeActiveEditors();
			}});
			

		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	
    private void closeActiveEditors() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference props[] = page.getViewReferences();
		// Both form kinds add to one count, and only count > 0 matters, so a single open form is
		// enough to ask.
		int count=0;
		for (IViewReference v: props) {
			if (v.getId().equals("com.seldafen.agencja3000.property.edit") )
				count ++;
			if(v.getId().equals("com.seldafen.agencja3000.request.edit"))
				count++;
		}
		if(count>0){ // mamy aktywne edytory
			boolean close = askForCloseAll();
			if(close ){
				// Walks the same view references collected before the prompt.
				for (IViewReference v: props) {
					if (v.getId().equals("com.seldafen.agencja3000.property.edit")){
						PropertyEditForm vi = ((PropertyEditForm)v.getView(true));
						// getView(true) creates a form restored at start-up but not shown yet, so it
						// closes too.
						if(vi!=null)
							vi.doCancel();
					}
					// Same as the property branch, for request edit forms.
					if(v.getId().equals("com.seldafen.agencja3000.request.edit")){
						RequestEditForm vi = ((RequestEditForm)v.getView(true));
						if(vi!=null)
							vi.doCancel();
					}
				}
				// przywracamy PreviewView
				PreviewView.setTemporaryHidden(false);
			}
		}
	}

	/**
	 * Returns true when the forms should be closed.
	 */
	private boolean askForCloseAll() {
		String ConfirmCloseAll = "0";
		IPreferenceStore pref = null;
		pref = Platform5000UI.getDefault().getUserPreferenceStore();
		// Any value other than "yes" or "no", including an unset key, falls through to the dialog.
		ConfirmCloseAll = pref.getString("com.seldafen.rcp.close.editors");
		
		if(ConfirmCloseAll.equals("yes")) return true;
		if(ConfirmCloseAll.equals("no")) return false;

		boolean notConfirmNextTime = false;
		MessageDialogWithToggle d = MessageDialogWithToggle.openOkCancelConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),"Zamykanie wszystkich ofert","Chcesz zamknąć wszystkie otwarte oferty?","nie pytaj ponownie",notConfirmNextTime,pref,null);
		// The answer is saved only when the toggle is ticked: OK stores "yes" and Cancel stores
		// "no", so later calls skip the dialog.
		if(pref != null && d.getToggleState()){
			if(d.getReturnCode() == Dialog.OK)
				pref.setValue("com.seldafen.rcp.close.editors","yes");
			else
			pref.setValue("com.seldafen.rcp.close.editors","no");
		}
		// Any return code other than OK, such as closing the dialog with Escape, counts as "do not
		// close".
		if(d.getReturnCode() == Dialog.OK){
			return true;
		}else{
			return false;
		}
	}

	public static String getLastViewId() {
		return lastViewId;
	}

	public static void setLastViewId(String lastViewId) {
		AfterOfferTypeSelectionChanged.lastViewId = lastViewId;
	}

}
