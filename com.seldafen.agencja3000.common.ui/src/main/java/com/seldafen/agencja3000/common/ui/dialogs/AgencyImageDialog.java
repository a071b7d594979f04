/*
 * Lets the user view, add, replace and remove two JPEG images, a logo and a watermark, kept by the
 * platform's document manager at the fixed paths "myfiles/logo.jpg" and "myfiles/watermark.jpg".
 * createDialogArea builds one row per image: a caption, a preview label, and a column holding an
 * upload button and a delete button. Each button handler disables every control, runs the store
 * transfer under a busy cursor, then hands updateLabel back to the UI thread to reload the preview
 * and re-pack the shell. updateLabel is the only caller of getAgencyImage; it swaps the label's
 * image, disposes the old one and shows or hides the delete button. Both file pickers share one
 * remembered directory through a single user preference key.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AgencyImageDialog extends TitleAreaDialog
 {
	/**
	 * Shows the scaled stored logo, or a placeholder when none is stored; its image is created by
	 * updateLabel and belongs to this dialog, which disposes it on replacement or when the shell
	 * closes.
	 */
	private Label logoLabel;
	/**
	 * Same role as logoLabel, for the watermark.
	 */
	private Label watermarkLabel;
	/**
	 * The four buttons are fields so setEnabledButton can toggle them together and updateLabel can
	 * relabel, show or hide them.
	 */
	private Button uploadLogoButton;
	private Button deleteLogoButton;
	private Button uploadWatermarkButton;
	private Button deleteWatermarkButton;

	public AgencyImageDialog(Shell parent)
	 {
		super(parent);
	 }

	public void create()
	 {
		// super.create() builds the shell and runs createDialogArea, so both preview labels exist
		// before the dispose listener below reads them.
		super.create();
		setTitle("Logo i znak wodny agencji");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		// Preview images, including each placeholder created from the shared descriptor, are
		// separate Image objects that this dialog must free itself when the shell is disposed.
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				for (Label label : new Label[] {logoLabel, watermarkLabel})
					if (label.getImage() != null) label.getImage().dispose();
			}
		});
		getShell().pack();
	 }

	protected void configureShell(Shell newShell)
	 {
		super.configureShell(newShell);
		newShell.setText("Logo i znak wodny agencji");
	 }

	protected Control createDialogArea(Composite parent)
	 {
		Composite body = new Composite(parent, SWT.NONE);
		// Three columns: caption, preview, and a one-column button stack; each image fills one
		// row.
		body.setLayout(new GridLayout(3, false));
		
		final Label lblLogo = new Label(body, SWT.NONE);
		lblLogo.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
		lblLogo.setText("Logo:");
		
		logoLabel = new Label(body, SWT.BORDER | SWT.LEFT);
        logoLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
		
        Composite buttonComposite = new Composite(body, SWT.NONE);
        GridLayout logoGridLayout = new GridLayout(1,false);
        buttonComposite.setLayout(logoGridLayout );
        buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
        
        uploadLogoButton = new Button(buttonComposite, SWT.NONE);
        uploadLogoButton.setText("Zmień");
        uploadLogoButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setEnabledButton(false);
			FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SINGLE);
			fd.setText("Wybierz logo");
			String[] filterNames = new String[] {"Zdjęcia JPEG (*.jpg, *.jpeg)"};
			fd.setFilterNames(filterNames);
			// Case variants are listed so uppercase or mixed-case extensions still match where the
			// file system compares names by case.
			String[] filterExt = new String[] {"*.jpg;*.jpeg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;"};
	        fd.setFilterExtensions(filterExt);
	        String path = getLastDir();
	        // An unset preference reads as an empty string, in which case the picker opens at its
	        // own default folder.
	        if(path != null && !"".equals(path))
			fd.setFilterPath(path + "/");
			// open() returns null when the user cancels, which skips the upload entirely.
			final String filename = fd.open();
			if(filename != null && !"".equals(filename)) {
				try {
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Dodawanie loga",IProgressMonitor.UNKNOWN);
							File file = new File(filename);
							setLastDir(file.getParent());
							// The chosen file is stored under a fixed name, the same one
							// getAgencyImage reads back for the preview.
							Platform5000.getInstance().getDocumentManager().put(file, "myfiles/logo.jpg");
							// Widgets may only be touched on the UI thread, so the preview refresh
							// and re-pack are queued there instead of being run from the runnable.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									updateLabel("logo.jpg",logoLabel, uploadLogoButton, deleteLogoButton);
									getShell().pack();
								}
							});
							monitor.done();
						}
					});
				} catch (InvocationTargetException ee) {
					ee.printStackTrace();
					MessageDialog.openError(getShell(), "Błąd", "Nie udało się zapisać loga.");
				} catch (InterruptedException eee) {
					eee.printStackTrace();
				}
			}
			setEnabledButton(true);
			}
		});
        
		deleteLogoButton = new Button(buttonComposite, SWT.NONE);
		deleteLogoButton.setText("Usuń");
		deleteLogoButton.setVisible(false);
		// exclude(true) keeps the hidden delete button from taking space in the column;
		// updateLabel switches visibility and exclusion together.
		deleteLogoButton.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		deleteLogoButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// The confirmation comes before any control is disabled, so declining leaves the
			// dialog untouched.
			if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Potwierdzenie usunięcia pliku","Czy na pewno chcesz usunąć logo?")) 
				return;
			setEnabledButton(false);
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("Usuwanie loga", IProgressMonitor.UNKNOWN);
						String filename = "myfiles/logo.jpg";
						// With no stored logo there is nothing to delete, and the runnable ends
						// without refreshing the preview.
						if(!Platform5000.getInstance().getDocumentManager().fileExists(filename)) return;
						Platform5000.getInstance().getDocumentManager().delete(filename);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateLabel("logo.jpg",logoLabel, uploadLogoButton, deleteLogoButton);
								getShell().pack();
							}
						});
						monitor.done();
					}
				});
			} catch (InvocationTargetException ee) {
				ee.printStackTrace();
			} catch (InterruptedException eee) {
				eee.printStackTrace();
			}
			setEnabledButton(true);
		}
		});

		final Label lblWatermark = new Label(body, SWT.NONE);
		lblWatermark.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
		lblWatermark.setText("Znak wodny:");
		
		watermarkLabel = new Label(body, SWT.BORDER | SWT.LEFT);
		watermarkLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
		
        // The buttonComposite variable is reused for the watermark row's button column; the logo
        // row keeps its own composite.
        buttonComposite = new Composite(body, SWT.NONE);
        GridLayout watermarkGridLayout = new GridLayout(1,false);
        buttonComposite.setLayout(watermarkGridLayout );
        buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
		
        uploadWatermarkButton = new Button(buttonComposite, SWT.NONE);
        uploadWatermarkButton.setText("Zmień");
		uploadWatermarkButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setEnabledButton(false);
			FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SINGLE);
			fd.setText("Wybierz znak wodny");
			String[] filterNames = new String[] {"Zdjęcia JPEG (*.jpg, *.jpeg)"};
			fd.setFilterNames(filterNames);
			String[] filterExt = new String[] {"*.jpg;*.jpeg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;"};
	        fd.setFilterExtensions(filterExt);
	        String path = getLastDir();
	        if(path != null && !"".equals(path))
			fd.setFilterPath(path + "/");
			final String filename = fd.open();
			if(filename != null && !"".equals(filename)) {
				try {
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Dodawanie znaku wodnego",IProgressMonitor.UNKNOWN);
							File file = new File(filename);
							setLastDir(file.getParent());
							// Same flow as the logo upload, but targeting the watermark path.
							Platform5000.getInstance().getDocumentManager().put(file, "myfiles/watermark.jpg");
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									updateLabel("watermark.jpg",watermarkLabel,uploadWatermarkButton,deleteWatermarkButton);
									getShell().pack();
								}
							});
							monitor.done();
						}
					});
				} catch (InvocationTargetException ee) {
					ee.printStackTrace();
					MessageDialog.openError(getShell(), "Błąd", "Nie udało się zapisać znaku wodnego.");
				} catch (InterruptedException eee) {
					eee.printStackTrace();
				}
			}
			setEnabledButton(true);
			}
		});

		deleteWatermarkButton = new Button(buttonComposite, SWT.NONE);
		deleteWatermarkButton.setText("Usuń");
		deleteWatermarkButton.setVisible(false);
		deleteWatermarkButton.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		deleteWatermarkButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Potwierdzenie usunięcia pliku","Czy na pewno chcesz usunąć znak wodny?")) 
				return;
			setEnabledButton(false);
			try {
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("Usuwanie znaku wodnego",IProgressMonitor.UNKNOWN);
						String filename = "myfiles/watermark.jpg";
						if(!Platform5000.getInstance().getDocumentManager().fileExists(filename)) return;
						Platform5000.getInstance().getDocumentManager().delete(filename);
						// This refresh uses syncExec, so the worker thread waits until the preview
						// has been updated before it reports done.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								updateLabel("watermark.jpg", watermarkLabel,uploadWatermarkButton,deleteWatermarkButton);
								getShell().pack();
							}
						});
						monitor.done();
					}
				});
			} catch (InvocationTargetException ee) {
				ee.printStackTrace();
			} catch (InterruptedException eee) {
				eee.printStackTrace();
			}
			setEnabledButton(true);
		}
		});
		
		// The initial previews are queued on the event loop, so they run after create() has
		// finished building and packing the shell.
		Display.getDefault().asyncExec(new Runnable() {
		public void run() {
			updateLabel("logo.jpg", logoLabel, uploadLogoButton, deleteLogoButton);
			updateLabel("watermark.jpg", watermarkLabel,uploadWatermarkButton,deleteWatermarkButton);
			getShell().pack();
		}
		});
		
		return body;
	 }
	
	protected void createButtonsForButtonBar(Composite parent)
	 {
		// Only an OK button is created, so the button bar has no Cancel.
		Button b = createButton(parent, OK, "&OK", true);
		b.setFocus();
	 }

	/**
	 * Example: with the image stored, the label shows the scaled picture, the upload button reads
	 * "Zmień", and delete is visible and in the layout; without it, the placeholder from
	 * nologo.png is shown, the button reads "Dodaj", and delete is hidden and excluded.
	 */
	private void updateLabel(String filename, Label imageLabel, Button uploadButton, Button deleteButton) {
		Image image = getAgencyImage(filename);
		Image oldImage = imageLabel.getImage();
		imageLabel.setImage(image != null ? image : Platform5000UI.getSharedImageDescriptor("images/nologo.png")
				.createImage());
		// The previous image is disposed only after the label holds the new one, and is skipped if
		// it was already disposed.
		if(oldImage != null && !oldImage.isDisposed()) oldImage.dispose();
		uploadButton.setText(image != null ? "Zmień" : "Dodaj");
		deleteButton.setVisible(image != null);
		// The exclusion change only shows up once the caller re-packs the shell, which every
		// caller does after this call.
		deleteButton.setLayoutData(GridDataFactory.fillDefaults().exclude(image == null).create());
	}
	
	// Loads the stored image scaled to a height of 150 px, keeping its aspect ratio
	private Image getAgencyImage(String filename)
	 {
		// The store path is built from the bare name given by updateLabel, for example "logo.jpg"
		// becomes "myfiles/logo.jpg".
		filename = "myfiles/" + filename;
		// A missing file returns null, which makes updateLabel show the placeholder.
		if(!Platform5000.getInstance().getDocumentManager().fileExists(filename)) return null;
		Image result = null;
		int height = 150;
		int width = 150;
		InputStream input = null;
		try {
			input = Platform5000.getInstance().getDocumentManager().get(filename);
			ImageData imageData = new ImageData(input);
			float scale =  (float) imageData.width / (float) imageData.height;
			// Example: a 600x400 image gives scale 1.5 and width 225, so the preview is 225x150.
			width = (int)((float)height * scale);
			result = new Image(null, imageData.scaledTo(width, height));
			imageData = null;
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// The stream is closed whether decoding succeeded or failed.
			if(input != null) try { input.close(); } catch(Exception ex) { ex.printStackTrace(); }
			input = null;
		}
		return result;
	 }
	
	private String getLastDir()
	 {
		// Both pickers read and write the same "logo.lastDir" key, so the watermark picker opens
		// where the logo was last chosen, and the other way round.
		return Platform5000UI.getDefault().getUserPreferenceStore().getString("logo.lastDir");
	 }
	
	private void setLastDir(String dir)
	 {
		// Only a path that is an existing directory is stored.
		if(new File(dir).isDirectory())
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("logo.lastDir", dir);
	 }
	
	private void setEnabledButton(boolean b) {
		uploadLogoButton.setEnabled(b);
		deleteLogoButton.setEnabled(b);
		uploadWatermarkButton.setEnabled(b);
		deleteWatermarkButton.setEnabled(b);
		// OK is disabled too, so the dialog cannot be closed while a transfer is running.
		getButton(OK).setEnabled(b);
	}
	
 }
