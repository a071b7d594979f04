/*
 * An abstract view form that tracks whether the user has edited its fields and reports this as the
 * workbench dirty property. createPartControl builds the parent part, lets the subclass fill its
 * controls, then clears the dirty flag so that filling the form does not count as an edit. Each
 * control passed to setDirtyListener shares one MainModifyListener. That listener marks the form
 * dirty on a text modification or a check/radio selection. Control types it does not recognise are
 * only logged.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.client.DictionaryManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class MViewForm extends MScrolledViewPart {

	protected static final Log log = LogFactory.getLog(MViewForm.class);
	
	static DictionaryManager dictionaryManager;

	/**
	 * An inner, non-static class, so setDirty can fire the property change on the enclosing form.
	 */
	class MainModifyListener implements ModifyListener, SelectionListener {

		protected boolean dirty;

		public MainModifyListener() {
			dirty = false;
		}

		public void modifyText(ModifyEvent e) {
			setDirty(true);
		}

		public void widgetSelected(SelectionEvent e) {
			// Push buttons and other selection sources leave the flag alone; only check or radio
			// styles count as an edit.
			if ((e.widget.getStyle() & (SWT.CHECK | SWT.RADIO)) > 0) {
				setDirty(true);
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public boolean isDirty() {
			return dirty;
		}

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
			// Fires PROP_DIRTY on every call, even when the value has not changed.
			MViewForm.this.firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	protected MainModifyListener mainModifyListener = new MainModifyListener();

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		fillForm();
		// Must come after fillForm, or the values written while filling would leave the form
		// marked dirty.
		setDirty(false);
	}

	protected abstract void fillForm();

	protected void close() {
		// Hides this view from the active page; when there is no active page, nothing happens.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			page.hideView(this);
		}
	}

	public void doCancel() {
		close();
	}

	private MainModifyListener getMainModifyListener() {
		return mainModifyListener;
	}

	public void setDirtyListener(Control c) {
		if (c == null)
			return;
		// Branches are tried in order, so a control matching several types gets the first one; a
		// push button falls through to the warning.
		if (c instanceof Button && ((SWT.CHECK | SWT.RADIO) & c.getStyle()) > 0) {
			Button b = (Button) c;
			b.addSelectionListener(mainModifyListener);
		} else if (c instanceof Text) {
			Text t = (Text) c;
			t.addModifyListener(mainModifyListener);
		} else if (c instanceof MEditor) {
			MEditor me = (MEditor) c;
			me.addModifyListener(mainModifyListener);
		} else if (c instanceof MCompletionText) {
			MCompletionText mct = (MCompletionText) c;
			mct.addModifyListener(mainModifyListener);
		} else if (c instanceof MBooleanAdapter) {
			MBooleanAdapter mba = (MBooleanAdapter) c;
			mba.addSelectionListener(mainModifyListener);
		} else if (c instanceof CCombo) {
			CCombo cc = (CCombo) c;
			cc.addModifyListener(mainModifyListener);
		} else if (c instanceof Combo) {
			Combo cc = (Combo) c;
			cc.addModifyListener(mainModifyListener);			
		} else if (c instanceof MPrice) {
			MPrice mc = (MPrice) c;
			mc.addModifyListener(mainModifyListener);
		} else if (c instanceof MStreet) {
			MStreet ms = (MStreet) c;
			// MStreet is not listened to directly; the listener is attached to the control it
			// returns.
			ms.getControl().addModifyListener(mainModifyListener);
		} else {
			log.warn("Nie uwzględniony typ kontrolki do kontroli zmian w edytowanym obiekcie! " + c + " / " + c.getClass().getName() );
		}
	}

	public boolean isDirty() {
		return mainModifyListener.isDirty();
	}

	public void setDirty(boolean b) {
		mainModifyListener.setDirty(b);
	}

}
