/*
 * Stand-in for the platform5000 server: IOfferBankPhotoManager (offerBankPhotoManagerService) - an offer
 * imported from the MLS offer bank gets copies of the photos of the exchanged offer: files with their
 * thumbnails from the WebDAV tree of the source agency into the agency's own (photos/<offer id>/), and
 * photo records with the comments and "to the internet" flags the program sends. An offer of an outside
 * source (Oferty.net, WSPON) names its photos by their web addresses: the server downloads them (thumbnails made
 * here; a name without an extension, as WSPON's, gets ".jpg").
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
	 * is left out. For a source other than the MLS the photos are read from their addresses.
	 */
	public void importPhotos(String offerSource, int newPropertyId, List<Photo> photos, String sourceAgencyLogin)
			throws PlatformDataException {
		Session s = Session.current();
		AgencyData own = state.data(s.getAgency());
		Property target = own.properties.get(newPropertyId);
		if (target == null) {
			throw new PlatformDataException("Nie ma oferty " + newPropertyId);
		}
		boolean outside = !OfferBankCommentService.MLS.equals(offerSource);
		Agency source = null;
		for (Agency a : state.getAgencies()) {
			if (a.getId() != s.getAgency().getId() && a.getLogin().equals(sourceAgencyLogin)) {
				source = a;
			}
		}
		if (source == null && !outside) {
			throw new PlatformDataException("Nie ma w Banku Ofert agencji " + sourceAgencyLogin);
		}
		AgencyData from = outside ? null : state.data(source);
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
			if (outside) {
				String name = DocumentStore.name(photo.getFilename());
				String path = names.createPhotoFilename(newPropertyId, name.indexOf('.') < 0 ? name + ".jpg" : name);
				if (download(photo.getFilename(), store, path)) {
					Photo copy = imported(photo, path, ++count, newPropertyId, store);
					store.photos.put(copy.getId(), copy);
				}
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
			Photo copy = imported(photo, path, ++count, newPropertyId, store);
			store.photos.put(copy.getId(), copy);
		}
		target.setPhotoCount(count);
		own.properties.touch(newPropertyId);
	}

	private Photo imported(Photo photo, String path, int order, int newPropertyId, DocumentStore store) {
		Photo copy = Store.copy(photo);
		copy.setId(state.nextId());
		copy.setFilename(path);
		copy.setPropertyID(newPropertyId);
		copy.setOrder(order);
		copy.setSize(store.sizeKB(path));
		copy.setCreateBy(Session.current().getAgent());
		copy.setCreateDate(new Date());
		copy.setModifiedBy(Session.current().getAgent());
		copy.setModificationDate(new Date());
		return copy;
	}

	/**
	 * Downloads an image into the agency's tree with its thumbnail (120 pixels wide); false when it
	 * cannot be read as an image.
	 */
	private boolean download(String address, DocumentStore to, String toPath) {
		byte[] content;
		BufferedImage image;
		try {
			InputStream in = new URL(address).openStream();
			try {
				content = RmiHandler.readAll(in);
			} finally {
				in.close();
			}
			image = ImageIO.read(new ByteArrayInputStream(content));
		} catch (IOException e) {
			System.out.println("Nie pobrano zdjęcia " + address + ": " + e);
			return false;
		}
		if (image == null) {
			return false;
		}
		int height = Math.max(1, image.getHeight() * 120 / image.getWidth());
		BufferedImage mini = new BufferedImage(120, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = mini.createGraphics();
		g.drawImage(image, 0, 0, 120, height, null);
		g.dispose();
		ByteArrayOutputStream thumbnail = new ByteArrayOutputStream();
		try {
			ImageIO.write(mini, "jpg", thumbnail);
		} catch (IOException e) {
			return false;
		}
		return register(to, toPath, content) && register(to, PropertyPhotoService.thumbnail(toPath), thumbnail.toByteArray());
	}

	private boolean register(DocumentStore to, String toPath, byte[] content) {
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
		return file != null && register(to, toPath, file.content);
	}
}
