/*
 * Import wizard with one page: a file field, a browse button and a checkbox for skipping records
 * that already exist. The page is complete only while the trimmed field names an existing regular
 * file. On finish it checks the import permission, then opens the file with the agency's secret
 * key. The stream and the checkbox state go to an ImportXmlFileJob that it schedules. open is
 * static and can be used without the wizard.
 */
package com.seldafen.platform3000.importer.core.wizards;

import com.seldafen.platform3000.importer.core.xml.ImportXmlFileJob;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard for a local offer file: an offer XML file, or an .a3k file written by the data export
 * (ExportToFileJob: a zip with the XML, encrypted with the agency's key). Starts ImportXmlFileJob.
 */
public class ImportXmlFileWizard extends Wizard implements IImportWizard {

	/**
	 * Both are created in the page's createControl and read in performFinish.
	 */
	private Text fileField;
	private Button skipExistingBtn;

	public ImportXmlFileWizard() {
		setWindowTitle("Import danych");
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/import_title.png"));
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		addPage(new WizardPage("importXmlFile", "Import ofert z pliku", null) {
			public void createControl(Composite parent) {
				Composite client = new Composite(parent, SWT.NONE);
				client.setLayout(new GridLayout(3, false));
				new Label(client, SWT.NONE).setText("Plik z ofertami:");
				fileField = new Text(client, SWT.BORDER);
				fileField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fileField.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						File f = new File(fileField.getText().trim());
						// For an empty field new File("") is not a file, so the page stays
						// incomplete without showing an error. A non-empty name of a missing file,
						// or of a directory, shows the error.
						setErrorMessage(fileField.getText().trim().length() > 0 && !f.isFile() ? "Plik nie istnieje!" : null);
						setPageComplete(f.isFile());
					}
				});
				Button browse = new Button(client, SWT.PUSH);
				browse.setText("Przeglądaj...");
				browse.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
						dialog.setFilterNames(new String[] { "Pliki z ofertami (*.xml, *.a3k)", "Wszystkie pliki (*.*)" });
						// The semicolon puts both patterns into one filter, so .xml and .a3k files
						// are listed together.
						dialog.setFilterExtensions(new String[] { "*.xml;*.a3k", "*.*" });
						String name = dialog.open();
						if (name != null) {
							fileField.setText(name);
						}
					}
				});
				skipExistingBtn = new Button(client, SWT.CHECK);
				skipExistingBtn.setText("Pomiń oferty i poszukujących, którzy już są w bazie");
				skipExistingBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
				setMessage("Wybierz plik XML z ofertami albo plik eksportu danych (.a3k).");
				setPageComplete(false);
				setControl(client);
			}
		});
	}

	@Override
	public boolean performFinish() {
		// The permission is checked at finish, before the file is touched. Without it the warning
		// is shown, the wizard stays open and nothing is read.
		if (!Platform5000UI.can(ActivityList.IMPORT_PROPERTIES, null)) {
			MessageDialog.openWarning(getShell(), "Brak uprawnień", "Brak uprawnień do importu ofert!");
			return false;
		}
		File file = new File(fileField.getText().trim());
		InputStream input;
		try {
			// The agency key is fetched even for a plain XML file, where open does not use it.
			input = open(file, Platform5000UI.getDefault().getAgencyData().getSecretKey());
		} catch (IOException e) {
			// A read, decrypt or zip failure is shown with the file name and the wizard stays
			// open. No job is created in that case.
			MessageDialog.openError(getShell(), "Import danych", "Nie można odczytać pliku " + file.getName() + ": " + e.getMessage());
			return false;
		}
		ImportXmlFileJob job = new ImportXmlFileJob();
		// The opened stream passes to the job, and performFinish never closes it.
		job.setInput(input);
		job.setSkipExistingOffer(skipExistingBtn.getSelection());
		job.schedule();
		return true;
	}

	/**
	 * The offer XML of the file: an .a3k file is decrypted with the agency's key and its first zip entry
	 * is read; any other file is read as it is.
	 */
	public static InputStream open(File file, String secretKey) throws IOException {
		// The test ignores case, so "DANE.A3K" also takes the decrypt path. Only the name decides
		// the path, and the file's content is not inspected first.
		if (!file.getName().toLowerCase().endsWith(".a3k")) {
			return new FileInputStream(file);
		}
		// The whole decrypted content is held in memory before it is unzipped, so memory use grows
		// with the size of the file.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		// The file stream is closed even when decrypt throws.
		try {
			new PlatformEncrypter(secretKey).decrypt(in, zip);
		} finally {
			in.close();
		}
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
		// getNextEntry places the stream at the start of the first entry's data, and reading ends
		// where that entry ends, so any later entries are never read. An archive with no entries
		// throws an IOException, which performFinish shows as a read error.
		if (entries.getNextEntry() == null) {
			throw new IOException("plik nie zawiera danych ofert");
		}
		return entries;
	}
}
