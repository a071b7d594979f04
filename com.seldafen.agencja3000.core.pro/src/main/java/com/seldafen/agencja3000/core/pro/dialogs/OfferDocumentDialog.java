/*
 * Either adds one or more disk files to an offer, when no document is given, or edits an existing
 * document's name, type and ID-data flag. In add mode a file picker fills fileNames and filterPath
 * and shows a summary in a read-only text. okPressed validates and keeps the dialog open on
 * failure. When every check passes it stores comment, documentType and idData for the caller to
 * read through the getters. lastDir can be set before opening so the picker starts there, and read
 * afterwards to keep it for next time.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OfferDocumentDialog extends TitleAreaDialog {
	
	/**
	 * Null selects add mode; this decides the titles, whether the file row is built, and which
	 * name check applies.
	 */
	private OfferDocument document;
	/**
	 * Bare names as returned by FileDialog.getFileNames; combine with getFilterPath for full
	 * paths. Null when nothing was chosen.
	 */
	private String[] fileNames;
	/**
	 * Start directory for the picker; updated after each picker run.
	 */
	private String lastDir;
	private String filterPath;
	/**
	 * Set only once OK validation gets past the name checks; null otherwise.
	 */
	private String comment;
	private DictionaryValue documentType;
	private boolean idData = false;
	
	/**
	 * The file text and button exist only in add mode and stay null when editing.
	 */
	private Text fFiles;
	private Button fFileSelection;
	private Text fComment;
	private Combo fDocumentType;
	private Button fIdData;
	
	public OfferDocumentDialog(Shell parent) {
		super(parent);
	}
	
	public OfferDocumentDialog(Shell parent, OfferDocument document) {
		super(parent);
		this.document = document;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText((document != null ? "Edycja dokumentu" : "Dodawanie plik\u00f3w"));
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: caption, input, and the picker button; rows without a button span the
		// last two.
		client.setLayout(new GridLayout(3, false));
		
		if (document == null) {
			Label lFiles = new Label(client, SWT.NONE);
			lFiles.setText("Plik(i):");
			lFiles.setLayoutData(GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).create());

			fFiles = MFormUtils.getToolkit().createText(client, "Wybierz plik(i) z dysku", SWT.SINGLE | SWT.BORDER);
			fFiles.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			// Not editable; it only shows a summary of the picked files.
			fFiles.setEditable(false);

			fFileSelection = new Button(client, SWT.NONE);
			fFileSelection.setText("..");
			fFileSelection.setToolTipText("Wybierz plik(i) z dysku");
			fFileSelection.setSize(18, 18);
			fFileSelection.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					FileDialog fd = new FileDialog(Display.getCurrent()
							.getActiveShell(), SWT.MULTI);
					fd
							.setFilterNames(new String[] { "Wszystkie rodzaje plik\u00f3w",
									"Dokument CSV (*.csv)",
									"Dokument HTML (*.html, *.htm)",
									"Dokument PDF (*.pdf)",
									"Dokument XML (*.xml)",
									"OpenDocument, arkusz kalkulacyjny (*.ods)",
									"OpenDocument, dokument tekstowy (*.odt)",
									"OpenDocument, prezentacja (*.odp)",
									"Microsoft Excel (*.xls)",
									"Microsoft PowerPoint (*.pps, *.ppt)",
									"Microsoft Word (*.doc)",
									"Rich Text Format (*.rtf)",
									"StarCalc (*.sdc)", "StarImpress (*.sdd)",
									"StarWriter (*.sdw)",
									"Tekst (*.txt)" });
					// Extensions pair with the filter names by index; each entry lists case
					// variants of the extension.
					fd
							.setFilterExtensions(new String[] { "*.*;",
									"*.csv;*.CSV;*.Csv;",
									"*.html;*.HTML;*.Html;*.htm;*.HTM;*.Htm;",
									"*.pdf;*.PDF;*.Pdf;"
									, "*.xml;*.XML;*.Xml;",
									"*.ods;*.ODS;*.Ods;",
									"*.odt;*.ODT;*.Odt;",
									"*.odp;*.ODP;*.Odp;",
									"*.xls;*.XLS;*.Xls;",
									"*.pps;*.PPS;*.Pps;*.ppt;*.PPT;*.Ppt;",
									"*.doc;*.DOC;*.Doc;",
									"*.rtf;*.RTF;*.Rtf;",
									"*.sdc;*.SDC;*.Sdc;",
									"*.sdd;*.SDD;*.Sdd;",
									"*.sdw;*.SDW;*.Sdw;",
									"*.txt;*.TXT;*.Txt;" });
					fd.setText("Wybierz plik(i) do dodania do oferty");
					// Used only when lastDir is non-empty; the slash is added to the directory.
					if (lastDir != null && !"".equals(lastDir)) {
						fd.setFilterPath(lastDir + "/");//ustawiamy ostatnio wybrany katalog
					}

					// The result of open() is unused; the choice is read from getFileNames(), and
					// an empty array leaves fileNames null.
					fd.open();
					lastDir = fd.getFilterPath();
					filterPath = fd.getFilterPath();
					fileNames = null;
					if (fd.getFileNames() != null
							&& fd.getFileNames().length > 0) {
						fileNames = fd.getFileNames();
					}

					// Null shows the prompt again and one file shows its name. More files show a
					// count and the word Plural.get picks for it, e.g. 3 files give "Wybrano 3 "
					// plus that form.
					if (fileNames == null) {
						fFiles.setText("Wybierz plik(i) z dysku");
					} else if (fileNames != null && fileNames.length == 1) {
						fFiles.setText(fileNames[0]);
					} else if (fileNames != null && fileNames.length > 1) {
						fFiles.setText("Wybrano " + fileNames.length + " "
								+ Plural.get(fileNames.length, "plik", "pliki", "plik\u00f3w"));
					}
				}
			});
		}
		
		Label lComment = new Label(client, SWT.NONE);
		lComment.setText("Nazwa:");
		lComment.setLayoutData(GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).create());

		fComment = MFormUtils.getToolkit().createText(client, (document != null
				? document.getComment() : ""), SWT.SINGLE | SWT.BORDER);
		// The name is capped at 255 characters.
		fComment.setTextLimit(255);
		fComment
			.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
					.span(2, 1).create());

		Label lDocumentType = new Label(client, SWT.NONE);
		lDocumentType.setText("Typ:");
		lDocumentType.setLayoutData(GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).create());

		// The same dictionary number 54 is read back in okPressed; both must match.
		fDocumentType = MFormUtils.getToolkit().createDictionaryCombo(client, 54);
		fDocumentType.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.span(2, 1).create());

		// In edit mode the document's current type is preselected.
		if (document != null && document.getDocumentType() != null) {
			MFormUtils.setDictionary(fDocumentType, document.getDocumentType());
		}

		// pusta kontrolka
		new Label(client, SWT.NONE);

		fIdData = new Button(client, SWT.CHECK);
		fIdData.setText("Plik(i) zawiera(j\u0105) dane identyfikacyjne.");
		// Edit mode starts from the document's flag; add mode starts unchecked.
		fIdData.setSelection(document != null ? document.isIdData() : false);
		fIdData.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.span(2, 1).create());

		client.layout(true);

		return client;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle((document != null ?
			"Edycja dokumentu " + document.getDisplayName() :
			"Wybierz plik(i) do dodania do oferty"));
		setTitleImage(Platform5000UI.createImage(getShell(),
				"images/edit_title.png"));
		getShell().pack(true);
	}
	
	@Override
	protected void okPressed() {
		// Cleared so that a failed validation leaves no stale name.
		comment = null;
		if (document == null) {
			// Add mode requires a name only for a single file. With several files an empty name
			// passes, e.g. 3 files and no name give comment "".
			if (fileNames == null || fileNames.length == 0) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(),
						"Brak plik\u00f3w",
						"Musisz wybra\u0107 przynajmniej jeden plik z dysku!");
				return;
			} else if (fileNames.length == 1 && (fComment.getText() == null || "".equals(fComment.getText()))) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(),
						"Brak nazwy",
						"Musisz poda\u0107 nazw\u0119 pliku!");
				fComment.setFocus();
				return;
			} else {
				comment = fComment.getText();
			}
		} else {
			// Edit mode always requires a non-empty name.
			if (fComment.getText() == null || "".equals(fComment.getText())) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(),
						"Brak nazwy",
						"Musisz poda\u0107 nazw\u0119 pliku!");
				fComment.setFocus();
				return;
			} else {
				comment = fComment.getText();
			}
		}

		// Each early return keeps the dialog open; super.okPressed runs only after all checks
		// pass.
		documentType = MFormUtils.getDictionaryValue(fDocumentType, 54);
		if (documentType == null) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					"Brak typu",
					"Musisz wybra\u0107 typ " + (fileNames != null && fileNames.length > 1 ? "plik\u00f3w" : "pliku") + "!");
			fComment.setFocus();
			return;
		}

		// The checkbox state is read last, only on a successful confirmation.
		idData = fIdData.getSelection();

		super.okPressed();
	}
	
	public String getComment() {
		return comment;
	}
	
	public DictionaryValue getDocumentType() {
		return documentType;
	}
	
	/**
	 * Null in edit mode, or when the picker returned no files.
	 */
	public String[] getFileNames() {
		return fileNames;
	}
	
	public boolean isIdData() {
		return idData;
	}
	
	public String getLastDir() {
		return lastDir;
	}
	
	public void setLastDir(String lastDir) {
		this.lastDir = lastDir;
	}
	
	/**
	 * Directory of the last picker run; the names in getFileNames are relative to it.
	 */
	public String getFilterPath() {
		return filterPath;
	}
	
}
