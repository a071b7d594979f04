/*
 * A read-only dialog that lists, for the selected offer source and parent location, each imported
 * location name and the location it was translated to. The source combo and the parent "Zmień..."
 * button both lead to showValues. showValues captures the current source and parent, fetches the
 * translations in a background Job from the translation manager, and swaps the table input on the
 * UI thread. The parent starts as the root location fetched in the constructor and changes only
 * through selectParent. Sources are read once, when the dialog area is built.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationValueTranslation;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.dialogs.LocationSelectDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Lists the stored location translations made during offer import: for one offer source and one
 * parent location, each imported name and the program location it stands for. Names that were not
 * matched under any particular location are stored under the root location, which is the default
 * parent.
 */
public class LocationTranslationDialog extends TitleAreaDialog {

	private MTableViewer fValuesList;
	private Combo fSources;
	private Label fParentName;

	/**
	 * Kept in the same order as the combo items, so combo index i is sources.get(i);
	 * getSelectedSource relies on this.
	 */
	private List<Source> sources = new ArrayList<Source>();
	/**
	 * Null when the root location could not be fetched; showValues then shows an empty list.
	 */
	private Location parent;

	public LocationTranslationDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Set here, before createDialogArea reads it for the parent label and the first load.
		parent = getRootLocation();
	}

	/**
	 * Null when there is no connection to the server.
	 */
	private Location getRootLocation() {
		ILocationDAO dao = Platform5000UI.getDefault().getLocationDAO();
		return dao != null ? dao.getRootLocation() : null;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Przetranslowane lokalizacje");
	}

	@Override
	protected Control createDialogArea(Composite parentComposite) {
		Composite body = (Composite) super.createDialogArea(parentComposite);

		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout());

		Label lDesc = new Label(client, SWT.WRAP);
		lDesc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lDesc.setText("Lista prezentuje translacje nazw lokalizacji nieistniejących w programie, utworzone podczas importu ofert.\n\n"
				+ "Podczas kolejnych importów z tego samego źródła program wykorzysta zapamiętane translacje.\n"
				+ "Wybierz źródło ofert i lokalizację nadrzędną, pod którą występowała importowana nazwa.");

		Composite optClient = new Composite(client, SWT.NONE);
		optClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: the source row is a label and the combo spanning two columns; the parent
		// row is a label, the name and the button.
		optClient.setLayout(new GridLayout(3, false));

		Label lSources = new Label(optClient, SWT.NONE);
		lSources.setText("Źródło:");

		fSources = MFormUtils.getToolkit().createCombo(optClient, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fSources.setLayoutData(gd);
		// Copied once; the loop below adds the names in the same order.
		sources = new ArrayList<Source>(SourceList.getInstance().getAll());
		for (Source source : sources) {
			fSources.add(source.getName());
		}
		// Selecting programmatically fires no Selection event; the first load comes from
		// showValues() below.
		if (sources.size() > 0)
			fSources.select(0);
		fSources.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				showValues();
			}
		});

		Label lParent = new Label(optClient, SWT.NONE);
		lParent.setText("Lokalizacja nadrzędna:");

		fParentName = new Label(optClient, SWT.NONE);
		fParentName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fParentName.setText(getParentName());

		Button bParent = new Button(optClient, SWT.PUSH);
		bParent.setText("Zmień...");
		bParent.setToolTipText("Wybierz lokalizację nadrzędną");
		bParent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectParent();
			}
		});

		fValuesList = new MTableViewer(client, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 480;
		gd.heightHint = 250;
		fValuesList.getTable().setLayoutData(gd);
		// An empty input, so the table has content before the first background load finishes.
		fValuesList.setInput(new ArrayList<LocationValueTranslation>());

		// Columns are bound before showValues, so the first rows fill them.
		bindColumns();

		showValues();

		return client;
	}

	private void bindColumns() {
		fValuesList.bindColumn(new ObjectDataBinding<LocationValueTranslation>("Nazwa z importu", 0) {
			@Override
			public Object getValue(LocationValueTranslation item) {
				return item.getValue();
			}
		});
		fValuesList.bindColumn(new ObjectDataBinding<LocationValueTranslation>("Translacja", 0) {
			@Override
			public Object getValue(LocationValueTranslation item) {
				// Empty cell when there is no target location.
				return item.getTranslateTo() != null ? item.getTranslateTo().getFullName() : null;
			}
		});

		// The first column is fixed at 170 px; on every resize the second gets the rest.
		fValuesList.getTable().getColumn(0).setWidth(170);
		fValuesList.getTable().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table t = (Table) e.widget;
					// The second column takes what the first leaves, but at least 50 px: a 600 px
					// client area gives 600 - 170 = 430, while a 200 px area gives 30, which is
					// raised to 50.
					t.getColumn(1).setWidth(Math.max(50, t.getClientArea().width - t.getColumn(0).getWidth()));
				}
			}
		});
	}

	private void selectParent() {
		LocationSelectDialog dlg = new LocationSelectDialog(getShell(), getRootLocation());
		// create() runs first so the dialog's controls exist when setLocation and setMessage are
		// applied.
		dlg.create();
		dlg.setLocation(parent);
		dlg.setMessage("Wybierz lokalizację, pod którą występowały importowane nazwy.");
		// Cancel, or OK without a location, keeps the current parent and list.
		if (dlg.open() == Dialog.OK && dlg.getLocation() != null) {
			parent = dlg.getLocation();
			fParentName.setText(getParentName());
			// Relayout, because the new full name can be longer or shorter than the old one.
			fParentName.getParent().layout(true);
			showValues();
		}
	}

	private String getParentName() {
		return parent != null ? parent.getFullName() : "";
	}

	/**
	 * Null when nothing is selected.
	 */
	private Source getSelectedSource() {
		int index = fSources.getSelectionIndex();
		// getSelectionIndex gives -1 with no selection; the bounds check also covers an empty
		// source list.
		if (index >= 0 && index < sources.size())
			return sources.get(index);
		return null;
	}

	private void showValues() {
		final Source source = getSelectedSource();
		// Both values are captured on the UI thread, so the job never reads widgets or the field
		// while it runs.
		final Location parentLocation = parent;
		Job refresh = new Job("Odświeżanie") {
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("Pobieranie przetranslowanych lokalizacji", IProgressMonitor.UNKNOWN);

				List<LocationValueTranslation> translations = null;
				try {
					// Without a source or a parent, nothing is fetched; that case, a failed fetch
					// and a null result all end as an empty list.
					if (source != null && parentLocation != null)
						translations = Platform5000UI.getDefault().getTranslationManager()
								.getLocationTranslations(parentLocation.getId(), source.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (translations == null)
					translations = new ArrayList<LocationValueTranslation>();
				monitor.worked(1);

				final List<LocationValueTranslation> input = translations;
				// The table may only be touched on the UI thread; syncExec waits until the new
				// input is set.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The dialog may have been closed while the fetch ran.
						if (fValuesList.getTable().isDisposed())
							return;
						fValuesList.setInput(input);
						fValuesList.refresh();
						// A null message clears any earlier "no translations" notice.
						setMessage(input.size() == 0 ? "Brak zapamiętanych translacji dla wybranego źródła i lokalizacji." : null);
					}
				});

				monitor.done();
				return Status.OK_STATUS;
			}
		};
		refresh.setPriority(Job.LONG);

		// Registers the job with the progress service so a progress dialog can appear over the
		// active shell while it runs.
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parentComposite) {
		// A single close button, since the dialog changes nothing.
		createButton(parentComposite, IDialogConstants.OK_ID, "&Zamknij", true);
	}

	@Override
	public void create() {
		super.create();
		setTitle("Przetranslowane lokalizacje");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
		getShell().pack(true);
	}
}
