/*
 * Edits a search Filter through tabbed form parts and can store it as a named user filter, start a
 * new request from it, or clear it. The dialog works on the Filter object given to the
 * constructor: updateFilter saves the form tabs before OK, Save, Save As and Poszukujący use it,
 * and clearPressed empties it in place after a snapshot that cancelPressed puts back. userFilter
 * and view should be set before create, since they decide which buttons are built. Saving needs a
 * connection and the Professional edition.
 */
package com.seldafen.agencja3000.core.standard.dialogs;

import com.seldafen.agencja3000.common.ui.dialogs.MultipleEditDialog;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.common.ui.wizards.NewRequestWizard;
import com.seldafen.agencja3000.core.standard.views.tabs.FilterEditPart;
import com.seldafen.agencja3000.core.standard.views.tabs.FilterMainEditPart;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.TabViewPart;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class FilterEditDialog extends MultipleEditDialog {

	public static final String ID = "com.seldafen.agencja3000.filter.edit";

	private final Log log = LogFactory.getLog(getClass());

	// ten filter zostanie zwrócony do obiektu
	private Filter filter;

	// ten filtr jest używany to zapisywania / zmiany / usuwania
	private UserFilter userFilter;

	/**
	 * Snapshot taken on the first Clear; Cancel restores it and resets this to null.
	 */
	private List<Criteria> previousCriteria;

	// widok, z którego wywołano to okno
	private ListViewPart view;

	// identyfikator widoku, z którego wywołano to okno
	private String viewID;

	/**
	 * Button ids offset from JFace's client base so they do not clash with OK and Cancel.
	 */
	private static final int SAVE_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int SAVE_AS_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int CLEAR_ID = IDialogConstants.CLIENT_ID + 4;
	private static final int REQUEST_ID = IDialogConstants.CLIENT_ID + 5;

	/**
	 * lazy stays true only when every criterion name is in FilterMainEditPart.BASIC_FIELDS, so a
	 * filter without criteria is lazy too; the first name outside the list ends the scan with lazy
	 * false. The filter must not be null, since its criteria are read here.
	 */
	public FilterEditDialog(Shell shell, Filter filter) {
		super(shell);
		this.filter = filter;

		// określenie, czy wykorzystać tryb lazy

		boolean lazy = true;
		for(Criteria c : filter.getCriteria()) {
			int idx = -1;
			for(int j = 0; j < FilterMainEditPart.BASIC_FIELDS.length; j++) {
				if(FilterMainEditPart.BASIC_FIELDS[j].equals(c.getName())) {
					idx = j;
					break;
				}
			}

			if(idx < 0) {
				// jak nie zawiera to nie jest to lazy filter
				lazy = false;
				break;
			}
		}
		setLazy(lazy);
	}

	public String getID() {
		return ID;
	}

	public Object getObject(Locale locale) {
		return filter;
	}

	/**
	 * Returns the filter only when the requested class is OfferFilter or a subtype of it,
	 * otherwise null.
	 */
	public Object getObjectPart(Class clazz, Locale locale) {
		if(OfferFilter.class.isAssignableFrom(clazz)) {
			return filter;
		}
		return null;
	}

	protected Point getInitialSize() {
		return new Point(800, 600);
	}

	@Override
	public void create() {
		super.create();

		getShell().setText("Formularz wyszukiwania");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_property_title.png"));
		fillDialog();
	}

	@Override
	protected void fillDialog() {
		// Runs after super.create so the buttons exist; getButton still gives null for Save when
		// it was never built (offline, or no user filter at creation), hence the checks. The last
		// call reapplies the dirty state so tab titles get their markers.
		super.fillDialog();

		Button save = getButton(SAVE_ID);

		if(getUserFilter() != null) {
			setTitle("Filtr użytkownika: " + getUserFilter().getName());
			if(save != null) {
				save.setEnabled(true);
			}
		} else {
			setTitle("Formularz wyszukiwania");
			if(save != null) {
				save.setEnabled(false);
			}
		}
		setDirty(isDirty());
	}

	private void updateFilter() {
		saveFormTabs();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		case SAVE_ID:
			savePressed();
			break;
		case SAVE_AS_ID:
			saveAsPressed();
			break;
		case CLEAR_ID:
			clearPressed();
			break;
		case REQUEST_ID:
			createRequestFromFilter();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	/**
	 * previousCriteria is set only by clearPressed, so Cancel undoes a clear by refilling the same
	 * filter object; without a clear nothing is restored.
	 */
	@Override
	protected void cancelPressed() {
		// aby filtr był taki jak przed otwarciem tego okna
		if((filter != null) && (previousCriteria != null)) {
			filter.clear();
			for(Criteria c : previousCriteria) {
				filter.set(c);
			}
			previousCriteria = null;
		}

		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		// Tabs are checked in order; the first non-empty message is shown and the dialog stays
		// open. Null or empty means valid.
		for(IEditorTab tab : getFormTabs()) {
			String validResult = tab.isValid();
			if((validResult != null) && !"".equals(validResult)) {
				MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", validResult);
				return;
			}
		}

		updateFilter();

		log.debug("Zastosowany filtr: " + getFilter());

		registerUsageStats();

		super.okPressed();
	}

	/**
	 * The entry is tagged with the calling view's class name; with no view set the exception is
	 * caught and printed like any other.
	 */
	private void registerUsageStats() {
		try {
			Platform5000UI.getDefault().getUsageStatsDAO().put("search_engine", "simple:" + view.getClass().getName());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A user filter that is absent or has id 0 was never stored, so Save falls back to Save As.
	 * Otherwise the user filter's contents are replaced by the current filter and stored, and the
	 * id returned by put is kept. The dialog stays open after Save.
	 */
	private void savePressed() {
		// check if offline
		if(Platform5000UI.getDefault().isOffline()) {
			return;
		}

		if(!Platform5000UI.getDefault().isProInstalled()) {
			MessageDialog.openWarning(getShell(), "Błąd", "Zapisywanie filtrów dostępne jest jedynie w wersji \"Agencja3000 Professional\".");
			return;
		}

		if((getUserFilter() == null) || (getUserFilter().getId() == 0)) {
			saveAsPressed();
			return;
		}

		updateFilter();

		getUserFilter().clear();
		getUserFilter().addFrom(getFilter());

		try {
			int i = Platform5000UI.getDefault().getFilterDAO().put(getUserFilter());
			getUserFilter().setId(i);
		} catch(PlatformDataException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Błąd", "Nie udało się zapisać filtru.");
		}
	}

	private void saveAsPressed() {
		// check if offline
		if(Platform5000UI.getDefault().isOffline()) {
			return;
		}

		if(!Platform5000UI.getDefault().isProInstalled()) {
			MessageDialog.openWarning(getShell(), "Błąd", "Zapisywanie filtrów dostępne jest jedynie w wersji \"Agencja3000 Professional\".");
			return;
		}

		InputDialog d = new InputDialog(getParentShell(), "Podaj nazwę filtru, do zapisania", "Podaj nazwę filtru, do zapisania", getUserFilter() == null ? "" : getUserFilter()
				.getName(), new IInputValidator() {
			private List<UserFilter> others;

			// Runs on each edit. A trimmed name shorter than three characters fails, so " ab " is
			// rejected. Stored filters are loaded once and cached; a load error leaves the cache
			// null, skips the duplicate check and retries on the next edit. Duplicates match the
			// exact untrimmed name.
			public String isValid(String newText) {
				if(newText.trim().length() < 3) {
					return "Musisz podać nazwę!";
				} else {
					if(others == null) {
						try {
							others = Platform5000UI.getDefault().getFilterDAO().getUserFilters();
						} catch(PlatformDataException e) {
						}
					}

					if(others != null) {
						for(UserFilter f : others) {
							if(f.getName().equals(newText)) {
								return "Filtr o tej nazwie już istnieje!";
							}
						}
					}
				}
				return null;
			}
		});

		// The new user filter belongs to viewID and starts at id 0; the old one is kept so a
		// failed put can restore it. After a successful put, okPressed validates, applies and
		// closes.
		if(d.open() == InputDialog.OK) {
			UserFilter oldUserFilter = getUserFilter();
			setUserFilter(new UserFilter(viewID));
			getUserFilter().setId(0);
			getUserFilter().setName(d.getValue());

			updateFilter();

			getUserFilter().addFrom(getFilter());

			try {
				int i = Platform5000UI.getDefault().getFilterDAO().put(getUserFilter());
				getUserFilter().setId(i);

				okPressed();
			} catch(PlatformDataException e) {
				e.printStackTrace();
				setUserFilter(oldUserFilter);
				MessageDialog.openError(getShell(), "Błąd", "Nie udało się zapisać filtru.");
			}
		}
	}

	/**
	 * Czysci pola formularza
	 */
	protected void clearPressed() {
		// Only the first clear takes a snapshot, so after several clears Cancel still brings back
		// the criteria the dialog opened with.
		if((previousCriteria == null) && (filter.getCriteria() != null)) {
			previousCriteria = new ArrayList<Criteria>();
			previousCriteria.addAll(filter.getCriteria());
		}

		if(filter instanceof FilterInType) {
			( (FilterInType) filter ).clear(true);
		} else {
			filter.clear();
		}

		// Drops the user filter so Save gets disabled; viewID stays because setUserFilter ignores
		// null.
		setUserFilter(null);

		try {
			// fillDialog touches widgets, so syncExec runs it on the UI thread while a busy cursor
			// shows; failures are only printed.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							fillDialog();
						}
					});
				}
			});
		} catch(InvocationTargetException e) {
			e.printStackTrace();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Offline only Wyczyść and the standard buttons appear; Poszukujący needs a property list
		// view and Zapisz an existing user filter. All custom buttons precede OK and Cancel.
		Button b = null;

		if(!Platform5000UI.getDefault().isOffline()) {
			if(isOfferFilterDialog()) {
				b = createButton(parent, REQUEST_ID, "Poszukujący", false);
				b.setToolTipText("Utwórz nowego poszukującego na podstawie aktualnego filtru");
			}
			if(getUserFilter() != null) {
				b = createButton(parent, SAVE_ID, "Zapisz", true);
				b.setToolTipText("Zapisz filtr");
			}
			b = createButton(parent, SAVE_AS_ID, "Zapisz jako...", true);
			b.setToolTipText("Zapisz filtr pod nową nazwą");
		}

		b = createButton(parent, CLEAR_ID, "Wyczyść", true);
		b.setToolTipText("Wyczyść filtr");

		super.createButtonsForButtonBar(parent);
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(OfferFilter filter) {
		this.filter = filter;
		if(filter != null && filter instanceof UserFilter) {
			viewID = ( (UserFilter) filter ).getView();
		}
	}

	/**
	 * @return the userFilter
	 */
	public UserFilter getUserFilter() {
		return userFilter;
	}

	/**
	 * @param userFilter
	 *            the userFilter to set
	 */
	public void setUserFilter(UserFilter userFilter) {
		// A null argument leaves viewID unchanged.
		this.userFilter = userFilter;
		if(userFilter != null) {
			viewID = userFilter.getView();
		}
	}

	/**
	 * @return the viewID
	 */
	public String getViewID() {
		return viewID;
	}

	/**
	 * @param viewID
	 *            the viewID to set
	 */
	public void setViewID(String viewID) {
		this.viewID = viewID;
	}

	@Override
	public void setDirty(boolean dirty) {
		// Each FilterEditPart tab with at least one filled field gets " *" appended, others lose
		// it; the contains check keeps it to one marker, so Main becomes Main * however often this
		// runs.
		super.setDirty(dirty);

		for(CTabItem c : getFormFolder().getItems()) {
			IViewPart part = getFormFolder().getPart(c);
			if((part != null) && (part instanceof TabViewPart)) {
				TabViewPart p = (TabViewPart) part;
				if(p.getTab() instanceof FilterEditPart) {
					FilterEditPart fp = (FilterEditPart) p.getTab();
					if(fp.getFillFieldCount() > 0) {
						if(!c.getText().contains("*"))
							c.setText(c.getText() + " *");
					} else {
						c.setText(c.getText().replace(" *", ""));
					}
				}
			}
		}
	}

	/**
	 * Tworzy nowego poszukujacego, oraz wypelnia wstepnie jego filtr
	 * aktualnym filtrem ofert.
	 */
	private void createRequestFromFilter() {
		// check if offline
		if(Platform5000UI.getDefault().isOffline()) {
			return;
		}

		if(isOfferFilterDialog()) {
			log.debug("Tworzenie nowego poszukującego na podstawie filtru dla ofert!");

			// The tabs are saved first; the wizard receives the filter only when it is an
			// OfferFilter. This dialog is cancelled, and so closed, before the wizard opens.
			updateFilter();
			try {
				NewRequestWizard wizard = new NewRequestWizard();
				if(getFilter() instanceof OfferFilter) {
					wizard.setAutoOfferFilter((OfferFilter) getFilter());
				}
				WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
				cancelPressed();
				dialog.open();
			} catch(PlatformDataException e) {
				e.printStackTrace();
			}
		} else {
			log.warn("Próba utworzenia poszukującego na podstawie filtru dla poszukujących!");
		}
	}

	/**
	 * True only when the calling view is a PropertyListView; no view counts as false.
	 */
	private Boolean isOfferFilterDialog() {
		if(view == null) {
			return false;
		} else {
			if(view instanceof PropertyListView) {
				return true;
			} else
				return false;
		}
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public void setView(ListViewPart view) {
		this.view = view;
	}

	/**
	 * @return the view
	 */
	public ListViewPart getView() {
		return view;
	}

	public boolean isReadOnly() {
		return false;
	}

}
