/*
 * Adapts the generic offer-bank source contract to the WSPON data. The identity methods return
 * fixed values keyed on SUB_DIR_NAME. The data methods delegate to the WSPONPropertiesDAO and
 * WSPONPropertiesPhotoManager singletons. Photo and contact-agent lookups first resolve the
 * external (original) id to a stored Property, then pass on its internal id or the property
 * itself. downloadPhotos is the only method that reaches the network and the disk: it fetches each
 * photo URL and saves the image as JPEG into a local directory.
 */
package com.seldafen.platform3000.offerbank.wspon;

import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.adapters.OfferBankSourceAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.model.utils.SendStatusWriter;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.wspon.dao.WSPONPropertiesDAO;
import com.seldafen.platform3000.offerbank.wspon.dao.WSPONPropertiesPhotoManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

public class OfferBankWSPON extends OfferBankSourceAdapter {

	/**
	 * Serves both as the key for the registered Source and as the local sub-directory name.
	 */
	public static final String SUB_DIR_NAME = "wspon";

	
	public OfferBankWSPON() {
		super();
		// Makes sure the offer bank's main directory exists as soon as an adapter is constructed.
		OfferBank.createMainDir();
	}

	@Override
	public Source getSource() {
		return SourceList.getInstance().get(SUB_DIR_NAME);
	}
	
	

	@Override
	public String getSubDirName() {
		return SUB_DIR_NAME;
	}

	@Override
	public String getSearchTabId() {
		return "com.seldafen.offerbank.wspon.searchTab";
	}

	@Override
	public Property getByOryginalId(String source,
			String sourceAgencyLogin, String id) throws PlatformDataException {
		// The lookup is keyed on this adapter's own source id, not on the source argument passed
		// in.
		return WSPONPropertiesDAO.getDefault().getByOryginalId(getSource().getId(), sourceAgencyLogin, id);
	}

	/**
	 * Two lookups: the original id is resolved to the internal property id, which is then loaded
	 * as clazz. A lookup failure is printed and rethrown; null means no match.
	 */
	@Override
	public OfferParametrs getByOryginalId(Class clazz, String source,
			String sourceAgencyLogin, String id) throws PlatformDataException {
		Property p = null;
		try {
			p = WSPONPropertiesDAO.getDefault().getByOryginalId(getSource().getId(), sourceAgencyLogin, id);
		} catch (PlatformDataException e) {
			e.printStackTrace();
			throw e;
		}
		if (p != null) {
			return WSPONPropertiesDAO.getDefault().getById(
					clazz, p.getId());
		}
		return null;
	}

	@Override
	public List<Property> getProperties(String source,
										FilterInType filtr, List<OfferBankAgency> agencies, boolean force)
			throws PlatformDataException {
		// Same header query as the overload below, but with no status writer to report progress
		// to.
		return WSPONPropertiesDAO.getDefault().getHeaders(filtr, force, null);
	}

	@Override
	public List<Property> getProperties(String source,
										FilterInType filtr, List<OfferBankAgency> agencies, boolean force, SendStatusWriter statusWriter)
			throws PlatformDataException {
		return WSPONPropertiesDAO.getDefault().getHeaders(filtr, force, statusWriter);
	}

	@Override
	public List<Photo> getPhotos(String source,
			String sourceAgencyLogin, String id) {
		// A lookup failure is printed and swallowed, so null here covers a failed lookup, an
		// unknown id, and a property with no photos (the photo manager returns null when nothing
		// matches).
		Property p = null;
		try {
			p = WSPONPropertiesDAO.getDefault().getByOryginalId(getSource().getId(), sourceAgencyLogin, id);
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		if (p != null) {
			return WSPONPropertiesPhotoManager.getDefault().get(p.getId());
		}
		return null;
	}

	@Override
	public void downloadPhotos(String destinationDir, List<Photo> photos,
			boolean force, String agencyLogin) {
		// A null or empty destination, or a null photo list, means nothing is created, deleted or
		// downloaded.
		if (destinationDir == null || "".equals(destinationDir)) {
			return;
		}
		if (photos == null) {
			return;
		}
		
		// usunięcie starego folderu jesli wymuszenie
		if (force) {
			// With force, the whole directory is removed first, so every photo is fetched again;
			// without force, files already on disk are kept and skipped.
			FileUtils.deleteDir(new File(destinationDir));
		}
		
		new File(destinationDir).mkdir();

		for (Photo photo : photos) {
			if (photo.getFilename() != null && !"".equals(photo.getFilename())) {
				// Only the last path segment of the photo filename names the local file; for
				// example a filename ending in "/normal/123" is saved as destinationDir + "/123".
				String localPath = destinationDir + "/" + new File(photo.getFilename()).getName();
				if (!force && new File(localPath).exists()) {
					log.debug("Zdjęcie " + photo.getFilename() + " nie pobierane, ponieważ istnieje: " + localPath);
					continue;
				}
				// indexOf gives the first matching position, so a photo listed twice reports the
				// same number both times.
				log.debug("Import zdjęcia " + (photos.indexOf(photo) + 1) + " z " + photos.size() + ": " + photo.getFilename());
				// pobranie zdjęcia z sieci
				BufferedImage image = null;
				try {
					URL url = new URL(HttpUtils.urlBaseFilenameEncode(photo.getFilename()));
					image = ImageIO.read(url);
				} catch (Exception e) {
    				log.error("Błąd pobierania zdjęcia: " + photo.getFilename());
    				e.printStackTrace();
    			}
    			if (image != null) {
    				// zapis zdjęcia na dysk
        			try {
        				// ImageIO.write returns false when no JPEG writer accepts the image, which
        				// is logged the same way as a thrown error.
        				if (!ImageIO.write(image, "jpg", new File(localPath))) {
        					log.error("Błąd zapisu pliku " + photo.getFilename() + " na lokalnym dysku jako " + localPath);
        				}
        			} catch (Exception e) {
        				log.error("Błąd zapisu pliku " + photo.getFilename() + " na lokalnym dysku jako " + localPath);
        				e.printStackTrace();
        			}
    			}
			}
		}
		
	}

	@Override
	public boolean isShowContactAgent() {
		return true;
	}

	@Override
	public OfferBankAgent getContactAgent(String source,
										  String sourceAgencyLogin, String oryginalId) {
		Property p;
		try {
			// Resolves through the three-argument overload; a data error is printed and the method
			// falls through to return null.
			p = getByOryginalId(source, sourceAgencyLogin, oryginalId);
			return WSPONPropertiesDAO.getDefault().getOfferBankAgent(p);
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean canModifyOfferBank() {
		return true;
	}

	@Override
	public boolean canModifySendInternet() {
		return true;
	}

}
