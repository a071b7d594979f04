/*
 * Previews properties for export. A combo of export accounts sits above the property list, and
 * choosing an account stores it and reloads the list. A colour provider greys out properties that
 * would not be sent to the selected account. Reloads run on a background thread and are started by
 * the combo and by insert, update and delete notifications from the property DAO. A newer reload
 * supersedes an older one. The open action is created in fillToolbar and follows the list
 * selection, and a double-click runs the export-settings command. dispose unregisters the DAO
 * listener and stops any running reload.
 */
package com.seldafen.agencja3000.core.pro.views;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.ISelectedOffersProvider;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.core.pro.actions.ExportSettingsHandler;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class ExportPropertiesPreviewView extends ListViewPart implements ISelectedOffersProvider {

	public static final String ID = "com.seldafen.agencja3000.export.preview.view";
	private Combo accountSelectionCombo;
	/**
	 * Index i here matches combo item i, because items are added in array order. The selection
	 * listener relies on this mapping.
	 */
	private ExportAccount[] accounts;
	/**
	 * This stays null until the user picks an account, and while it is null only the property's
	 * own flags can grey a row.
	 */
	private ExportAccount selectedAccount;
	private PropertyOpenAction propertyOpenAction;
	private PlatformEventListener platformEventListener;
	/**
	 * The field is volatile because the UI thread writes it while worker threads read it to detect
	 * that they have been superseded.
	 */
	private volatile Thread refreshThread;
	
	/*
	 * (non-Javadoc)
	 * @see com.seldafen.agencja3000.common.ui.views.ListViewPart#createFormControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createFormControls(Composite body) {
		body.setLayout(GridLayoutFactory.fillDefaults().margins(7,7).spacing(7,7).create());
		
		Composite client = getToolkit().createComposite(body);
		client.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			
		getToolkit().createLabel(client, "Wybierz konto:");
		accountSelectionCombo = getToolkit().createCombo(client, SWT.DROP_DOWN|SWT.READ_ONLY|SWT.SIMPLE);

		try {
			// If loading the accounts throws, the error is only printed, accounts stays null and
			// the combo stays empty.
			accounts = Platform5000UI.getDefault().getAgencyAdminManager().getExportAccounts();
			for (int i = 0; i < accounts.length; i++) {
				// Each label is the type name, then the destination in parentheses, then the
				// login, then a marker when the account is inactive. For example, type T,
				// destination D, login L, inactive gives "T (D), L, nieaktywne".
				StringBuffer destination = new StringBuffer();
				destination.append(accounts[i].getDestinationTypeName());
				if (!"".equals(accounts[i].getDestination())){
					destination.append(" (");
					destination.append(accounts[i].getDestination());
					destination.append(")");					
				}
				destination.append(", ");
				destination.append(accounts[i].getLogin());
				if (!accounts[i].isActive()) {
					destination.append(", nieaktywne");
				}
				accountSelectionCombo.add(destination.toString());
			}
		} catch (PlatformException e) {
			e.printStackTrace();
		}
		
		accountSelectionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An index of -1 means nothing is selected, so no account is stored and no reload
				// is started.
				if (accountSelectionCombo.getSelectionIndex() > -1) {
					selectedAccount = accounts[accountSelectionCombo.getSelectionIndex()];
					refresh(false);					
				}
			}});
		
		super.createFormControls(body);
		
		final Color gray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
		getViewer().setColorProvider(new IColorProvider() {

			@Override
			public Color getBackground(Object element) {
				return null;
			}
			
			@Override
			public Color getForeground(Object element) {
				if (element instanceof Property) {
					Property p = (Property) element;
					
					// Deleted, archived or not-for-internet properties are grey whatever account
					// is chosen. The later checks apply only when an account is selected.
					if (p.isDeleted() || p.isArchived() || !p.isSendToInternet()) {
						return gray;
					}
					
					if (selectedAccount != null) {
						// A department id of 0, either missing or unset, means the account is not
						// tied to a department, so the department check is skipped.
						int accountDepartmentId = selectedAccount.getDepartment() != null ? selectedAccount.getDepartment().getId() : 0; 
						
						if (accountDepartmentId > 0) {
							AgencyDepartment propertyDepartment = p.getAgencyDepartment();
							// With account department 5, a property in department 3 or in no
							// department is greyed.
							if (propertyDepartment == null || propertyDepartment.getId() != accountDepartmentId) {
								return gray;
							}
						}
						
						// The per-property export settings are fetched from the DAO each time an
						// element is coloured.
						PropertyExportSettings exportSettings = Platform5000UI.getDefault().getPropertyDAO().getById(PropertyExportSettings.class, p.getId());
						if (exportSettings != null) {
							Boolean send = exportSettings.getExportAccountSettings(getSelectedAccount().getId());
							// An explicit per-account flag decides the colour: false gives grey
							// and true gives the default colour. With no settings or no flag, the
							// property keeps the default colour.
							if (send != null) {
								return send ? null : gray;
							}
						}
					}

				}
				return null;
			}
		});
		
		// Every insert, update or delete reported by the property DAO reloads the whole list
		// through RefreshListHandler, whatever object or id is passed.
		platformEventListener = new PlatformEventListener() {
			public void onInsert(Object object) {
				RefreshListHandler.refresh(ExportPropertiesPreviewView.this);
			}
			public void onUpdate(Object object) {
				RefreshListHandler.refresh(ExportPropertiesPreviewView.this);
			}
			public void onDelete(int id) {
				RefreshListHandler.refresh(ExportPropertiesPreviewView.this);
			}
		};
		Platform5000UI.getDefault().getPropertyDAO().addPlatformEventListener(platformEventListener);

		getViewer().getTable().addListener(SWT.MouseDoubleClick, new Listener() {
			@Override
			public void handleEvent(Event event) {
				IHandlerService service = PlatformUI
						.getWorkbench().getService(IHandlerService.class);
				try {
					// A command failure is only printed, and the double-click has no other effect.
					service.executeCommand(ExportSettingsHandler.ID, event);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection.getFirstElement() instanceof Property) {
						// A selection whose first element is not a Property leaves the action
						// pointing at its previous property.
						propertyOpenAction.setProperty((Property)selection.getFirstElement());
					}
				}
			}
		});
	}

	@Override
	public void dispose() {
		// The listener is removed so that DAO notifications no longer refresh a disposed view.
		Platform5000UI.getDefault().getPropertyDAO().removePlatformEventListener(platformEventListener);
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		// Clearing the field makes a reload thread that finishes later see itself superseded and
		// drop its result.
		refreshThread = null;
		super.dispose();
	}

	@Override
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);
		// The action is created here, so it must exist before the selection listener or
		// fillContextMenu uses it.
		propertyOpenAction = new PropertyOpenAction();
		manager.appendToGroup("basic", propertyOpenAction);
		registerAction(propertyOpenAction);
	}
	
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
		manager.appendToGroup("basic", propertyOpenAction);
	}
	
	@Override
	public void refresh(final boolean force, final boolean interactive) {
		
		// A running refresh is interrupted so that only the latest one fills the list.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		
		// interrupt() alone does not guarantee the DAO call stops. The identity check below is
		// what keeps an older thread's result from reaching the list.
		refreshThread = new Thread("exportPropertiesPreviewListRefresh") {
			public void run() {
				startListRefresh(interactive);
				List<Property> list = Platform5000UI.getDefault().getPropertyDAO().getHeaders(true);
				// If a newer refresh replaced the field, or dispose cleared it, this thread
				// returns without touching the list.
				if (refreshThread != this) {
					return;
				}
				// The part name is passed for both text arguments.
				finishListRefresh(list, getPartName(), getPartName(), interactive);
			}
		};
		refreshThread.start();
	}

	@Override
	public List<Offer> getSelectedOffers() {
		return getSelected();
	}
	
	public ExportAccount getSelectedAccount() {
		return selectedAccount;
	}
}
