/*
 * Shows the photos of an imported offer as HTML in an embedded browser tab. createTabControl
 * builds the browser with placeholder text, then queues a busy-cursor run of this object on the UI
 * thread. run hands off to loadPhotos, which finds the offer through its offer bank source,
 * downloads its photos into a per-offer directory, fills an HTML template from the bundle and
 * passes the result back to the browser through asyncExec. The view field set in createTabControl
 * must be in place before run, because getProperty reads it.
 */
package com.seldafen.platform3000.offerbank.ui.views.tab;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyView;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.log4j.lf5.util.StreamUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ImportedPropertyPhotosPart implements IEditorTab, IRunnableWithProgress {

	/**
	 * Set in createTabControl and read by getProperty; null until the tab is created.
	 */
	private ImportedPropertyView view = null;
	private Browser browser;
	private String photosDir;
	/**
	 * Written on the worker thread and read later by the UI runnable that displays it.
	 */
	private String photosHtml;

	@Override
	public void createTabControl(final IEditorView editor, Composite parent) {
		// The editor must be an ImportedPropertyView, or this cast throws ClassCastException.
		view = (ImportedPropertyView) editor;

		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		browser = new Browser(parent, SWT.NONE);
		// This text stays visible if the lookup in loadPhotos finds no offer.
		browser.setText("<p style=\"font-family: Arial, Verdana, Sans-serif;color:silver;\">Pobieranie zdjęć</p>");
		GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
		
		// Photos are loaded later, under a busy cursor, once the tab has been created
		final Display display = Display.getDefault();
		
		display.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The progress service runs this object's run method away from the UI thread,
					// so loadPhotos changes the browser only through asyncExec.
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(ImportedPropertyPhotosPart.this);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					browser.setText("Błąd ładowania zdjęć: "+e.getMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
					browser.setText("Błąd ładowania zdjęć: "+e.getMessage());
				}
				
			}
			
		});

	}
	
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		
		loadPhotos(monitor);

	}
	

	private void loadPhotos(IProgressMonitor monitor) {
		
		// With UNKNOWN as the total, the later worked(1) calls only move an indeterminate progress
		// bar.
		monitor.beginTask("Tworzenie podglądu zdjęć", IProgressMonitor.UNKNOWN);

		IOfferBankSource source = null;
		Property p = null;
		try {
			source = OfferBank.getInstance().getOfferBankSource(getProperty().getOfferSource());
			// If either lookup throws PlatformDataException, p stays null and the whole load is
			// skipped.
			p = source.getByOryginalId(getProperty().getOfferSource(), getProperty().getSourceAgencyLogin(), getProperty().getOryginalId());
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		monitor.worked(1);
		
		if (p != null) {
			List<Photo> photos = source.getPhotos(p.getOfferSource(), p
					.getSourceAgencyLogin(), p.getOryginalId());
			monitor.worked(1);
			
			// An empty or null list shows a no-photos message and ends the task before any
			// directory or download work.
			if (photos == null || photos.size() <= 0) {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						browser.setText("<p style=\"font-family: Arial, Verdana, Sans-serif;\">Brak zdjęć oferty.</p>");
						
					}
					
				});
				monitor.done();
				return;
			}
			
			// For example, main dir /data, sub dir src and id 7 give /data/src/7.
			setPhotosDir(OfferBank.getMainDir()+"/"+source.getSubDirName()+"/"+p.getId());
			source.downloadPhotos(getPhotosDir(), photos, false, p.getSourceAgencyLogin());
			monitor.worked(1);
						
			// The page is built only if the directory exists after downloadPhotos; otherwise
			// nothing is pushed to the browser.
			if (photos != null && photos.size() > 0 && getPhotosDir() != null && !"".equals(getPhotosDir()) && new File(getPhotosDir()).exists()) {

				new File(OfferBank.getMainDir()+"/"+source.getSubDirName()+"/"+p.getId()).mkdirs();

				photosHtml = "";
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					InputStream stream = Platform.getBundle("com.seldafen.platform3000.offerbank.ui").getResource("html/photos.html").openStream();
					try {
						StreamUtils.copy(stream, out);
					} finally {
						stream.close();
					}

					// Decoded with the platform default charset; if reading the template failed,
					// photosHtml stays "", and the replace leaves a blank page.
					photosHtml = new String (out.toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
				}

				StringBuffer s = new StringBuffer();
				for (Photo photo : photos) {
					// Photos with no filename produce no entry in the list.
					if (photo.getFilename() == null || "".equals(photo.getFilename()))
						continue;

					// Only the last path part of the filename is kept, so "a/b/c.jpg" maps to
					// photosDir + "/c.jpg".
					File f = new File(getPhotosDir()+"/"+(new File(photo.getFilename())).getName());
					s.append("<p><img src=\""+escapeHtml(getPhotosDir()+"/"+f.getName())+"\" />");
					if (photo.getComment() != null && !"".equals(photo.getComment())) {
						s.append("<br />"+escapeHtml(photo.getComment()));
					}
					s.append("</p>\n\n");
				}

				// insert the photo list at the placeholder in the template
				photosHtml = photosHtml.replace("<!-- [[ZDJECIA]] -->", s.toString());

				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						browser.setText(photosHtml);
						
					}
					
				});
			}
		}
	}


	/**
	 * Escapes the five markup characters, so paths and comments cannot close the src attribute or
	 * inject tags. For example, a"b becomes a&quot;b. text must not be null.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void setPhotosDir(String dir) {
		photosDir = dir;
		
	}

	public String getPhotosDir() {
		return photosDir;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void doSave() {

	}
	
	/**
	 * Returns null before createTabControl has set view.
	 */
	private Offer getProperty() {
		if (view == null)
			return null;
		
		return view.getProperty();
	}

	@Override
	public boolean isShowTab(IEditorView editor) {
		return true;
	}

	@Override
	public String isValid() {
		return null;
	}

	@Override
	public void setFocus() {

	}

}
