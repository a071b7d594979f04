/*
 * Background job that stamps a watermark on each photo in a list and uploads the result to the
 * photo manager. The watermark comes from the document manager when source is logo or watermark,
 * otherwise from source as a local file path; each photo is then downloaded, marked, shrunk into a
 * temporary file under the workspace and put back under its property.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;
import com.seldafen.platform3000.model.utils.PhotoUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PhotoWatermarkJob extends Job {
	
	private String source;
	private int position;
	/**
	 * position, alfa and factor go unchanged to PhotoUtils.addWatermark, except that a preference
	 * can force factor to 1.0.
	 */
	private float alfa;
	private float factor;
	private List<Photo> photos;
	
	public PhotoWatermarkJob(String source, int position,
			float alfa, float factor, List<Photo> photos) {
		super("Dodaje znak wodny do zdjęcia");
		this.setPriority(Job.LONG);
		this.setUser(true);
		this.source = source;
		this.position = position;
		this.alfa = alfa;
		this.factor = factor;
		this.photos = photos;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if ((photos == null)||(photos.size() == 0)) {
			// A null or empty list marks the monitor cancelled and ends with CANCEL_STATUS before
			// any download.
			monitor.setCanceled(true);
			return Status.CANCEL_STATUS;
		}
		monitor.beginTask("Dodaje znak wodny do zdjęć", photos.size());
		IRemoteDocumentManager dm = Platform5000UI.getDefault().getDocumentManager();
		InputStream watermarkStream = null;
		BufferedImage watermark = null;
		File tempFile;
		try {
			if ("logo".equals(source)) {
				watermarkStream = dm.get("myfiles/logo.jpg");
			} else
			if ("watermark".equals(source)) {
				watermarkStream = dm.get("myfiles/watermark.jpg");
			} else
				watermarkStream = new FileInputStream(new File(
						source));
			// If the document manager returns null, watermark stays null and the loop still runs;
			// otherwise the stream is closed even when reading fails.
			if (watermarkStream != null) {
				try {
					watermark = ImageIO.read(watermarkStream);
				} finally {
					watermarkStream.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			monitor.setCanceled(true);
			return Status.CANCEL_STATUS;
	    }
		// When this agency preference is set, factor becomes 1.0 for every photo.
		if (Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.watermark.blocked.change.size"))
				factor = 1.0f;
		String tempDir = Platform.getLocation() + "/temp";
	    new File(tempDir).mkdirs();
	    tempFile = null;
		for(Photo photo : photos) {
			monitor.setTaskName("Dodaję znak wodny do zdjęcia: "+photo.getFilename());
			try {
				// The name includes the photo id, so each photo gets its own temporary file.
				tempFile = new File(Platform.getLocation() +
						"/temp/watermarked"+photo.getId()+".jpg");
				InputStream imageStream = Platform5000UI.getDefault()
						.getPropertyPhotoManager().getPhoto(photo.getId());
				BufferedImage image;
				try {
					image = ImageIO.read(imageStream);
				} finally {
					imageStream.close();
				}
				BufferedImage outputImage = PhotoUtils.addWatermark(
						image, watermark, position, alfa, factor);
				// optymalizuj rozmiar zdjęcia (ograniczenie wielkości
				// pliku do 150 kB)
				PhotoUtils.optimizeImage(outputImage,
						1024, 1024,
						153600, tempFile);
				// wyślij zmodyfikowane zdjęcie na serwer
				monitor.setTaskName("Zapisuje zdjęcie: "+photo.getDisplayName());
				Platform5000UI.getDefault().getPropertyPhotoManager().put(photo.getPropertyID(),
						tempFile, photo);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// The temporary file is removed whether or not the upload succeeded.
				if ((tempFile != null)&&(tempFile.exists()))
					tempFile.delete();
			}
			monitor.worked(1);
		}
		// File.delete removes the directory only if it is empty.
		new File(tempDir).delete();
		return Status.OK_STATUS;
	}

}
