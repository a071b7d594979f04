/*
 * Export wizard with a single page where the user types a target file or picks one. The page is
 * complete only when the trimmed name is non-empty, its parent directory exists and the name is
 * not a directory itself. On finish the same trimmed name is made absolute, and an existing file
 * needs the user's confirmation before it is overwritten. An ExportToFileJob that returns that
 * path is then scheduled, and the wizard returns true without waiting for the job to finish.
 */
package com.seldafen.platform3000.importer.core.wizards;

import com.seldafen.platform3000.importer.core.xml.ExportToFileJob;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;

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
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Export wizard that starts ExportToFileJob for the .a3k file chosen on its page (the job asks for
 * the file itself only when it has none).
 */
public class ExportToFileWizard extends Wizard implements IExportWizard {

	/**
	 * Created in the page's createControl and read in performFinish. Finish is possible only after
	 * the page has been built, so the field is set by then.
	 */
	private Text fileField;

	public ExportToFileWizard() {
		setWindowTitle("Eksport danych");
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/export_title.png"));
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		addPage(new WizardPage("exportToFile", "Eksport danych do pliku", null) {
			public void createControl(Composite parent) {
				Composite client = new Composite(parent, SWT.NONE);
				client.setLayout(new GridLayout(3, false));
				new Label(client, SWT.NONE).setText("Plik:");
				fileField = new Text(client, SWT.BORDER);
				fileField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fileField.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						File f = new File(fileField.getText().trim());
						// The name is resolved against the working directory. For example
						// "dane.a3k" is valid when that directory exists, and "/missing/dane.a3k"
						// is not. The parent is null only for a filesystem root.
						boolean dir = f.getAbsoluteFile().getParentFile() != null && f.getAbsoluteFile().getParentFile().isDirectory();
						// An empty field shows no error but keeps the page incomplete. A name
						// whose parent is missing, or that names an existing directory, shows the
						// error.
						setErrorMessage(fileField.getText().trim().length() > 0 && (!dir || f.isDirectory()) ? "Nieprawidłowa nazwa pliku!" : null);
						setPageComplete(fileField.getText().trim().length() > 0 && dir && !f.isDirectory());
					}
				});
				Button browse = new Button(client, SWT.PUSH);
				browse.setText("Przeglądaj...");
				browse.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
						dialog.setFilterNames(new String[] { "Plik backupu programu Agencja3000", "Wszystkie pliki (*.*)" });
						dialog.setFilterExtensions(new String[] { "*.a3k", "*.*" });
						// Suggested name only. The user's choice is put into the field, and the
						// field's modify listener validates it.
						dialog.setFileName("AgencjaNET.a3k");
						String name = dialog.open();
						if (name != null) {
							fileField.setText(name);
						}
					}
				});
				Label info = new Label(client, SWT.WRAP);
				info.setText("Oferty, poszukujący i dane agencji zostaną zapisane w pliku zaszyfrowanym kluczem agencji.");
				info.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
				setMessage("Podaj plik, w którym zostaną zapisane dane.");
				// The page stays incomplete until a modify event finds a valid name.
				setPageComplete(false);
				setControl(client);
			}
		});
	}

	@Override
	public boolean performFinish() {
		// Trimmed and made absolute the same way as in the page check, so the file that was
		// validated is the file that is exported.
		final String fileName = new File(fileField.getText().trim()).getAbsolutePath();
		// Cancelling the overwrite prompt returns false, so the wizard stays open and the user can
		// pick another name.
		if (new File(fileName).exists() && !MessageDialog.openConfirm(getShell(), "Plik istnieje",
				"Plik " + new File(fileName).getName() + " już istnieje. Czy chcesz go nadpisać?")) {
			return false;
		}
		// fileName is final so the anonymous job can capture it. The override gives the job this
		// path, so it does not ask for a file.
		new ExportToFileJob() {
			protected String getExportFileName() {
				return fileName;
			}
		}.schedule();
		return true;
	}
}
