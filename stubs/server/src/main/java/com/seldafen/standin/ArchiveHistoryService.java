/*
 * Stand-in for the platform5000 server: IArchiveHistoryDAO (archiveHistoryManagerService) - the
 * archive history of an offer or request, read from its saved versions: each version that changed
 * the archive state, reason or reminder, stamped with when and by whom (the reminder's change stamp,
 * else the archiving's).
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.ArrayList;
import java.util.List;

class ArchiveHistoryService {

	private final ServerState state;

	ArchiveHistoryService(ServerState state) {
		this.state = state;
	}

	public List<Offer> getArchiveHistory(Offer offer) throws PlatformDataException {
		AgencyData d = state.data(Session.current().getAgency());
		List<? extends Offer> versions;
		if (offer instanceof Property) {
			versions = d.properties.getHistory(offer.getId());
		} else if (offer instanceof Request) {
			versions = d.requests.getHistory(offer.getId());
		} else {
			throw new PlatformDataException("Historia archiwizacji dotyczy tylko ofert i poszukujących");
		}
		List<Offer> result = new ArrayList<Offer>();
		Offer previous = null;
		for (Offer v : versions) {
			if (previous == null ? v.isArchived() || v.getArchivedAlarm() != null : archiveChanged(previous, v)) {
				Offer row = Store.copy(v);
				if (row.getArchivedModifyDate() == null) {
					row.setArchivedModifyDate(row.getArchivedDate());
					row.setArchivedModifyBy(row.getArchivedBy());
				}
				result.add(row);
			}
			previous = v;
		}
		return result;
	}

	private static boolean archiveChanged(Offer a, Offer b) {
		return a.isArchived() != b.isArchived() || !same(a.getArchivedReason(), b.getArchivedReason())
				|| !same(a.getArchivedAlarm(), b.getArchivedAlarm()) || !same(a.getArchivedDate(), b.getArchivedDate());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
