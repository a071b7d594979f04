/*
 * Shows an offer's photos. Plain properties and offers already imported open their first stored
 * photo through the common photo handler. Otherwise a progress task fetches the offer from its
 * offer bank source and downloads its photos into a per-offer folder under the offer bank main
 * dir. run() then fills the bundled html/photos.html template with image tags, writes preview.html
 * into that folder and shows it in an HtmlDialog. setProperty picks the source and decides
 * enablement, and the photos and photosDir fields carry the task's results back to run().
 */
package com.seldafen.platform3000.offerbank.ui.actions;

import com.seldafen.agencja3000.common.ui.actions.PropertyAction;
import com.seldafen.agencja3000.common.ui.handlers.ShowPropertyPhoto;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.core.utils.ImportedPropertyTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.HtmlDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.lf5.util.StreamUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PropertyPhotoPreviewAction extends PropertyAction {

	/**
	 * The photo list and the download folder are filled in by the progress task. run() checks both
	 * afterwards to decide whether there is anything to show.
	 */
	private List<Photo> photos;
	private String photosDir;
	/**
	 * Offer bank source matching the current property's offer source. setProperty sets it, and it
	 * is null for anything but an ImportedProperty with an offer source.
	 */
	private IOfferBankSource source;
	
	public PropertyPhotoPreviewAction() {
		setEnabled(false);
		setId("com.seldafen.offerbank.photo.preview");
		setText("Podgl\u0105d zdj\u0119\u0107 oferty");
		setDescription("Podgl\u0105d zdj\u0119\u0107 wybranej jednej oferty");
		setActionDefinitionId("com.seldafen.offerbank.photo.preview");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/photos.png"));
	}
	
	public void run() {
		// Plain properties and offers already imported use locally stored photos. If there are
		// none, they continue to the download path.
		if (!(getProperty() instanceof ImportedProperty) || (OfferBank.getInstance().isImported(getProperty()))) {
			List<Photo> list = Platform5000UI.getDefault().getPropertyPhotoManager().get(getProperty().getId());
			if (list != null && list.size() > 0) {
				new ShowPropertyPhoto(list.get(0).getId()).run(new NullProgressMonitor());
				return;
			}
		}
		// Clears the results of an earlier run, so old photos are not shown when this task fails
		// or finds nothing.
		setPhotos(null);
		setPhotosDir(null);
		new File(OfferBank.getMainDir()+"/"+source.getSubDirName()).mkdirs();
		try {
			// The task is forked off the UI thread and cannot be cancelled. The progress service
			// returns only after it finishes, so the fields are final when they are checked below.
			PlatformUI.getWorkbench().getProgressService().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) 
						throws InvocationTargetException, InterruptedException {
					// The total is unknown, so the worked(1) calls only show activity.
					monitor.beginTask("Tworzenie podgl\u0105du zdj\u0119\u0107", IProgressMonitor.UNKNOWN);
					Property p = null;
					try {
						p = source.getByOryginalId(getProperty().getOfferSource(), getProperty().getSourceAgencyLogin(), getProperty().getOryginalId());
					} catch (PlatformDataException e) {
						e.printStackTrace();
					}
					monitor.worked(1);
					if (p != null) {
						List<Photo> sourcePhotos = source.getPhotos(p.getOfferSource(), p.getSourceAgencyLogin(), p.getOryginalId());
						monitor.worked(1);
						if (sourcePhotos != null && sourcePhotos.size() > 0) {
							setPhotos(sourcePhotos);
							// Photos go to main dir/sub dir/property id. For example, an offer
							// with id 42 uses <main dir>/<sub dir>/42, and preview.html is later
							// written there too.
							setPhotosDir(OfferBank.getMainDir()+"/"+source.getSubDirName()+"/"+p.getId());
							source.downloadPhotos(getPhotosDir(), sourcePhotos, false, p.getSourceAgencyLogin());
							monitor.worked(1);
						}
					}
					monitor.done();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No photos, no folder path or a folder that was never created ends in a warning instead
		// of an empty preview.
		if (getPhotos() == null || getPhotos().size() <= 0 || getPhotosDir() == null || "".equals(getPhotosDir()) || (!new File(getPhotosDir()).exists())) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak zdj\u0119\u0107", "Wybrana oferta nie posiada zdj\u0119\u0107!");
				}
			});
			return;
		}
		new File(OfferBank.getMainDir()+"/"+source.getSubDirName()+"/"+getProperty().getId()).mkdirs();
		String html = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream stream = Platform.getBundle("com.seldafen.platform3000.offerbank.ui").getResource("html/photos.html").openStream();
			try {
				StreamUtils.copy(stream, out);
			} finally {
				stream.close();
			}
			html = new String(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuffer s = new StringBuffer();
		for (Photo photo : getPhotos()) {
			// Photos without a file name, or whose file was not downloaded, are left out. Only the
			// base name is used, matching a relative src that the page resolves from its own
			// folder.
			if (photo.getFilename() == null || "".equals(photo.getFilename())) { continue; }
			File f = new File(getPhotosDir()+"/"+new File(photo.getFilename()).getName());
			if (!f.exists()) { continue; }
			s.append("<p><img src=\""+escapeHtml(f.getName())+"\" />");
			if (photo.getComment() != null && !"".equals(photo.getComment())) {
				s.append("<br />"+escapeHtml(photo.getComment()));
			}
			s.append("</p>\n\n");
		}
		// The template's marker comment is replaced by the image paragraphs; a template without
		// the marker shows no photos.
		html = html.replace("<!-- [[ZDJECIA]] -->", s.toString());
		String url = OfferBank.getMainDir()+"/"+source.getSubDirName()+"/"+getProperty().getId()+"/preview.html";
		try {
			FileWriter fw = new FileWriter(url);
			fw.write(html);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String title = new ImportedPropertyTitle(getProperty()).toString();
		HtmlDialog d = new HtmlDialog(Display.getDefault().getActiveShell());
		d.setShellText("Podgl\u0105d zdj\u0119\u0107 oferty");
		// Titles longer than 80 characters are cut to 80 and marked with " (..)".
		d.setShellTitle(title.length() > 80 ? title.substring(0,80)+" (..)" : title);
		d.setUrl(url);
		d.open();
	}
	
	@Override
	public void setProperty(Property p) {
		super.setProperty(p);
		if (p instanceof ImportedProperty && p.getOfferSource() != null) {
			source = OfferBank.getInstance().getOfferBankSource(p.getOfferSource());
		} else {
			source = null;
		}
		// Enabled only for ImportedProperty offers that are not yet imported, have a source and
		// report a positive photo count.
		setEnabled(p != null && 
				source != null && 
				(p instanceof ImportedProperty) && 
				p.getPhotoCount() > 0 && 
				(!OfferBank.getInstance().isImported(p))
			);
	}
	
	private List<Photo> getPhotos() {
		return photos;
	}
	
	private void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
	
	private String getPhotosDir() {
		return photosDir;
	}
	
	private void setPhotosDir(String photosDir) {
		this.photosDir = photosDir;
	}
	
	// Escapes text taken from the offer source before it is put into the preview page
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
}
