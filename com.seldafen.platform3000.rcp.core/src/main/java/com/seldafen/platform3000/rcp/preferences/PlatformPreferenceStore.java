/*
 * Serves JFace preferences from a remote store scoped to one category, keeps values in an
 * in-memory cache, holds defaults in a map, and mirrors defaults and writes into the workbench's
 * local store. Reads go through getString, which tries the cache, then the remote store, then the
 * default; the typed getters parse that string. Writes go through setValue(String, String), which
 * updates the cache, notifies listeners, pushes to the remote store and then writes locally. The
 * constructor registers the store for platform events, so a PreferenceEvent for the same category
 * updates the cache and notifies listeners without a remote call.
 */
package com.seldafen.platform3000.rcp.preferences;

import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PreferenceEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;

public abstract class PlatformPreferenceStore implements IPreferenceStore, IPlatformEventListener {
	protected static final Log log = LogFactory.getLog(PlatformPreferenceStore.class);
	/**
	 * When null, getString returns "" and setValue skips the cache, listeners and remote write,
	 * but still writes locally.
	 */
	private IRemotePreferenceStore remotePreferenceStore = null;
	private IPreferenceStore localPreferenceStore = null;
	private String storeCategory = null;
	/**
	 * Holds defaults too when the remote value was null or empty, so such a name is not fetched
	 * again until clearCache or a PreferenceEvent.
	 */
	private HashMap<String,String> cache = new HashMap<String,String>();
	private List<IPropertyChangeListener> listeners = new ArrayList<IPropertyChangeListener>(); 
	/**
	 * Filled only by setDefault; a name with no entry has the default "".
	 */
	private Map<String,String> defaultValues = new HashMap<String,String>(); 
	
