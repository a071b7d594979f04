/*
 * Stand-in for the platform5000 server: IOfferBankPhotoManager (offerBankPhotoManagerService) - an offer
 * imported from the MLS offer bank gets copies of the photos of the exchanged offer: files with their
 * thumbnails from the WebDAV tree of the source agency into the agency's own (photos/<offer id>/), and
 * photo records with the comments and "to the internet" flags the program sends. An offer imported from
 * an outside offer bank (Oferty.net, WSPON) gets its photos fetched from their web addresses, with an
 * 80x60 thumbnail made here.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

class OfferBankPhotoService {

	private final ServerState state;

	OfferBankPhotoService(ServerState state) {
		this.state = state;
	}

	/**
	 * Replaces the photos of the agency's offer newPropertyId by copies of the given photos of an
	 * exchanged offer of the agency sourceAgencyLogin, in the given order. A photo whose file is gone
	 * is left out. For an outside source the photos' file names are their web addresses; a photo that
	 * cannot be fetched is left out.
	 */
	public void importPhotos(String offerSource, int newPropertyId, List<Photo> photos, String sourceAgencyLogin)
			throws PlatformDataException {
		Session s = Session.current();
		AgencyData own = state.data(s.getAgency());
		Property target = own.properties.get(newPropertyId);
		if (target == null) {
			throw new PlatformDataException("Nie ma oferty " + newPropertyId);
		}
		Agency source = null;
		for (Agency a : OfferBankCommentService.MLS.equals(offerSource) ? state.getAgencies() : new ArrayList<Agency>()) {
			if (a.getId() != s.getAgency().getId() && a.getLogin().equals(sourceAgencyLogin)) {
				source = a;
			}
		}
		if (source == null && OfferBankCommentService.MLS.equals(offerSource)) {
			throw new PlatformDataException("Nie ma w Banku Ofert agencji " + sourceAgencyLogin);
		}
		AgencyData from = source != null ? state.data(source) : null;
		DocumentStore store = own.documents;
		for (Iterator<Photo> it = store.photos.values().iterator(); it.hasNext();) {
			Photo old = it.next();
			if (old.getPropertyID() == newPropertyId) {
				store.deleteRegistered(old.getFilename());
				store.deleteRegistered(PropertyPhotoService.thumbnail(old.getFilename()));
				it.remove();
			}
		}
		PropertyPhotoService names = new PropertyPhotoService(state);
		int count = 0;
		for (Photo photo : photos) {
			if (from == null) {
				String name = DocumentStore.name(photo.getFilename());
				String path = names.createPhotoFilename(newPropertyId, name.indexOf('.') < 0 ? name + ".jpg" : name);
				if (!fetch(photo.getFilename(), store, path)) {
					continue;
				}
				add(store, photo, path, newPropertyId, ++count);
				continue;
			}
			Photo original = from.documents.photos.get(photo.getId());
			if (original == null || !OfferBankService.exchanged(from.properties.get(original.getPropertyID()))) {
				throw new PlatformDataException("Zdjęcie " + photo.getFilename() + " nie należy do oferty z Banku Ofert");
			}
			String path = names.createPhotoFilename(newPropertyId, DocumentStore.name(original.getFilename()));
			if (!copy(from.documents, original.getFilename(), store, path)) {
				continue;
			}
			copy(from.documents, PropertyPhotoService.thumbnail(original.getFilename()), store, PropertyPhotoService.thumbnail(path));
			add(store, photo, path, newPropertyId, ++count);
		}
		target.setPhotoCount(count);
		own.properties.touch(newPropertyId);
	}

	/**
	 * The record of an imported photo stored at path.
	 */
	private void add(DocumentStore store, Photo photo, String path, int propertyId, int order) {
		Session s = Session.current();
		Photo copy = Store.copy(photo);
		copy.setId(state.nextId());
		copy.setFilename(path);
		copy.setPropertyID(propertyId);
		copy.setOrder(order);
		copy.setSize(store.sizeKB(path));
		copy.setCreateBy(s.getAgent());
		copy.setCreateDate(new Date());
		copy.setModifiedBy(s.getAgent());
		copy.setModificationDate(new Date());
		store.photos.put(copy.getId(), copy);
	}

	/**
	 * Fetches a picture from its web address into the agency's tree, with its 80x60 thumbnail; false
	 * when it cannot be had or is no picture.
	 */
	private boolean fetch(String address, DocumentStore to, String toPath) {
		try {
			InputStream in = new URL(address).openStream();
			byte[] content;
			try {
				content = RmiHandler.readAll(in);
			} finally {
				in.close();
			}
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
			if (image == null) {
				return false;
			}
			BufferedImage mini = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = mini.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, 80, 60, null);
			g.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(mini, "jpg", jpeg);
			return store(to, toPath, content) && store(to, PropertyPhotoService.thumbnail(toPath), jpeg.toByteArray());
		} catch (IOException e) {
			System.out.println("Zdjęcie " + address + " nie pobrane: " + e);
			return false;
		}
	}

	private boolean store(DocumentStore to, String toPath, byte[] content) {
		if (!to.write(toPath, content)) {
			return false;
		}
		Document d = new Document(state.nextId(), toPath);
		d.setSize(to.sizeKB(toPath));
		d.setCreateBy(Session.current().getAgent());
		d.setCreateDate(new Date());
		to.register.put(toPath, d);
		return true;
	}

	/**
	 * Copies a file of one agency's tree into an existing directory of another's and registers it
	 * there; false when there is no such file.
	 */
	private boolean copy(DocumentStore from, String path, DocumentStore to, String toPath) {
		DocumentStore.FileEntry file = from.getFile(path);
		return file != null && store(to, toPath, file.content);
	}
}
