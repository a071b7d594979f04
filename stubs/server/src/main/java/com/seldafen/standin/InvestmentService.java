/*
 * Stand-in for the platform5000 server: IInvestmentDAO (investmentManagerService) - the agency's
 * investments. A synchronisation brings them in line with the outside catalogue (the investment
 * records of the reference data): new ones are added, changed ones updated, those gone from the
 * catalogue removed; when asked, the agency's sessions are told (InvestmentSyncEvent).
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.events.InvestmentSyncEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.List;

class InvestmentService {

	private final ServerState state;

	InvestmentService(ServerState state) {
		this.state = state;
	}

	public Investment getById(int id) throws PlatformDataException {
		return data().investments.get(id);
	}

	public List<Investment> getAll() throws PlatformDataException {
		return data().investments.getAll();
	}

	public List<Investment> sync(boolean fireEvent) throws PlatformException {
		Store<Investment> investments = data().investments;
		List<Investment> catalogue = state.getReference().investments;
		for (Investment i : investments.getAll()) {
			if (!catalogue.contains(i)) {
				investments.remove(i.getId());
			}
		}
		for (Investment i : catalogue) {
			Investment own = investments.get(i.getId());
			if (own == null || !PropertiesService.same(own.getName(), i.getName())
					|| !PropertiesService.same(own.getDescription(), i.getDescription())
					|| !PropertiesService.same(own.getSource(), i.getSource())) {
				investments.put(i.getId(), Store.copy(i));
			}
		}
		if (fireEvent) {
			Session s = Session.current();
			InvestmentSyncEvent event = new InvestmentSyncEvent(s.getAgency());
			s.addEvent(event);
			state.publish(s, event, false);
		}
		return getAll();
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
