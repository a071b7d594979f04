/*
 * Stand-in for the platform5000 server: IOfferBankPhotoManager (offerBankPhotoManagerService) - an offer
 * imported from the MLS offer bank gets copies of the photos of the exchanged offer: files with their
 * thumbnails from the WebDAV tree of the source agency into the agency's own (photos/<offer id>/), and
 * photo records with the comments and "to the internet" flags the program sends.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

class OfferBankPhotoService {

	private final ServerState state;

	OfferBankPhotoService(ServerState state) {
		this.state = state;
	}

	/**
	 * Replaces the photos of the agency's offer newPropertyId by copies of the given photos of an
	 * exchanged offer of the agency sourceAgencyLogin, in the given order. A photo whose file is gone
	 * is left out.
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
		for (Agency a : state.getAgencies()) {
			if (a.getId() != s.getAgency().getId() && a.getLogin().equals(sourceAgencyLogin)) {
				source = a;
			}
		}
		if (source == null) {
			throw new PlatformDataException("Nie ma w Banku Ofert agencji " + sourceAgencyLogin);
		}
		AgencyData from = state.data(source);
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
			Photo original = from.documents.photos.get(photo.getId());
			if (original == null || !OfferBankService.exchanged(from.properties.get(original.getPropertyID()))) {
				throw new PlatformDataException("Zdjęcie " + photo.getFilename() + " nie należy do oferty z Banku Ofert");
			}
			String path = names.createPhotoFilename(newPropertyId, DocumentStore.name(original.getFilename()));
			if (!copy(from.documents, original.getFilename(), store, path)) {
				continue;
			}
			copy(from.documents, PropertyPhotoService.thumbnail(original.getFilename()), store, PropertyPhotoService.thumbnail(path));
			Photo copy = Store.copy(photo);
			copy.setId(state.nextId());
			copy.setFilename(path);
			copy.setPropertyID(newPropertyId);
			copy.setOrder(++count);
			copy.setSize(store.sizeKB(path));
			copy.setCreateBy(s.getAgent());
			copy.setCreateDate(new Date());
			copy.setModifiedBy(s.getAgent());
			copy.setModificationDate(new Date());
			store.photos.put(copy.getId(), copy);
		}
		target.setPhotoCount(count);
		own.properties.touch(newPropertyId);
	}

	/**
	 * Copies a file of one agency's tree into an existing directory of another's and registers it
	 * there; false when there is no such file.
	 */
	private boolean copy(DocumentStore from, String path, DocumentStore to, String toPath) {
		DocumentStore.FileEntry file = from.getFile(path);
		if (file == null || !to.write(toPath, file.content)) {
			return false;
		}
		Document d = new Document(state.nextId(), toPath);
		d.setSize(to.sizeKB(toPath));
		d.setCreateBy(Session.current().getAgent());
		d.setCreateDate(new Date());
		to.register.put(toPath, d);
		return true;
	}
}
