/*
 * Shows the documents attached to a property in an editor tab and lets the user upload, edit,
 * delete, open and save them to disk. createTabControl builds a toolbar, a summary label and a
 * table, then fillForm loads the list on a background thread and posts it to the widgets through
 * the SWT Display. Uploads, metadata edits and downloads run as Eclipse Jobs that call the
 * property document manager and report back through dialogs opened with syncExec. The last
 * directory used is kept in the user preference store. After uploads or deletions, the property's
 * cached document count is adjusted and the property list view is refreshed. Upload results are
 * gathered in the shared fields errorList, warrningList and uploaded, which each upload job
 * resets, and uploadRule makes those jobs run one at a time.
 */
package com.seldafen.agencja3000.core.pro.views.tabs;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.core.pro.dialogs.OfferDocumentDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOwner;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Both isShowTab and createTabControl read the property from the editor with the default locale
 * and store it, so the tab has its property whichever of the two runs first.
 */
public class PropertyDocumentsTab implements IEditorTab {
	protected final Log log = LogFactory.getLog(getClass());
	private Property property;
	private IEditorView editor;
	private Composite parent;
	private ToolBar toolbar;
	private Label fSummary;
	private MTableViewer fDocumentList;
	/**
	 * Holds the last list loaded by the refresh thread and is the table input. editDocument
	 * updates its matching entry in place, so an edit shows up in the table. Each completed load
	 * replaces it with a new list.
	 */
	private List<OfferDocument> documentCache = new ArrayList<OfferDocument>();
	/**
	 * Volatile because the refresh thread compares itself to this field after its slow load. If a
	 * newer fillForm or dispose has replaced or cleared the field in the meantime, that thread
	 * drops its results.
	 */
	private volatile Thread refreshThread;
	private MColumnSelector columnSelector;
	private String tableID = "com.seldafen.agencja3000.property.documents.list";
	/**
	 * Holds the answer to the last overwrite prompt in saveAllDocuments. The answer is written on
	 * the UI thread inside syncExec and read by the job thread right after, which a local variable
	 * could not do from the inner Runnable.
	 */
	private boolean overwriteFile = true;
	/**
	 * Collects the messages of one upload job. Both lists are replaced at the start of the job and
	 * shown together in a single ErrorDisplayDialog at its end.
	 */
	private List<String> errorList;
	private List<String> warrningList;
	/**
	 * Counts the files the server accepted in the current upload job. A non-zero count triggers
	 * the list reload and the increase of the property's document count.
	 */
	private int uploaded = 0;
	/**
	 * This scheduling rule conflicts only with itself, so upload jobs from this tab run one after
	 * another. They never reset or fill errorList, warrningList and uploaded at the same time.
	 */
	private final ISchedulingRule uploadRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	/**
	 * Lays out the controls top to bottom with FormLayout. The toolbar is 22 pixels high and full
	 * width, the summary label sits 5 pixels below it, and the table fills the rest down to 10
	 * pixels from the bottom edge. this.editor is set before fillToolbar runs, because the delete
	 * button's permission check reads the edited object through that field.
	 */
	public void createTabControl(IEditorView editor, Composite parent) {
		this.property = (Property) editor
				.getObject(Platform5000UI.getDefaultLocale());
		this.editor = editor;
		this.parent = parent;

		FormLayout fl = new FormLayout();
		parent.setLayout(fl);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.height = 22;
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		toolbar = new ToolBar(parent, SWT.FLAT);
		toolbar.setLayoutData(data);
		editor.getToolkit().adapt(toolbar);
		// fillToolbar creates each toolbar image with createImage rather than sharing it, so every
		// image is disposed here together with the toolbar to release its native handle.
		toolbar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				for (ToolItem ti : ((ToolBar) event.widget).getItems())
					if (ti.getImage() != null)
						ti.getImage().dispose();
			}
		});
		fillToolbar(editor.isReadOnly());

		fSummary = new Label(parent, SWT.LEFT | SWT.BOTTOM);
		data = new FormData();
		data.top = new FormAttachment(toolbar, 5);
		data.height = 22;
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		fSummary.setLayoutData(data);

		fDocumentList = new MTableViewer(parent, SWT.FLAT);
		data = new FormData();
		data.top = new FormAttachment(fSummary, 5);
		data.height = 200;
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		fDocumentList.getTable().setLayoutData(data);

		// Only when the editor is a ViewPart is the table registered as the site's selection
		// provider, so the selected document becomes visible to the workbench selection.
		if (getEditor() instanceof ViewPart) {
			ViewPart e = (ViewPart) getEditor();
			e.getSite().setSelectionProvider(fDocumentList);
		}
		bindColumns();
		// The column selector is attached after bindColumns, so the table already has all nine
		// columns when the selector receives it.
		columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(getViewer().getTable());
		parent.layout();
		getEditor().getToolkit().adapt(parent);

		fillForm();
	}

	/**
	 * Reloads the document list. It does nothing when there is no property yet, or when
	 * createTabControl has not yet built the table. Any refresh still running is interrupted
	 * first, and the new thread does the remote fetch away from the UI thread.
	 */
	private void fillForm() {
		if (getProperty() == null)
			return;
		if (fDocumentList == null)
			return;
		// A refresh that is still running is interrupted first, so only the latest thread fills
		// documentCache and the table.
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}

		refreshThread = new Thread("propertyDocumentsListRefresh") {
			public void run() {
				// syncExec makes the table clear and the loading text show before the fetch
				// starts, so the user never sees an old list during a reload.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						fDocumentList.setInput(new ArrayList<OfferDocument>());
						fSummary.setText("Ładowanie dokumentów");
					}
				});

				List<OfferDocument> documents = getPropertyDocuments();
				// If a newer fillForm has started another thread, or dispose has cleared the
				// field, this load is stale. It returns without touching documentCache or the
				// widgets.
				if (refreshThread != this)
					return;
				documentCache = new ArrayList<OfferDocument>();
				// A null result and an empty list are handled the same way: an empty table, the
				// "no documents" text, and an empty documentCache.
				if ((documents == null)
						|| (documents.size() == 0)) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							fDocumentList
									.setInput(new ArrayList<OfferDocument>());
							fSummary.setText("Brak dokumentów.");
						}
					});
					return;
				}

				documentCache = documents;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The tab may have been disposed during the load, so the table is checked
						// before the final update. Plural.get picks one of the three noun forms to
						// match the count shown in front of it.
						if (!fDocumentList.getTable().isDisposed()) {
							fDocumentList.setInput(documentCache);
							fSummary.setText(documentCache.size()
									+ " "
									+ Plural.get(documentCache.size(),
											"dokument", "dokumenty",
											"dokumentów"));
						}
					}
				});
			}
		};
		refreshThread.start();

	}

	/**
	 * The add and edit buttons, the delete button and a separator are added only when the editor
	 * is not read-only. Save, save-all and refresh are always added. Without
	 * PROPERTY_DOCUMENT_DELETE on the edited object, the delete button is still created but gets
	 * no listener, is disabled and shows a tooltip about the required permission.
	 */
	private void fillToolbar(boolean readOnly) {

		if (!readOnly) {
			ToolItem item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
			item.setToolTipText("Dodaj dokument");
			item.setImage(Platform5000UI.getSharedImageDescriptor(
					"images/documents_add.png").createImage());
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					uploadDocument();
				}
			});

			item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
			item.setToolTipText("Edytuj opis i typ dokumentu");
			item.setImage(Platform5000UI.getSharedImageDescriptor(
					"images/edit.png").createImage());
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					editDocument();
				}
			});

			item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
			item.setToolTipText("Usuń dokument");
			item.setImage(Platform5000UI.getSharedImageDescriptor(
					"images/delete.png").createImage());
			// jeśli może usuwać to dodaj listener, jeśli nie to wyłącz przycisk
			if (Platform5000UI.can(ActivityList.PROPERTY_DOCUMENT_DELETE,
					(IOwner) editor.getObject(Platform5000UI.getDefaultLocale())))
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						deleteDocument();
					}
				});
			else {
				item.setToolTipText("Usuń dokument (wymagane uprawnienia)");
				item.setEnabled(false);
			}

			new ToolItem(toolbar, SWT.SEPARATOR);
		}

		ToolItem item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		item.setToolTipText("Zapisz dokument na lokalnym dysku twardym");
		item.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/save.png").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveDocument();
			}
		});

		item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		item.setToolTipText("Zapisz wszystkie dokumenty na lokalnym dysku twardym");
		item.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/save_all.png").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAllDocuments();
			}
		});

		new ToolItem(toolbar, SWT.SEPARATOR);

		item = new ToolItem(toolbar, SWT.FLAT | SWT.BORDER);
		item.setToolTipText("Odśwież listę dokumentów");
		item.setImage(Platform5000UI.getSharedImageDescriptor(
				"images/refresh.png").createImage());
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The refresh button goes through fillForm rather than refresh, so the reload runs
				// off the UI thread and also updates documentCache and the summary count.
				fillForm();
			}
		});
	}

	/**
	 * Binds nine columns in display order and the double-click action. Optional fields map to an
	 * empty string instead of null. The size and date columns separate getValue, which returns the
	 * raw value, from getText, which returns the shown text. For example, size 150 keeps 150 as
	 * its value but is displayed as "150 kB".
	 */
	private void bindColumns() {
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Nazwa", SWT.NONE) {
					@Override
					public Object getValue(OfferDocument item) {
						return item.getDisplayName();
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Opis", SWT.NONE) {
					@Override
					public Object getValue(OfferDocument item) {
						return (item.getComment() != null) ? item.getComment()
								: "";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Typ", SWT.NONE) {
					@Override
					public Object getValue(OfferDocument item) {
						return item.getDocumentType() != null ? item
								.getDocumentType().getValue() : "";
					}
				});

		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Dane identyfikacyjne",
						SWT.NONE) {
					@Override
					public Object getValue(OfferDocument item) {
						return item.isIdData() ? "tak" : "nie";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Rozmiar", SWT.RIGHT) {
					@Override
					public Object getValue(OfferDocument item) {
						return item.getSize();
					}

					@Override
					public String getText(OfferDocument item) {
						return item.getSize() + " kB";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Dodał", "createBy",
						SWT.NONE) {
					@Override
					public Object getValue(OfferDocument item) {
						return (item.getCreateBy() != null) ? item
								.getCreateBy().toString() : "";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Data dodania",
						"createDate", SWT.NONE) {
					@Override
					public String getText(OfferDocument item) {
						return item.getCreateDate() != null ? DatePreference
								.getDefault().getDateAndTime(item.getCreateDate())
								: "";
					}

					@Override
					public Object getValue(OfferDocument item) {
						return item.getCreateDate();
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Zmodyfikował",
						"modifiedBy", SWT.NONE) {
					@Override
					public Object getValue(OfferDocument item) {
						return (item.getModifiedBy() != null) ? item
								.getModifiedBy().toString() : "";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<OfferDocument>("Data modyfikacji",
						"modificationDate", SWT.NONE) {
					@Override
					public String getText(OfferDocument item) {
						return item.getModificationDate() != null ? DatePreference
								.getDefault().getDateAndTime(
										item.getModificationDate()) : "";
					}

					@Override
					public Object getValue(OfferDocument item) {
						return item.getModificationDate();
					}
				});

		// Double-click opens the document with the program the system associates with it. Nothing
		// happens without a property, without a selection or for a document with no path. A
		// document marked as identification data needs PROPERTY_READ_ID on the property; otherwise
		// a warning appears and nothing is opened.
		getViewer().addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if ((getProperty() == null)
						|| (getSelectedDocument() == null)
						|| (getSelectedDocument().getPath() == null))
					return;

				final OfferDocument document = getSelectedDocument();
				if (document.isIdData()
						&& !Platform5000UI.can(
								ActivityList.PROPERTY_READ_ID,
								PropertyDocumentsTab.this.getProperty())) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog
									.openWarning(
											Display.getDefault().getActiveShell(),
											"Brak uprawnień",
											"Nie można otworzyć dokumentu z powodu braku uprawnień do odczytu danych identyfikacyjnych!");
						}
					});
					return;
				}

				// The fetch runs as a user Job with interactive priority, so the UI stays
				// responsive. A cancel that arrives after the fetch skips the launch.
				Job openFileJob = new Job("Pobieranie pliku") {
					public IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Pobieranie pliku", IProgressMonitor.UNKNOWN);

						try {
							// The stream from getDocument is closed right away without being read.
							// The launch then uses a path built from Platform.getLocation(), the
							// "/cache/" folder and the document's filename.
							IOUtils.closeQuietly(getDocumentManager().getDocument(document.getId()));
							if (monitor.isCanceled()) {
								return Status.OK_STATUS;
							}
							File f = new File(Platform.getLocation()
									+ "/cache/" + document.getFilename());
							// The file at that path is marked for deletion when the JVM exits, so
							// copies opened during a session are removed when the application
							// closes.
							f.deleteOnExit();
							Program.launch(Platform.getLocation() + "/cache/"
									+ document.getFilename());
						} catch (DocumentNotFoundException e1) {
							// Only a missing document is caught here. An error dialog is shown,
							// and the job still ends with OK_STATUS.
							e1.printStackTrace();
							showError("Błąd", "Nie można odnaleźć dokumentu "
									+ document.getDisplayName() + "!");
						}
						monitor.done();
						return Status.OK_STATUS;
					}
				};

				openFileJob.setUser(true);
				openFileJob.setPriority(Job.INTERACTIVE);
				openFileJob.schedule();
			}
		});
	}

	/**
	 * Refetches the list on the UI thread and restores the previous selection. Unlike fillForm, it
	 * leaves documentCache and the summary label unchanged. Only the edit job calls it.
	 */
	private void refresh() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ISelection selection = fDocumentList.getSelection();
				fDocumentList.getTable().removeAll();
				fDocumentList.setInput(getPropertyDocuments());
				fDocumentList.setSelection(selection);
			}
		});
	}

	/**
	 * Opens OfferDocumentDialog in the remembered directory, then uploads every chosen file in one
	 * Job. Nothing happens without a property, when the dialog is cancelled, or when it returns no
	 * file names. A non-editable property only gets a warning.
	 */
	private void uploadDocument() {
		if (getProperty() == null)
			return;
		if (!getProperty().isEditable()) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog
							.openWarning(
									Display.getDefault().getActiveShell(),
									"Oferta z importu",
									"Oferta nie może być edytowana.");
				}
			});
			return;
		}
		final OfferDocumentDialog od = new OfferDocumentDialog(Display
				.getCurrent().getActiveShell());
		od.setLastDir(getLastDir());
		if (od.open() == Window.OK) {
			setLastDir(od.getLastDir());
			if ((od.getFileNames() == null)
					|| (od.getFileNames().length == 0))
				return;

			Job uploadDocumentJob = new Job("Dodawanie plików") {
				public IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Dodawanie plików:", IProgressMonitor.UNKNOWN);
					setErrorList(new ArrayList<String>());
					setWarrningList(new ArrayList<String>());
					setUploaded(0);

					// idx counts only files that passed the extension and size checks, while count
					// is the number of all chosen files. For example, the second accepted file out
					// of three chosen shows "(2 z 3)". The suffix is omitted when only one file
					// was chosen.
					int idx = 0;
					int count = od.getFileNames().length;
					for (String filename : od.getFileNames()) {
						if (monitor.isCanceled())
							return Status.OK_STATUS;
						File file = new File(od.getFilterPath() + "/"
								+ filename);
						log.debug("Dodawanie pliku: "
								+ file.getAbsolutePath());

						// A file that fails a check adds an error entry and is skipped; the loop
						// moves on to the next file.
						if (!FileUtils.hasExtension(file,
								OfferDocument.ALLOWED_FILE_EXTENSIONS)) {
							getErrorList()
									.add("Plik "
											+ filename
											+ " ma niedozwolone rozszerzenie.");
							continue;
						}
						// limit 2 MB
						if (file.length() > 2097152L) {
							getErrorList()
									.add("Plik "
											+ filename
											+ " jest większy niż przyjęty limit wielkości (2 MB).");
							continue;
						}
						idx++;
						monitor.setTaskName("Dodawanie pliku \""
								+ filename
								+ "\" "
								+ (count > 1 ? "(" + idx + " z " + count
										+ ")" : ""));
						// Each file gets a new OfferDocument with id 0, carrying the dialog's
						// comment, type and ID-data flag. The whole batch therefore shares the
						// same metadata.
						OfferDocument uploadedDocument = new OfferDocument(
								0);
						uploadedDocument.setComment(od.getComment());
						uploadedDocument
								.setDocumentType(od.getDocumentType());
						uploadedDocument.setIdData(od.isIdData());
						// Uploading identification data without PROPERTY_READ_ID is allowed but
						// recorded as a warning, because the user will not be able to open the
						// file in this tab afterwards.
						if (uploadedDocument.isIdData()
								&& !Platform5000UI
										.can(ActivityList.PROPERTY_READ_ID,
												PropertyDocumentsTab.this
														.getProperty()))
							getWarrningList()
									.add("Plik "
											+ filename
											+ " dodany, ale nie możesz go otworzyć w programie z powodu braku uprawnień do odczytu danych identyfikacyjnych.");
						try {
							// A positive return from put counts as one successful upload. Zero or
							// less adds an error entry for this file instead.
							if (getDocumentManager().put(
									PropertyDocumentsTab.this.getProperty().getId(), file,
									uploadedDocument) > 0)
								setUploaded(getUploaded() + 1);
							else
								getErrorList()
										.add("Plik "
												+ filename
												+ " nie został dodany!\nMożliwe, że plik o podanej nazwie znajduje się już na serwerze.");

						} catch (Exception e) {
							// Any exception while uploading one file opens an error dialog at once
							// and waits for it. The loop then continues with the next file, and
							// that file is not counted as uploaded.
							log.error("Błąd dodawania zdjęcia: "
									+ e.getMessage());
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									MessageDialog.openError(Display.getDefault()
											.getActiveShell(),
											"Błąd dodawania zdjęcia",
											"Nie można odnaleźć oferty!");
								}
							});
						}
						monitor.worked(1);
						if (monitor.isCanceled())
							return Status.OK_STATUS;
					}
					// Errors and warnings are shown together after the loop in a single dialog.
					// Its title depends on which of the two lists has entries.
					if (getErrorList().size() + getWarrningList().size() > 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								try {
									ErrorDisplayDialog d = new ErrorDisplayDialog(
											Display.getDefault()
													.getActiveShell());
									if (getErrorList().size() > 0
											&& getWarrningList().size() > 0)
										d.setDialogTitle("Błędy i ostrzeżenia podczas dodawania dokumentów");
									else if (getErrorList().size() > 0
											&& getWarrningList().size() == 0)
										d.setDialogTitle("Błędy podczas dodawania dokumentów");
									else
										d.setDialogTitle("Ostrzeżenia podczas dodawania dokumentów");
									d.setWarnings(getWarrningList());
									d.setErrors(getErrorList());

									d.open();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

					// After at least one successful upload, the list is reloaded. The property is
					// then read from the DAO and its cached document count is raised by the number
					// uploaded; for example, 3 existing plus 2 uploaded gives 5. Finally the
					// property list view is refreshed.
					if (getUploaded() > 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								fillForm();
							}
						});

						try {
							Property p = Platform5000UI.getDefault()
									.getPropertyDAO()
									.getById(PropertyDocumentsTab.this.getProperty().getId(), false);
							p.setDocumentCount(p.getDocumentCount().intValue()
									+ getUploaded());
							Platform5000UI.getDefault().getPropertyDAO()
									.updateCacheData(p, p.getId());
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
						RefreshListHandler
								.refresh("com.seldafen.agencja3000.property.list");
					}
					monitor.done();
					return Status.OK_STATUS;
				}
			};
			log.debug("Dodawanie nowych plików");
			uploadDocumentJob.setUser(true);
			uploadDocumentJob.setPriority(Job.INTERACTIVE);
			uploadDocumentJob.setRule(uploadRule);
			uploadDocumentJob.schedule();
		}
	}

	/**
	 * Changes the comment, type and ID-data flag of the selected document. It requires a property,
	 * a selection and an editable property. For a document marked as identification data, it also
	 * requires PROPERTY_READ_ID.
	 */
	private void editDocument() {
		if ((getProperty() == null) || (getSelectedDocument() == null))
			return;
		if (!getProperty().isEditable()) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog
							.openWarning(
									Display.getDefault().getActiveShell(),
									"Oferta z importu",
									"Oferta nie może być edytowana.");
				}
			});
			return;
		}

		if (getSelectedDocument().isIdData()
				&& !Platform5000UI.can(ActivityList.PROPERTY_READ_ID,
						getProperty())) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog
							.openWarning(
									Display.getDefault().getActiveShell(),
									"Brak uprawnień",
									"Nie można edytować dokumentu z powodu braku uprawnień do odczytu danych identyfikacyjnych!");
				}
			});
			return;
		}
		final OfferDocument document = getSelectedDocument();
		final OfferDocumentDialog od = new OfferDocumentDialog(Display
				.getCurrent().getActiveShell(), getSelectedDocument());
		if (od.open() == Window.OK) {
			// The save job is scheduled only if the comment, the type or the ID flag differs. A
			// null value compared with a non-null value counts as a change. Pressing OK without
			// changing anything does nothing.
			if ((getSelectedDocument().getComment() != null && od
					.getComment() == null)
					|| (getSelectedDocument().getComment() == null && od
							.getComment() != null)
					|| (getSelectedDocument().getComment() != null && !getSelectedDocument()
							.getComment().equals(od.getComment()))
					|| (getSelectedDocument().getDocumentType() != null && od
							.getDocumentType() == null)
					|| (getSelectedDocument().getDocumentType() == null && od
							.getDocumentType() != null)
					|| (getSelectedDocument().getDocumentType() != null && !getSelectedDocument()
							.getDocumentType().equals(od.getDocumentType()))
					|| (getSelectedDocument().isIdData() != od.isIdData())) {
				Job saveDocumentJob = new Job("Zapisywanie danych dokumentu") {
					public IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Zapisywanie danych dokumentu", IProgressMonitor.UNKNOWN);
						document.setComment(od.getComment());
						document.setDocumentType(od.getDocumentType());
						document.setIdData(od.isIdData());

						// The entry in documentCache with the same id is updated as well. This
						// keeps the table input consistent even if the selected object is not the
						// same instance as the cached one.
						for (OfferDocument d : documentCache) {
							if (d.getId() == document.getId()) {
								d.setComment(document.getComment());
								d.setDocumentType(document
										.getDocumentType());
								d.setIdData(document.isIdData());
								break;
							}
						}

						// saved starts at -1, so a PlatformDataException leaves it at -1 and is
						// reported by the failure check below.
						int saved = -1;
						try {
							saved = getDocumentManager().put(
									document.getPropertyID(), document);
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
						if (saved <= 0)
							showError("Błąd", "Nie można zapisać danych dokumentu "
									+ document.getDisplayName() + "!");
						// The list is refetched whether or not the save succeeded, so the table
						// shows the values the server now holds.
						refresh();

						monitor.done();
						return Status.OK_STATUS;
					}
				};
				saveDocumentJob.setUser(true);
				saveDocumentJob.setPriority(Job.INTERACTIVE);
				saveDocumentJob.schedule();
			}
		}
	}

	/**
	 * Saves the selected document to a file the user picks. The dialogs run through asyncExec on
	 * the UI thread. The download runs in a Job that copies the stream to the file, and
	 * try-with-resources closes both streams on every path.
	 */
	protected void saveDocument() {
		if ((getProperty() == null) || (getSelectedDocument() == null))
			return;

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final OfferDocument document = getSelectedDocument();
				// The permission check runs before any dialog, so a user without PROPERTY_READ_ID
				// is not even asked for a file name for identification data.
				if (document.isIdData()
						&& !Platform5000UI.can(
								ActivityList.PROPERTY_READ_ID,
								PropertyDocumentsTab.this.getProperty())) {
					MessageDialog
							.openError(
									Display.getDefault().getActiveShell(),
									"Błąd",
									"Nie można zapisać pliku "
											+ document.getDisplayName()
											+ ", gdyż nie masz uprawnień do odczytu danych identyfikacyjnych!");
					return;
				}

				FileDialog dialog = new FileDialog(Display.getDefault()
						.getActiveShell(), SWT.SAVE);
				dialog.setText("Zapisz plik");
				// Only the last path segment of the stored filename is suggested as the default
				// name.
				dialog.setFileName(new File(document.getFilename()).getName());
				if (getLastDir() != null)
					dialog.setFilterPath(getLastDir());
				final String filename = dialog.open();
				// A cancelled dialog returns null. An empty path is treated the same way, and
				// nothing is saved.
				if ((filename == null) || ("".equals(filename)))
					return;

				if (new File(filename).exists()
						&& !MessageDialog.openConfirm(Display.getDefault()
								.getActiveShell(), "Plik istnieje",
								"Plik o podanej nazwie już istnieje, czy chcesz go nadpisać?"))
					return;
				// The chosen file's parent folder becomes the remembered directory. setLastDir
				// ignores it if that folder is not a directory.
				setLastDir(new File(filename).getParent());

				Job saveFileJob = new Job("Zapisywanie pliku") {
					public IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Zapisywanie pliku", IProgressMonitor.UNKNOWN);

						try (InputStream in = getDocumentManager().getDocument(
								document.getId());
								FileOutputStream out = new FileOutputStream(
										filename)) {
							IOUtils.copy(in, out);
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									MessageDialog.openInformation(Display
											.getDefault().getActiveShell(),
											"Zapisałem", "Plik został zapisany.");
								}
							});
						} catch (DocumentNotFoundException e) {
							e.printStackTrace();
							showError("Błąd", "Nie można odnaleźć dokumentu "
									+ document.getDisplayName() + "!");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							showError("Błąd", "Nie można zapisać pliku " + filename
									+ ": " + e.getLocalizedMessage());
						} catch (IOException e) {
							e.printStackTrace();
							showError("Błąd", "Nie można zapisać pliku " + filename
									+ ": " + e.getLocalizedMessage());
						}

						monitor.done();
						return Status.OK_STATUS;
					}
				};
				saveFileJob.setUser(true);
				saveFileJob.setPriority(Job.INTERACTIVE);
				saveFileJob.schedule();

			}
		});

	}

	/**
	 * Saves every document of the property into one chosen folder. The list is fetched again from
	 * the manager just before the job is built, so the job saves the documents the manager returns
	 * at that moment rather than the table contents.
	 */
	private void saveAllDocuments() {
		if ((getProperty() == null) || (getPropertyDocuments() == null)
				|| (getPropertyDocuments().size() == 0))
			return;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DirectoryDialog dialog = new DirectoryDialog(Display
						.getDefault().getActiveShell());
				dialog.setText("Wybierz katalog");
				dialog.setMessage("Wybierz katalog, w którym mają być zapisane pliki.");
				if (getLastDir() != null)
					dialog.setFilterPath(getLastDir());
				final String dirname = dialog.open();
				if ((dirname == null) || !(new File(dirname).isDirectory()))
					return;
				setLastDir(dirname);
				final List<String> errorList = new ArrayList<String>();
				final List<OfferDocument> documents = getPropertyDocuments();
				final Property currentProperty = getProperty();
				Job saveFilesJob = new Job("Zapisywanie plików") {
					public IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Zapisywanie plików", IProgressMonitor.UNKNOWN);

						// index starts at the number of documents. It is decremented for each
						// document that is saved, skipped for lack of permission, or not
						// overwritten; a failed copy leaves it unchanged. For example, with 4
						// documents, one declined overwrite and three saved, index reaches 0 and
						// the success message appears.
						int index = documents.size();
						for (OfferDocument d : documents) {
							if (d.isIdData()
									&& !Platform5000UI.can(
											ActivityList.PROPERTY_READ_ID,
											currentProperty)) {
								errorList.add("Nie można zapisać pliku "
										+ d.getDisplayName()
										+ " z powodu braku uprawnień do odczytu danych identyfikacyjnych");

								index--;
								continue;
							}
							// The target name comes from the display name, not the stored
							// filename. File.getName strips any path part, so every file lands
							// directly in the chosen folder.
							File newFileName = new File(dirname, new File(
									d.getDisplayName()).getName());
							if (newFileName.exists()) {
								final OfferDocument doc = d;
								// The flag is set to true before the question, then overwritten
								// with the dialog's answer on the UI thread. The job thread blocks
								// in syncExec and reads the answer only after that.
								setOverwriteFile(true);
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										setOverwriteFile(MessageDialog
												.openConfirm(Display
														.getDefault()
														.getActiveShell(),
														"Plik istnieje",
														"Plik "
																+ doc.getDisplayName()
																+ " już istnieje, chcesz go nadpisać?"));
									}
								});
								if (!isOverwriteFile()) {
									index--;
									continue;
								}
							}

							try (InputStream in = getDocumentManager()
									.getDocument(d.getId());
									FileOutputStream out = new FileOutputStream(
											newFileName)) {
								IOUtils.copy(in, out);

								index--;
							} catch (Exception e) {
								// A failure on one file is recorded with its message and the loop
								// continues. Such a file keeps index above 0, so the success
								// message cannot appear.
								e.printStackTrace();
								errorList.add("Błąd zapisywania pliku "
										+ d.getDisplayName() + ": "
										+ e.getLocalizedMessage());
							}
						}

						// Any collected error wins over the success message. A single dialog lists
						// all failures and gives their count with the matching plural form.
						if ((errorList != null) && (errorList.size() > 0)) {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									ErrorDisplayDialog d = new ErrorDisplayDialog(
											Display.getDefault()
													.getActiveShell());
									d.setDialogTitle("Zapisywanie plików");
									d.setDescription(errorList.size()
											+ " "
											+ Plural.get(errorList.size(),
													"plik nie został zapisany",
													"pliki nie zostały zapisane",
													"plików nie zostało zapisanych")
											+ ".");
									d.setErrors(errorList);
									d.open();
								}
							});
						} else {
							if (index == 0)
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										MessageDialog
												.openInformation(Display
														.getDefault()
														.getActiveShell(),
														"Pliki zapisane",
														"Pliki zostały zapisane.");
									}
								});
						}

						monitor.done();
						return Status.OK_STATUS;
					}
				};
				saveFilesJob.setUser(true);
				saveFilesJob.setPriority(Job.INTERACTIVE);
				saveFilesJob.schedule();

			}
		});

	}

	/**
	 * Deletes the selected document after a confirmation and runs on the UI thread. A missing
	 * document is only printed to stderr; the list reload and the count update still run. The
	 * cached count drops by one and is clamped at zero, so 5 becomes 4, and 1 or 0 become 0.
	 */
	private void deleteDocument() {
		if ((getProperty() == null) || (getSelectedDocument() == null))
			return;

		if (!getProperty().isEditable()) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog
							.openWarning(
									Display.getDefault().getActiveShell(),
									"Oferta z importu",
									"Oferta nie może być edytowana.");
				}
			});
			return;
		}
		OfferDocument document = getSelectedDocument();
		if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
				"Potwierdź usunięcie pliku",
				"Jesteś pewien, że chcesz usunąć wybrany plik?")) {
			try {
				getDocumentManager().delete(document);
			} catch (DocumentNotFoundException e) {
				e.printStackTrace();
			}
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					fillForm();
				}
			});

			try {
				Property p = Platform5000UI.getDefault()
						.getPropertyDAO().getById(getProperty().getId(), false);
				p.setDocumentCount(p.getDocumentCount().intValue() <= 1 ? 0 : p
						.getDocumentCount().intValue() - 1);
				Platform5000UI.getDefault().getPropertyDAO()
						.updateCacheData(p, p.getId());
			} catch (PlatformDataException e) {
				e.printStackTrace();
			}
			RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
		}

	}

	/**
	 * Interrupts and forgets the refresh thread before disposing, so it stops posting updates to
	 * the widgets. parent is cleared, so a second call does nothing.
	 */
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = null;
		if (parent != null && !parent.isDisposed()) {
			parent.dispose();
			parent = null;
		}
	}

	/**
	 * Left empty because each action already sends its change to the document manager right away.
	 */
	public void doSave() {

	}

	/**
	 * Returns the first element of the table selection, or null when nothing is selected. With
	 * several rows selected, every action works only on the first one.
	 */
	private OfferDocument getSelectedDocument() {
		IStructuredSelection selection = (IStructuredSelection) fDocumentList
				.getSelection();
		if (selection.isEmpty())
			return null;
		return (OfferDocument) selection.getFirstElement();
	}

	/**
	 * Requires a property to be set. Each call asks the document manager again, so every caller
	 * pays for a fresh fetch.
	 */
	@SuppressWarnings("unchecked")
	private List<OfferDocument> getPropertyDocuments() {
		return Platform5000UI.getDefault()
				.getPropertyDocumentManager().get(getProperty().getId());
	}

	/**
	 * Hides the tab when there is no editor or the client is offline. In read-only mode with a
	 * property, it shows the tab only if at least one document exists, which costs one fetch. As a
	 * side effect, it stores the editor and the property on the tab.
	 */
	public boolean isShowTab(IEditorView editor) {
		if (editor == null)
			return false;
		if (Platform5000UI.getDefault().isOffline())
			return false;
		this.editor = editor;
		this.property = (Property) editor.getObject(Platform5000UI
				.getDefaultLocale());
		if (property != null && editor.isReadOnly()) {
			List<OfferDocument> documents = getPropertyDocuments();
			if ((documents == null) || (documents.size() == 0))
				return false;
		}
		return true;
	}

	public String isValid() {
		return null;
	}

	public void setFocus() {

	}

	/**
	 * Returns the directory shared by upload, save and save-all. It is kept in the user preference
	 * store under "document.lastDir".
	 */
	protected String getLastDir() {
		return Platform5000UI.getDefault().getUserPreferenceStore()
				.getString("document.lastDir");
	}

	/**
	 * Stores only an existing directory. Any other path leaves the previous value in place.
	 */
	protected void setLastDir(String dir) {
		if (new File(dir).isDirectory())
			Platform5000UI.getDefault().getUserPreferenceStore()
					.setValue("document.lastDir", dir);
	}

	private IRemotePropertyDocumentManager getDocumentManager() {
		return Platform5000UI.getDefault().getPropertyDocumentManager();
	}

	/**
	 * Opens an error dialog from any thread by running it synchronously on the UI thread. The
	 * calling job waits until the user closes the dialog.
	 */
	private void showError(final String title, final String message) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						title, message);
			}
		});
	}

	private IEditorView getEditor() {
		return editor;
	}

	@SuppressWarnings("unused")
	private Composite getParent() {
		return parent;
	}

	private MTableViewer getViewer() {
		return fDocumentList;
	}

	private Property getProperty() {
		return property;
	}

	public boolean isOverwriteFile() {
		return overwriteFile;
	}

	public void setOverwriteFile(boolean overwriteFile) {
		this.overwriteFile = overwriteFile;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	private List<String> getErrorList() {
		return errorList;
	}

	private void setErrorList(List<String> errorList) {
		this.errorList = errorList;
	}

	private List<String> getWarrningList() {
		return warrningList;
	}

	private void setWarrningList(List<String> warrningList) {
		this.warrningList = warrningList;
	}
}
