/*
 * Uploads the photos listed in a parsed offer file to properties already stored, through a remote
 * photo manager. importData walks the parser's photo list and resolves each photo's offer from the
 * parser's property map. It then looks up the stored property by offer source, agency login and
 * original id through the inherited DAO. Cancellation is checked before each photo, and only
 * uploaded photos advance the monitor, so progress can stop short of the total.
 */
package com.seldafen.platform3000.importer.core.xml;

import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Klasa do importu listy zdjęć z pliku XML.
 *
 */
public class ImportXmlPhotosRunnable extends AbstractImportDocumentRunnable {
	
	private IRemotePropertyPhotoManager photoManager = null;
	

	public ImportXmlPhotosRunnable(InputStream inputFile, String dir) {
		super(inputFile, dir);
		
		photoManager = Platform5000UI.getDefault().getPropertyPhotoManager();
	}

	/**
	 * @return the photoManager
	 */
	public IRemotePropertyPhotoManager getPhotoManager() {
		return photoManager;
	}

	/**
	 * @param photoManager the photoManager to set
	 */
	public void setPhotoManager(IRemotePropertyPhotoManager photoManager) {
		this.photoManager = photoManager;
	}

	@Override
	protected void importData(IProgressMonitor monitor, OfferFileParser handler) throws Exception {
		List<Photo> photos = handler.getPhotos();
		
		monitor.beginTask("Import zdjęć z pliku XML", photos.size());
					
		int total = photos.size();
		int count = 0;
		
		for(Photo photo : photos) {
			if( monitor.isCanceled() ) {
				break;
			} else {
				Property property = handler.getProperties().get(photo.getPropertyID());

				File photoFile = new File(baseDir+"/"+photo.getFilename());
				
				// A missing file, or one whose name resolves outside baseDir, is reported and
				// skipped before the offer is checked.
				if( !photoFile.exists() || !isInsideBaseDir(photoFile) ) {
					System.err.println("Brak zdjęcia "+photo.getFilename()+" !");
					
					continue;
				}

				if( property == null ) {
					System.err.println("Brak oferty "+photo.getPropertyID()+" !");
					
					continue;
				}

				// Falls back to the secondary id and writes it into the parsed property, so later
				// photos of the same offer already see it set.
				if(property.getOryginalId() == null || "".equals(property.getOryginalId())){
					property.setOryginalId(property.getSecondaryId());
				}
				// Without all three lookup keys the photo is skipped without any message.
				if (property.getOfferSource() == null || "".equals(property.getOfferSource()) 
						|| property.getSourceAgencyLogin() == null || "".equals(property.getSourceAgencyLogin())
					|| property.getOryginalId() == null || "".equals(property.getOryginalId())){
					continue;
				}
								
				Property byOryginalId = null;
				
				try {
					byOryginalId = getPropertiesDAO().getByOryginalId(property.getOfferSource(), property.getSourceAgencyLogin(), property.getOryginalId());
				} catch (PlatformDataException e) {
					throw e;
				}

				if(byOryginalId != null){	
					try {
						count++;

						monitor.setTaskName("Import zdjęcia "+photo.getFilename() + "("+count+" z " + total + ")");

						// The new record gets id 0 and only the file's bare name, with order,
						// comment and internet flag copied from the parsed entry.
						Photo newPhoto = new Photo(0, photoFile.getName());
						
						newPhoto.setOrder(photo.getOrder());
						newPhoto.setComment(photo.getComment());
						newPhoto.setSendToInternet(photo.isSendToInternet());
						
						photoManager.put(byOryginalId.getId(), photoFile, newPhoto);

						monitor.worked(1);
					} catch (Exception e) {
						throw e;
					}
				}				
			}
		}
	}

	private boolean isInsideBaseDir(File file) throws IOException {
		// Canonical paths resolve ".." segments, so "../x.jpg" compares as a path outside the
		// base.
		String base = new File(baseDir+"/").getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops prefix matches on sibling folders: with base "/data/in",
		// "/data/input/x.jpg" does not start with "/data/in/".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

}
