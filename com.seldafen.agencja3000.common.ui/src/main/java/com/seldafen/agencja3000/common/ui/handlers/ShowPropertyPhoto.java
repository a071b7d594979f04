/*
 * Loads a property photo by id and shows it in a preview dialog while the workbench shows a busy
 * cursor. show hands a new instance to the progress service, whose run fetches the photo stream
 * off the UI thread. It then switches to the UI thread to build an SWT image, give the dialog the
 * photo record and the image, and open it. The image and the stream are released after the dialog
 * returns.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.PhotoPreviewDialog;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Wyświetlenie zdjęcia oferty.
 */
public class ShowPropertyPhoto implements IRunnableWithProgress {

private int photoID;

public ShowPropertyPhoto(int photoID) {
	this.photoID = photoID;
}

public void run(IProgressMonitor monitor){
	try {
		monitor.setTaskName("Otwieranie zdjęcia");
		// A null stream means nothing is shown and no error is reported; the monitor is still
		// marked done.
		final InputStream input = Platform5000UI.getDefault().getPropertyPhotoManager().getPhoto(photoID);
		if (input != null ) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Image image = null;
					try {
						image = new Image(null, input);
						PhotoPreviewDialog d = new PhotoPreviewDialog(Display.getDefault().getActiveShell());
						d.setPhoto(Platform5000UI.getDefault().getPropertyPhotoManager().getById(photoID));
						d.setImage(image);
						d.open();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						try {
							if (image != null && !image.isDisposed()) {
								image.dispose();
								image = null;
							}
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		monitor.done();
	} catch (DocumentNotFoundException ex) {
		ex.printStackTrace();
	} catch (Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Utworzenie nowego okna wyświetlającego zdjęcie oferty.
 * 
 * @param photoId
 *            Identyfikator zdjęcia.
 */
public static void show(int photoId) {
	try {
		PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
				new ShowPropertyPhoto(photoId));
	} catch (Exception ex) {
		ex.printStackTrace();
	}
}

/**
 * Utworzenie nowego okna wyświetlającego zdjęcie oferty.
 * 
 * @param photo
 *            Zdjęcie oferty.
 */
public static void show(Photo photo) {
	if (photo == null)
		return;
	show(photo.getId());
}
}
