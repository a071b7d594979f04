/*
 * Stand-in for the platform5000 server: IBasketDAO (basketManagerService) - the baskets (saved
 * selections of offers, requests or customers) of the calling agent.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BasketService {

	private final ServerState state;

	BasketService(ServerState state) {
		this.state = state;
	}

	public Basket getById(int id) throws PlatformDataException {
		return baskets().get(id);
	}

	public List<Basket> getAll() throws PlatformDataException {
		return new ArrayList<Basket>(baskets().values());
	}

	/**
	 * Saves a basket; a new one (id 0) gets an id. Returns the id.
	 */
	public int put(Basket basket) throws PlatformDataException {
		Map<Integer, Basket> baskets = baskets();
		if (basket.getId() == 0) {
			basket.setId(state.nextId());
		} else if (!baskets.containsKey(basket.getId())) {
			throw new PlatformDataException("Nie ma koszyka " + basket.getId());
		}
		baskets.put(basket.getId(), basket);
		return basket.getId();
	}

	public void remove(Basket basket) throws PlatformDataException {
		if (baskets().remove(basket.getId()) == null) {
			throw new PlatformDataException("Nie ma koszyka " + basket.getId());
		}
	}

	private Map<Integer, Basket> baskets() {
		Session s = Session.current();
		return AgencyData.ofAgent(state.data(s.getAgency()).baskets, s.getAgent().getId());
	}
}
