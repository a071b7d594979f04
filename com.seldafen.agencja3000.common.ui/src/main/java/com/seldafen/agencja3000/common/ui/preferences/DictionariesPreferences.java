/*
 * Preference page that lets the user browse named dictionaries and add, edit or remove their
 * values. createContents loads dictionaries for the ids from getDictionaries, puts their names,
 * sorted case-insensitively, into a read-only combo, and shows the chosen dictionary's values in a
 * two-column table. Picking a combo entry sets currentDictionary and selecting a table row sets
 * currentDictionaryValue. These two fields, together with the permission flags read in init,
 * decide which buttons and popup items are enabled. Each change goes straight through the
 * DictionaryManager and is followed by refresh, which reloads the table from the service.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.DictionaryManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.dialogs.DictionaryValueEditDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IDictionaryPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DictionariesPreferences extends PreferencePage implements
		IWorkbenchPreferencePage, IDictionaryPreferences {

	protected final Log log = LogFactory.getLog(getClass());
	/**
	 * Dictionary whose values the table shows; null when no valid dictionary is chosen, which
	 * disables adding.
	 */
	private Dictionary currentDictionary;
	/**
	 * Selected non-canonical value; canonical rows and an empty selection leave it null, so edit
	 * and remove stay disabled for them.
	 */
	private DictionaryValue currentDictionaryValue;
	/**
	 * Dictionaries keyed by name, the same text the combo shows, used to map a combo choice back
	 * to its Dictionary; with duplicate names the last one loaded wins.
	 */
	private Map<String, Dictionary> allDictionaries = new HashMap<String, Dictionary>();
	/**
	 * Dictionaries in load order; only used to collect the names for sorting.
	 */
	private List<Dictionary> dictionaries = new ArrayList<Dictionary>();
	/**
	 * Ids returned by getDictionaries, filled in createContents.
	 */
	private int[] allDictionariesIds;
	private Button addBtn;
	private Button editBtn;
	private Button removeBtn;

	private DictionaryManager dictionaryService = Platform5000UI.getDefault()
			.getDictionaryManagerService();
	private MTableViewer valueList;
	private MenuItem editMenuItem;
	private MenuItem removeMenuItem;
	private Menu tablePopup;
	private MenuItem addMenuItem;

	private Combo dictionariesCombo;
	/**
	 * Permission flags read once in init, which the workbench calls before createContents; they
	 * cap what setCurrentDictionary and setCurrentDictionaryValue may enable.
	 */
	private boolean canAdd;
	private boolean canModify;
	private boolean canDelete;
	
	public Dictionary getCurrentDictionary() {
		return currentDictionary;
	}

	/**
	 * Besides storing the dictionary, this syncs the add controls and combo text and reloads the
	 * table. The first block runs only once the toolbar and popup exist; a null dictionary
	 * disables adding regardless of canAdd.
	 */
	public void setCurrentDictionary(Dictionary currentDictionary) {
		this.currentDictionary = currentDictionary;
		if (addBtn != null && addMenuItem != null) {
			if (currentDictionary == null) {
				addBtn.setEnabled(false);
				addMenuItem.setEnabled(false);
			} else {
				addBtn.setEnabled(canAdd);
				addMenuItem.setEnabled(canAdd);
				dictionariesCombo.setText(currentDictionary.getName());
			}
			refresh();
		}
		/**
		 * Jezeli lista slownikow jest pusta, dodaj do niej biezacy slownik
		 * i wybierz go
		 */
		if (currentDictionary != null
				&& dictionariesCombo.getSelectionIndex() == -1
				&& dictionariesCombo.getItemCount() == 0) {
			// This path is reached when getDictionaries supplied no ids, so a dictionary given by
			// a caller still appears and is selected in the combo.
			dictionariesCombo.add(currentDictionary.getName());
			dictionariesCombo.setText(currentDictionary.getName());
			refresh();
		}
	}

	/**
	 * Lays the widgets out in a two-column grid: label and combo on the first row, then the table
	 * and the toolbar each spanning both columns. The toolbar and popup are built before
	 * setCurrentDictionary(firstDict) because setCurrentDictionary only touches the add controls
	 * when they exist, and setCurrentDictionaryValue uses them without a null check.
	 */
	@Override
	protected Control createContents(Composite parent) {

		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Wygeneruj liste dostepnych slownikow
		Label dicLabel = new Label(client, SWT.NONE);
		dicLabel.setText("Słownik: ");
		dictionariesCombo = new Combo(client, SWT.READ_ONLY);

		valueList = new MTableViewer(client, SWT.BORDER);

		/**
		 * Wypelnij okno obiektami slownika
		 */
		allDictionaries = new HashMap<String, Dictionary>();
		dictionaries = new ArrayList<Dictionary>();

		// As defined in this class getDictionaries returns no ids, so the loop and the sorting
		// block are skipped and firstDict stays null.
		allDictionariesIds = getDictionaries();
		Dictionary dict = null;
		Dictionary firstDict = null;
		
		// Each id is resolved through the service; the dictionary's name becomes both the map key
		// and the combo label.
		for (int i = 0; i < allDictionariesIds.length; i++) {
			dict = dictionaryService.getDictionary(allDictionariesIds[i]);
			allDictionaries.put(dict.getName(), dict);
			dictionaries.add(dict);
		}

		if (dictionaries.size() > 0) {
			// Posortuj
			String[] dictionaryTitle = new String[dictionaries.size()];
			int titleCount = dictionaryTitle.length;
			for (int i = 0; i < titleCount; i++)
				dictionaryTitle[i] = dictionaries.get(i).getName();

			// Example: names "beta", "Alfa", "gamma" sort to Alfa, beta, gamma, so Alfa is shown
			// and becomes the first current dictionary.
			Arrays.sort(dictionaryTitle, String.CASE_INSENSITIVE_ORDER);

			int itemCount = dictionaryTitle.length;
			for (int i = 0; i < itemCount; i++) {
				dictionariesCombo.add(dictionaryTitle[i]);
			}

			dictionariesCombo.setText(dictionaryTitle[0]);
			
			/**
			 * Ustaw bieżący słownik na pierwszy z posortowanej listy
			 */
			firstDict = allDictionaries.get(dictionaryTitle[0]);
		}
		dictionariesCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Runs when the user picks a combo entry. The text is looked up in allDictionaries, and a
		// name missing from the map, such as one added by setCurrentDictionary's fallback, clears
		// the current dictionary. On a load error the table is emptied and the current dictionary
		// cleared before the error is shown.
		dictionariesCombo.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (allDictionaries
						.containsKey(dictionariesCombo.getText())) {

					// pobierz liste wartosci
					try {
						Dictionary dict = allDictionaries.get(dictionariesCombo.getText());
						List<DictionaryValue> dictValues = dictionaryService.getDictionaryValues(dict);
						valueList.setInput(dictValues);

						// setCurrentDictionary also calls refresh, so the values are fetched here
						// and once more there.
						setCurrentDictionary(dict);
					} catch (PlatformDataException e) {
						setCurrentDictionary(null);
						valueList.setInput(new ArrayList<DictionaryValue>());
						MessageDialog.openError(getShell(), "Błąd",
								"Błąd pobierania wartości ze słownika: " + e.getMessage());
					}
				} else {
					setCurrentDictionary(null);
				}
			}
		});

		/**
		 * Definicja listy wartosci slownika
		 */
		valueList
				.bindColumn(new ObjectDataBinding<DictionaryValue>("Wartość", SWT.NONE) {

					public Object getValue(DictionaryValue item) {
						return item.getValue();
					}
				});

		valueList.bindColumn(new ObjectDataBinding<DictionaryValue>(
				"Wartość kanoniczna", 32) {

			public Object getValue(DictionaryValue item) {
				// Canonical values show an empty second cell; other values show the canonical
				// value they map to.
				return item.isCanonical() ? "" : item.getCanonicalValue();
			}
		});

		// Ustawienia gridu
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.heightHint = 150;
		valueList.getTable().setLayoutData(gd);

		// Listener, aby szerokosci kolumn dynamicznie sie ustawialy
		valueList.getTable().addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table t = (Table) e.widget;
					// Column 1 gets half the client width by integer division and column 0 the
					// remainder, so together they fill the width; a width of 401 gives 200 to
					// column 1 and 201 to column 0.
					t.getColumn(1).setWidth(t.getClientArea().width / 2);
					t.getColumn(0).setWidth(
							t.getClientArea().width - t.getColumn(1).getWidth());
				}
			}

		});

		// Only the first selected element counts. A canonical value is treated like no selection,
		// so edit and remove are disabled for it.
		valueList.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event
							.getSelection();
					if (selection.getFirstElement() instanceof DictionaryValue) {
						DictionaryValue value = (DictionaryValue) selection
								.getFirstElement();
						if (value.isCanonical()) {
							setCurrentDictionaryValue(null);
						} else { 
							setCurrentDictionaryValue(value);
						}
					} else {
						setCurrentDictionaryValue(null);
					}
				}
			}
		});

		// Double-click calls performEdit directly, without going through the edit button's enabled
		// state, which is why performEdit checks canModify itself.
		valueList.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				performEdit();
			}
		});

		createPopupMenu();
		createToolbar(client);

		if (firstDict != null) {
			setCurrentDictionary(firstDict);
		}		
		
		refresh();
		return parent;
	}

	/**
	 * All three buttons start disabled; setCurrentDictionary enables add, and
	 * setCurrentDictionaryValue enables edit and remove.
	 */
	private void createToolbar(Composite client) {
		Composite toolbar = new Composite(client, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		toolbar.setLayoutData(gd);
		toolbar.setLayout(new RowLayout(SWT.HORIZONTAL));

		addBtn = new Button(toolbar, SWT.NONE);
		addBtn.setText("&Dodaj");
		addBtn.setEnabled(false);
		addBtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				performAdd();
			}
		});

		editBtn = new Button(toolbar, SWT.NONE);
		editBtn.setText("&Edytuj");
		editBtn.setEnabled(false);
		editBtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				performEdit();
			}
		});

		removeBtn = new Button(toolbar, SWT.NONE);
		removeBtn.setText("&Usuń");
		removeBtn.setEnabled(false);
		removeBtn.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				performRemove();
			}
		});
	}

	/**
	 * Popup items call the same perform methods as the toolbar buttons, and the same setters keep
	 * their enabled state in step.
	 */
	private void createPopupMenu() {
		tablePopup = new Menu(valueList.getTable());
		valueList.getTable().setMenu(tablePopup);

		addMenuItem = new MenuItem(tablePopup, SWT.NONE);
		addMenuItem.setText("&Dodaj");
		addMenuItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				performAdd();
			}
		});

		editMenuItem = new MenuItem(tablePopup, SWT.NONE);
		editMenuItem.setText("&Edytuj");
		editMenuItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				performEdit();
			}
		});

		removeMenuItem = new MenuItem(tablePopup, SWT.NONE);
		removeMenuItem.setText("&Usuń");
		removeMenuItem.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				performRemove();
			}
		});

	}

	/**
	 * Supplies the ids of the dictionaries the page lists; here it returns none.
	 */
	public int[] getDictionaries() {
		return new int[0];
	}

	/**
	 * Default and Apply are hidden; edits take effect through the service as they are made, not
	 * when OK is pressed.
	 */
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
		setTitle("Ustawienia słowników");
		setDescription("Edycja słowników dostępnych w programie.");
		canAdd = Platform5000UI.can(ActivityList.DICTIONARY_ADD, null);
		canModify = Platform5000UI.can(ActivityList.DICTIONARY_MODIFY, null);
		canDelete = Platform5000UI.can(ActivityList.DICTIONARY_DELETE, null);		
	}	

	/**
	 * A loading error is shown to the user, and the table is emptied.
	 */
	private void refresh() {
		// Does nothing while no dictionary is current, so the table keeps whatever input it had.
		if (getCurrentDictionary() != null) {
			try {
				valueList.setInput(dictionaryService
						.getDictionaryValues(getCurrentDictionary()));
			} catch (Exception e) {
				log.error("Błąd pobierania wartości ze słownika ");
				e.printStackTrace();
				valueList.setInput(new ArrayList<DictionaryValue>());
				MessageDialog.openError(getShell(), "Błąd",
						"Błąd pobierania wartości ze słownika: " + e.getMessage());
			}
		}
	}

	/**
	 * Opens DictionaryValueEditDialog on the selected value and stores the dialog's result with
	 * put, then reloads. It needs modify permission, a current dictionary and a selected value,
	 * and it ignores canonical values even when one was set through setCurrentDictionaryValue.
	 * Cancelling stores nothing; a failed put shows an error and leaves the table as it was.
	 */
	protected void performEdit() {
		if (canModify && getCurrentDictionaryValue() != null && getCurrentDictionary() != null) {
			DictionaryValue value = getCurrentDictionaryValue();
			
			if (value.isCanonical()) return;
			
			DictionaryValueEditDialog editDialog = new DictionaryValueEditDialog(
					getShell(), dictionaryService, getCurrentDictionary(), value);

			if (editDialog.open() == Window.OK) {

				try {
					dictionaryService.put(getCurrentDictionary(),
							editDialog.getValue());
					log.debug("Zmieniłem wartość słownikowa na " + value.getValue() + " / " + value.getCanonicalValue());
					refresh();
				} catch (PlatformException e) {
					MessageDialog.openError(getShell(), "Błąd",
							"Błąd uaktualniania słownika: " + e.getMessage());
				}

			}
		}
	}

	/**
	 * Opens the edit dialog on a fresh DictionaryValue in the default locale. The result is stored
	 * only when OK is pressed and the entered value text is non-null and non-empty; an empty entry
	 * is dropped without a message.
	 */
	protected void performAdd() {
		if (getCurrentDictionary() != null) {
			DictionaryValue value = new DictionaryValue(0, null,
					Platform5000UI.getDefaultLocale());
			DictionaryValueEditDialog editDialog = new DictionaryValueEditDialog(
					getShell(), dictionaryService, getCurrentDictionary(), value);
			if (editDialog.open() == Window.OK) {
				if (editDialog.getValue().getValue() != null && editDialog.getValue().getValue().length() > 0) {
					try {
						dictionaryService.put(getCurrentDictionary(),
								editDialog.getValue());
						log.debug("Dodałem wartość słownikową: " + value.getValue() + " / " + value.getCanonicalValue());
						refresh();
					} catch (PlatformException e) {
						MessageDialog.openError(getShell(), "Błąd",
								"Błąd uaktualniania słownika: "
										+ e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then removes the selected value from the current dictionary. An empty
	 * selection or a canonical value returns early. refresh runs after both success and failure,
	 * so the table is reloaded either way.
	 */
	protected void performRemove() {

		if (getCurrentDictionaryValue() != null) {
			if (getCurrentDictionaryValue().isCanonical()) return;
			
			boolean res = MessageDialog.openConfirm(getShell(),
					"Usunięcie wartości", "Jesteś pewien, że chcesz usunąć wartość \""
							+ getCurrentDictionaryValue().getValue()
							+ "\" z bazy?");
			if (res) {
				try {
					dictionaryService.remove(getCurrentDictionary(),
							getCurrentDictionaryValue());
				} catch (PlatformException e) {
					MessageDialog.openError(getShell(), "Błąd",
							"Nie można usunąć wartości "
									+ getCurrentDictionaryValue().getValue());
				}
				refresh();
			}
		}
	}
	
	/**
	 * These overrides only call PreferencePage; the page keeps no pending edits, so OK, Cancel and
	 * Apply have nothing of their own to store.
	 */
	@Override
	public boolean isValid() {
		return super.isValid();
	}
	
	@Override
	public boolean okToLeave() {
		return super.okToLeave();
	}
	
	@Override
	protected void performApply() {
		super.performApply();
	}
	
	@Override
	public boolean performCancel() {
		return super.performCancel();
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
	}
	
	@Override
	public boolean performOk() {
		return super.performOk();
	}

	public DictionaryValue getCurrentDictionaryValue() {
		return currentDictionaryValue;
	}

	/**
	 * With a value set, edit and remove follow canModify and canDelete; with null, all four
	 * controls are disabled. It uses the buttons and menu items without null checks, so it must
	 * not run before createToolbar and createPopupMenu.
	 */
	public void setCurrentDictionaryValue(
			DictionaryValue currentDictionaryValue) {
		this.currentDictionaryValue = currentDictionaryValue;
		
		if (currentDictionaryValue == null) {
			editBtn.setEnabled(false);
			removeBtn.setEnabled(false);
			editMenuItem.setEnabled(false);
			removeMenuItem.setEnabled(false);
		} else {
			editBtn.setEnabled(canModify);
			removeBtn.setEnabled(canDelete);
			editMenuItem.setEnabled(canModify);
			removeMenuItem.setEnabled(canDelete);
		}
	}

}
