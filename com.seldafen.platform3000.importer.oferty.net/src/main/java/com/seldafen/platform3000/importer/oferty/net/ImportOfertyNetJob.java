/*
 * Imports offers from Oferty.net as a user-visible Eclipse background job. The downloader first
 * fetches the data to a local file, which is fed to ImportXmlFileJob along with four agency
 * defaults. If photo import is on, the job then fetches photos for each imported offer and
 * attaches them through the property photo manager. The photo step needs the old-to-new id map
 * that ImportXmlFileJob fills during exec, so it must run after exec and before displaySummary is
 * called. On success the job marks the import as done in the agency preferences and deletes the
 * download directory.
 */
package com.seldafen.platform3000.importer.oferty.net;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.importer.core.xml.ImportXmlFileJob;
import com.seldafen.platform3000.importer.oferty.net.dao.OfertyNetDownloader;
import com.seldafen.platform3000.importer.oferty.net.dao.OfertyNetPhotoManager;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.FileTypeHelper;
import com.seldafen.platform3000.rcp.toolkit.events.MonitorSendStatusWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.springframework.beans.BeanUtils;

public class ImportOfertyNetJob extends Job {
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * These flags are read only inside run and importPhotos, so they must be set before
	 * schedule(); each one defaults to false.
	 */
	private boolean overwriteProperties = false;
	private boolean importPhotos = false;
	private boolean overwritePhotos = false;
	
