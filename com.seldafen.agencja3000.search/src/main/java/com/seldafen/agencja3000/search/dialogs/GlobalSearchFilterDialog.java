/*
 * Dialog for global search that edits one shared FilterInType through the form tabs of
 * MultipleEditDialog. Its title shows the filter's first offer type and its sale and rent flags. A
 * Clear button resets the filter but keeps those three values. OK first validates every tab, then
 * saves them, records the new-window checkbox and logs a usage statistic. Callers then read the
 * filter through getObject or getObjectPart and the checkbox choice through isInNewWindow.
 */
package com.seldafen.agencja3000.search.dialogs;

import com.seldafen.agencja3000.common.ui.dialogs.MultipleEditDialog;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.util.Iterator;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class GlobalSearchFilterDialog extends MultipleEditDialog {
	
	public static final String ID = "com.seldafen.agencja3000.search.globaldialog"; 
	
	/**
	 * Custom button id; buttonPressed sends it to clearPressed instead of the base dialog.
	 */
	private static final int CLEAR_ID  = 1028;
	
	@SuppressWarnings("unchecked")
	private FilterInType filter = null;
	
	/**
	 * Button sluzacy do wyboru czy otworzyc w aktywnym oknie czy w nowym.
	 */
	private Button newWindowButton = null;

	/**
	 * Flaga czy wyswietlic w oddzielnym oknie.
	 */
	private boolean inNewWindow;

	@SuppressWarnings("unchecked")
	public GlobalSearchFilterDialog(Shell parentShell, FilterInType filter) {
		super(parentShell);
		setLazy(false);
		this.filter = filter;
	}

	public void create() {
		super.create();
		
		getShell().setText("Wyszukiwanie globalne");
		
		// Runs after super.create so the shell exists, and is run again by clearPressed to refresh
		// the title.
		fillDialog();
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_property_title.png"));
	}

	@SuppressWarnings("unchecked")
	protected void fillDialog() {

		super.fillDialog();

		OfferTypeSelection s = new OfferTypeSelection();
		// Assumes the filter holds at least one offer type; with an empty list get(0) throws.
		s.setType(filter.getAllTypes().get(0));
		s.setSale(filter.isSale());
		s.setRent(filter.isRent());
				
		setTitle("Formularz globalnego wyszukiwania: " + s);
	}

	public String getID() {
		return ID;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
			case CLEAR_ID:
				clearPressed();
				break;

			default:
				super.buttonPressed(buttonId);
		}
	} 
	
	/*
	 * (non-Javadoc)
	 * @see com.seldafen.agencja3000.common.ui.dialogs.MultipleEditDialog#cancelPressed()
	 */
	@SuppressWarnings("unchecked")
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@SuppressWarnings("unchecked")
	protected void okPressed() {
		String msg = null;
		Iterator iter = getFormTabs().iterator();
		IEditorTab tab = null;
		
		// Stops at the first tab whose isValid returns a message: a warning is shown and nothing
		// is saved, and the dialog stays open.
		while (iter.hasNext()) {
			msg = null;

			tab = (IEditorTab) iter.next();

			if((msg = tab.isValid()) != null) {
				MessageDialog.openWarning(getShell(), "Błąd", msg);
				
				return;
			}
		}
		
		// save filters on all panels
		saveFormTabs();
		
		// pobierz zaznaczenie
		inNewWindow = getNewWindowButton().getSelection();
		
		// rejestrowanie statystyk uzycia ekranu wyszukiwarki
		registerUsageStats();
		
		super.okPressed();
	}
	

	/**
	 * Rejestrowanie statystyk uzycia ekranu wyszukiwarki
	 */
	private void registerUsageStats() {
		// A failure only prints a stack trace and never blocks the OK step.
		try {
			// wyszukiwarka globalna
			Platform5000UI.getDefault().getUsageStatsDAO().put("search_engine", "global");
		} catch(Exception e) {
			
			// trudno, nie zarejestrowano, ale nie ma problemu 
			e.printStackTrace();
		}
	}

	/**
	 * Wyczyszczenie parametrow filtra.
	 */
	@SuppressWarnings("unchecked")
	private void clearPressed() {
		
		// f and filter are the same object. With type X, sale true and rent false, these three
		// values are saved, everything is cleared, then only X, true and false are put back.
		FilterInType f = filter;
		
		OfferTypeSelection sel = new OfferTypeSelection(
							filter.getAllTypes().get(0),
							f.isSale(),
							f.isRent());
		
		filter.clear();
		
		f.addOfferType(sel.getType());
		f.setSale(sel.isSale());
		f.setRent(sel.isRent());
		
		fillDialog();
	}

	/**
	 * @return the inNewWindow
	 */
	public boolean isInNewWindow() {
		return inNewWindow;
	}
	
	@SuppressWarnings("unchecked")
	public Object getObject(Locale locale) {
		return getObjectPart(FilterInType.class, locale);
	}
	
	@SuppressWarnings("unchecked")
	public Object getObjectPart(Class clazz, Locale locale) {
		// Matches FilterInType and any superclass or interface of it; any other class gets null.
		if(FilterInType.class.isAssignableFrom(clazz)) {
			return filter;
		}
		else {
			return null;
		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		
		((GridLayout) parent.getLayout()).numColumns++;
		
		newWindowButton = new Button(parent, SWT.CHECK);
		newWindowButton.setText("otwórz w nowym oknie");
		
		// "wyczysc all" button
		Button b = createButton(parent, CLEAR_ID, "Wyczyść", true);
		b.setToolTipText("Wyczyść filtr");
		
		// Runs last, so the bar holds the checkbox, then Clear, then the standard buttons.
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * @return the newWindowButton
	 */
	public Button getNewWindowButton() {
		return newWindowButton;
	}

}
