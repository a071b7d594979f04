/*
 * Lets the user either add the property as a new offer or reuse one of the similar existing
 * properties, which are supplied by the wizard's getSimilar each time the page is shown. A radio
 * pair and a single-column table drive dialogChanged. That method derives createNew, selectOther
 * and page completeness from the widgets. Selecting a row in the table switches the radios to the
 * reuse option before validation runs. When the similar list is null or empty, the reuse option is
 * disabled.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class NewPropertyFindOthers extends WizardPage implements Listener {
	
	private NewPropertyWizard propertyWizard;
	
	private Button createNewBtn;
	
	private Button selectOtherBtn;
	
	/**
	 * Set only by dialogChanged: createNew follows the create-new radio, and selectOther holds the
	 * first selected table row.
	 */
	private boolean createNew = false;
	
	private Property selectOther = null; 
	
	private MTableViewer otherList; 

	/**
	 * Create the wizard.
	 */
	public NewPropertyFindOthers(NewPropertyWizard propertyWizard) {
		super("findOthers"); //$NON-NLS-1$
		setTitle("Dodaj ofertę"); //$NON-NLS-1$
		setDescription("Wybierz już istniejącą ofertę"); //$NON-NLS-1$
		setPageComplete(false);
		this.propertyWizard = propertyWizard;
	}

	/**
	 * With create-new chosen the page is always complete, but selectOther is not cleared, so a
	 * property picked earlier stays readable. Callers should check isCreateNew first. With reuse
	 * chosen, the page is complete only when a row is selected. If neither radio is selected, the
	 * page is incomplete.
	 */
	private void dialogChanged() {
		if (createNewBtn.getSelection()) {
			setCreateNew(true);
			setPageComplete(true);
		} else if (selectOtherBtn.getSelection()) {
			setSelectOther(null);
			if (!otherList.getSelection().isEmpty())
				setSelectOther((Property)((IStructuredSelection)otherList.getSelection()).getFirstElement());
			setCreateNew(false);
			setPageComplete(getSelectOther()!=null);
		} else {
			setPageComplete(false);
		}
	}
	/**
	 * Handles events by re-validating the page.
	 */
	public void handleEvent(Event event) {
		dialogChanged();
	}
	
	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));
		createNewBtn = new Button(client, SWT.RADIO);
		createNewBtn.setText("Dodaj jako nową ofertę"); //$NON-NLS-1$
		createNewBtn.setSelection(true);
		Label label = new Label(client, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectOtherBtn = new Button(client, SWT.RADIO);
		selectOtherBtn.setText("Użyj istniejącej oferty"); //$NON-NLS-1$
		otherList = new MTableViewer(client, SWT.BORDER);
		otherList.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The table starts with an empty array as input; setVisible later replaces it with the
		// wizard's similar properties.
		otherList.setInput(new Object[0]);
		otherList.bindColumn(new ObjectDataBinding<Property>("Oferta", SWT.NONE) { //$NON-NLS-1$
			@Override
			public Object getValue(Property item) {
				// Row text is the secondary id, a dot, then the property text. For example,
				// secondary id 17 gives "17. " followed by toString(). A null id prints as "null.
				// ".
				return item.getSecondaryId()+". "+item.toString(); //$NON-NLS-1$
			}
		});
		// This listener is registered before the validating one below, so the radios are already
		// switched when dialogChanged reads them. Programmatic radio changes do not fire the radio
		// listeners.
		otherList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				createNewBtn.setSelection(false);
				selectOtherBtn.setSelection(true);
			}
		});
		SelectionAdapter radioListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}
		};
		selectOtherBtn.addSelectionListener(radioListener);
		createNewBtn.addSelectionListener(radioListener);
		otherList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				dialogChanged();
			}
		});
		otherList.getTable().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table){
					Table t = (Table) e.widget;
					// The single column is resized to the table's client width on each resize, so
					// it always fills the table.
					t.getColumn(0).setWidth(t.getClientArea().width);
				}
			}
		});
		
		setControl(client);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The list is re-fetched every time the page is shown. This relies on the wizard
			// passed to the constructor being non-null.
			setOtherList(getPropertyWizard().getSimilar());
			dialogChanged();
		}
	}
	
	public boolean isCreateNew() {
		return createNew;
	}

	public void setCreateNew(boolean createNew) {
		this.createNew = createNew;
	}

	public Property getSelectOther() {
		return selectOther;
	}

	public void setSelectOther(Property selectOther) {
		this.selectOther = selectOther;
	}
	public void setOtherList(List<Property> other) {
		otherList.setInput(other);
		// On a null or empty list, the reuse radio is disabled and create-new is selected. SWT
		// does not deselect the other radio programmatically, but dialogChanged checks create-new
		// first, so create-new wins.
		if (other==null||other.size()==0){
			selectOtherBtn.setEnabled(false);
			createNewBtn.setSelection(true);
		} else
			selectOtherBtn.setEnabled(true);
	}
	public NewPropertyWizard getPropertyWizard() {
		return propertyWizard;
	}
}
