/*
 * Stand-in for the platform5000 server: ILockManager (lockManagerService) - edit locks on offers,
 * requests and customers. A lock belongs to the session that set it, ends with that session or after
 * 60 minutes, and may be taken over once it has ended.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IHasId;

import java.util.ArrayList;
import java.util.List;

class LockService {

	static final long LOCK_TIME = 60 * 60 * 1000L;

	private final ServerState state;

	LockService(ServerState state) {
		this.state = state;
	}

	/**
	 * Not locked by another agent.
	 */
	public boolean canEdit(Object object) throws PlatformDataException {
		ServerState.Lock lock = lock(object);
		return lock == null || lock.session.getAgent().equals(Session.current().getAgent());
	}

	/**
	 * The calling agent may take the lock: there is none (any more) or it is its own.
	 */
	public boolean canStealLock(Object object) throws PlatformDataException {
		return canEdit(object);
	}

	/**
	 * Name of the agent holding the lock, or null.
	 */
	public String getLockedBy(Object object) throws PlatformDataException {
		ServerState.Lock lock = lock(object);
		return lock != null ? (lock.session.getAgent().getName() + " " + lock.session.getAgent().getSurname()).trim() : null;
	}

	public boolean canPut(Object object) throws PlatformDataException {
		return canEdit(object);
	}

	/**
	 * Not locked by another agent; for a customer, none of its offers and requests either.
	 */
	public boolean canRemove(Object object) throws PlatformDataException {
		if (!canEdit(object)) {
			return false;
		}
		if (object instanceof Customer) {
			AgencyData d = state.data(Session.current().getAgency());
			List<Offer> offers = new ArrayList<Offer>();
			offers.addAll(d.properties.getAll());
			offers.addAll(d.requests.getAll());
			for (Offer o : offers) {
				if (o.getCustomer() != null && o.getCustomer().getId() == ((Customer) object).getId() && !canEdit(o)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Locks the object for the calling session (taking over any lock there is).
	 */
	public void performSetLock(Object object) throws PlatformDataException {
		state.getLocks().put(key(object), new ServerState.Lock(Session.current()));
	}

	public void performRemoveLock(Object object) throws PlatformDataException {
		if (canEdit(object)) {
			state.getLocks().remove(key(object));
		}
	}

	/**
	 * The live lock of the object, or null (an old one is dropped).
	 */
	private ServerState.Lock lock(Object object) throws PlatformDataException {
		String key = key(object);
		ServerState.Lock lock = state.getLocks().get(key);
		if (lock != null && System.currentTimeMillis() - lock.since.getTime() > LOCK_TIME) {
			state.getLocks().remove(key);
			return null;
		}
		return lock;
	}

	private static String key(Object object) throws PlatformDataException {
		if (!(object instanceof IHasId)) {
			throw new PlatformDataException("Nie można zablokować obiektu " + object);
		}
		return object.getClass().getName() + "/" + ((IHasId) object).getId();
	}
}
