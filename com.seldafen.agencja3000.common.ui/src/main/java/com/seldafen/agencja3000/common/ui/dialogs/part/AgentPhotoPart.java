/*
 * Provides an editor tab that shows an agent's photo and lets the user pick a new JPEG or remove
 * the current one, holding the upload or delete back until save. Picking or deleting only sets
 * photoChanged and localFile. updateLabel then redraws through getAgentImage, which reads the
 * local file, returns nothing for a pending delete, or fetches agent/<id>.jpg from the document
 * manager. doSave later turns the same two fields into a background put or delete of that remote
 * file. currentImage owns the one SWT image shown in the label and is disposed on each swap and
 * when the label goes away.
 */
package com.seldafen.agencja3000.common.ui.dialogs.part;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class AgentPhotoPart implements IEditorTab
{
	/**
	 * Set by isShowTab and createTabControl; getAgent reads the edited object through it.
	 */
	private IEditorView editor;
	private Composite parent;
	private MFormToolkit toolkit;
	
	private Label photoLabel;
	private Button uploadPhotoButton;
	private Button deletePhotoButton;
	/**
	 * True once the user picks or deletes a photo; while false the stored remote file is shown and
	 * doSave does nothing.
	 */
	private boolean photoChanged = false;
	/**
	 * The chosen local JPEG; null together with photoChanged true means the photo is to be deleted
	 * on save.
	 */
	private File localFile;
	/**
	 * Image currently on photoLabel, created by updateLabel and disposed when replaced or in
	 * dispose.
	 */
	private Image currentImage;
		
	@Override
	public boolean isShowTab(IEditorView editor)
	{
		this.editor = editor;
		
		if ( editor == null ) return false;
		
		// Only an agent with a positive id gets the tab, because the remote file name
		// agent/<id>.jpg is built from that id; a new agent without an id gets no tab.
		if ( getAgent() != null && getAgent().getId() > 0 )
		{
			return true;
		}
		
		return false;
	}

	@Override
	public void createTabControl(IEditorView editor, Composite parent)
	{
		this.editor = editor;
		this.parent = parent;
		
		this.toolkit = editor.getToolkit();
		parent.setLayout(new GridLayout());
		parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		Section photoSection = getToolkit().createSection(parent, Section.TITLE_BAR);
		photoSection.setText("Zdj\u0119cie agenta");
		photoSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		Composite body = getToolkit().createComposite(photoSection);
		photoSection.setClient(body);
	
		body.setLayout(new GridLayout(3, false));
		body.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label lblPhoto = new Label(body, SWT.NONE);
		lblPhoto.setLayoutData(GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.CENTER).create());
		lblPhoto.setText("Zdj\u0119cie:");
		
		photoLabel = new Label(body, SWT.LEFT|SWT.BORDER);
		photoLabel.setLayoutData(GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.CENTER).create());
		// AgentEditDialog never calls dispose() on its tabs, so the image goes with the label.
		photoLabel.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				dispose();
			}
		});
		
		Composite buttonComposite = new Composite(body, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(1, false));
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.CENTER).create());
		
		uploadPhotoButton = new Button(buttonComposite, SWT.NONE);
		uploadPhotoButton.setText("Zmie\u0144");
		uploadPhotoButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SINGLE);
				fd.setText("Wybierz zdj\u0119cie");
				fd.setFilterNames(new String[] { "Zdj\u0119cia JPEG (*.jpg, *.jpeg)" });
				// Case variants are listed separately so the filter also matches on case-sensitive
				// file systems.
				fd.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.JPG;*.JPEG;*.Jpg;*.Jpeg;" });
				// Starts the dialog in the last directory a photo was picked from, as kept in the
				// user preferences.
				String path = getLastDir();
				if ( path != null && ! "".equals(path) ) 
				{
					fd.setFilterPath(path+"/");
				}
				String filename = fd.open();
				if ( filename != null && ! "".equals(filename) )
				{
					// Only local state changes here; nothing is uploaded until doSave.
					photoChanged = true;
					localFile = new File(filename);
					setLastDir(localFile.getParent());
					// The preview is rebuilt on the next UI cycle and the whole parent is relaid
					// out, because the image size and the button captions change.
					Display.getDefault().asyncExec(new Runnable()
					{
						@Override
						public void run()
						{
							updateLabel();
							getParent().layout(true, true);
						}
					});
				}
			}
		});
		
		deletePhotoButton = new Button(buttonComposite, SWT.NONE);
		deletePhotoButton.setText("Usu\u0144");
		// Hidden and excluded from the grid until updateLabel finds a photo, so it takes no space
		// at first.
		deletePhotoButton.setVisible(false);
		deletePhotoButton.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		deletePhotoButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if ( ! MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Potwierdzenie usuni\u0119cia pliku", "Czy na pewno chcesz usun\u0105\u0107 zdj\u0119cie?") )
				{
					return;
				}
				// A null localFile with photoChanged set makes getAgentImage return null, so the
				// placeholder shows now and doSave deletes the remote file.
				photoChanged = true;
				localFile = null;
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						updateLabel();
						getParent().layout(true, true);
					}
				});
			}
		});
		
		// Loads the first preview after this method returns, so the remote fetch runs once the
		// controls exist rather than while they are being built.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				updateLabel();
				getParent().layout(true, true);
			}
		});
		
		
		parent.layout(true);
	}
	
	private void updateLabel()
	{
		Image image = getAgentImage();
		Image oldImage = currentImage;
		// Falls back to a fresh copy of the shared placeholder, so every image held here is owned
		// by this part and may be disposed.
		currentImage = image != null ? image : Platform5000UI.getSharedImageDescriptor("images/nophoto.png").createImage();
		photoLabel.setImage(currentImage);
		// The old image is disposed only after the label holds the new one, so the label never
		// points at a disposed image.
		if ( oldImage != null && ! oldImage.isDisposed() )
		{
			oldImage.dispose();
		}
		uploadPhotoButton.setText(image != null ? "Zmie\u0144" : "Dodaj");
		deletePhotoButton.setVisible(image != null);
		// The exclude flag follows visibility so a hidden delete button leaves no gap in the
		// button column.
		deletePhotoButton.setLayoutData(GridDataFactory.fillDefaults().exclude(image == null).create());
	}
	
	private Image getAgentImage()
	{
		Image result = null;
		int height = 200;
		int width = 200;
		
		InputStream input = null;
		try
		{
			// Three cases: a chosen local file is read, a pending delete yields no image, and with
			// no change the stored agent/<id>.jpg is fetched if it exists.
			if ( photoChanged && localFile != null )
			{
				input = new FileInputStream(localFile);
			}
			else if ( photoChanged && localFile == null )
			{
				return null;
			}
			else
			{
				String remoteFilename = "agent/"+getAgent().getId()+".jpg";
				if ( Platform5000.getInstance().getDocumentManager().fileExists(remoteFilename) )
				{
					input = Platform5000.getInstance().getDocumentManager().get(remoteFilename);
				}
				else
				{
					return null;
				}
			}
			ImageData imageData = new ImageData(input);
			// Scale to a fixed height, keeping the aspect ratio
			float scale = (float)imageData.width / (float)imageData.height;
			width = (int)(height * scale);
			result = new Image(null, imageData.scaledTo(width, height));
			imageData = null;
			input.close();
			// Clearing input after a successful close keeps the finally block from closing it a
			// second time.
			input = null;
		}
		catch (Exception e)
		{
			// Any failure, such as an unreadable file or image data, ends in null, which
			// updateLabel shows as the placeholder.
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if ( input != null )
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return result; 
		
	}
	
	private String getLastDir()
	{
		return Platform5000UI.getDefault().getUserPreferenceStore().getString("photo.lastDir");
	}
	
	private void setLastDir(String dir)
	{
		// Only an existing directory is remembered in the preferences.
		if ( (new File(dir)).isDirectory() )
		{
			Platform5000UI.getDefault().getUserPreferenceStore().setValue("photo.lastDir", dir);
		}
	}
	
	public Agent getAgent()
	{
		return (Agent)getEditor().getObject(Platform5000UI.getDefaultLocale());
	}

	public IEditorView getEditor()
	{
		return editor;
	}

	public Composite getParent()
	{
		return parent;
	}

	public MFormToolkit getToolkit()
	{
		return toolkit;
	}

	@Override
	public void setFocus()
	{
	}

	@Override
	public void doSave()
	{
		// Nothing is sent unless the photo was picked or deleted in this tab.
		if ( ! photoChanged ) return;
		
		// The transfer runs in a background job so the UI does not wait on the document manager;
		// localFile is read when the job runs, not when it is scheduled.
		Job saveJob = new Job("Zapisywanie zmian")
		{
			@Override
			public IStatus run(IProgressMonitor monitor)
			{
				monitor.beginTask("Zapisywanie zmian", IProgressMonitor.UNKNOWN);
				
				String remoteFilename = "agent/"+getAgent().getId()+".jpg";
				// Same cases as getAgentImage: a chosen file replaces the remote one, otherwise
				// the remote file is deleted if it exists.
				if ( localFile != null )
				{
					Platform5000.getInstance().getDocumentManager().put(localFile, remoteFilename);
				}
				else
				{
					if ( Platform5000.getInstance().getDocumentManager().fileExists(remoteFilename) )
					{
						Platform5000.getInstance().getDocumentManager().delete(remoteFilename);
					}
				}
				
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		
		// A user job at interactive priority shows its progress to the user and is scheduled ahead
		// of ordinary background jobs.
		saveJob.setUser(true);
		saveJob.setPriority(Job.INTERACTIVE);
		saveJob.schedule();		
	}

	@Override
	public String isValid()
	{
		return null;
	}

	@Override
	public void dispose()
	{
		// Checks for null and disposal and clears the field, so a second call, from the label's
		// dispose listener or the tab owner, does nothing more.
		if ( currentImage != null && ! currentImage.isDisposed() )
		{
			currentImage.dispose();
		}
		currentImage = null;
	}

}