	public PlatformPreferenceStore(IRemotePreferenceStore remotePreferenceStore, String category) {
		this.remotePreferenceStore = remotePreferenceStore;
		this.localPreferenceStore = PlatformUI.getPreferenceStore();
		this.storeCategory = category;
		// Runs the subclass override from the superclass constructor, before the subclass's own
		// field initializers have run.
		initDefaults();
		// Empties the cache after initDefaults, so values read while defaults were being set are
		// fetched again.
		clearCache();
		// From here on, PreferenceEvents reach onPlatformEvent.
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
	
	public void clearCache() {
		cache.clear();
	}
	
	protected abstract void initDefaults();
	
	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}
	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}
	
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
		// Iterates over a copy so a listener may add or remove listeners while being notified.
		for (Iterator<IPropertyChangeListener> iter = new ArrayList<IPropertyChangeListener>(listeners).iterator(); iter.hasNext(); ) {
			IPropertyChangeListener l = iter.next();
			l.propertyChange(event);
		}
	}
	
	@Override
	public boolean contains(String name) {
		// Missing names fall back to a default or "", so this is false only when a null has been
		// stored by setDefault or a PreferenceEvent.
		if (getString(name) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean getBoolean(String name) {
		// Only "true" counts here, while getDefaultBoolean also accepts "1" and "yes"; a stored
		// "yes" reads false here but true as a default.
		return getString(name).equals("true");
	}
	
	@Override
	public boolean getDefaultBoolean(String name) {
		if (getDefaultString(name).equals("true") || getDefaultString(name).equals("1") || getDefaultString(name).equals("yes")) {
			return true;
		} else { 
			return false;
		}
	}
	
	@Override
	public double getDefaultDouble(String name) {
		// A name without a default yields "", so this and the other typed default getters throw
		// NumberFormatException.
		return Double.parseDouble(getDefaultString(name));
	}
	@Override
	public float getDefaultFloat(String name) {
		return Float.parseFloat(getDefaultString(name));
	}
	@Override
	public int getDefaultInt(String name) {
		return Integer.parseInt(getDefaultString(name));
	}
	@Override
	public long getDefaultLong(String name) {
		return Long.parseLong(getDefaultString(name));
	}
	@Override
	public String getDefaultString(String name) {
		if (defaultValues.containsKey(name)) {
			return defaultValues.get(name);
		}
		return "";
	}
	@Override
	public double getDouble(String name) {
		// Unlike getInt, an empty or non-numeric value throws NumberFormatException.
		return Double.parseDouble(getString(name));
	}
	@Override
	public float getFloat(String name) {
		return Float.parseFloat(getString(name));
	}
	@Override
	public int getInt(String name) {
		// Returns 0 for null, empty or unparsable text; "12a" gives 0.
		try {
			String num = getString(name);
			if (num == null || "".equals(num)) {
				return 0;
			} else {
				return Integer.parseInt(num);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	@Override
	public long getLong(String name) {
		return Long.parseLong(getString(name));
	}
	
	@Override
	public String getString(String name) {
		if (remotePreferenceStore == null) {
			log.warn("IRemotePreferenceStore is null");
			return "";
		} else {
			if (cache.containsKey(name)) {
				return cache.get(name);
			} else {
				String rv = remotePreferenceStore.getValue(storeCategory, name);
				log.debug("Get string from remote "+rv);
				// An empty remote value counts as missing: with remote "" and default "ask", "ask"
				// is returned and cached.
				if (rv != null && rv.length() > 0) { 
					cache.put(name, rv);
					return rv;
				} else {
					String dv = getDefaultString(name);
					cache.put(name, dv);
					return dv;
				}
			}
		}
	}
	
	@Override
	public boolean isDefault(String name) {
		// A name without a default is compared with "".
		return getString(name).equals(getDefaultString(name));
	}

	@Override
	public boolean needsSaving() {
		return true;
	}

	public synchronized void putValue(String name, String value) {
		log.debug("put value ");
		setValue(name, value);
	}

	@Override
	public void setDefault(String name, double value) {
		Double d = new Double(value);
		setDefault(name, d.toString());
	}

	@Override
	public void setDefault(String name, float value) {
		Float f = new Float(value);
		setDefault(name, f.toString());
	}

	@Override
	public void setDefault(String name, int value) {
		setDefault(name, ""+value);
	}

	@Override
	public void setDefault(String name, long value) {
		Long l = new Long(value);
		setDefault(name, l.toString());
	}
	
	@Override
	public void setDefault(String name, String value) {
		// The cache is not touched, so a default already cached for a name stays until clearCache.
		defaultValues.put(name, value );
		if (localPreferenceStore != null) {
			localPreferenceStore.setDefault(name, value);
		}
	}

	@Override
	public void setDefault(String name, boolean value) {
		setDefault(name, ""+((value)?"true":"false"));
	}

	@Override
	public void setToDefault(String name) {
		// The default is written as an ordinary value, so it also reaches the remote and local
		// stores.
		setValue(name, getDefaultString(name));
	}

	@Override
	public void setValue(String name, double value) {
		Double d = new Double(value);
		setValue(name, d.toString());
	}

	@Override
	public void setValue(String name, float value) {
		Float f = new Float(value);
		setValue(name, f.toString());
	}

	@Override
	public void setValue(String name, int value) {
		Integer i = new Integer(value);
		setValue(name, i.toString());
	}

	@Override
	public void setValue(String name, long value) {
		Long l = new Long(value);
		setValue(name, l.toString());
	}

	@Override
	public void setValue(String name, boolean value) {
		setValue(name, (value)?"true":"false");
	}

	public synchronized void setValue(String name, String value) {
		// Read first, which may fetch the value from the remote store and cache it.
		String oldValue = getString(name);
		log.debug("Set string "+name+" = "+value);
		if (remotePreferenceStore == null) {
			log.warn("IRemotePreferenceStore is null");
		} else if (!oldValue.equals(value) || isDefault(name)) {
			cache.put(name, value);
			// Listeners see the new value before the remote store is written.
			firePropertyChangeEvent(name, oldValue, value);
			remotePreferenceStore.setValue(storeCategory, name, value);
		}
		// Runs even when the remote store is null or the value is unchanged.
		if (localPreferenceStore != null) { 
			localPreferenceStore.setValue(name, value);
		}
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof PreferenceEvent) {
			PreferenceEvent pe = (PreferenceEvent) event;
			if (storeCategory.equals(pe.getCategory())) {
				// Null when the name was never read, so listeners may get a null old value.
				String old = cache.get(pe.getId());
				cache.put(pe.getId(), pe.getValue());
				firePropertyChangeEvent(pe.getId(), old, pe.getValue());
			}
		}
	}

}
