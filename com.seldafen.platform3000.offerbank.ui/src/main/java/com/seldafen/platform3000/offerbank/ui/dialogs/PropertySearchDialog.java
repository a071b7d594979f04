/*
 * A modal dialog that builds a property search filter from whichever search tab is selected. When
 * an offer bank source is set before create(), the first focus on the form folder selects that
 * source's search tab, and later focus changes leave the selection alone. Pressing OK runs
 * updateFilter, which validates the selected tab, saves it and stores its filter, matching source
 * and agencies. The dialog closes only if that succeeds. Callers read getFilter,
 * getOfferBankSource and getAgencies after it closes. The extra reset button resets every created
 * search tab.
 */
package com.seldafen.platform3000.offerbank.ui.dialogs;

import com.seldafen.agencja3000.common.ui.dialogs.MultipleEditDialog;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.ui.views.tab.PropertySearchBaseTab;
import com.seldafen.platform3000.rcp.toolkit.forms.TabViewPart;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;

public class PropertySearchDialog extends MultipleEditDialog {

	/**
	 * Placed above CLIENT_ID so buttonPressed can tell it apart from the button ids the superclass
	 * handles.
	 */
	private static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;
	public static final String ID = "com.seldafen.offerbank.property.searchDialog";
	
	private final Log log = LogFactory.getLog(getClass());
	private IOfferBankSource offerBankSource;
	private FilterInType filter;
	private List<OfferBankAgency> agencies;

	public PropertySearchDialog(Shell shell) {
		super(shell);
		setLazy(false);
	}

	public String getID() {
		return ID;
	}

	public Object getObject(Locale locale) {
		return filter;
	}

	/**
	 * Returns the filter when clazz is FilterInType or a subtype of it; any other class, including
	 * Object, gives null.
	 */
	public Object getObjectPart(Class clazz, Locale locale) {
		if (FilterInType.class.isAssignableFrom(clazz)) {
			return filter;
		} else
			return null;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

	@Override
	public void create() {
		super.create();
		getShell().setText("Bank Ofert");
		// Runs after super.create(), once the shell exists, because fillDialog uses the form
		// folder and getShell().
		fillDialog();
	}

	protected void fillDialog() {
		super.fillDialog();
		setTitle("Wyszukiwanie ofert");

		setDirty(isDirty());
		
		// The listener is added only when a source was set before create(). The sel flag limits
		// tab selection to the first focus gain, so a tab the user picks later is not overridden.
		if (getOfferBankSource() != null) {

			getFormFolder().addFocusListener(new FocusAdapter() {
				boolean sel = false;
	
				@Override
				public void focusGained(FocusEvent e) {
	
					if (!sel) {
						selectTab(getOfferBankSource().getSearchTabId());
						sel = true;
					}
	
				}
			});
		}

	}

	private void selectTab(final String tabID) {
		// Only tabs whose part is already created are checked. A created TabViewPart is cast
		// straight to PropertySearchBaseTab, so every such tab must hold one. The loop stops at
		// the first tab with a matching ID.
		for (CTabItem tab : getFormFolder().getItems()) {
			IViewPart vp = getFormFolder().getPart(tab);
			if (vp instanceof TabViewPart && getFormFolder().isPartCreated(vp)) {
				PropertySearchBaseTab t = (PropertySearchBaseTab) ((TabViewPart) vp)
						.getTab();
				if (t != null && t.getID().equals(tabID)) {
					getFormFolder().setSelection(tab);
					getShell().layout(true, true);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns false without any message when the selection is not a PropertySearchBaseTab, so OK
	 * then does nothing. A non-empty error from isValid shows a warning and also returns false.
	 */
	private boolean updateFilter() {
		
		IEditorTab editor = getSelectedEditor();
		PropertySearchBaseTab tab = null;
		
		if (editor != null && editor instanceof PropertySearchBaseTab) {
			tab = (PropertySearchBaseTab) editor;
		}
		
		if (tab != null) {
			
			String error = tab.isValid();
			if (error != null && !"".equals(error)) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Błąd wyszukiwania", error);
				return false;
			} else {
				tab.doSave();
				setFilter(tab.getFilter());
				// The source is found from the tab's ID, the reverse of the getSearchTabId lookup
				// that selectTab uses.
				setOfferBankSource(OfferBank.getInstance().getOfferBankSourceBySearchTabId(tab.getID()));
				setAgencies(tab.getAgencies());
				
				return true;
			}
			
		}
		
		return false;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Created before the superclass buttons, so it comes first in the button bar.
		Button b = createButton(parent, RESET_ID, "Domyślny filtr", false);
		b.setToolTipText("Wyczyść aktualny filtr i wyświetl domyślny");
		super.createButtonsForButtonBar(parent);
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case RESET_ID: {
			resetPressed();
			break;
		}
		default:
			super.buttonPressed(buttonId);
		}
	}

	protected void okPressed() {
		
		if (updateFilter()) {
			// This runs only after updateFilter returned true. It needs
			// getOfferBankSourceBySearchTabId to have found a source for the tab.
			log.debug("Wyszukiwanie, Bank Ofert - źródło: " + getOfferBankSource().getSource().getId() + "; filtr: " + getFilter());
			super.okPressed();
		}
	}

	protected void resetPressed() {

		// Walks the tabs the same way selectTab does but does not stop: every created search tab
		// is reset, and tabs not yet created are skipped.
		for (CTabItem tab : getFormFolder().getItems()) {
			IViewPart vp = getFormFolder().getPart(tab);
			if (vp instanceof TabViewPart && getFormFolder().isPartCreated(vp)) {
				PropertySearchBaseTab t = (PropertySearchBaseTab) ((TabViewPart) vp)
						.getTab();
				if (t != null) t.resetTab();
			}
		}
	}
	
	public FilterInType getFilter() {
		return filter;
	}

	public void setFilter(FilterInType filter) {
		this.filter = filter;
	}

	public IOfferBankSource getOfferBankSource() {
		return offerBankSource;
	}

	public void setOfferBankSource(IOfferBankSource offerBankSource) {
		this.offerBankSource = offerBankSource;
	}

	public List<OfferBankAgency> getAgencies() {
		return agencies;
	}

	public void setAgencies(List<OfferBankAgency> agencies) {
		this.agencies = agencies;
	}

	public boolean isReadOnly() {
		return false;
	}
}
