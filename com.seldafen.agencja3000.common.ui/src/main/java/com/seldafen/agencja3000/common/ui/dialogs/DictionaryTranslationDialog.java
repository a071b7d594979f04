/*
 * Shows stored translations of dictionary values for one dictionary at a time and lets the user
 * delete them. createDialogArea loads a fixed set of dictionaries, fills a read-only combo with
 * their names sorted case-insensitively, builds a three-column table with a popup menu and shows
 * the first dictionary's translations. Changing the combo or removing a translation calls
 * showValues, which replaces the table input through a job. The popup item and the Delete button
 * both go through performRemove. allDictionaries maps each combo name back to its dictionary for
 * getSelectedDictionaryId.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.LocationValueTranslation;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.rcp.client.DictionaryManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class DictionaryTranslationDialog extends TitleAreaDialog {
	/**
	 * Ids above IDialogConstants.CLIENT_ID do not clash with the standard JFace button ids;
	 * buttonPressed routes this one to performRemove.
	 */
	private final static int DELETE_VALUE = IDialogConstants.CLIENT_ID + 1;

	private DictionaryManager	dictionaryService;

	private MTableViewer	fValuesList;

	/**
	 * Keyed by dictionary name, so if two dictionaries share a name the later one wins, and both
	 * combo entries resolve to it.
	 */
	private Map<String, Dictionary>	allDictionaries	= new HashMap<String, Dictionary>();

	private Combo			fDictionaries;
	private Menu			tablePopup;
	private MenuItem		removeMenuItem;

	public DictionaryTranslationDialog(Shell parentShell) {
		super(parentShell);
		// Resizing works together with the FILL_BOTH table layout, so the table grows with the
		// shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		dictionaryService = Platform5000UI.getDefault().getDictionaryManagerService();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Przetranslowane wartości słownikowe"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite) super.createDialogArea(parent);

		// build dialog

		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout());

		Label lDesc = new Label(client, SWT.WRAP);
		lDesc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lDesc.setText("Lista prezentuje translacje nieistniejących wartości słownikowych, utworzone m.in. podczas importu ofert.\n\n" +
				"Translacje można usuwać i nie ma to wpływu na wartości słownikowe istniejące w programie. W przypadku\n" +
				"usunięcia translacji podczas importu będzie można określić nową wartość, w przyciwnym razie program\n" +
				"wykorzysta istniejącą translację."); //$NON-NLS-1$

		Composite optClient = new Composite(client, SWT.NONE);
		optClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		optClient.setLayout(new GridLayout(2, false));

		Label lDictionaries = new Label(optClient, SWT.NONE);
		lDictionaries.setText("Słownik:"); //$NON-NLS-1$

		fDictionaries = MFormUtils.getToolkit().createCombo(optClient, SWT.READ_ONLY);
		fDictionaries.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		allDictionaries = new HashMap<String, Dictionary>();
		List<Dictionary> dictionaries = new ArrayList<Dictionary>();
		int[] allDictionariesIds = getDictionaries();
		Dictionary dict = null;
		for (int i = 0; i < allDictionariesIds.length; i++) {
			// The result is used directly, so the service must return a dictionary for each id in
			// getDictionaries.
			dict = dictionaryService.getDictionary(allDictionariesIds[i]);
			allDictionaries.put(dict.getName(), dict);
			dictionaries.add(dict);
		}

		// With no dictionaries the combo stays empty and getSelectedDictionaryId yields 0.
		if (dictionaries.size() > 0) {
			String[] dictionaryTitle = new String[dictionaries.size()];
			for (int i = 0, j = dictionaryTitle.length; i < j; i++) {
				dictionaryTitle[i] = dictionaries.get(i).getName();
			}

			// Case-insensitive order, e.g. "b", "A", "c" becomes "A", "b", "c"; the first name is
			// preselected, and on a read-only combo setText also selects the matching item.
			Arrays.sort(dictionaryTitle, String.CASE_INSENSITIVE_ORDER);

			for (int i = 0, j = dictionaryTitle.length; i < j; i++) {
				fDictionaries.add(dictionaryTitle[i]);
			}

			fDictionaries.setText(dictionaryTitle[0]);
		}

		fDictionaries.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				showValues();
			}
		});

		fValuesList = new MTableViewer(client, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 480;
		gd.heightHint = 250;
		fValuesList.getTable().setLayoutData(gd);
		// An empty input stands until showValues replaces it.
		fValuesList.setInput(new ArrayList<LocationValueTranslation>());

		bindColumns();
		createPopupMenu();

		showValues();

		return client;
	}

	private void bindColumns() {
		fValuesList.bindColumn(new ObjectDataBinding<DictionaryValueTranslation>("Nowa wartość", 0) { //$NON-NLS-1$
					@Override
					public Object getValue(DictionaryValueTranslation item) {
						return item.getValue();
					}
				});
		fValuesList.bindColumn(new ObjectDataBinding<DictionaryValueTranslation>("Translacja", 32) { //$NON-NLS-1$
					@Override
					public Object getValue(DictionaryValueTranslation item) {
						// A translation with no target gives a null cell value.
						return item.getTranslateTo() != null ? item.getTranslateTo().getValue() : null;
					}
				});
		fValuesList.bindColumn(new ObjectDataBinding<DictionaryValueTranslation>("Źródło", 0) { //$NON-NLS-1$
					@Override
					public Object getValue(DictionaryValueTranslation item) {
						// The source name is resolved through the SourceList singleton; a missing
						// id or an unknown source gives null.
						if (item.getSourceId() != null) {
							Source s = SourceList.getInstance().get(item.getSourceId());
							
							return s != null ? s.getName() : null;
						}
						else
							return null;
					}
				});

		// The remove item is enabled only while the first selected element is a
		// DictionaryValueTranslation; performRemove also checks this itself, so a click with
		// nothing selected does nothing.
		fValuesList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection.getFirstElement() instanceof DictionaryValueTranslation) {
						removeMenuItem.setEnabled(true);
					} else
						removeMenuItem.setEnabled(false);
				}
			}
		});

		// The first two columns are fixed at 170 px, and on every resize the third takes the rest
		// of the client width, e.g. 480 − (170 + 170) = 140 px.
		fValuesList.getTable().getColumn(0).setWidth(170);
		fValuesList.getTable().getColumn(1).setWidth(170);
		fValuesList.getTable().addControlListener(new ControlAdapter()  {
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table t = (Table) e.widget;
					t.getColumn(2).setWidth(t.getClientArea().width - (fValuesList.getTable().getColumn(0).getWidth() + fValuesList.getTable().getColumn(1).getWidth()));
				}
			}
			
		});
	}

	private void createPopupMenu() {
		// The menu belongs to the table control and appears on the table's context click.
		tablePopup = new Menu(fValuesList.getTable());
		fValuesList.getTable().setMenu(tablePopup);

		removeMenuItem = new MenuItem(tablePopup, SWT.NONE);
		removeMenuItem.setText("&Usuń"); //$NON-NLS-1$
		removeMenuItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				performRemove();
			}
		});
	}

	/**
	 * Acts on the first selected element only, so with several rows selected just one translation
	 * is removed. The user must confirm; declining leaves everything unchanged, and a confirmed
	 * removal reloads the table.
	 */
	protected void performRemove() {
		DictionaryValueTranslation val = null;
		IStructuredSelection selection = (IStructuredSelection) fValuesList.getSelection();
		if (selection.getFirstElement() instanceof DictionaryValueTranslation) {
			val = (DictionaryValueTranslation) selection.getFirstElement();
		}

		if (val != null) {
			boolean remove = false;
			remove = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Usuwanie translacji", "Zostanie usunięta translacja wartości \"" + val.getValue() + "\".\n\nCzy chcesz kontynuować?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			if (remove) {
				Platform5000UI.getDefault().getTranslationManager().remove(val);
				showValues();
			}
		}
	}

	/**
	 * The fetch runs inside syncExec on the UI thread, because it reads the combo and sets the
	 * table input. A failed fetch is printed and leaves an empty table. The job always returns
	 * OK_STATUS.
	 */
	private void showValues() {
		Job refresh = new Job("Odświeżanie") { //$NON-NLS-1$
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("Pobieranie przetranslowanych wartości słownikowych", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						List<DictionaryValueTranslation> dictionaryTranslations = null;

						try {
							dictionaryTranslations = Platform5000UI.getDefault().getTranslationManager().getDictionaryTranslations(getSelectedDictionaryId());
						}
						catch (Exception e) {
							dictionaryTranslations = new ArrayList<DictionaryValueTranslation>();
							
							e.printStackTrace();
						}

						// With an UNKNOWN total, worked(1) only signals progress and carries no
						// percentage.
						monitor.worked(1);
						fValuesList.setInput(dictionaryTranslations);
						fValuesList.refresh();
					}
				});

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		refresh.setPriority(Job.LONG);

		// The progress dialog is registered before schedule, so it can follow the job from its
		// start.
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}

	/**
	 * Returns 0 when nothing is selected or the combo text is not a key in allDictionaries.
	 */
	private int getSelectedDictionaryId() {
		int id = 0;
		if (fDictionaries.getSelectionIndex() >= 0) {
			Dictionary dict = allDictionaries.get(fDictionaries.getText());
			if (dict != null)
				id = dict.getId();
		}

		return id;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only two buttons are made. Close uses OK_ID and falls to the default branch of
		// buttonPressed, so it closes through the normal OK path.
		Button b = createButton(parent, DELETE_VALUE, "Usuń", false); //$NON-NLS-1$
		b.setToolTipText("Usuń zaznaczoną translację wartości słownikowej"); //$NON-NLS-1$
		createButton(parent, IDialogConstants.OK_ID, "&Zamknij", true); //$NON-NLS-1$
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case DELETE_VALUE:
				performRemove();
			break;
			default:
				super.buttonPressed(buttonId);
		}
	}

	@Override
	public void create() {
		super.create();
		setTitle("Przetranslowane wartości słownikowe"); //$NON-NLS-1$
		setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
		// pack(true) recomputes control sizes rather than using cached ones, so the shell fits the
		// filled table and the wrapped description.
		getShell().pack(true);
	}

	/**
	 * Fixed set of dictionary ids offered in the combo; createDialogArea resolves each one through
	 * the dictionary service.
	 */
	private int[] getDictionaries() {
        return new int[] {1, 2, 3, 4, 5, 7, 9, 10, 11, 12, 13, 14, 16, 17, 20, 21, 22, 23, 24, 25, 26, 27, 28, 31, 32,
                34, 36, 38, 39, 42, 43, 44, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67};
	}
}
