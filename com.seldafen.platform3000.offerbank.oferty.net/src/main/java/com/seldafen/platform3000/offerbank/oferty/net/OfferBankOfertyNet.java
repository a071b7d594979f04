/*
 * Adapts the Oferty.net offer source to the shared offer-bank interface. Listing and lookup calls
 * go to the OfertyNetPropertiesDAO singleton, which downloads and parses the offers. Photo lists
 * come from the OfertyNetPropertiesPhotoManager singleton, which that DAO fills while parsing.
 * Property lookups therefore only find offers after a listing call has imported data, or after the
 * DAO re-imports using its last filter. downloadPhotos fetches each remote photo over HTTP and
 * stores it under a local directory.
 */
package com.seldafen.platform3000.offerbank.oferty.net;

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
import com.seldafen.platform3000.offerbank.oferty.net.dao.OfertyNetPropertiesDAO;
import com.seldafen.platform3000.offerbank.oferty.net.dao.OfertyNetPropertiesPhotoManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.springframework.beans.BeanUtils;

/**
 * Klasa reprezentuje moduł Giełdy Ofert Internetowych dla portalu Oferty.net
 */
public class OfferBankOfertyNet extends OfferBankSourceAdapter {

	public static final String DATE_SIMPLE = "yyyyMMdd";
	public static final String DATE_LONG = "yyyyMMddHHmmss";
	public static final int DEFAULT_LAST_DAYS = 0;
	public static final int MAX_LAST_DAYS = 14;
	public static final String COMPARED_DATE_FIELD = "modificationDate";
	public static final String SUB_DIR_NAME = "oferty.net";
	
	/**
	 * Creates the shared offer-bank main directory up front, because the DAO builds its own cache
	 * directory beneath it.
	 */
	public OfferBankOfertyNet() {
		OfferBank.createMainDir();
	}
	
	public Source getSource() {
		return SourceList.getInstance().get(SUB_DIR_NAME);
	}
	
	public String getSubDirName() {
		return SUB_DIR_NAME;
	}
	
	public String getSearchTabId() {
		return "com.seldafen.offerbank.ofertynet.searchTab";
	}
	
	/**
	 * The source argument is ignored: the search always uses this module's own source id.
	 */
	@Override
	public Property getByOryginalId(String source, String sourceAgencyLogin, String id) throws PlatformDataException {
		return OfertyNetPropertiesDAO.getDefault().getByOryginalId(this.getSource().getId(), sourceAgencyLogin, id);
	}

	@Override
	public OfferParametrs getByOryginalId(Class clazz, String source, String sourceAgencyLogin, String id)
	throws PlatformDataException {
		Property p = null;
		try {
			p = OfertyNetPropertiesDAO.getDefault().getByOryginalId(this.getSource().getId(), sourceAgencyLogin, id);
		} catch (PlatformDataException e) {
			e.printStackTrace();
			throw e;
		}
		// Resolves in two steps: the original id gives the internal property id, and that id keys
		// the DAO's parameter maps. If no offer matches, the result is null.
		if (p != null)
			return OfertyNetPropertiesDAO.getDefault().getById(clazz, p.getId());
		else
			return null;
	}

	/**
	 * Only the filter and force reach the DAO; source and agencies are not used. force makes the
	 * DAO download the data again instead of reusing its five-minute cache.
	 */
	public List<Property> getProperties(String source, FilterInType filtr, List<OfferBankAgency> agencies, boolean force)
	throws PlatformDataException {
		return OfertyNetPropertiesDAO.getDefault().getHeaders(filtr, force, null);
	}

	public List<Property> getProperties(String source, FilterInType filtr, List<OfferBankAgency> agencies, boolean force, SendStatusWriter statusWriter)
	throws PlatformDataException {
		return OfertyNetPropertiesDAO.getDefault().getHeaders(filtr, force, statusWriter);
	}

	/**
	 * @return null jesli nie ma photos
	 */
	public List<Photo> getPhotos(String source, String sourceAgencyLogin, String id) {
		Property p = null;
		try {
			p = OfertyNetPropertiesDAO.getDefault().getByOryginalId(this.getSource().getId(), sourceAgencyLogin, id);
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		// The result is null when the lookup throws (the exception is only printed), when no offer
		// matches, or when the photo manager finds no photo for that property id.
		if (p != null) {
			return OfertyNetPropertiesPhotoManager.getDefault().get(p.getId());
		} else
			return null;
	}

	/*
	 * przy force kasuje wszystkie pliki w katalogu destinationDir
	 */
	public void downloadPhotos(String destinationDir, List<Photo> photos, boolean force, String agencyLogin) {
		// Without a target directory or a photo list there is nothing to do, so nothing is deleted
		// or created.
		if (destinationDir == null || "".equals(destinationDir))
			return;
		if (photos == null)
			return;
		// With force the whole directory is wiped first, so each photo is fetched again; mkdir
		// then recreates only the last directory level.
		if (force)
			FileUtils.deleteDir(new File(destinationDir));
		new File(destinationDir).mkdir();
		for (Photo photo: photos) {
			if (photo.getFilename() == null || "".equals(photo.getFilename()))
				continue;
			// Only the last path segment of the photo filename is kept; for example,
			// ".../img/123.jpg" becomes destinationDir/123.jpg. Photos with the same name in
			// different remote folders therefore map to one local file.
			String localPath = new StringBuilder(destinationDir).append("/").append(new File(photo.getFilename()).getName()).toString();
			if (force == false && new File(localPath).exists()) {
				log.debug(new StringBuilder("Zdj\u0119cie ").append(photo.getFilename()).append(" nie pobierane, poniewa\u017c istnieje: ").append(localPath).toString());
				continue;
			}
			// indexOf + 1 gives the 1-based position for the progress log; with repeated equal
			// photos it reports the first match.
			log.debug(new StringBuilder("Import zdj\u0119cia ").append(photos.indexOf(photo) + 1).append(" z ").append(photos.size()).append(": ").append(photo.getFilename()).toString());
			BufferedImage image = null;
			// A failed download is logged, and the image stays null so the save is skipped; the
			// loop continues with the next photo.
			try {
				URL url = new URL(HttpUtils.urlBaseFilenameEncode(photo.getFilename()));
				image = ImageIO.read(url);
			} catch (Exception e) {
				log.error(new StringBuilder("B\u0142\u0105d pobierania zdj\u0119cia: ").append(photo.getFilename()).toString());
				e.printStackTrace();
			}
			if (image != null)
				try {
					// The photo extension is passed as the ImageIO format name.
					ImageIO.write(image, photo.getExt(), new File(localPath));
				} catch (Exception e) {
					log.error(new StringBuilder("B\u0142\u0105d zapisu pliku ").append(photo.getFilename()).append(" na lokalnym dysku jako ").append(localPath).toString());
					e.printStackTrace();
				}
		}
	}

	public OfferBankAgent getContactAgent(String source, String sourceAgencyLogin, String oryginalId) {
		try {
			Property p = getByOryginalId(source, sourceAgencyLogin, oryginalId);
			if (p == null)
				return null;
			OfferBankAgent agent = new OfferBankAgent();
			// Copies each bean property that the main employee and OfferBankAgent share. A missing
			// offer, or a failed lookup, gives null instead of an exception.
			BeanUtils.copyProperties(p.getCustomer().getMainEmploye(), agent);
			return agent;
		} catch (PlatformDataException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * All three capability flags are constant true for this source.
	 */
	public boolean isShowContactAgent() {
		return true;
	}
	public boolean canModifyOfferBank() {
		return true;
	}
	public boolean canModifySendInternet() {
		return true;
	}

}
