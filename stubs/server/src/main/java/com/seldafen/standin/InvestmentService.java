/*
 * Stand-in for the platform5000 server: IInvestmentDAO (investmentManagerService) - the agency's
 * investments. The stand-in has no outside source to synchronise them with, so a synchronisation hands
 * back the stored ones and, when asked, tells the agency's sessions (InvestmentSyncEvent).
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