	public ImportOfertyNetJob() {
		super("Import danych z Oferty.net");
		setName("Import danych - Oferty.net");
		// LONG priority fits a long-running download, and setUser(true) makes the platform show
		// this job's progress to the user.
		setPriority(Job.LONG);
		setUser(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Pobieranie danych z Oferty.net", IProgressMonitor.UNKNOWN);
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// The downloader is expected to leave its result at getImportFilePath(); the existence
		// check below is the only sign that it succeeded.
		OfertyNetDownloader.getDefault().importData(
				new MonitorSendStatusWriter(monitor, "Pobieranie danych z Oferty.net, "));
		
		// run executes off the UI thread, so the error dialog is posted through asyncExec. The job
		// then ends as cancelled rather than as an error.
		if (OfertyNetDownloader.getDefault().getImportFilePath().exists() == false) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), 
						"Import anulowany", "Import anulowany, bo nie udało się pobrać danych z Oferty.net.");
				}
			});
			return Status.CANCEL_STATUS;
		}
		
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		
		// domyślne ustawienia importowanych ofert z preferencji agencji:
		log.debug("Importowanie ofert za pomocą ImportXmlFileJob");
		Map<String,Boolean> preferenceMap = new HashMap<String,Boolean>();
		preferenceMap.put("property.default.to.exchange", Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.to.exchange"));
		preferenceMap.put("property.default.to.internet", Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.to.internet"));
		preferenceMap.put("property.default.send.geolocation", Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.send.geolocation"));
		preferenceMap.put("property.default.with.additionaltext", Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("property.default.with.additionaltext"));

		// The job is declared outside the try block because the photo step, the summary call and
		// the final steps all use it after exec returns.
		ImportXmlFileJob job = null;
		try {
			job = new ImportXmlFileJob();
			
			job.setInput(new FileInputStream(OfertyNetDownloader.getDefault().getImportFilePath()));
			// The setting is inverted: with overwriteProperties true, existing offers are not
			// skipped.
			job.setSkipExistingOffer(!isOverwriteProperties());
			// The summary is turned off here so that it can be shown once at the end, including
			// any photo errors and warnings added later.
			job.setShowSummary(false);
			job.setPreferenceMap(preferenceMap);
			job.exec(monitor);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			log.error("Błąd importu ofert z Oferty.net", ex);
			monitor.done();
			return new Status(IStatus.ERROR, getClass().getName(), "Import ofert z Oferty.net nie powiódł się: " + ex.getMessage(), ex);
		}
		monitor.worked(1);
		
		if (isImportPhotos()) {
			// The map links each source offer id to the id of the newly created property. For
			// example, {17=230, 18=0} means offer 17 became property 230, while offer 18 was not
			// added.
			Map<Integer,Integer> propertyImportResult = job.getPropertyImportResult();
			if (propertyImportResult.size() > 0) {
				log.debug("Importowanie zdjęć dla zaimportowanych ofert");
				monitor.beginTask("Import zdjęć do programu Agencja3000", IProgressMonitor.UNKNOWN);
				importPhotos(job, propertyImportResult);
				monitor.worked(1);
			}
		}
		
		job.displaySummary();
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				RefreshListHandler.refresh("com.seldafen.agencja3000.property.list"); //$NON-NLS-1$
			}
		});
		
		// ImportOfertyNetWizard reads this flag to ask for confirmation before a repeat import. It
		// is set even when some offers or photos failed.
		Platform5000UI.getDefault().getAgencyPreferenceStore().setValue("import.ofertynet.done", "true");

		try {
			// Cleanup is best-effort: a failure is only printed and the job still returns OK.
			FileUtils.deleteDir(new File(OfertyNetDownloader.getDefault().getDir()));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		monitor.done();
		return Status.OK_STATUS;
	}
	
	/**
	 * For each offer added with a positive new id, downloads that offer's photos into its own
	 * folder. Each file is then checked and attached to the new property. Corrupt files and
	 * exceptions count as errors and name matches count as skipped; the totals are appended to the
	 * job's error and warning lists.
	 */
	private void importPhotos(ImportXmlFileJob job, Map<Integer,Integer> propertyImportResult) {
		if (propertyImportResult == null || propertyImportResult.size() == 0) {
			return;
		}

		int errors = 0;
		int skipped = 0;
		for (Integer oldId : propertyImportResult.keySet()) {
			int newPropertyId = propertyImportResult.get(oldId);
			if (newPropertyId <= 0) {
				// błąd dodania oferty
				continue;
			}

			List<Photo> photos = OfertyNetPhotoManager.getDefault().get(oldId);
			if (photos == null || photos.size() == 0) {
				continue;
			}
			
			// The folder is named after the source id, for example "<download dir>/17" for offer
			// 17.
			String destinationDir = OfertyNetDownloader.getDefault().getDir() + "/" + oldId;
			downloadPhotos(destinationDir, photos);

			for (Photo photo : photos) {
				if (photo.getFilename() == null || "".equals(photo.getFilename())) {
					continue;
				}
				
				String localPath = null;
				try {
					// The local name must be built exactly as in downloadPhotos, the last path
					// segment of the photo filename, so that the downloaded file is found here.
					localPath = destinationDir + "/" + new File(photo.getFilename()).getName();
					File f = new File(localPath);
					if (FileTypeHelper.isImage(f) == false) {
						job.getErrorList().add("Plik uszkodzony: " + HttpUtils.urlBaseFilenameEncode(photo.getFilename()));
						errors++;
						continue;
					}
					
					// sprawdź czy istnieje juz takie samo zdjęcie do nowej oferty:
					if (isOverwritePhotos() == false) {
			            List<Photo> remotePhotos = Platform5000UI.getDefault().getPropertyPhotoManager().get(newPropertyId);
			            if (remotePhotos != null) {
			                File remoteFile = null;
				            boolean found = false;
			                for (Photo remotePhoto : remotePhotos) {
			                	remoteFile = new File(remotePhoto.getFilename());
			                	if (f.getName().equals(remoteFile.getName())) {
			        				log.debug("Zdjęcie " + localPath + " (pobrane najpierw z " + photo.getFilename() + ") pasuje do " + remotePhoto.getFilename());
			                		found = true;
			                		break;
			                	}
			                }
			                if (found) {
								skipped++;
								log.debug("Pomijam dodanie zdjęcia " + localPath + " (pobrane najpierw z " + photo.getFilename() + ") do oferty " + newPropertyId + ", zdjęcie o podobnej nazwie istnieje");
			                	continue;
			                }
			            }
					}
					
					Photo importPhoto = new Photo(0, localPath); 
					// Copying every matching bean property carries over the source photo's
					// attributes. The lines below then replace the values tied to the source
					// record: the internet flag takes the agency default, the filename points to
					// the local file, and id, property id and order are set to 0.
					BeanUtils.copyProperties(photo, importPhoto);
					
					importPhoto.setSendToInternet(Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("photo.default.to.internet"));
					importPhoto.setId(0);
					importPhoto.setPropertyID(0);
					importPhoto.setFilename(localPath);
					importPhoto.setOrder(0);
					
					Platform5000UI.getDefault().getPropertyPhotoManager().put(newPropertyId, 
							new File(localPath), 
							importPhoto);
					
					log.debug("Zdjęcie " + localPath + " (pobrane najpierw z " + photo.getFilename() + ") pomyślnie dodane do oferty " + newPropertyId);
				}
				catch (Exception ex) {
					errors++;
					ex.printStackTrace();
					log.error("Bład dodawania zdjęcia " + localPath + " (pobrane najpierw z " + photo.getFilename() + ") do oferty " + newPropertyId, ex);
					job.getErrorList().add("Błąd dodawania zdjęcia (" + HttpUtils.urlBaseFilenameEncode(photo.getFilename()) + "): " + ex.getMessage());
				}
			}
		}

		if (errors > 0) {
			job.getErrorList().add("Błędnych plików: " + errors);
		}
		
		if (skipped > 0) {
			job.getWarningList().add("Pominiętych plików: " + skipped);
		}
	}
	
    /**
     * Deletes and recreates destinationDir, then downloads each photo that has a filename from its
     * encoded URL. Each image is written in the format given by getExt(). File.mkdir creates only
     * the last level, so the downloader's directory must already exist. A failed read or write is
     * only logged, so it leaves no file for the later isImage check.
     */
    public void downloadPhotos(String destinationDir, List<Photo> photos) {
        if (destinationDir == null || "".equals(destinationDir)) {
            return;
        }
        
        if (photos == null) {
            return;
        }

        FileUtils.deleteDir(new File(destinationDir));
        new File(destinationDir).mkdir(); // utwórz katalog
        
        for (Photo photo : photos) {
            if (photo.getFilename() == null || "".equals(photo.getFilename())) {
                continue;
            }

            String localPath = destinationDir + "/" + new File(photo.getFilename()).getName();
            log.debug("Import zdjęcia " + (photos.indexOf(photo) + 1) + " z " + photos.size() + ": " + photo.getFilename());
            
            BufferedImage image = null;
            try {
                URL url = new URL(HttpUtils.urlBaseFilenameEncode(photo.getFilename()));
                image = ImageIO.read(url);
            }
            catch (Exception ex) {
                log.debug("Błąd pobierania zdjęcia: " + photo.getFilename());
                ex.printStackTrace();
            }
            
            // ImageIO.read returns null when no reader accepts the data, so nothing is written in
            // that case.
            if (image != null) {
                try {
                    ImageIO.write(image, photo.getExt(), new File(localPath));
                }
                catch (Exception ex) {
                    log.debug("Błąd zapisu pliku " + photo.getFilename() + " na lokalnym dysku jako " + localPath);
                    ex.printStackTrace();
                }
            }
        }   
    }

	public boolean isOverwriteProperties() {
		return overwriteProperties;
	}

	public void setOverwriteProperties(boolean overwriteProperties) {
		this.overwriteProperties = overwriteProperties;
	}

	public boolean isImportPhotos() {
		return importPhotos;
	}

	public void setImportPhotos(boolean importPhotos) {
		this.importPhotos = importPhotos;
	}

	public boolean isOverwritePhotos() {
		return overwritePhotos;
	}

	/**
	 * This setting is consulted only when importPhotos is true; the settings page clears it
	 * whenever photo import is unchecked.
	 */
	public void setOverwritePhotos(boolean overwritePhotos) {
		this.overwritePhotos = overwritePhotos;
	}

}
