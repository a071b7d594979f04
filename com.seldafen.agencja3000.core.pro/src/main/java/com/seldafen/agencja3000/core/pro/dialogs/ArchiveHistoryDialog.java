/*
 * Builds a resizable dialog with a read-only combo of offer titles above a table of
 * archive-history rows. Opening it with at least one offer, or choosing a combo entry, starts a
 * background job. The job reads that offer's history from the archive history service, then on the
 * UI thread replaces the table input, reruns the colour provider and sets the title-area message.
 * createDialogArea reads the offers once to fill the combo, so setOffers has to come before the
 * dialog is created.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MHistoryColorProvider;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the archive history of the given offers (one at a time, chosen in a combo): every change
 * of the archive state with its date, author, reason and reminder date. The rows are snapshots of
 * the offer read from the archive history service.
 */
public class ArchiveHistoryDialog extends TitleAreaDialog {

	private List<Offer> offers;
	private Combo fOffers;
	private MTableViewer fHistoryList;
	private MHistoryColorProvider historyColorProvider;

	protected MColumnSelector columnSelector = null;
	private String tableID = "com.seldafen.agencja3000.archive.history";

	public ArchiveHistoryDialog(Shell parent) {
		super(parent);
		// Adds SWT.RESIZE to the default style; the filled and grabbing layout data below lets the
		// table take the extra space.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Historia archiwizacji");
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		client.setLayout(new GridLayout());

		// Read-only, so only listed titles can be chosen and the selection index always maps to an
		// offer.
		fOffers = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY);
		fOffers.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Combo entries follow the order of the offers, so the index selects the offer.
		for (Offer offer : getOffers()) {
			fOffers.add(new OfferTitle(offer).toString());
		}
		fOffers.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				int index = fOffers.getSelectionIndex();
				// getSelectionIndex gives -1 when nothing is selected, and the bounds check
				// ignores that case.
				if (index >= 0 && index < getOffers().size())
					viewHistory(getOffers().get(index));
			}
		});

		fHistoryList = new MTableViewer(client, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// These hints set the table's preferred size, which pack(true) in create() uses for the
		// first shell size.
		gd.widthHint = 600;
		gd.heightHint = 300;
		fHistoryList.getTable().setLayoutData(gd);
		// The table stays empty until the first job delivers rows.
		fHistoryList.setInput(new ArrayList<Offer>());
		bindColumns();
		columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(fHistoryList.getTable());

		// Header texts must match the bound column titles, the colour provider finds columns by
		// text.
		historyColorProvider = new MHistoryColorProvider(fHistoryList.getTable(), "Data modyfikacji",
				new String[] {"Data modyfikacji", "Zmodyfikował"});

		// The first offer is loaded at once; with no offers the table stays empty and create()
		// shows an information message instead.
		if (getOffers().size() > 0) {
			fOffers.select(0);
			viewHistory(getOffers().get(0));
		}

		return client;
	}

	private void bindColumns() {
		fHistoryList.bindColumn(new ObjectDataBinding<Offer>("Data modyfikacji", SWT.NONE) {
			public String getText(Offer item) {
				// getText shows the date and time in the user's preferred format, or an empty text
				// when there is no date; getValue keeps the raw date.
				return (item.getArchivedModifyDate() != null) ? DatePreference.getDefault().getDateAndTime(item.getArchivedModifyDate()) : "";
			}
			public Object getValue(Offer item) {
				return item.getArchivedModifyDate();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Offer>("Zmodyfikował", SWT.NONE) {
			public Object getValue(Offer item) {
				// A missing author or reason shows as an empty cell rather than "null".
				return (item.getArchivedModifyBy() != null) ? item.getArchivedModifyBy().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Offer>("Archiwalna", SWT.CENTER) {
			public Object getValue(Offer item) {
				return item.isArchived() ? "tak" : "nie";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Offer>("Powód archiwizacji", SWT.NONE) {
			public Object getValue(Offer item) {
				return (item.getArchivedReason() != null) ? item.getArchivedReason() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Offer>("Przypomnienie", SWT.NONE) {
			public String getText(Offer item) {
				// The reminder is shown as a date only, without the time.
				return (item.getArchivedAlarm() != null) ? DatePreference.getDefault().getDate(item.getArchivedAlarm()) : "";
			}
			public Object getValue(Offer item) {
				return item.getArchivedAlarm();
			}
		});

		// Sorted by the modification date, oldest first.
		for (TableColumn column : fHistoryList.getTable().getColumns()) {
			// This must match the title given in bindColumn. If one is renamed without the other,
			// no sort column is set.
			if ("Data modyfikacji".equals(column.getText())) {
				fHistoryList.getTable().setSortColumn(column);
				fHistoryList.getTable().setSortDirection(SWT.UP);
				break;
			}
		}
	}

	/**
	 * Fetches the history in a job with a progress dialog; the table is updated on the UI thread.
	 */
	private void viewHistory(final Offer offer) {
		Job refresh = new Job("Odświeżanie") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Two units of work: one after the fetch and one after the table update.
				monitor.beginTask("Pobieranie historii archiwizacji oferty", 2);
				List<Offer> list = null;
				String error = null;
				try {
					// This runs on the job's thread, so the service call does not block the
					// dialog.
					list = Platform5000UI.getDefault().getArchiveHistoryDAO().getArchiveHistory(offer);
				} catch (Exception e) {
					e.printStackTrace();
					error = "Błąd pobierania historii archiwizacji: " + e.getMessage();
				}
				// Any failure leaves the list null, so the table is cleared instead of keeping the
				// previous offer's rows.
				if (list == null)
					list = new ArrayList<Offer>();
				monitor.worked(1);
				// These final copies let the Runnable below read the outcome.
				final List<Offer> history = list;
				final String message = error;
				// syncExec waits for the UI update to finish, so the second worked() and done()
				// come after it.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The dialog may be closed while the job runs; a disposed table ends the
						// update here.
						if (fHistoryList.getTable().isDisposed())
							return;
						fHistoryList.setInput(history);
						fHistoryList.refresh();
						historyColorProvider.run();
						// Order of precedence: an error wins over the empty-history note. For
						// example, a service exception yields an empty list but still shows the
						// error.
						if (message != null)
							setMessage(message, IMessageProvider.ERROR);
						else if (history.size() == 0)
							setMessage("Oferta nie ma historii archiwizacji.", IMessageProvider.INFORMATION);
						else
							setMessage(null);
					}
				});
				monitor.worked(1);
				monitor.done();
				// The job reports OK even when the fetch failed, because the error is shown in the
				// title area.
				return Status.OK_STATUS;
			}
		};
		refresh.setPriority(Job.LONG);
		// The progress dialog is attached before schedule so it follows the job from its start;
		// its parent is the active shell.
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only one button is created, and it closes with OK_ID.
		createButton(parent, IDialogConstants.OK_ID, "&Zamknij", true);
	}

	public void create() {
		super.create();
		this.setTitle("Historia archiwizacji oferty");
		this.setTitleImage(Platform5000UI.createImage(this.getShell(), "images/history_title.png"));
		if (getOffers().size() == 0)
			setMessage("Nie zaznaczono żadnej oferty.", IMessageProvider.INFORMATION);
		// pack(true) sizes the shell from the table's width and height hints.
		this.getShell().pack(true);
	}

	/**
	 * Never null: no offers given gives an empty list.
	 */
	private List<Offer> getOffers() {
		// The list is created lazily, so an unset or null offers list acts as an empty one.
		if (offers == null)
			offers = new ArrayList<Offer>();
		return offers;
	}

	public void setOffers(List<Offer> offers) {
		// The given list is kept by reference.
		this.offers = offers;
	}
}
